/*
 * Contract for per-Kasa parameter storage. It covers lookups by type and by string or enum key,
 * bulk save and delete, PMS checks, a parameter cache keyed by String, and a licence check.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.licences.LicenceType;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ParametriKaseService {
    
    /**
     * In ParametriKaseServiceImpl, a lookup that finds nothing returns a NullParametarKase, not
     * null. A null type, id or key throws IllegalArgumentException.
     */
    ParametarKase findByKasaTypeAndStringKey(final Kasa kasa, final ParametarKaseType vs, final String vsKey);
    
    ParametarKase findByKasaTypeAndStringKey(final Long kasaId, final ParametarKaseType vs, final String vsKey);
    
    ParametarKase findByKasaTypeAndKey(final Kasa kasa, final ParametarKaseType vs, final ParametarKaseKeyType vsKey);
    
    ParametarKase findByKasaTypeAndKey(final Long kasaId, final ParametarKaseType vs, final ParametarKaseKeyType vsKey);
    
    Boolean isParametarKaseEnabledByKasa(final Kasa kasa, final ParametarKaseType vs);
    
    void save(ParametarKase vanjskiSustav);
    
    void save(Collection<ParametarKase> vanjskiSustavi);

    List<ParametarKase> findAllByKasa(final Kasa kasa);
    
    void deleteAll(Kasa kasa);
    
    boolean hasAnyPMSEnabled(Kasa kasa);
    
    /**
     * Returns the first enabled PMS type, or null. In the implementation, OPERA takes precedence
     * over PROTEL.
     */
    ParametarKaseType findEnabledPMS(Kasa kasa);    

    Map<String, ParametarKase> initParametarsCache(Kasa kasa);

    /**
     * Unlike the other lookups, this method and isParametarKaseEnabled take no Kasa.
     */
    ParametarKase findByTypeAndKey(ParametarKaseType vs, ParametarKaseKeyType parametarKaseKeyType);

    Boolean isParametarKaseEnabled(ParametarKaseType vs);

    boolean isLicenceValid(Kasa kasa, LicenceType tip);
}
