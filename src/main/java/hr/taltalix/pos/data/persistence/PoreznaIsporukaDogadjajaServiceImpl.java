/*
 * Looks up PoreznaIsporukaDogadjaja rows through Hibernate. The two till finders hand the entity
 * class to the generic lookups inherited from AbstractKasaService. The event lookup runs its own
 * HQL, binding the event's id and the starting supply id as positional parameters.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.PoreznaIsporukaDogadjaja;
import hr.taltalix.pos.data.PoreznaIsporukaDogadjajaService;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.ServiceException;

import java.util.List;

/** @see hr.taltalix.pos.data.PoreznaIsporukaDogadjajaService */
public class PoreznaIsporukaDogadjajaServiceImpl extends AbstractKasaService<PoreznaIsporukaDogadjaja>
        implements PoreznaIsporukaDogadjajaService {

	@Override
	public List<PoreznaIsporukaDogadjaja> findByKasa(Kasa kasa) throws ServiceException {
		return super.findByKasa(kasa, PoreznaIsporukaDogadjaja.class);
	}

	@Override
	public List<PoreznaIsporukaDogadjaja> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException {
		return super.findByKasa(kasa, aktivno, PoreznaIsporukaDogadjaja.class);
	}

	/**
	 * The change the event makes to items taxed by the given starting supply; null when it has none.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public PoreznaIsporukaDogadjaja findByDogadjajAndPocetnaIsporuka(PorezniDogadjaj porezniDogadjaj, Long pocetnaIsporukaId)
			throws ServiceException {
		// A null porezniDogadjaj throws NullPointerException before the query is built. The two
		// parameters bind in order, first the event id and then pocetnaIsporukaId.
		List<PoreznaIsporukaDogadjaja> list = getHibernateTemplate().find(
				"from hr.taltalix.pos.data.PoreznaIsporukaDogadjaja as t where t.porezniDogadjaj.id = ? and t.pocetnaIsporukaId = ?",
				new Object[] { porezniDogadjaj.getId(), pocetnaIsporukaId });
		// The query has no order by. With several matches, the first row in whatever order the
		// database returns them is taken.
		return null != list && !list.isEmpty() ? list.get(0) : null;
	}
}
