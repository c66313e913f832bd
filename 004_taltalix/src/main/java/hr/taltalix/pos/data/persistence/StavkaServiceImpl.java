/*
 * Implements StavkaService on top of Spring's HibernateTemplate, building HQL strings from shared
 * prefix constants and binding positional parameters for each lookup, count, save and delete. Most
 * queries filter by the owning Racun's id, and many also exclude rows whose stornoId is set; the
 * code treats what remains as the valid items. findIsAllArtikliAktivni and
 * findCjenikSadrziSveArtikle each compare a count from a restricted join with countValidneStavke,
 * so both checks use the same set of valid items. The two existence checks use a Criteria query on
 * getSession() limited to one row instead of HQL.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.PovratnaNaknada;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class StavkaServiceImpl
    extends AbstractService<Stavka>
    implements StavkaService
{
	/**
	 * Base query with alias s and no where clause, so every caller appends its own clause starting
	 * with " where".
	 */
	private final static String SELECT_STAVKA_LIST_SQL = "from hr.taltalix.pos.data.Stavka s";
	/**
	 * Has one placeholder for the racun id; the aggregate yields a single row whose value is null
	 * when the racun has no items.
	 */
	private final static String MAX_STAVKA_BROJ_SQL = "Select Max(s.redniBroj) from hr.taltalix.pos.data.Stavka s where s.racunId = ?";
	/**
	 * Already ends in a where clause, so callers append further conditions starting with "and".
	 */
	private final static String COUNT_STAVKA_LIST_SQL = "Select Count(s.id) from hr.taltalix.pos.data.Stavka s where s.racunId = ?";
	private final static String COUNT_CONTAINS_STAVKA_LIST_SQL = "Select Count(s.id) from hr.taltalix.pos.data.Stavka s WHERE s.racunId = ?";
	/**
	 * Same count restricted to items with no stornoId.
	 */
	private final static String COUNT_CONTAINS_STAVKA_LIST_NO_STORNO_SQL = "Select Count(s.id) from hr.taltalix.pos.data.Stavka s WHERE s.racunId = ? and s.stornoId is null";


	@Override
	public Stavka findById(Long id)
		throws DataAccessException
	{
		// A null id is rejected before any query runs; a missing row instead yields null.
		if ( null == id )
		{
			throw new IllegalArgumentException("id == null");
		}
		
		HibernateTemplate hb = getHibernateTemplate();

		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.id = ?");

		List<Stavka> list = hb.find(hq.toString(), id);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<Stavka> findByRacun(Racun racun)
			throws ServiceException
	{
		HibernateTemplate hb = getHibernateTemplate();

		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.racunId = ?");

		// Returns every item of the racun, storno items included, in no defined order.
		return hb.find(hq.toString(), racun.getId());
	}

	@Override
	public Stavka find(Racun racun, int redniBroj)
			throws hr.taltalix.common.data.ServiceException
	{
		HibernateTemplate hb = getHibernateTemplate();

		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		// Binds the Racun entity itself rather than its id, so the comparison is made on the
		// association.
		hq.append(" where s.racun = ?");
		hq.append("   and s.redniBroj = ?");

		// If several rows share the number, only the first one returned is used.
		List<Stavka> list = hb.find(hq.toString(), new Object[] {racun, Integer.valueOf(redniBroj)});
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public Stavka find( Racun racun, Stavka stavka )
		throws DataAccessException
	{
		return this.find( racun.getId(), stavka );
	}

	@Override
	public Stavka find( Long racunId, Stavka stavka ) throws DataAccessException
	{
		if (null == racunId)
		{
			throw new IllegalArgumentException("Racun == null!");
		}
		if (null == stavka)
		{
			throw new IllegalArgumentException("Stavka == null!");
		}
		// Zero passes this check; only negative numbers are rejected.
		if (stavka.getRedniBroj() < 0)
		{
			throw new IllegalArgumentException("Stavka < 0!");
		}

		HibernateTemplate hb = getHibernateTemplate();

		// Matches by redniBroj within the racun, not by the stavka's id, so a detached or newly
		// built Stavka with the right number finds the stored row.
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.redniBroj = ?");
		hq.append(" and s.racunId = ?");

		List lista = hb.find(hq.toString(), new Object[] {Integer.valueOf(stavka.getRedniBroj()), racunId});

		if (lista.isEmpty())
		{
			return null;
		}

		return (Stavka) lista.get(0);
	}

	@Override
	public int findNextRedniBroj( Racun racun )
		throws DataAccessException
	{
		HibernateTemplate hb = getHibernateTemplate();

		StringBuilder hq = new StringBuilder(MAX_STAVKA_BROJ_SQL);

		// The aggregate query returns one row even when the racun has no items, with a null value
		// in that case; the isEmpty branch only guards an empty list.
		List<Integer> list = hb.find(hq.toString(), racun.getId());
		
		if ( list.isEmpty() )
		{
			return 1;
		}

		Integer max = list.get(0);
		// Example: with items numbered 1 to 7 the max is 7, so the next number is 8. A null max
		// (no items) or a max of 0 or below gives 1.
		if ( (null != max) && (0 < max.intValue()) )
		{
			return max.intValue() + 1;
		}
		else
		{
			return 1;
		}

	}

	@Override
	public List<Stavka> findAll(Racun racun)
		throws DataAccessException
	{
		HibernateTemplate hb = getHibernateTemplate();

		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.racunId = ?");

		return hb.find(hq.toString(), racun.getId());
	}


	@Override
	@SuppressWarnings("unchecked")
	public List<Stavka> getStavke(Long kasaId, Integer godina, Integer redniBrojNarudzbe)
			throws DataAccessException
	{
		HibernateTemplate hb = getHibernateTemplate();

		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		// Navigates the racun association, so the result is identified by kasa, year and order
		// number instead of a racun id.
		hq.append(" where s.racun.kasaId = ?");
		hq.append(" and s.racun.godina = ?");
		hq.append(" and s.racun.redniBrojNarudzbe = ?");

		return hb.find(hq.toString(), new Object[] {kasaId, godina, redniBrojNarudzbe} );
	}

	@Override
	public List<Stavka> findValidneStavke(Racun racun)
			throws ServiceException
	{
		HibernateTemplate hb = this.getHibernateTemplate();
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.racunId = ?");
		hq.append("\n and s.stornoId is null");
		// Orders by redoslijedSljeda first and by redniBroj only within equal values.
		hq.append(" order by s.redoslijedSljeda, s.redniBroj asc");
		return hb.find(hq.toString(), racun.getId());
	}

	@Override
	public List<Stavka> findIznosDependent(Racun racun)
		throws DataAccessException
	{
		HibernateTemplate hb = getHibernateTemplate();

		// Theta-style join on ArtikalCjenika, selecting only the Stavka side; it keeps items whose
		// artikal has postotakRacuna set.
		StringBuilder hq = new StringBuilder("select s ");
		hq.append("from hr.taltalix.pos.data.Stavka s");
		hq.append(" , hr.taltalix.pos.data.ArtikalCjenika ac "); 
		hq.append(" where ac.id = s.artikalCjenikaId ");
		hq.append("   and s.racunId = ?");
		hq.append("   and ac.artikal.postotakRacuna = true ");

		return hb.find(hq.toString(), racun.getId());
	}

	@Override
	public List<Stavka> findNebonirane(Kasa kasa, Konobar konobar, Date datum)
		throws DataAccessException
	{
		HibernateTemplate hb = getHibernateTemplate();

		// Joins Racun to filter by kasa, konobar and exact datum, and keeps items not yet marked
		// as poslanaNarudzba.
		StringBuilder hq = new StringBuilder("select s from hr.taltalix.pos.data.Stavka s, ");
		hq.append("\n hr.taltalix.pos.data.Racun r ");
		hq.append("\n where s.racunId = r.id");
		hq.append("\n   and r.kasaId = ? ");
		hq.append("\n   and r.konobarId = ? ");
		hq.append("\n   and r.datum = ? ");
		hq.append("\n   and s.poslanaNarudzba = false");

		return hb.find(hq.toString(), new Object[] {kasa.getId(), konobar.getId(), datum});
	}

	@Override
	public List<Stavka> find(Collection<Stavka> nebonirane)
		throws DataAccessException
	{
		// Collecting into a HashSet merges lookups that resolve to equal stavke, so the list may
		// be shorter than the input and follows the set's iteration order.
		Set<Stavka> stavke = new HashSet<Stavka>();
		for (Stavka stavka : nebonirane)
		{
			// Each element triggers its own query, looked up by racunId and redniBroj through
			// find(Long, Stavka).
			stavke.add(this.find(stavka.getRacunId(), stavka));
		}
		return new LinkedList<Stavka>(stavke);
	}

	@Override
	public boolean findContainsStavke(Racun racun) throws DataAccessException
	{
		getHibernateTemplate();

		// fetching at most one row is enough to check for existence
		Criteria criteria = getSession().createCriteria(Stavka.class);
		// Filters only on racunId, so storno items also count as existing.
		criteria.add(Restrictions.eq("racunId", racun.getId()));
		criteria.setMaxResults(1);
		List list = criteria.list();

		return !list.isEmpty();
	}

	@Override
	public boolean findHasValidneStavke(Racun racun) throws DataAccessException
	{
		return this.countValidneStavke(racun) > 0;
	}

	@Override
	public int countValidneStavke(Racun racun) throws DataAccessException
	{
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(COUNT_STAVKA_LIST_SQL);
		hq.append("\n and s.stornoId is null");
		// COUNT_STAVKA_LIST_SQL already holds the where clause, so the appended storno condition
		// joins it with "and".
		List counts = hb.find(hq.toString(), racun.getId());

		return (!counts.isEmpty()) ? getCountValue(counts.get(0)) : 0;
	}

	@Override
	public boolean findValidneStavkeSadrze( Racun racun, Collection<Stavka> stavke )
			throws DataAccessException
	{
		// An empty collection is trivially contained, which matches a count of 0 equal to its size.
		if ( stavke.isEmpty() )
		{
			return true;
		}

		final HibernateTemplate hb = getHibernateTemplate();

		StringBuilder hq = new StringBuilder(COUNT_CONTAINS_STAVKA_LIST_SQL);
		// The racun id must be the first argument, because its placeholder comes before the id
		// placeholders in the query.
		List<Long> args = new LinkedList<Long>();

		args.add(racun.getId());
		hq.append(" and s.stornoId is null");
		hq.append(" and s.id in (");

		// The counter adds a separator after every placeholder except the last. Example: three
		// stavke produce "s.id in (?, ?, ?)" and four arguments in total.
		int i = 0;
		for ( Stavka stavka : stavke )
		{
			args.add(stavka.getId());
			hq.append("?");
			i++;

			if ( i < stavke.size() )
			{
				hq.append(", ");
			}
		}
		hq.append(")");

		List counts = hb.find(hq.toString(), args.toArray(new Long[args.size()]));

		// True only when every given id is a valid item of this racun. If the collection holds the
		// same stavka twice, the database counts it once, so the count cannot reach the size and
		// the result is false.
		return (!counts.isEmpty() && getCountValue(counts.get(0)) == stavke.size());
	}

	@Override
	public boolean findIsAllArtikliAktivni(Racun racun)
			throws DataAccessException
	{
		// Counts valid items whose price-list entry is active, for comparison with the total count
		// of valid items.
		StringBuilder hql = new StringBuilder(" select Count(*) ");
		hql.append("from hr.taltalix.pos.data.Stavka s");
		hql.append(" , hr.taltalix.pos.data.ArtikalCjenika ac1 "); 
		hql.append(" where s.artikalCjenikaId = ac1.id ");
		hql.append("   and s.racunId = ?");
		hql.append("   and s.stornoId is null");
		hql.append("   and ac1.aktivno = true ");

		List counts = getHibernateTemplate().find(hql.toString(), racun.getId());

		// Example: 5 valid items of which 4 have an active entry gives 4 != 5, so false. A racun
		// with no valid items gives 0 == 0, so true.
		return  (!counts.isEmpty() ? this.getCountValue(counts.get(0)) : 0) == this.countValidneStavke(racun);
	}

	@Override
	public List<Stavka> findAllStorno(Kasa kasa, Date datumOd, Date datumDo, boolean naplaceno)
			throws ServiceException
	{
		StringBuilder hql = new StringBuilder(" select s ");
		hql.append("from hr.taltalix.pos.data.Stavka s");
		hql.append(" , hr.taltalix.pos.data.Racun r ");
		hql.append(" where r.id = s.racunId ");
		hql.append("   and r.kasaId = ?");
		hql.append("   and r.datum between ? and ?");
		// naplaceno chooses between racuni that already have a redniBrojRacuna and racuni that do
		// not.
		if (naplaceno)
		{
			hql.append("   and not r.redniBrojRacuna is null");
		}
		else
		{
			hql.append("   and r.redniBrojRacuna is null");
		}
		// Only items with a negative quantity are returned.
		hql.append("   and s.kolicina < 0");

		// The bounds are passed as java.sql.Date values built from the given instants and are
		// compared with between, which includes both ends.
		return this.getHibernateTemplate().find(hql.toString(), new Object[] { kasa.getId(), new java.sql.Date(datumOd.getTime()),
			new java.sql.Date(datumDo.getTime()) });
	}


	@Override
	public boolean findCjenikSadrziSveArtikle( Racun racun, Cjenik cjenik )
		throws DataAccessException
	{
		StringBuilder hql = new StringBuilder(" select Count(*) ");
		hql.append("from hr.taltalix.pos.data.Stavka s");
		hql.append(" , hr.taltalix.pos.data.ArtikalCjenika ac1 ");
		hql.append("   where s.artikalCjenikaId = ac1.id ");
		hql.append("   and s.racunId = ?");
		hql.append("   and s.stornoId is null");
		// The subquery collects artikal ids that have an active entry in the given cjenik. The
		// outer count keeps valid items whose artikal is among them, even when the item itself
		// came from a different price-list entry.
		hql.append("   and ac1.artikal.id in ");
		hql.append(" (select ac.artikal.id from hr.taltalix.pos.data.ArtikalCjenika ac ");
		hql.append(" where ac.cjenikId = ? and ac.aktivno = true)");

		List counts = getHibernateTemplate().find(hql.toString(), new Object[] { racun.getId(), cjenik.getId() });

		// True when every valid item's artikal has an active entry in that cjenik. As in
		// findIsAllArtikliAktivni, no valid items gives true.
		return  (!counts.isEmpty() ? this.getCountValue(counts.get(0)) : 0) == this.countValidneStavke(racun);
	}

	@Override
	public boolean isDeletable(Stavka s) throws DataAccessException
	{
		// ne smije biti cisto obrisana, samo storno ili da se
		// proglasi obrisanom !!!
		Stavka stavka = this.findById(s.getId());
		return !stavka.isPoslanaNarudzba();
	}

	@Override
	public void saveAll(List<Stavka> stavkaList) throws DataAccessException
	{
		HibernateTemplate hb = this.getHibernateTemplate();
		// Each element is saved or updated depending on whether Hibernate sees it as new.
		hb.saveOrUpdateAll(stavkaList);
	}

	@Override
	public void save( Stavka stavka ) throws DataAccessException
	{
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(stavka);
	}

    /**
     * Saves imported stavka into database using saveOrUpdate method after flushing
     * and clearing the session.
     *
     * @param stavka
     * @throws DataAccessException
     */
    @Override
    public void saveImportedStavka(Stavka stavka) throws DataAccessException {
        HibernateTemplate hb = this.getHibernateTemplate();
        // Flushing first writes pending session changes, and clearing then detaches every loaded
        // object. Without the clear, saveOrUpdate could meet an instance with the same identifier
        // already in the session; without the flush, the clear would drop unsaved changes.
        hb.flush();
        hb.clear();
        hb.saveOrUpdate(stavka);
    }

	@Override
	public void deleteStavka(Stavka stavka) throws DataAccessException
	{
		HibernateTemplate hb = getHibernateTemplate();
		hb.delete(stavka);
	}


	/**
	 * Brise sve zadane stavke
	 * 
	 * @param stavkaList
	 * @throws DataAccessException
	 */
	@Override
	public void deleteAll(Collection<Stavka> stavkaList) throws DataAccessException
	{
		HibernateTemplate hb = getHibernateTemplate();
		hb.deleteAll(stavkaList);
	}


	/**
	 * Brise sve nestornirane stavke za racun
	 * 
	 * @param racun
	 * @throws DataAccessException
	 */
	@Override
	public void deleteValidneStavke(Racun racun) throws DataAccessException
	{
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder("delete hr.taltalix.pos.data.Stavka s ");
		hq.append(" where s.racunId = ?");
		hq.append("\n and s.stornoId is null");
		
		// A bulk HQL delete runs directly in the database and does not go through the session, so
		// Stavka objects already loaded there are not marked as removed.
		hb.bulkUpdate(hq.toString(), racun.getId());
	}

	@Override
	public List<Stavka> findStavkeZaFiskalPorez(Racun racun) throws ServiceException
	{
		HibernateTemplate hb = this.getHibernateTemplate();

		// The constructor expression builds new, unmanaged Stavka objects that hold only the seven
		// selected amount, rate and quantity fields.
		StringBuilder hq = new StringBuilder(" select new hr.taltalix.pos.data.Stavka( s.iznos, s.iznosPdv,s.iznosPpot, s.stopaPdv, s.stopaPpot," +
				"s.iznosPovratnaNaknada,s.kolicina)");
		hq.append(" from hr.taltalix.pos.data.Stavka s, hr.taltalix.pos.data.PoreznaIsporuka pi ");
		hq.append(" where s.racunId = ?");
		hq.append("\n and s.stornoId is null");
        hq.append("\n and s.poreznaIsporukaId = pi.id");
		// Keeps only items whose porezna isporuka has one of the listed szmpSifra codes.
		hq.append("\n and pi.szmpSifra in ('20','30','40','50','60')");

        return hb.find(hq.toString(), new Object[] {racun.getId()});
	}

	@Override
	public PovratnaNaknada findPovratnaNaknada(Racun racun) throws ServiceException
	{
		// Groups by fee amount, summing quantities per distinct amount. Example: two items with
		// the same fee and quantities 2 and 3 give one PovratnaNaknada with quantity 5.
		StringBuilder hql = new StringBuilder("select new hr.taltalix.pos.data.PovratnaNaknada(sum(s.kolicina), s.iznosPovratnaNaknada) from hr.taltalix.pos.data.Stavka s ");
		hql.append(" where s.racunId = ?");
		// Storno items are not excluded here, so their quantities take part in the sum.
		hql.append("\n and s.iznosPovratnaNaknada > 0");
		hql.append("\n Group by s.iznosPovratnaNaknada");

		List<PovratnaNaknada> list = this.getHibernateTemplate().find(hql.toString(), racun.getId());
		// More than one distinct fee amount on the racun is an error; no rows gives an empty
		// PovratnaNaknada instead of null.
		if (list.size() > 1)
		{
			throw new ServiceException("Postoji vi\u0161e povratnih naknada!");
		}
		return list.isEmpty() ? new PovratnaNaknada() : list.get(0);
	}

	/**
	 * Retrieve stavke s rezervacijama.
	 *
	 * @param racun
	 * @return
	 * @throws DataAccessException
	 */
	@Override
	public List<Stavka> findAllWithRezervacija( Racun racun )
		throws DataAccessException
	{
		HibernateTemplate hb = this.getHibernateTemplate();

		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.racunId = ?");
		hq.append(" and s.idRezervacije is not null");

		return hb.find(hq.toString(), racun.getId());
	}

	/**
	 * Provjera da li racun sadrzi stavke s oznakom proizvoda.
	 *
	 * @param racun
	 * @param oznakaProizvoda
	 * @return true - ako postoji stavka s trazenim oznakom proizvoda ina racunu, false - inace
	 */
	@Override
	public boolean findRacunSadrziStavkuSaOznakomProizvoda( final Racun racun, final Integer oznakaProizvoda)
		throws DataAccessException
	{
		final HibernateTemplate hb = getHibernateTemplate();

		StringBuilder hq = new StringBuilder(COUNT_STAVKA_LIST_SQL);
		// Placeholder order is racun id first, then oznakaProizvoda, matching the argument array.
		hq.append("  and s.oznakaProizvoda = ?");
		hq.append("  and s.stornoId is null");

		List list = hb.find(hq.toString(), new Object[] { racun.getId(), oznakaProizvoda });

		return (!list.isEmpty() && getCountValue(list.get(0)) > 0);
	}

	/**
	 * Provjera da li racun sadrzi stavke s oznakom za pripejd proizvode.
	 * Provjerava se za sve vrijednosti oznake 3, 4 i 9.
	 *
	 * @param racun
	 *
	 * @return true - ako postoji stavka s trazenim oznakom proizvoda ina racunu, false - inace
	 */
	@Override
	public boolean findRacunSadrziStavkuSaOznakomPrepaidProizvoda(
			final Racun racun) throws DataAccessException
	{
		final HibernateTemplate hb = getHibernateTemplate();

		StringBuilder hq = new StringBuilder(COUNT_STAVKA_LIST_SQL);
		// The codes are written into the query text, so this count needs only the racun id.
		hq.append("  and s.oznakaProizvoda in(3,4,9)");
		hq.append("  and s.stornoId is null");

		List list = hb.find(hq.toString(), new Object[]{racun.getId()});

		return (!list.isEmpty() && getCountValue(list.get(0)) > 0);
	}

	@Override
	public Stavka findPrepaidStavkaByRacunId(final Long racunId)
	{
		if ( null == racunId )
		{
			throw new IllegalArgumentException("Racun == null!");
		}

		HibernateTemplate hb = this.getHibernateTemplate();

		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		// The query has no ordering, so when several prepaid items exist, the one returned is
		// whichever row the database gives first.
		hq.append(" where (s.oznakaProizvoda = 3 OR s.oznakaProizvoda = 4 OR s.oznakaProizvoda = 9) " +
				" and s.racunId = ? and s.stornoId is null");

		List lista = hb.find(hq.toString(), new Object[]{ racunId });

		if (lista.isEmpty())
		{
			return null;
		}

		return (Stavka)lista.get(0);
	}

	@Override
	public boolean findContainsNestorniraneStavke(Racun racun)
	{
		// Unlike findContainsStavke, this also requires stornoId to be null, and one fetched row
		// is enough to decide.
		Criteria criteria = getSession().createCriteria(Stavka.class);
		criteria.add(Restrictions.eq("racunId", racun.getId()));
		criteria.add(Restrictions.isNull("stornoId"));
		criteria.setMaxResults(1);
		List list = criteria.list();

		return !list.isEmpty();
	}

	/**
	 * Dohvat iznosa napojnice ako je napojnica dodana na racun
	 *
	 * @param kasa
	 * @param racun
	 * @param sifraProizvodaNapojnice
	 * @return BigDecimal
	 */
	@Override
	public BigDecimal findNapojnicaRacuna(Kasa kasa, Racun racun, String sifraProizvodaNapojnice)
	{
		// Nested subqueries resolve the tip artikal by sifra and kasa, then its price-list
		// entries, then the matching items. No storno condition is applied.
		StringBuilder hql = new StringBuilder(" select s.iznos ");
		hql.append(" from hr.taltalix.pos.data.Stavka s ");
		hql.append(" where s.racunId = ? ");
		hql.append(" and s.artikalCjenikaId in ");
		hql.append(" (select ac.id from hr.taltalix.pos.data.ArtikalCjenika ac where ac.artikal.id in " );
	    hql.append(" (select a.id from hr.taltalix.pos.data.Artikal a where a.sifra = ? and a.kasaId= ?) ) ");

		List<BigDecimal> list = this.getHibernateTemplate()
				.find(hql.toString(), new Object[] { racun.getId(), sifraProizvodaNapojnice, kasa.getId() });
		// If several items match, only the first amount is returned; no match gives
		// BigDecimal.ZERO, never null.
		return list.isEmpty() ? BigDecimal.ZERO : list.get(0);
	}

	/**
	 * Provjera da li je napojnica dodana na racun
	 *
	 * @param kasa
	 * @param racun
	 * @param sifraProizvodaNapojnice
	 * @return true - ako racun sadrzi napojnicu, false - inace
	 */
	@Override
	public boolean containsNapojnicaRacuna(Kasa kasa, Racun racun, String sifraProizvodaNapojnice)
	{
		// A null product code returns false without querying.
		if ( null == sifraProizvodaNapojnice )
		{
			return false;
		}

		StringBuilder hql = new StringBuilder(" select s.id ");
		hql.append(" from hr.taltalix.pos.data.Stavka s ");
		hql.append(" where s.racunId = ? ");
		hql.append(" and s.artikalCjenikaId in ");
		hql.append(" (select ac.id from hr.taltalix.pos.data.ArtikalCjenika ac where ac.artikal.id in " );
	    hql.append(" (select a.id from hr.taltalix.pos.data.Artikal a where a.sifra = ? and a.kasaId= ?) ) ");

		List<BigDecimal> list = this.getHibernateTemplate()
				.find(hql.toString(), new Object[] { racun.getId(), sifraProizvodaNapojnice, kasa.getId() });
		// The selected ids only serve as an existence test; any matching row makes the result
		// true.
		return !list.isEmpty();
	}
}
