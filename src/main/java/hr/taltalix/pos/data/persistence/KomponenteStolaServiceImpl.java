/*
 * Stores table layouts (LayoutStola) and the components placed on them (KomponentaStola);
 * components point to their layout through idLayoutaStola. Per-kasa reads join component to layout
 * and resolve the kasa's GrupaKasa id in a subquery. Layout lookups and deleteAllLayoutsForKasa
 * use that same subquery, while deleteAllLayouts(Kasa) matches on the kasa's idObjekta instead.
 * Components whose tip contains or starts with TABLE are the ones counted or listed as tables.
 * Saves go through saveOrUpdate, so they insert or update.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KomponentaStola;
import hr.taltalix.pos.data.LayoutStola;

import java.util.List;
import java.util.ResourceBundle;

import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Persistence for LayoutStola and KomponentaStola, scoped to a Kasa through LayoutStola.idKase, the
 * layout's object id, which is the id of the kasa's GrupaKasa.
 */
public class KomponenteStolaServiceImpl extends AbstractService implements KomponenteStolaService {

	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

	@Override
	public List<KomponentaStola> findAllByLayoutStola(LayoutStola layoutStola) {
		if (layoutStola == null) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		// Returns an empty list, not null, when the layout has no components.
		return hb.find("from hr.taltalix.pos.data.KomponentaStola as ks where ks.idLayoutaStola = ?", layoutStola.getId());
	}

	@Override
	public void saveAll(List<KomponentaStola> komponenteStola) {
		if (komponenteStola == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.komponenteStola"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		// Saves the whole list in one call. An empty list does nothing, and a null list is
		// rejected above.
		hb.saveOrUpdateAll(komponenteStola);
	}

	@Override
	public void saveAllLayouts(List<LayoutStola> layoutoviStola) {
		if (layoutoviStola == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.layoutoviStola"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdateAll(layoutoviStola);
	}

	@Override
	public List<LayoutStola> findAllLayoutsByKasa(Kasa kasa) {
		if (kasa == null) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		// Returns every layout of the kasa's group, sorted by naziv. Kasas that share a GrupaKasa
		// therefore get the same layouts.
		return hb.find("from hr.taltalix.pos.data.LayoutStola as ls where ls.idKase = (select k.grupaKasa.id from hr.taltalix.pos.data.Kasa k where k.id = ?) order by ls.naziv asc", kasa.getId());
	}

	@Override
	public int findKomponenteStolaCount(LayoutStola layoutStola) {
		if (layoutStola == null) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		// Returns a single count row. The tip test is a substring match, so a tip with TABLE
		// anywhere in it counts. The unqualified tip resolves to ks, the only alias in the query.
		List list = hb.find("select count (*) from hr.taltalix.pos.data.KomponentaStola as ks where ks.idLayoutaStola = ? and tip like '%TABLE%'", new Object[] { layoutStola.getId() });
		if (list.isEmpty()) {
			return 0;
		} else {
			// The count is cast to Number rather than to a specific wrapper, so either integral
			// result type converts.
			return ((Number) list.get(0)).intValue();
		}
	}

	@Override
	public void save(KomponentaStola komponentaStola) {
		if (komponentaStola == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.komponentaStola"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(komponentaStola);
	}

	@Override
	public void save(LayoutStola layoutStola) {
		if (layoutStola == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.layoutStola"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(layoutStola);
	}

	@Override
	public void deleteAllLayoutsForKasa(Kasa kasa) {
		if (kasa == null) {
			throw new IllegalArgumentException("null");
		}
		StringBuilder hql = new StringBuilder();
		// A bulk HQL delete runs directly in the database. It loads no entities, so entity
		// cascades do not run for the removed layouts.
		hql.append("delete from ").append(LayoutStola.class.getName()).append(" where idKase = (select k.grupaKasa.id from hr.taltalix.pos.data.Kasa k where k.id = ?)");
		getHibernateTemplate().bulkUpdate(hql.toString(), kasa.getId());
	}

	@Override
	public void deleteAllLayouts(Kasa kasa) {
		if (kasa == null) {
			throw new IllegalArgumentException("null");
		}
		final StringBuilder hql = new StringBuilder();
		hql.append("delete from ");
		hql.append(LayoutStola.class.getName());
		// Unlike deleteAllLayoutsForKasa, this matches layouts on the kasa's idObjekta directly,
		// with no group subquery.
		hql.append(" where idObjekta = ?");
		getHibernateTemplate().bulkUpdate(hql.toString(), kasa.getIdObjekta());
	}

	@Override
	public void deleteAllLayouts(List<LayoutStola> layoutsToDelete) {
		if (layoutsToDelete == null) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		// Deletes entity by entity, one per layout, so any mapped cascades apply, unlike the bulk
		// deletes above.
		hb.deleteAll(layoutsToDelete);
	}

	public List<KomponentaStola> findAllTablesForKasa(Kasa kasa) {
		if (kasa == null) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		// The constructor expression makes each result a new KomponentaStola that holds only
		// brojStola and brojStolica and is not a session-managed entity. Here tip must start with
		// TABLE, which is narrower than the substring match in findKomponenteStolaCount.
		return hb
				.find(" select new hr.taltalix.pos.data.KomponentaStola(ks.brojStola,ks.brojStolica) from hr.taltalix.pos.data.KomponentaStola as ks, hr.taltalix.pos.data.LayoutStola as l where  ks.idLayoutaStola = l.id and l.idKase = (select k.grupaKasa.id from hr.taltalix.pos.data.Kasa k where k.id = ?) and ks.tip like 'TABLE%'",
						new Object[] { kasa.getId() });
	}

	@Override
	public int countAllKomponenteForKasa(Kasa kasa) {
		if (kasa == null) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		// each row pairs a component with its layout
		List list = hb.find(" from hr.taltalix.pos.data.KomponentaStola as ks, hr.taltalix.pos.data.LayoutStola as l where  ks.idLayoutaStola = l.id and l.idKase = (select k.grupaKasa.id from hr.taltalix.pos.data.Kasa k where k.id = ?) ", new Object[] { kasa.getId() });
		// Counting happens in memory over the loaded rows. Each component joins exactly one
		// layout, so the list size equals the number of components in the kasa's group layouts.
		return list.size();
	}
}
