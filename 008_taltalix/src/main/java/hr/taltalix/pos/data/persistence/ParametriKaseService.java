/*
 * Declares access to per-register (Kasa) parameters: lookups by kasa, type and key, saving one or
 * many entries, deleting all entries of a kasa, and checks that combine an enabled flag with a
 * licence key. ParametriKaseServiceImpl implements it with Hibernate queries.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.licences.LicenceType;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;

import java.util.Collection;
import java.util.List;

/**
 *
 * Dohvat parametara
 *
 */
public interface ParametriKaseService {

    public List<ParametarKase> findByKasaAndType(Kasa kasa, ParametarKaseType type);

    public ParametarKase findByKasaTypeAndStringKey(Kasa kasa, ParametarKaseType type, String key);

    public ParametarKase findByKasaTypeAndKey(Kasa kasa, ParametarKaseType type, ParametarKaseKeyType key);

    public Boolean isParametarKaseEnabledByKasa(Kasa kasa, ParametarKaseType type);

    public void save(ParametarKase parametarKase);

    public void save(Collection<ParametarKase> hashSet);

    public List<ParametarKase> findAllByKasa(Kasa kasa);

    public void deleteAll(Kasa kasa);

    boolean hasAnyPMSEnabled(Kasa kasa);

    boolean isLicenceValid(Kasa kasa, LicenceType tip);
}
