/*
 * Reads and saves table reservations with Spring's HibernateTemplate, which each method gets from
 * the inherited getHibernateTemplate. All queries except findById are limited to one cash register
 * by its id and to reservations whose start time falls in a range. Most also filter on status,
 * bound as the enum's string form. The results come back as entity lists, a count, or a map of
 * per-day counts.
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

public class RezervacijaStolaServiceImpl extends AbstractService implements RezervacijaStolaService
{
    @Override
    public List<RezervacijaStola> findAll(Kasa kasa) {
        HibernateTemplate hb = getHibernateTemplate();
        // The register id is bound to the positional parameter, so a null kasa throws
        // NullPointerException before any query runs.
        return (List<RezervacijaStola>) hb.find("from hr.taltalix.pos.data.RezervacijaStola rs where rs.idKase = ?", new Object[] {kasa.getId()});
    }

    @Override
    public void saveRezervacijaStola(RezervacijaStola rezervacijaStola)
    {
        HibernateTemplate hb = getHibernateTemplate();
        // saveOrUpdate inserts a new reservation or updates an existing one, so the same call
        // serves both cases.
        hb.saveOrUpdate(rezervacijaStola);
    }

    @Override
    public Collection<RezervacijaStola> findAllByKasaRangeAndStatus(Kasa kasa, Date datumOd, Date datumDo, StatusRezervacijeStola statusRezervacijeStola)
    {
        HibernateTemplate hb = getHibernateTemplate();
        // HQL between includes both ends of the range, and the status is compared as the enum's
        // toString text.
        return (Collection<RezervacijaStola>) hb.find("from hr.taltalix.pos.data.RezervacijaStola rs where rs.idKase = ? and rs.datumIvrijemeOd between ? and ? and rs.status = ?", new Object[] {kasa.getId(), datumOd, datumDo, statusRezervacijeStola.toString()});
    }

    @Override
    public Integer countAllNeodradjeneRezervacije(Kasa kasa, Date datumOd, Date datumDo) {
        HibernateTemplate hb = getHibernateTemplate();
        List lista = hb.find("select count (*) from hr.taltalix.pos.data.RezervacijaStola rs where rs.idKase = ? and rs.datumIvrijemeOd between ? and ? and rs.status = ?", new Object[] {kasa.getId(), datumOd, datumDo, StatusRezervacijeStola.NEODRADJENO.toString()});
        // An empty result gives 0 rather than letting get(0) throw.
        if (lista.isEmpty()) return 0;
        return getCountValue(lista.get(0));
    }

    public Map<Date, Integer> getNumberOfReservationsForDate(Kasa kasa, Date datumOd, Date datumDo, StatusRezervacijeStola statusRezervacijeStola) {
        HibernateTemplate hb = getHibernateTemplate();
        Map<Date, Integer>  mapa = new HashMap<Date, Integer>();
        // Rows are grouped by the truncated start time, so three reservations on one day give a
        // single row with broj 3.
        List<Map<String,Object>>  lista = hb.find("select new map(trunc(rs.datumIvrijemeOd) as datum,  count(*) as broj) " +
                                                  "from hr.taltalix.pos.data.RezervacijaStola rs " +
                                                  "where rs.idKase = ? and rs.datumIvrijemeOd between ? and ? and rs.status = ? " +
                                                  "group by trunc(rs.datumIvrijemeOd)", new Object[] {kasa.getId(), datumOd, datumDo, statusRezervacijeStola.toString()});

        for (Map<String, Object> dateIntegerMap : lista)
        {
            Integer broj = (Integer) dateIntegerMap.get("broj");
            Date datum = (Date) dateIntegerMap.get("datum");
            // Group by yields each truncated date once, so put never replaces an earlier count.
            mapa.put(datum, broj);
        }

        return mapa;
    }

    @Override
    public Collection<RezervacijaStola> findAllIstekleByKasa(Kasa kasa, Date datumOd, Date datumDo)
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder("from hr.taltalix.pos.data.RezervacijaStola rs ");
        hq.append("where rs.idKase = ?");
        hq.append(" and rs.datumIvrijemeOd between ? and ? ");
        // The literal NEODRADJENO matches the status countAllNeodradjeneRezervacije binds, so this
        // returns the rows that method counts.
        hq.append("and rs.status ='NEODRADJENO' ");
        return (Collection<RezervacijaStola>) hb.find(hq.toString(), new Object[] {kasa.getId(), datumOd, datumDo});
    }

    @Override
    public RezervacijaStola findById(Long idRezervacijeStola) {
        HibernateTemplate hb = getHibernateTemplate();
        List<RezervacijaStola> list = (List<RezervacijaStola>) hb.find("from hr.taltalix.pos.data.RezervacijaStola rs where rs.id = ?", new Object[] {idRezervacijeStola});
        // Returns null when no id matches, so callers must check before use.
        if (list.isEmpty()) return null;
        return list.get(0);
    }
}
