/*
 * Stores, counts and deletes LayoutStola and KomponentaStola entities through Spring's
 * HibernateTemplate. A layout belongs to a till through idKase and a component to a layout through
 * idLayoutaStola; the counting and deletion methods follow that chain from till to layout to
 * component. Saves go through saveOrUpdate, so one call handles new and existing entities.
 * Deletion either runs one bulk HQL statement per till or removes given entities one at a time.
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
 * @see hr.taltalix.pos.data.persistence.AbstractService
 * @see hr.taltalix.pos.data.persistence.KomponenteStolaService	
 */
public class KomponenteStolaServiceImpl extends AbstractService implements KomponenteStolaService{
	
	/**
	 * This is loaded once per class. Only the save methods use its messages; finders and deletes
	 * throw with the literal "null".
	 */
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");	

	@Override
	public List<KomponentaStola> findAllByLayoutStola(LayoutStola layoutStola) {
		if(layoutStola == null) throw new IllegalArgumentException("null");
		HibernateTemplate hb = getHibernateTemplate();
		// Matches on the layout's id column only, and returns an empty list when the layout has no
		// components.
		return hb.find("from hr.taltalix.pos.data.KomponentaStola as ks " +
				"where ks.idLayoutaStola = ?", 
				Long.valueOf(layoutStola.getId()));
	}

	@Override
	public void saveAll(List<KomponentaStola> komponenteStola) {
		if(komponenteStola == null) 
			throw new IllegalArgumentException(BUNDLE.getString("error.komponenteStola"));
		
		HibernateTemplate hb = getHibernateTemplate();
		// Each element goes to saveOrUpdate in list order, and an empty list writes nothing.
		hb.saveOrUpdateAll(komponenteStola);
		
	}

	@Override
	public void saveAllLayouts(List<LayoutStola> layoutoviStola) {
		if(layoutoviStola == null) throw new IllegalArgumentException(
				BUNDLE.getString("error.layoutoviStola"));
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdateAll(layoutoviStola);
		
	}

	@Override
	public List<LayoutStola> findAllLayoutsByKasa(Kasa kasa) {
		if(kasa == null) throw new IllegalArgumentException("null");		
		HibernateTemplate hb = getHibernateTemplate();
		// Results come back sorted by naziv ascending, which is the order callers see layouts in.
		return hb.find("from hr.taltalix.pos.data.LayoutStola as ls " +
				"where ls.idKase = ? order by ls.naziv asc", kasa.getId());
		
	}

	@Override
	public int findKomponenteStolaCount(LayoutStola layoutStola) {
		if(layoutStola == null) throw new IllegalArgumentException("null");
		HibernateTemplate hb = getHibernateTemplate();
		// Only components whose tip contains the text TABLE are counted. For example, a layout
		// with three components, two of them tagged TABLE, gives 2.
		List list = hb.find("select count (*) from hr.taltalix.pos.data.KomponentaStola as ks " +
				"where ks.idLayoutaStola = ? and tip like '%TABLE%'", 
				new Object[]{Long.valueOf(layoutStola.getId())});
		// This guards the cast below: with no result row there is nothing to read, so 0 is
		// returned.
		if(list.isEmpty()) return 0;
		
		// count(*) may come back as Integer or Long depending on the Hibernate version
		return ((Number) list.get(0)).intValue();
	}

	@Override
	public void save(KomponentaStola komponentaStola) {
		if(komponentaStola == null)
			throw new IllegalArgumentException(BUNDLE.getString("error.komponentaStola"));
		
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(komponentaStola);
	}

	@Override
	public void save(LayoutStola layoutStola) {
		if(layoutStola == null) 
			throw new IllegalArgumentException(BUNDLE.getString("error.layoutStola"));
		
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(layoutStola);		
	}

	@Override
	public void deleteAllLayoutsForKasa(Kasa kasa) {
		if(kasa == null) throw new IllegalArgumentException("null");
		
		StringBuilder hql = new StringBuilder();
		hql.append("delete from ");
		hql.append(LayoutStola.class.getName());
		hql.append(" where idKase = ?");
		
		// bulkUpdate runs one DELETE in the database without loading the layouts. Copies already
		// held in the session stay there, and no Hibernate cascade runs for them.
		getHibernateTemplate().bulkUpdate(hql.toString(), kasa.getId());
		
	}

	/**
	 * This delegates entirely, so it has the same null check and the same bulk-delete behaviour.
	 */
	@Override
	public void deleteAllLayouts(Kasa kasa) {
		// Here the layouts belong to the till itself (idKase), not to its object.
		deleteAllLayoutsForKasa(kasa);
	}

	@Override
	public void deleteAllLayouts(List<LayoutStola> layoutsToDelete) {
		if(layoutsToDelete == null) throw new IllegalArgumentException("null");
		
		HibernateTemplate hb = getHibernateTemplate();
		// Unlike the bulk delete by till, each given entity is deleted through the session, so
		// only the layouts in the list are removed.
		hb.deleteAll(layoutsToDelete);
		
	}

	@Override
	public int countAllKomponenteForKasa(Kasa kasa) {
		if(kasa == null) throw new IllegalArgumentException("null");
		
		HibernateTemplate hb = getHibernateTemplate();
		// The join returns one row per component and layout pair, so the list size is the
		// component count. For example, layouts with 4 and 3 components give 7. Unlike
		// findKomponenteStolaCount, tip is not filtered, and the rows are loaded rather than
		// counted in the database.
		List l = hb.find (" from hr.taltalix.pos.data.KomponentaStola as ks, " +
				"hr.taltalix.pos.data.LayoutStola as l " +
				"where  ks.idLayoutaStola = l.id and l.idKase = ? " , new Object[]{kasa.getId()});
		
		return l.size();
				
	}
	
}
