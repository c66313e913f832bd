/*
 * Looks up, caches, saves and deletes per-Kasa parameters, each identified by a type and a key,
 * through Hibernate queries on ParametarKase. initParametarsCache loads all parameters of one Kasa
 * into parametersMap and remembers that Kasa. findByKasaTypeAndKey then serves that Kasa from the
 * map before querying the database. The methods without a Kasa argument use the remembered one, so
 * initParametarsCache must run first. When nothing is found, some lookups return a new unsaved
 * ParametarKase and others a NullParametarKase. Licence and PMS checks combine an ENABLED
 * parameter with a licence value compared against LicenceGenerator output.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.licences.LicenceGenerator;
import hr.taltalix.licences.LicenceType;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NullParametarKase;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.ServiceException;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class ParametriKaseServiceImpl extends AbstractService implements ParametriKaseService {


	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

	
	/**
	 * Keyed by ParametarKase.generateMapKey(type, key) and valid only for the Kasa held in kasa;
	 * it is shared by every call on this instance.
	 */
	Map<String, ParametarKase> parametersMap = new HashMap<String, ParametarKase>();
	
	/**
	 * Null until initParametarsCache runs. While it is null, isCachedKasa is false, and
	 * findByTypeAndKey passes null on, which throws IllegalArgumentException.
	 */
	private Kasa kasa;


	@Override
	public Map<String, ParametarKase> initParametarsCache(Kasa kasa) {
		if (kasa == null) {
            throw new IllegalArgumentException(BUNDLE.getString("error.null"));
        }
		this.kasa = kasa;
		parametersMap.clear();
		List<ParametarKase> allParameters = findAllByKasa(kasa);
		for (ParametarKase parametarKase : allParameters) {
			// The map is cleared first and holds only the parameters of this Kasa; its keys omit the Kasa.
			parametersMap.put(ParametarKase.generateMapKey(parametarKase.getTip(), parametarKase.getKey()), parametarKase);
		}
		
		return parametersMap;
	}
	
	@Override
	public ParametarKase findByTypeAndKey(ParametarKaseType vs, ParametarKaseKeyType parametarKaseKeyType) {
		return findByKasaTypeAndKey(kasa, vs, parametarKaseKeyType);
	}

	/**
	 * Lookup order is cache, then the first database row, then a new default. For example, with
	 * the cached Kasa id 7 and no OPERA/ENABLED row, ParametarKase(7, OPERA, ENABLED) is created
	 * and stored in the map; for Kasa id 9 the database is queried every time and a fresh default
	 * is returned.
	 */
	@Override
	public ParametarKase findByKasaTypeAndKey(Kasa kasa, ParametarKaseType parametarKaseType, ParametarKaseKeyType parametarKaseKeyType) {
		if (Objects.isNull(kasa) || Objects.isNull(parametarKaseType) || Objects.isNull(parametarKaseKeyType)) {
            throw new IllegalArgumentException(BUNDLE.getString("error.null"));
        }
		
		// The cache key has no Kasa, so the cache is used only for the Kasa it was filled for.
		boolean cachedKasa = isCachedKasa(kasa);
		ParametarKase parametarKase = cachedKasa ? parametersMap.get(ParametarKase.generateMapKey(parametarKaseType, parametarKaseKeyType)) : null;
		if (Objects.nonNull(parametarKase)) {
			return parametarKase;
		}
		
		List<ParametarKase> list = findParametriKaseByKeyTypeFromDB(kasa, parametarKaseType, parametarKaseKeyType);
		
		if (!list.isEmpty()) {
			return  list.get(0);
		}
		
		// The default object is cached for the cached Kasa but not saved. Later lookups get this
		// same instance until save is called.
		parametarKase = new ParametarKase(kasa.getId(),parametarKaseType,parametarKaseKeyType);
		if (cachedKasa) {
			parametersMap.put(ParametarKase.generateMapKey(parametarKaseType, parametarKaseKeyType), parametarKase);
		}
		return parametarKase;
	}

	/**
	 * Compares ids rather than instances, so a different Kasa object with the same id counts as
	 * cached.
	 */
	private boolean isCachedKasa(Kasa kasa) {
		return this.kasa != null && Objects.equals(this.kasa.getId(), kasa.getId());
	}

	@Override
	public ParametarKase findByKasaTypeAndKey(final Long kasaId, final ParametarKaseType vs, final ParametarKaseKeyType vsKey) {
		return findByKasaTypeAndStringKey(kasaId, vs, vsKey.toString());
	}

	@Override
	public ParametarKase findByKasaTypeAndStringKey(final Kasa kasa, final ParametarKaseType parametarKaseType, final String vsKey) {
		return findByKasaTypeAndStringKey(kasa.getId(), parametarKaseType, vsKey);
	}

	@Override
	public ParametarKase findByKasaTypeAndStringKey(final Long kasaId, final ParametarKaseType parametarKaseType, final String vsKey) {
		if (parametarKaseType == null || kasaId == null || vsKey == null) {
			throw new IllegalArgumentException("null");
		}
		final HibernateTemplate hb = getHibernateTemplate();
		final List<ParametarKase> list = hb.find("from hr.taltalix.pos.data.ParametarKase as s " +
			"where s.idKase = ? " +
			"and s.key = ? " +
			"and s.tip = ? ", new Object[]{kasaId, vsKey, parametarKaseType.toString()});
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return new NullParametarKase();
		}
	}

	@Override
	public boolean isLicenceValid(Kasa kasa, LicenceType tip) {
		ParametarKase parametar = findByKasaTypeAndStringKey(kasa, ParametarKaseType.LICENCA, tip.toString());

		if (!parametar.getClass().equals(NullParametarKase.class)) {
			String value = parametar.getValueOrDefault(null);
			if (value != null && value.equals(LicenceGenerator.createLicenseKey(kasa.getSifra(), tip))) {
				return true;
			}
		}

		return false;
	}

	@Override
    public Boolean isParametarKaseEnabledByKasa(Kasa kasa, ParametarKaseType vs) {
        ParametarKase parametarKase = findByKasaTypeAndKey(kasa, vs, ParametarKaseKeyType.ENABLED);
        return parametarKase.getBooleanValue();
    }
	
	@Override
	public Boolean isParametarKaseEnabled(ParametarKaseType vs) {
        ParametarKase parametarKase = findByKasaTypeAndKey(kasa, vs, ParametarKaseKeyType.ENABLED);
        return parametarKase.getBooleanValue();
	}

	/**
	 * Always queries the database and neither reads nor fills the cache; when no row exists, it
	 * returns an unsaved object carrying defaultValue.
	 */
	public ParametarKase findFromDBByKasaTypeAndKeyWithDefault(Kasa kasa, ParametarKaseType parametarKaseType, ParametarKaseKeyType parametarKaseKeyType, String defaultValue) {
		if (Objects.isNull(kasa) || Objects.isNull(parametarKaseType) || Objects.isNull(parametarKaseKeyType)) {
            throw new IllegalArgumentException(BUNDLE.getString("error.null"));
        }
		
		List<ParametarKase> list = findParametriKaseByKeyTypeFromDB(kasa, parametarKaseType, parametarKaseKeyType);
		
		if (!list.isEmpty()) {
			return  list.get(0);
		}
		
		return new ParametarKase(kasa.getId(),parametarKaseType,parametarKaseKeyType, defaultValue);
	}

    @Override
	public void save(ParametarKase parametarKase) throws DataAccessException {
	    if (parametarKase == null) {
	        throw new IllegalArgumentException(BUNDLE.getString("error.spremanjeParametara"));
	    }
	    HibernateTemplate hibernateTemplate = getHibernateTemplate();
	    hibernateTemplate.saveOrUpdate(parametarKase);
	}
    
    @Override
    public void save(Collection<ParametarKase> parametriKase) {
        for (ParametarKase parametarKase : parametriKase) {
            save(parametarKase);
        }
    }

	/**
	 * Binds the Kasa id, the key string and the type string in the order of the idKase, key and
	 * tip placeholders.
	 */
	private List<ParametarKase> findParametriKaseByKeyTypeFromDB(Kasa kasa, ParametarKaseType parametarKaseType, ParametarKaseKeyType parametarKaseKeyType) {
		HibernateTemplate hibernateTemplate = getHibernateTemplate();
		List<ParametarKase> list = hibernateTemplate.find("from hr.taltalix.pos.data.ParametarKase as s " 
				+ "where s.idKase = ? "
				+ "and s.key = ? "
				+ "and s.tip = ? ", new Object[]{kasa.getId(), parametarKaseKeyType.toString(), parametarKaseType.toString()});
		
		return list;
	}
	
	@Override
	public List<ParametarKase> findAllByKasa(Kasa kasa) throws ServiceException {
		if (kasa == null) {
            throw new IllegalArgumentException(BUNDLE.getString("error.null"));
        }
		HibernateTemplate hibernateTemplate = getHibernateTemplate();
		// Returns every parameter whose idKase equals the Kasa's id, with no ordering specified in
		// the query.
		return hibernateTemplate.find("from hr.taltalix.pos.data.ParametarKase as s where s.idKase = ? ", kasa.getId());
	}

	@Override
	public void deleteAll(Kasa kasa) {
	    if (kasa == null) {
	        throw new IllegalArgumentException(BUNDLE.getString("error.null"));
	    }
	    HibernateTemplate hibernateTemplate = getHibernateTemplate();
	    // The cached map is cleared when it belongs to this Kasa.
	    hibernateTemplate.deleteAll(findAllByKasa(kasa));
	    if (isCachedKasa(kasa)) {
	        parametersMap.clear();
	    }
	}

	@Override
	public boolean hasAnyPMSEnabled(Kasa kasa) {
		ParametarKaseType parametarKaseType = findEnabledPMS(kasa);
		if (Objects.isNull(parametarKaseType)) {
			return false;
		}
		return true;
	}  
	
	@Override
    public ParametarKaseType findEnabledPMS(Kasa kasa) {
        // The enabled flag and a valid licence are both required. OPERA is checked first, so
        // when both are enabled OPERA is returned.
        if (isParametarKaseEnabledByKasa(kasa, ParametarKaseType.OPERA) && isLicenceValid(kasa, LicenceType.OPERA)) {
            return ParametarKaseType.OPERA;
        }
        if (isParametarKaseEnabledByKasa(kasa, ParametarKaseType.PROTEL) && isLicenceValid(kasa, LicenceType.PROTEL)) {
            return ParametarKaseType.PROTEL;
        }
        return null;
    }
}
