/*
 * Reads and stores customers with HQL through HibernateDaoSupport. The single-result finders take
 * the first row of a list query via first, or null when that list is empty.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.KupacService;
import hr.taltalix.pos.data.ServiceException;

import java.util.Collection;
import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/** @see KupacService */
public class KupacServiceImpl extends HibernateDaoSupport implements KupacService {

	private static final String FROM_KUPAC = "from hr.taltalix.pos.data.Kupac as k";

	@SuppressWarnings("unchecked")
	public Collection<Kupac> findAll() throws ServiceException {
		return getHibernateTemplate().find(FROM_KUPAC + " order by k.naziv");
	}

	public Kupac findById(Long id) throws ServiceException {
		if (null == id) {
			return null;
		}
		// A null id returns null before any query runs.
		return first(getHibernateTemplate().find(FROM_KUPAC + " where k.id = ?", id));
	}

	public Kupac findBySifra(String sifra) throws ServiceException {
		return first(getHibernateTemplate().find(FROM_KUPAC + " where k.sifra = ?", sifra));
	}

	public Kupac find(String sifra, Long id) throws ServiceException {
		if (null == id) {
			return findBySifra(sifra);
		}
		// With an id, returns a customer with this code other than that id; without one, any
		// customer with the code.
		return first(getHibernateTemplate().find(FROM_KUPAC + " where k.sifra = ? and k.id <> ?", new Object[] { sifra, id }));
	}

	@SuppressWarnings("unchecked")
	public Collection<Kupac> findByFilter(String filter) throws ServiceException {
		if (null == filter || filter.trim().isEmpty()) {
			return findAll();
		}
		// Example: filter " ab " becomes %AB% and is matched against the upper-cased code, name
		// and OIB; a null or blank filter returns all customers by name.
		String like = "%" + filter.trim().toUpperCase() + "%";
		return getHibernateTemplate().find(FROM_KUPAC
				+ " where upper(k.sifra) like ? or upper(k.naziv) like ? or upper(k.oib) like ? order by k.naziv",
				new Object[] { like, like, like });
	}

	/**
	 * Sifre that are not whole numbers are skipped.
	 */
	@SuppressWarnings("unchecked")
	public Long findNextSifra() throws ServiceException {
		List<String> sifre = getHibernateTemplate().find("select k.sifra " + FROM_KUPAC);
		// Starts at zero, so with no numeric code the result is 1. Example: codes 7, A12 and " 15
		// " give 16; a null code fails on trim and is skipped.
		long max = 0;
		for (String sifra : sifre) {
			try {
				max = Math.max(max, Long.parseLong(sifra.trim()));
			} catch (RuntimeException e) {
				// not a numeric sifra
			}
		}
		return max + 1;
	}

	public void save(Kupac kupac) throws ServiceException {
		getHibernateTemplate().saveOrUpdate(kupac);
	}

	private static Kupac first(List<?> list) {
		return null != list && !list.isEmpty() ? (Kupac) list.get(0) : null;
	}
}
