/*
 * Reads and writes VrstaNaplateSlika records through the HibernateTemplate from the
 * HibernateDaoSupport base: lookups by till id, alone or together with a VrstaNaplate id, plus
 * save-or-update and bulk delete. A session factory or template must be set on the base before any
 * call.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateSlika;
import hr.taltalix.pos.data.VrstaNaplateSlikaService;

import java.util.Collection;
import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/** @see VrstaNaplateSlikaService */
public class VrstaNaplateSlikaServiceImpl extends HibernateDaoSupport implements VrstaNaplateSlikaService {

	@SuppressWarnings("unchecked")
	public Collection<VrstaNaplateSlika> findByKasa(Kasa kasa) throws ServiceException {
		// The kasa argument must not be null, since its id is read. The template returns a raw
		// list, which is why the unchecked suppression is needed.
		return getHibernateTemplate().find("from hr.taltalix.pos.data.VrstaNaplateSlika as s where s.kasaId = ?", kasa.getId());
	}

	public VrstaNaplateSlika findByVrstaNaplateAndKasa(VrstaNaplate vrstaNaplate, Kasa kasa) throws ServiceException {
		List<?> list = getHibernateTemplate().find(
				"from hr.taltalix.pos.data.VrstaNaplateSlika as s where s.vrstaNaplateId = ? and s.kasaId = ?",
				new Object[] { vrstaNaplate.getId(), kasa.getId() });
		// If several records match the pair, only the first one returned is used. No match gives
		// null, not an exception.
		return list.isEmpty() ? null : (VrstaNaplateSlika) list.get(0);
	}

	public void save(VrstaNaplateSlika vrstaNaplateSlika) throws ServiceException {
		// saveOrUpdate inserts a record that has no identifier and updates one that has one.
		getHibernateTemplate().saveOrUpdate(vrstaNaplateSlika);
	}

	public void deleteAll(Collection<VrstaNaplateSlika> vrstaNaplateSlike) throws ServiceException {
		getHibernateTemplate().deleteAll(vrstaNaplateSlike);
	}
}
