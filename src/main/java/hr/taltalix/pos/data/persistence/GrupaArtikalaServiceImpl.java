/*
 * Reads article groups with HQL through HibernateDaoSupport: one group by id, or the groups of a
 * kasa.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.GrupaArtikala;
import hr.taltalix.pos.data.GrupaArtikalaService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ServiceException;

import java.util.Collection;
import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/** @see GrupaArtikalaService */
public class GrupaArtikalaServiceImpl extends HibernateDaoSupport implements GrupaArtikalaService {

	public GrupaArtikala findById(Long id) throws ServiceException {
		List<?> list = getHibernateTemplate().find("from hr.taltalix.pos.data.GrupaArtikala as g where g.id = ?", id);
		// Only the first row of the id query is used, and an unknown id returns null.
		return list.isEmpty() ? null : (GrupaArtikala) list.get(0);
	}

	@SuppressWarnings("unchecked")
	public Collection<GrupaArtikala> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException {
		// Only a true flag adds the active filter; with false, the active and inactive groups of
		// the kasa are both returned.
		if (aktivno) {
			return getHibernateTemplate().find(
					"from hr.taltalix.pos.data.GrupaArtikala as g where g.kasaId = ? and g.aktivno = ?",
					new Object[] { kasa.getId(), Boolean.TRUE });
		}
		return getHibernateTemplate().find("from hr.taltalix.pos.data.GrupaArtikala as g where g.kasaId = ?", kasa.getId());
	}
}
