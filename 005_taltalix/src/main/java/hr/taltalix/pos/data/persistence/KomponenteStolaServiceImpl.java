/*
 * Stores and queries table floor plans through Hibernate: layouts (LayoutStola) filed under an
 * object id, and the components (KomponentaStola) placed on them, linked by idLayoutaStola. Most
 * methods reject null input with IllegalArgumentException before taking the HibernateTemplate from
 * AbstractService. Component queries either filter on one layout's id or join components to
 * layouts and filter on the layout's idObjekta, usually taken from a Kasa. The only state held is
 * the resource bundle used for error texts.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KomponentaStola;
import hr.taltalix.pos.data.LayoutStola;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import org.springframework.orm.hibernate3.HibernateTemplate;

@SuppressWarnings({ "deprecation", "unchecked" })
public class KomponenteStolaServiceImpl extends AbstractService implements KomponenteStolaService {

   // Supplies the localized messages for the null checks in the save methods; the lookup methods
   // throw with the literal "null" instead.
   private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

   @Override
   public List<KomponentaStola> findAllByLayoutStola(LayoutStola layoutStola) {
      if (layoutStola == null) throw new IllegalArgumentException("null");
      HibernateTemplate hb = this.getHibernateTemplate();
      // The id is boxed to Long to bind the single positional parameter, so the result is every
      // component on that one layout, in no stated order.
      return hb.find("from hr.taltalix.pos.data.KomponentaStola as ks " + "where ks.idLayoutaStola = ?", Long.valueOf(layoutStola.getId()));
   }

   @Override
   public void saveAll(List<KomponentaStola> komponenteStola) {
      if (komponenteStola == null) throw new IllegalArgumentException(BUNDLE.getString("error.komponenteStola"));
      HibernateTemplate hb = this.getHibernateTemplate();
      // saveOrUpdateAll handles each element separately, inserting new entities and updating
      // detached ones; an empty list writes nothing.
      hb.saveOrUpdateAll(komponenteStola);
   }

   @Override
   public void saveAllLayouts(List<LayoutStola> layoutoviStola) {
      if (layoutoviStola == null) throw new IllegalArgumentException(BUNDLE.getString("error.layoutoviStola"));
      HibernateTemplate hb = this.getHibernateTemplate();
      hb.saveOrUpdateAll(layoutoviStola);
   }

   @Override
   public List<LayoutStola> findAllLayouts(Long idObjekta) {
      if (Objects.isNull(idObjekta)) throw new IllegalArgumentException("null");
      HibernateTemplate hb = this.getHibernateTemplate();
      // Results are sorted by name, so callers get layouts alphabetically.
      return hb.find("from hr.taltalix.pos.data.LayoutStola as ls where ls.idObjekta = ? order by ls.naziv asc", idObjekta);
   }

   @Override
   public List<LayoutStola> findAllLayoutsForKasa(Kasa kasa) {
      if (Objects.isNull(kasa)) throw new IllegalArgumentException("null");
      HibernateTemplate hb = this.getHibernateTemplate();
      // Layouts are filed under the kasa's object id. When there are none, the kasa's object is
      // asked once more through findAllLayoutsForIdObjekta.
      List<LayoutStola> layoutsStola = hb.find("from hr.taltalix.pos.data.LayoutStola as ls where ls.idObjekta = ? order by ls.naziv asc", kasa.getIdObjekta());
      // The fallback runs only when the first query returned an empty list.
      if (layoutsStola.isEmpty()) layoutsStola = findAllLayoutsForIdObjekta(kasa.getIdObjekta());
      return layoutsStola;
   }

   @Override
   public List<LayoutStola> findAllLayoutsForIdObjekta(long idObjekta) {
      if (Objects.isNull(idObjekta)) throw new IllegalArgumentException("null");
      HibernateTemplate hb = this.getHibernateTemplate();
      List<LayoutStola> layoutsStola = hb.find("from hr.taltalix.pos.data.LayoutStola as ls where ls.idObjekta = ? order by ls.naziv asc", idObjekta);
      return layoutsStola;
   }

   @Override
   public int findKomponenteStolaCount(LayoutStola layoutStola) {
      if (layoutStola == null) throw new IllegalArgumentException("null");
      HibernateTemplate hb = this.getHibernateTemplate();
      // The pattern '%TABLE%' counts components whose tip contains TABLE anywhere, whereas
      // findDistinctTablesForObjekt only accepts a tip that starts with TABLE.
      List list = hb.find("select count (*) from hr.taltalix.pos.data.KomponentaStola as ks "
         + "where ks.idLayoutaStola = ? and tip like '%TABLE%'", new Object[] { Long.valueOf(layoutStola.getId()) });
      // count(*) normally yields one row, so the empty check is just a guard; the Number is
      // narrowed with intValue.
      if (list.isEmpty()) return 0;
      return ((Number) list.get(0)).intValue();
   }

   @Override
   public void save(KomponentaStola komponentaStola) {
      if (komponentaStola == null) throw new IllegalArgumentException(BUNDLE.getString("error.komponentaStola"));
      HibernateTemplate hb = this.getHibernateTemplate();
      hb.saveOrUpdate(komponentaStola);
   }

   @Override
   public void save(LayoutStola layoutStola) {
      if (layoutStola == null) throw new IllegalArgumentException(BUNDLE.getString("error.layoutStola"));
      HibernateTemplate hb = this.getHibernateTemplate();
      hb.saveOrUpdate(layoutStola);
   }

   @Override
   public void deleteAllLayouts(Kasa kasa) {
      if (kasa == null) throw new IllegalArgumentException("null");
      StringBuilder hql = new StringBuilder();
      hql.append("delete from ").append(LayoutStola.class.getName());
      hql.append(" where idObjekta = ?");
      // A bulk HQL delete removes every layout with the kasa's object id in one statement without
      // loading the rows, so LayoutStola instances already held in the session are not updated by
      // it.
      getHibernateTemplate().bulkUpdate(hql.toString(), kasa.getIdObjekta());
   }

   @Override
   public void deleteAllLayouts(List<LayoutStola> layoutsToDelete) {
      if (layoutsToDelete == null) throw new IllegalArgumentException("null");
      HibernateTemplate hb = this.getHibernateTemplate();
      // Unlike the bulk delete above, this removes exactly the given entity instances through the
      // session.
      hb.deleteAll(layoutsToDelete);
   }

   @Override
   public List<KomponentaStola> findDistinctTablesForObjekt(Long idObjekta) {
      if (Objects.isNull(idObjekta)) throw new IllegalArgumentException("null");
      HibernateTemplate hb = this.getHibernateTemplate();
      // Distinct applies to the constructed (brojStola, brojStolica) pair, so table 5 with 4
      // chairs on two layouts comes back once, while table 5 with 4 and with 6 chairs comes back
      // twice.
      return hb.find(" select distinct new hr.taltalix.pos.data.KomponentaStola(ks.brojStola,ks.brojStolica) "
            + "from hr.taltalix.pos.data.KomponentaStola as ks, hr.taltalix.pos.data.LayoutStola as l "
            + "where  ks.idLayoutaStola = l.id and l.idObjekta = ? "
            + "and ks.tip like 'TABLE%'", new Object[] { idObjekta });
   }

   @Override
   public int countAllKomponente(Kasa kasa) {
      // The count reflects findAllTables, so it covers components with a non-zero brojStola on
      // every layout of the kasa's object, whatever their tip; a null kasa throws there.
      List<KomponentaStola> allKomponentaStola = findAllTables(kasa);
      return allKomponentaStola.size();
   }

   @Override
   public List<KomponentaStola> findAllTables(Kasa kasa) {
      if (kasa == null) throw new IllegalArgumentException("null");
      HibernateTemplate hb = this.getHibernateTemplate();
      List list = hb.find(" select new hr.taltalix.pos.data.KomponentaStola(ks.id, ks.brojStola, ks.brojStolica, ks.opisStola) "
         + "from hr.taltalix.pos.data.KomponentaStola as ks, hr.taltalix.pos.data.LayoutStola as l "
         + "where  ks.idLayoutaStola = l.id and l.idObjekta = ? "
         + "and ks.brojStola <> 0", new Object[] { kasa.getIdObjekta() });
      // An empty result is swapped for the shared immutable empty list, so callers must not add to
      // it.
      return list.isEmpty() ? Collections.EMPTY_LIST : list;
   }

}
