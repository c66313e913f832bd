/*
 * Runs report queries over reversal pairs of bills, written in HQL and executed through
 * Hibernate's template. Each query joins a bill r to the bill s that r.stornoId points to, and
 * keeps pairs where both bills have a sequence number and either bill's date falls in the range.
 * The two list queries also require r's number to be below s's, join the Konobar who created s,
 * and build StornoRacun objects through a constructor expression. findByRazdobljeAndTip can
 * further restrict r.stornoTip. findAgregateRedniBrojRacuna gives the base class one aggregate
 * over both sequence numbers.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.StornoRacun;

import java.util.Date;
import java.util.List;

public class StornoRacuniDataServiceImpl extends AbstractIzvjestajDataService<StornoRacun>
        implements StornoRacuniDataService {

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.persistence.StornoRacuniDataService#findByRazdoblje(hr.taltalix.pos.data.Kasa, java.util.Date, java.util.Date)
     */
    @SuppressWarnings("unchecked")
    public List<StornoRacun> findByRazdoblje(final Kasa kasa, final Date datumOd, final Date datumDo) throws ServiceException {
        // Constructor arguments are positional, so their order and count (nine here, eleven in
        // findByRazdobljeAndTip) must match a StornoRacun constructor; the waiter column is the
        // code and the name joined by a space.
        final StringBuilder hql = new StringBuilder("select new hr.taltalix.pos.data.StornoRacun(r.redniBrojRacuna, r.konobarPodaci, r.datumVrijeme, r.total, s.redniBrojRacuna, k.sifra || ' ' || k.ime, s.datumVrijeme, s.total, s.domacaValuta ) ");
        hql.append("  from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.Racun s, hr.taltalix.pos.data.Konobar k ");
        hql.append("  where r.kasaId = ? ");
        hql.append("    and r.stornoId = s.id ");
        // A pair is kept if either bill's date lies in the range, so a bill from before the range
        // that is reversed inside it still appears; between includes both ends.
        hql.append("    and (r.datum between ? and ? or s.datum between ? and ?) ");
        hql.append("    and not r.redniBrojRacuna is null ");
        hql.append("    and not s.redniBrojRacuna is null ");
        hql.append("    and r.redniBrojRacuna < s.redniBrojRacuna ");
        hql.append("    and k.id = s.creatorId ");
        hql.append(" order by r.redniBrojRacuna ");
        
        // The five positional values follow the order of the ? marks: the kasa id, then from and
        // to, then from and to again.
        final List list = getHibernateTemplate().find(hql.toString(), new Object[] { kasa.getId(), new java.sql.Date(datumOd.getTime()), new java.sql.Date(datumDo.getTime()), new java.sql.Date(datumOd.getTime()), new java.sql.Date(datumDo.getTime()) });
        
        return list;
    }
    
    /*
	 * (non-Javadoc)
	 * 
	 * @see hr.taltalix.pos.data.persistence.StornoRacuniDataService#
	 * findByRazdobljeAndTip(hr.taltalix.pos.data.Kasa, java.util.Date,
	 * java.util.Date, java.util.List)
	 */
    @SuppressWarnings("unchecked")
	public List<StornoRacun> findByRazdobljeAndTip(Kasa kasa, Date datumOd,
			Date datumDo, List<String> stornoTip) {

		final StringBuilder hql = new StringBuilder(
				"select new hr.taltalix.pos.data.StornoRacun("
						+ "r.redniBrojRacuna, r.konobarPodaci, r.datumVrijeme, r.total, "
						+ "s.redniBrojRacuna, k.sifra || ' ' || k.ime, s.datumVrijeme, s.total, "
						+ "r.stornoTip, s.stornoTip, s.domacaValuta ) ");
		hql.append("  from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.Racun s, hr.taltalix.pos.data.Konobar k ");
		hql.append("  where r.kasaId = ? ");
		hql.append("    and r.stornoId = s.id ");
		hql
				.append("    and (r.datum between ? and ? or s.datum between ? and ?) ");
		
		// A null or empty list adds no condition, so all reversal types are returned.
		if(null != stornoTip && !stornoTip.isEmpty()) {
			// The types are inlined as literals rather than bound, so the parameter array below
			// stays at five values.
			hql.append("    and r.stornoTip in ( "+ createStornoString(stornoTip) +")");
		}
		
		hql.append("    and not r.redniBrojRacuna is null ");
		hql.append("    and not s.redniBrojRacuna is null ");
		hql.append("    and r.redniBrojRacuna < s.redniBrojRacuna ");
		hql.append("    and k.id = s.creatorId ");
		hql.append(" order by r.redniBrojRacuna ");

		final List list = getHibernateTemplate().find(
				hql.toString(),
				new Object[] { kasa.getId(), new java.sql.Date(datumOd.getTime()),
						new java.sql.Date(datumDo.getTime()),
						new java.sql.Date(datumOd.getTime()),
						new java.sql.Date(datumDo.getTime()) });

		return list;
	}
    
    /**
     * Vraca sqlanu formu liste stringova sa zarezom koji cine kriterij u where
     *
     * @param stornoTip - <code>List<String></code> za koje radi sql
     */
    private String createStornoString(List<String> stornoTip) {
		// Example: ["A", "B'C"] becomes 'A','B''C'. A null entry becomes 'null' through
		// String.valueOf, and an empty list gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<stornoTip.size(); i++) {
			String storno = stornoTip.get(i);
			sb.append("'");
			// navodnici unutar vrijednosti se udvostrucuju kako ne bi prekinuli literal
			sb.append(String.valueOf(storno).replace("'", "''"));
			sb.append("'");
			if(i != stornoTip.size()-1) {
				sb.append(",");
			}
		}
    	return sb.toString();
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.persistence.AbstractIzvjestajDataService#findAgregateRedniBrojRacuna(hr.taltalix.pos.data.Kasa, java.util.Date, java.util.Date, java.lang.String)
     */
    @SuppressWarnings("unchecked")
    protected Integer findAgregateRedniBrojRacuna(final Kasa kasa, final Date datumOd, final Date datumDo,
            final String function) {
        // function is pasted in verbatim and not checked, so "min" yields select
        // min(r.redniBrojRacuna), min(s.redniBrojRacuna).
        final StringBuilder hql = new StringBuilder(" select ").append(function).append("(r.redniBrojRacuna), ")
                .append(function).append("(s.redniBrojRacuna) ");
        hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.Racun s ");
        hql.append("  where r.kasaId = ? ");
        hql.append("    and r.stornoId = s.id ");
        // Unlike the list queries, no r-below-s condition and no Konobar join apply here.
        hql.append("    and (r.datum between ? and ? or s.datum between ? and ?) ");
        hql.append("    and not r.redniBrojRacuna is null ");
        hql.append("    and not s.redniBrojRacuna is null ");
        
        // The dates go in unconverted here, unlike the java.sql.Date values the list queries pass.
        final List list = getHibernateTemplate().find(hql.toString(), new Object[] { kasa.getId(), datumOd, datumDo,
                datumOd, datumDo });
        // An aggregate query without group by returns one row that holds both aggregates as an
        // Object[].
        final Object[] rbr = (Object[]) list.get(0);
        
        // Takes the smaller of the two values after getCountValue; if max gives 9 for r and 12 for
        // s, the result is 9.
        return Math.min(getCountValue(rbr[0]), getCountValue(rbr[1]));
    }

}
