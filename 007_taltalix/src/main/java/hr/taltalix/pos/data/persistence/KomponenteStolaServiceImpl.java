/*
 * Implements KomponenteStolaService with Hibernate through the HibernateTemplate inherited from
 * AbstractService. Every public method first rejects a null argument with
 * IllegalArgumentException, then runs one HQL query, save or delete. Layouts belong to an object
 * through idObjekta, and components belong to a layout through idLayoutaStola. Queries by Kasa
 * therefore go through the Kasa's object id, and queries that reach components from an object join
 * the two entities. A component is treated as a table when its tip matches a TABLE pattern.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KomponentaStola;
import hr.taltalix.pos.data.LayoutStola;

import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import org.springframework.orm.hibernate3.HibernateTemplate;

public class KomponenteStolaServiceImpl extends AbstractService implements KomponenteStolaService {

	/**
	 * Loaded once for the class, it supplies the localized messages for the null checks below.
	 * ResourceBundle.getString throws MissingResourceException if a key is absent.
	 */
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
	
	/*
	 * (non-Javadoc)
	 * @see hr.taltalix.pos.data.persistence.KomponenteStolaService#findAllByLayoutStola(hr.taltalix.pos.data.LayoutStola)
	 */
	@Override
	public List<KomponentaStola> findAllByLayoutStola(LayoutStola layoutStola) {
		if (layoutStola == null) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.KomponentaStola as ks where ks.idLayoutaStola = ?", layoutStola.getId());
	}

	/*
	 * (non-Javadoc)
	 * @see hr.taltalix.pos.data.persistence.KomponenteStolaService#saveAll(java.util.List)
	 */
	@Override
	public void saveAll(List<KomponentaStola> komponenteStola) {
		if (komponenteStola == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.komponenteStola"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		// saveOrUpdateAll runs saveOrUpdate on each element, so transient entities are inserted
		// and detached ones updated. An empty list writes nothing.
		hb.saveOrUpdateAll(komponenteStola);
	}

	/*
	 * (non-Javadoc)
	 * @see hr.taltalix.pos.data.persistence.KomponenteStolaService#saveAllLayouts(java.util.List)
	 */
	@Override
	public void saveAllLayouts(List<LayoutStola> layoutoviStola) {
		if (layoutoviStola == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.layoutoviStola"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdateAll(layoutoviStola);
	}

	/*
	 * (non-Javadoc)
	 * @see hr.taltalix.pos.data.persistence.KomponenteStolaService#findAllLayouts(java.lang.Long)
	 */
	@Override
	public List<LayoutStola> findAllLayouts(Long idObjekta) {
		if (Objects.isNull(idObjekta)) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		// Ordering by naziv returns the layouts in name order. The same query is also used by
		// findAllLayoutsForKasa and findAllLayoutsForIdObjekta.
		return hb.find("from hr.taltalix.pos.data.LayoutStola as ls where ls.idObjekta = ? order by ls.naziv asc", idObjekta);
	}

	/*
	 * (non-Javadoc)
	 * @see hr.taltalix.pos.data.persistence.KomponenteStolaService#findAllLayoutsForKasa(hr.taltalix.pos.data.Kasa)
	 */
	@Override
	public List<LayoutStola> findAllLayoutsForKasa(Kasa kasa) {
		if (Objects.isNull(kasa)) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		// The first lookup filters idObjekta by the kasa's object id.
		List<LayoutStola> layoutsStola =  hb.find("from hr.taltalix.pos.data.LayoutStola as ls where ls.idObjekta = ? order by ls.naziv asc", kasa.getIdObjekta());
		// If that lookup finds nothing, the kasa's object is asked once more through findAllLayoutsForIdObjekta.
		if (layoutsStola.isEmpty()) {
			layoutsStola = findAllLayoutsForIdObjekta(kasa.getIdObjekta());
		}
		return layoutsStola;
	}

	/*
	 * (non-Javadoc)
	 * @see hr.taltalix.pos.data.persistence.KomponenteStolaService#findAllLayoutsForIdObjekta(long)
	 */
	@Override
	public List<LayoutStola> findAllLayoutsForIdObjekta(long idObjekta) {
		if (Objects.isNull(idObjekta)) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
	    List<LayoutStola> layoutsStola = hb.find("from hr.taltalix.pos.data.LayoutStola as ls where ls.idObjekta = ? order by ls.naziv asc", idObjekta);
		return layoutsStola;
	}

	/*
	 * (non-Javadoc)
	 * @see hr.taltalix.pos.data.persistence.KomponenteStolaService#findKomponenteStolaCount(hr.taltalix.pos.data.LayoutStola)
	 */
	@Override
	public int findKomponenteStolaCount(LayoutStola layoutStola) {
		if (layoutStola == null) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		// Counts only components whose tip contains TABLE anywhere, such as a tip of TABLE_4 or
		// ROUND_TABLE. The aggregate comes back as a one-element list, which is read below as an
		// Integer.
		List list = hb.find("select count (*) from hr.taltalix.pos.data.KomponentaStola as ks where ks.idLayoutaStola = ? and tip like '%TABLE%'", new Object[] { layoutStola.getId() });
		if (list.isEmpty()) {
			return 0;
		}
		return ((Integer) list.get(0)).intValue();
	}

	/*
	 * (non-Javadoc)
	 * @see hr.taltalix.pos.data.persistence.KomponenteStolaService#save(hr.taltalix.pos.data.KomponentaStola)
	 */
	@Override
	public void save(KomponentaStola komponentaStola) {
		if (komponentaStola == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.komponentaStola"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		// Whether Hibernate inserts or updates depends on whether the component is transient or
		// already has an identifier.
		hb.saveOrUpdate(komponentaStola);
	}

	/*
	 * (non-Javadoc)
	 * @see hr.taltalix.pos.data.persistence.KomponenteStolaService#save(hr.taltalix.pos.data.LayoutStola)
	 */
	@Override
	public void save(LayoutStola layoutStola) {
		if (layoutStola == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.layoutStola"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(layoutStola);
	}
	
	/*
	 * (non-Javadoc)
	 * @see hr.taltalix.pos.data.persistence.KomponenteStolaService#deleteAllLayouts(hr.taltalix.pos.data.Kasa)
	 */
	@Override
	public void deleteAllLayouts(Kasa kasa) {
		if (kasa == null) {
			throw new IllegalArgumentException("null");
		}
		// The statement is built from the entity's class name. bulkUpdate runs it directly in the
		// database, so it passes through no entity cascades and leaves LayoutStola objects already
		// loaded in the session unchanged. The affected-row count it returns is discarded.
		final StringBuilder hql = new StringBuilder();
		hql.append("delete from ");
		hql.append(LayoutStola.class.getName());
		hql.append(" where idObjekta = ?");
		getHibernateTemplate().bulkUpdate(hql.toString(), kasa.getIdObjekta());	
	}
	/*
	 * (non-Javadoc)
	 * @see hr.taltalix.pos.data.persistence.KomponenteStolaService#deleteAllLayouts(java.util.List)
	 */
	@Override
	public void deleteAllLayouts(List<LayoutStola> layoutsToDelete) {
		if (layoutsToDelete == null) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		// deleteAll removes each given entity through the session, so any cascade mapped for
		// LayoutStola applies here, unlike the bulk delete above. An empty list deletes nothing.
		hb.deleteAll(layoutsToDelete);
	}
	
	/*
	 * (non-Javadoc)
	 * @see hr.taltalix.pos.data.persistence.KomponenteStolaService#findDistinctTablesForObjekt(java.lang.Long)
	 */
	@Override
	public List<KomponentaStola> findDistinctTablesForObjekt(Long idObjekta) {
		if (Objects.isNull(idObjekta)) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		// Each match is projected into a new KomponentaStola built only from brojStola and
		// brojStolica, so distinct merges tables with equal number and chair count across the
		// object's layouts. Here tip must start with TABLE, which is narrower than the contains
		// match in findKomponenteStolaCount.
		return hb.find(" select distinct new hr.taltalix.pos.data.KomponentaStola(ks.brojStola,ks.brojStolica) from hr.taltalix.pos.data.KomponentaStola as ks, hr.taltalix.pos.data.LayoutStola as l where  ks.idLayoutaStola = l.id and l.idObjekta = ? and ks.tip like 'TABLE%'", new Object[] { idObjekta });
	}
	
	/*
	 * (non-Javadoc)
	 * @see hr.taltalix.pos.data.persistence.KomponenteStolaService#countAllKomponente(hr.taltalix.pos.data.Kasa)
	 */
	@Override
	public int countAllKomponente(Kasa kasa) {
		if (kasa == null) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		// With no select clause, this two-entity join yields one Object[] of component and layout
		// per row. All rows are loaded, and the list size is returned as the count.
		List list = hb.find(" from hr.taltalix.pos.data.KomponentaStola as ks, hr.taltalix.pos.data.LayoutStola as l where  ks.idLayoutaStola = l.id and l.idObjekta = ? " , new Object[] {kasa.getIdObjekta() });
		return list.size();
	}
}
