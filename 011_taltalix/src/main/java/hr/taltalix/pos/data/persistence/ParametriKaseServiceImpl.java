/*
 * Reads and writes ParametarKase rows for a Kasa through Spring's HibernateTemplate. Every key
 * lookup ends in findByKasaTypeAndStringKey(Long, ...). That method queries by kasa id, key and
 * type, and returns a NullParametarKase instead of null when nothing matches. The Kasa and
 * enum-key overloads only convert their arguments before passing them on. The enabled check and
 * both PMS methods build on that lookup with the ENABLED key, and deleteAll reuses findAllByKasa
 * to collect the rows it removes.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NullParametarKase;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.ServiceException;

import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class ParametriKaseServiceImpl extends AbstractService implements ParametriKaseService {
 
    /**
     * Supplies the localized message for the null argument check in save.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    
    @Override
    public ParametarKase findByKasaTypeAndStringKey(final Kasa kasa, final ParametarKaseType parametarKaseType, final String vsKey) {
        // A null kasa throws NullPointerException here, before the null checks of the Long
        // overload run.
        return findByKasaTypeAndStringKey(kasa.getId(), parametarKaseType, vsKey);
    }

    @Override
    public ParametarKase findByKasaTypeAndStringKey(final Long kasaId, final ParametarKaseType parametarKaseType, final String vsKey) {
        if (parametarKaseType == null || kasaId == null || vsKey == null) {
            throw new IllegalArgumentException("null");
        }
        
        final HibernateTemplate hb = getHibernateTemplate();
        // The type is bound as its toString() text, so it must match the stored tip column. The
        // query has no order by clause, so when several rows match, which one comes first is not
        // fixed.
        final List<ParametarKase> list = hb.find("from hr.taltalix.pos.data.ParametarKase as s " +
            "where s.idKase = ? " +
            "and s.key = ? " +
            "and s.tip = ? ", new Object[]{kasaId, vsKey, parametarKaseType.toString()});     
        
        if (list.size() > 0) {
            return list.get(0);
        } else {
            // Callers can always dereference the result. For example, isParametarKaseEnabledByKasa
            // calls getBooleanValue on it without a null check.
            return new NullParametarKase();
        } 
    }
    
    @Override
    public ParametarKase findByKasaTypeAndKey(final Kasa kasa, final ParametarKaseType vs, final ParametarKaseKeyType vsKey) {
        return findByKasaTypeAndStringKey(kasa, vs, vsKey.toString());
    }
    
    @Override
    public ParametarKase findByKasaTypeAndKey(final Long kasaId, final ParametarKaseType vs, final ParametarKaseKeyType vsKey) {
        return findByKasaTypeAndStringKey(kasaId, vs, vsKey.toString());
    }
    
    @Override
    public Boolean isParametarKaseEnabledByKasa(final Kasa kasa, final ParametarKaseType vs) {
        // Reads the parameter with key ENABLED for the given type, so a Kasa with no such row gets
        // whatever NullParametarKase.getBooleanValue returns.
        final ParametarKase parametarKase = findByKasaTypeAndKey(kasa, vs, ParametarKaseKeyType.ENABLED);
        return parametarKase.getBooleanValue();
    }
    
    @Override
    public void save(ParametarKase vanjskiSustav) throws DataAccessException {
        if (vanjskiSustav == null) 
            throw new IllegalArgumentException(BUNDLE.getString("error.vanjskiSustav"));
        final HibernateTemplate hb = getHibernateTemplate(); 
        hb.saveOrUpdate(vanjskiSustav);
    }  
    
    @Override
    public void save(Collection<ParametarKase> parametriKase) {
        // A null element stops the loop with IllegalArgumentException, after the earlier elements
        // were already passed to saveOrUpdate. A null collection throws NullPointerException.
        for (ParametarKase vanjskiSustav : parametriKase) {
            save(vanjskiSustav);
        }        
    }

    @Override
    public List<ParametarKase> findAllByKasa(final Kasa kasa) throws ServiceException {
        if (kasa == null) 
            throw new IllegalArgumentException("null");
        
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.ParametarKase as s " +
            "where s.idKase = ? ",kasa.getId());      
    }

    @Override
    public void deleteAll(Kasa kasa) {
        if (kasa == null) throw new IllegalArgumentException("null");        
        final HibernateTemplate hb = getHibernateTemplate();         
        // Loads the rows first and then deletes them as entities, so the deletion goes through the
        // loaded objects rather than a bulk HQL delete.
        hb.deleteAll(findAllByKasa(kasa));
    }

    @Override
    public boolean hasAnyPMSEnabled(Kasa kasa) {
        // OPERA is checked before PROTEL, each with its own query, so up to two lookups run per
        // call.
        if (isParametarKaseEnabledByKasa(kasa, ParametarKaseType.OPERA)) 
            return true;
        
        if (isParametarKaseEnabledByKasa(kasa, ParametarKaseType.PROTEL)) 
            return true;        
        
        return false;
    }

    @Override
    public ParametarKaseType findEnabledPMS(Kasa kasa) {
        // Uses the same order as hasAnyPMSEnabled, so when both are enabled OPERA wins. A null
        // result means neither is enabled, which matches hasAnyPMSEnabled returning false.
        if (isParametarKaseEnabledByKasa(kasa, ParametarKaseType.OPERA)) 
            return ParametarKaseType.OPERA;
        
        if (isParametarKaseEnabledByKasa(kasa, ParametarKaseType.PROTEL)) 
            return ParametarKaseType.PROTEL;        
        
        return null;
    }
    
}
