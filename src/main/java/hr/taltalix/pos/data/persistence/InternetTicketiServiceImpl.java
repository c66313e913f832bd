/*
 * Runs Hibernate queries over InternetTicket rows, which are keyed by the ids of a Kasa, a Racun
 * (idRacuna), an item (idStavke), an accommodation object and a guest. The finders differ only in
 * which of these ids must match and which must be null or set. Every public method rejects null
 * arguments with IllegalArgumentException before querying, either directly or, for
 * racunContainsTicket, through findAllByRacun. All methods use the template supplied by
 * AbstractService.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.InternetTicket;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;

import java.util.List;
import java.util.ResourceBundle;

import org.springframework.orm.hibernate3.HibernateTemplate;

public class InternetTicketiServiceImpl extends AbstractService implements InternetTicketiService {

	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

	@Override
	public List<InternetTicket> findByKasa(Kasa kasa) {
		if (kasa == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.null"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		// Binds the kasa id to the single positional placeholder; an unknown id yields an empty
		// list rather than an error.
		return hb.find("from hr.taltalix.pos.data.InternetTicket as it where it.idKase = ?", kasa.getId());
	}

	@Override
	public List<InternetTicket> findAllByRacun(Long idRacuna) {
		if (idRacuna == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.null"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.InternetTicket as it where it.idRacuna = ? ", idRacuna);
	}

	@Override
	public void save(InternetTicket InternetTicket) {
		if (InternetTicket == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.internetTicket"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		// saveOrUpdate inserts a ticket Hibernate treats as new and updates one it treats as
		// existing, so one call covers both cases.
		hb.saveOrUpdate(InternetTicket);
	}

	@Override
	public void deleteAll(Kasa kasa) {
		if (kasa == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.null"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		// Loads every ticket of the kasa first and then deletes them as entities, one delete per
		// row, rather than with a bulk HQL delete.
		hb.deleteAll(findAllByKasa(kasa));
	}

	@Override
	public List<InternetTicket> findAllByKasa(Kasa kasa) throws ServiceException {
		if (kasa == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.null"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.InternetTicket as it where it.idKase = ? ", kasa.getId());
	}

	@Override
	public InternetTicket findFreeRacunTicket(Kasa kasa, Racun racun) {
		if (kasa == null || racun == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.null"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		// Matches only tickets that are linked to this kasa and bill but have no item id yet.
		List<InternetTicket> list = hb.find("from hr.taltalix.pos.data.InternetTicket as it where it.idKase = ? and it.idRacuna = ? and it.idStavke is null ",
				new Object[] { kasa.getId(), racun.getId() });
		// When several tickets match, the first in query order is returned. The query has no order
		// by clause, so which row that is is not fixed. The method returns null when nothing
		// matches.
		if (list.size() != 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	@Override
	public List<InternetTicket> findprepaidTicket(Kasa kasa, Racun racun) {
		if (kasa == null || racun == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.null"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		// Same kasa and bill filter as findFreeRacunTicket, but returns every ticket whose item id
		// is set.
		return hb.find("from hr.taltalix.pos.data.InternetTicket as it where it.idKase = ? and it.idRacuna = ? and it.idStavke is not null ", new Object[] { kasa.getId(), racun.getId() });
	}

	@Override
	public List<InternetTicket> findAllByKasaAndRacun(Kasa kasa, Long idRacuna) {
		if ((kasa == null) || (idRacuna == null)) {
			throw new IllegalArgumentException(BUNDLE.getString("error.null"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.InternetTicket as it where it.idKase = ? and it.idRacuna = ? ", new Object[] { kasa.getId(), idRacuna });
	}

	@Override
	public boolean racunContainsTicket(Long idRacuna) {
		// True for one or more tickets on the bill. findAllByRacun has no kasa filter, so tickets
		// of any kasa count.
		if (findAllByRacun(idRacuna).size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public InternetTicket findFreeTicket(Kasa kasa) {
		if (kasa == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.null"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		// All four links must be empty. A ticket already tied to a bill, item, accommodation
		// object or guest is therefore never returned here.
		List<InternetTicket> list = hb.find(
				"from hr.taltalix.pos.data.InternetTicket as it where it.idKase = ? and it.idRacuna is null and it.idStavke is null and it.idSmjestajnogObjekta is null and it.idGosta is null",
				new Object[] { kasa.getId() });
		if (list.size() != 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

}
