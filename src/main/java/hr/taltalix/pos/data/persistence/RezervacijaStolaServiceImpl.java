/*
 * Queries and stores table reservations (RezervacijaStola) with the inherited HibernateTemplate.
 * Every finder except findById scopes by the register's group id, so registers in one group share
 * reservations. Range queries compare datumIvrijemeOd with inclusive between bounds and match
 * status by its string form, and the counting methods turn HQL count results into Integer through
 * getCountValue.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.data.StatusRezervacijeStola;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.orm.hibernate3.HibernateTemplate;

public class RezervacijaStolaServiceImpl extends AbstractService implements RezervacijaStolaService{

    public List<RezervacijaStola> findAll(Kasa kasa) {
        HibernateTemplate hb = getHibernateTemplate();
        // Returns every reservation of the group regardless of date or status.
        return hb.find("from hr.taltalix.pos.data.RezervacijaStola rs where rs.idGrupeKasa = ?",kasa.getIdGrupe());
    }

    public void saveRezervacijaStola(RezervacijaStola rezervacijaStola) {
      HibernateTemplate hb = getHibernateTemplate();
      hb.saveOrUpdate(rezervacijaStola);
    }

    @SuppressWarnings("unchecked")
    public Collection<RezervacijaStola> findAllByRangeAndStatus(Kasa kasa,
            Date datumOd, Date datumDo, StatusRezervacijeStola statusRezervacijeStola) {
     HibernateTemplate hb = getHibernateTemplate();

     // datumOd and datumDo are bound as the java.util.Date values passed in, time of day included.
     return hb.find("from hr.taltalix.pos.data.RezervacijaStola rs where rs.idGrupeKasa = ?"
              + " and rs.datumIvrijemeOd between ? and ? and rs.status = ?"
              ,new Object[]{kasa.getIdGrupe(), datumOd, datumDo, statusRezervacijeStola.toString()});
    }

         public Integer countAllNeodradjeneRezervacije(Kasa kasa, Date datumOd, Date datumDo) {
                     HibernateTemplate hb = getHibernateTemplate();

               @SuppressWarnings("unchecked")
            List<Long> list = hb.find("select count (*) from hr.taltalix.pos.data.RezervacijaStola rs where rs.idGrupeKasa = ?"
              + " and rs.datumIvrijemeOd between ? and ? and rs.status = ?"
              ,new Object[]{kasa.getIdGrupe(), datumOd, datumDo, StatusRezervacijeStola.NEODRADJENO.toString()});

                if(list.isEmpty()){
                    return 0;
                }else{
                    return getCountValue(list.get(0));
                }
         }

         @SuppressWarnings("unchecked")
     public Map<Date, Integer> getNumberOfReservationsForDate(Kasa kasa, Date datumOd, 
             Date datumDo, StatusRezervacijeStola statusRezervacijeStola) {

             HibernateTemplate hb = getHibernateTemplate();
          Map<Date, Integer> mapa = new HashMap<Date, Integer>();
              // select new map yields one Map per row keyed by the aliases datum and broj. The
              // same getTruncStringNoTime expression appears in select and group by, so there is
              // one row per distinct value of it. Days without a matching reservation are absent
              // from the result rather than mapped to zero: three reservations on one day and one
              // on the next give two entries, 3 and 1.
              List<Map<String,Object>> lista = hb.find("select new map(" + getTruncStringNoTime("rs.datumIvrijemeOd")+ " as datum, " +
         " count(*) as broj) from hr.taltalix.pos.data.RezervacijaStola rs where rs.idGrupeKasa = ?"
          + " and rs.datumIvrijemeOd between ? and ? and rs.status = ? group by "
          + getTruncStringNoTime("rs.datumIvrijemeOd")
              ,new Object[]{kasa.getIdGrupe(), datumOd, datumDo, statusRezervacijeStola.toString()});
       
          for(Map<String,Object> dateIntegerMap : lista){
                Integer broj = getCountValue(dateIntegerMap.get("broj"));
                Date datum = (Date) dateIntegerMap.get("datum");
                  mapa.put(datum, broj);
          }

         return mapa;
    }

    @SuppressWarnings("unchecked")
    public Collection<RezervacijaStola> findAllIstekle(
      Kasa kasa, Date datumOd, Date datumDo) {

        HibernateTemplate hb = getHibernateTemplate();
        // Returns the reservations in the range whose status column holds the literal
        // 'NEODRADJENO', written into the query rather than bound as a parameter.
        StringBuilder hq = new StringBuilder("from hr.taltalix.pos.data.RezervacijaStola rs ");
        hq.append("where rs.idGrupeKasa = ?");
        hq.append(" and rs.datumIvrijemeOd between ? and ? ");
        hq.append("and rs.status ='NEODRADJENO' ");

        return hb.find(hq.toString(), new Object[]{kasa.getIdGrupe(), datumOd, datumDo});
         
    }

    public RezervacijaStola findById(Long idRezervacijeStola) {
       HibernateTemplate hb = getHibernateTemplate();
       // Returns the first match, or null when no reservation has that id; no group scoping
       // applies here.
       List<RezervacijaStola> list = hb.find("from hr.taltalix.pos.data.RezervacijaStola rs where rs.id = ?"
        ,idRezervacijeStola);
         if(list.isEmpty()){
             return null;
         }
       return list.get(0);
   }

}
