/*
 * Reads and writes ParametarKase entities for one kasa through HibernateTemplate. Each query
 * filters by the kasa id and the toString() of the parameter type, and some also filter by a key.
 * A single-entry lookup returns a NullParametarKase instead of null when nothing matches, so the
 * enabled and licence checks can use the result directly. hasAnyPMSEnabled combines the ENABLED
 * entry of a type with isLicenceValid. That check compares the stored LICENCA value with a key
 * generated from the kasa's sifra.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.licences.LicenceGenerator;
import hr.taltalix.licences.LicenceType;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NullParametarKase;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.ServiceException;

import java.util.Collection;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class ParametriKaseServiceImpl extends AbstractService implements ParametriKaseService {

    public List<ParametarKase> findByKasaAndType(Kasa kasa, ParametarKaseType type) throws ServiceException {
        if (kasa == null || type == null) {
            throw new IllegalArgumentException("null");
        }
        HibernateTemplate hb = getHibernateTemplate();
        // The type is matched as text, so the tip column must hold the enum's toString() value.
        return hb.find("from hr.taltalix.pos.data.ParametarKase as s where s.idKase = ? and s.tip = ?", new Object[]{kasa.getId(), type.toString()});
    }

    @Override
    public ParametarKase findByKasaTypeAndStringKey(Kasa kasa, ParametarKaseType parametarKaseType, String vsKey) {
        if (kasa == null || parametarKaseType == null || vsKey == null) {
            throw new IllegalArgumentException("null");
        }
        HibernateTemplate hb = getHibernateTemplate();
        List<ParametarKase> list = hb.find("from hr.taltalix.pos.data.ParametarKase as s where s.idKase = ? and s.key = ? and s.tip = ? ", new Object[]{
            kasa.getId(), vsKey, parametarKaseType.toString()});
        // If several entries match, the first one returned is used; the query gives no ordering.
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return new NullParametarKase();
        }
    }

    public ParametarKase findByKasaTypeAndKey(Kasa kasa, ParametarKaseType vs, ParametarKaseKeyType vsKey) {
        return findByKasaTypeAndStringKey(kasa, vs, vsKey.toString());
    }

    public Boolean isParametarKaseEnabledByKasa(Kasa kasa, ParametarKaseType vs) {
        ParametarKase parametarKase = findByKasaTypeAndKey(kasa, vs, ParametarKaseKeyType.ENABLED);
        // The answer comes from the entry stored under the ENABLED key for this type, or from the
        // NullParametarKase when no such entry exists.
        return parametarKase.getBooleanValue();
    }

    public void save(ParametarKase parametarKase) throws DataAccessException {
        if (parametarKase == null) {
            throw new IllegalArgumentException("VanjskiSustav ne smije biti null.");
        }
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(parametarKase);
    }

    /**
     * Each element goes through save, so a null element throws IllegalArgumentException after the
     * earlier elements were already passed to saveOrUpdate.
     */
    public void save(Collection<ParametarKase> parametriKase) {
        for (ParametarKase vanjskiSustav : parametriKase) {
            save(vanjskiSustav);
        }
    }

    @SuppressWarnings("unchecked")
    public List<ParametarKase> findAllByKasa(Kasa kasa) throws ServiceException {
        if (kasa == null) {
            throw new IllegalArgumentException("null");
        }

        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.ParametarKase as s where s.idKase = ? ", kasa.getId());
    }

    public void deleteAll(Kasa kasa) {
        if (kasa == null) {
            throw new IllegalArgumentException("null");
        }

        HibernateTemplate hb = getHibernateTemplate();
        // All entries of the kasa are loaded first and then deleted as entities.
        hb.deleteAll(findAllByKasa(kasa));
    }

    public boolean hasAnyPMSEnabled(Kasa kasa) {
        // The licence is checked only when the type is enabled. OPERA is tested before PROTEL, and
        // the first type that passes both checks returns true.
        if (isParametarKaseEnabledByKasa(kasa, ParametarKaseType.OPERA) && isLicenceValid(kasa, LicenceType.OPERA)) {
            return true;
        }

        if (isParametarKaseEnabledByKasa(kasa, ParametarKaseType.PROTEL) && isLicenceValid(kasa, LicenceType.PROTEL)) {
            return true;
        }
        return false;
    }

    public boolean isLicenceValid(Kasa kasa, LicenceType tip) {
        ParametarKase parametar = findByKasaTypeAndStringKey(kasa, ParametarKaseType.LICENCA, tip.toString());

        // An exact class comparison tells a missing licence entry apart from a stored one.
        if (!parametar.getClass().equals(NullParametarKase.class)) {
            String value = parametar.getValue();
            // The licence is valid only when the stored text exactly equals LicenceGenerator's key
            // for this kasa's sifra and type; a null value counts as invalid.
            if (value != null && value.equals(LicenceGenerator.createLicenseKey(kasa.getSifra(), tip))) {
                return true;
            }
        }

        return false;
    }

}
