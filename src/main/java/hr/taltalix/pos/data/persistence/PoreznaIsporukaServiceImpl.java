/*
 * Looks up PoreznaIsporuka entities through Spring's HibernateTemplate with HQL, and hands lookups
 * by kasa and by GAS id to AbstractKasaService along with the entity class. Each single-result
 * finder takes the first row from the query, or returns null when nothing matches.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.ServiceException;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import org.springframework.orm.hibernate3.HibernateTemplate;

/** @see hr.taltalix.pos.data.PoreznaIsporukaService */
public class PoreznaIsporukaServiceImpl extends AbstractKasaService<PoreznaIsporuka> implements PoreznaIsporukaService {

	@Override
	public PoreznaIsporuka findById(Long id) throws ServiceException {
		// A null id returns null without running a query.
		if (Objects.isNull(id)) {
			return null;
		}

		HibernateTemplate hb = getHibernateTemplate();

		List<PoreznaIsporuka> list = hb.find("from hr.taltalix.pos.data.PoreznaIsporuka as t where t.id = ?", id);

		return null != list && !list.isEmpty() ? list.get(0) : null;
	}

	@Override
	public List<PoreznaIsporuka> findByKasa(Kasa kasa) throws ServiceException {
		return super.findByKasa(kasa, PoreznaIsporuka.class);
	}

	@Override
	public List<PoreznaIsporuka> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException {
		return super.findByKasa(kasa, aktivno, PoreznaIsporuka.class);
	}

	@Override
	public PoreznaIsporuka findByKasaAndSifra(Kasa kasa, String sifra) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		// The kasa is turned into its id by the inherited getId helper before binding.
		List<PoreznaIsporuka> list = hb.find("from hr.taltalix.pos.data.PoreznaIsporuka as t where t.kasaId = ? and t.sifra = ?", new Object[]{getId(kasa), sifra});

		return null != list && !list.isEmpty() ? list.get(0) : null;
	}

	@Override
	public PoreznaIsporuka findByGasId(Kasa kasa, long gasId) throws ServiceException {
		return super.findByGasId(kasa.getId(), gasId, PoreznaIsporuka.class);
	}

	@Override
	public BigDecimal findStopa(Long poreznaIsporukaId) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		// Only the stopa column is selected, so no entity is loaded.
		List<BigDecimal> list = hb.find("select t.stopa from hr.taltalix.pos.data.PoreznaIsporuka as t where t.id = ?", poreznaIsporukaId);

		return null != list && !list.isEmpty() ? list.get(0) : null;
	}

}
