/*
 * Reads, counts, saves and deletes bill items (Stavka) through the HibernateTemplate that
 * AbstractService supplies, with one HQL query per method built from the shared string constants
 * below. Most lookups filter by the bill's id, and many count only items whose stornoId is null.
 * Several boolean checks run a Count(*) query and compare its value with a second count from
 * countValidneStavke. The method does not open its own transaction or session, and no method
 * relies on another having run first.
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

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Queries return raw lists from HibernateTemplate.find, so single-row lookups take the first
 * element and return null when the list is empty.
 */
public class StavkaServiceImpl extends AbstractService<Stavka> implements StavkaService {

	/**
	 * Base query with alias s; methods append where clauses that refer to that alias.
	 */
	private static final String SELECT_STAVKA_LIST_SQL = "from hr.taltalix.pos.data.Stavka s";
	private static final String MAX_STAVKA_BROJ_SQL = "Select Max(s.redniBroj) from hr.taltalix.pos.data.Stavka s where s.racunId = ?";
	private static final String COUNT_STAVKA_LIST_SQL = "Select Count(*) from hr.taltalix.pos.data.Stavka s where s.racunId = ?";
	/**
	 * The ROWNUM <= 1 condition caps the counted rows at one, so the count is 0 or 1 and only
	 * answers whether any matching item exists.
	 */
	private static final String COUNT_CONTAINS_STAVKA_LIST_SQL = 
		"Select Count(*) from hr.taltalix.pos.data.Stavka s WHERE ROWNUM <= 1 and s.racunId = ?";
	private static final String COUNT_CONTAINS_STAVKA_LIST_NO_STORNO_SQL = 
		"Select Count(*) from hr.taltalix.pos.data.Stavka s WHERE ROWNUM <= 1 and s.racunId = ? and s.stornoId is null";
	
	@Override
	public Stavka findById(Long id) throws DataAccessException {
		// A null id is rejected here instead of being bound as a query parameter.
		if(null == id) throw new IllegalArgumentException("id == null");
		
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		
		hq.append(" where s.id = ?");
		List<Stavka> list = hb.find(hq.toString(), id);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<Stavka> findByRacun(final Racun racun) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.racunId = ?");
		return hb.find(hq.toString(), racun.getId());
	}
	
	/**
	 * Filters on the s.racun association with the entity itself as parameter, unlike the other
	 * lookups, which compare s.racunId with the bill's id.
	 */
	@Override
	public Stavka find(Racun racun, int redniBroj) throws hr.taltalix.common.data.ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		
		hq.append(" where s.racun = ?");
		hq.append("   and s.redniBroj = ?");
		List<Stavka> list = hb.find(hq.toString(), new Object[]{racun,redniBroj});
		return list.isEmpty() ? null : list.get(0);
	}
	
	@Override
	public Stavka find(Racun racun, Stavka stavka) throws DataAccessException {
		return find(racun.getId(), stavka);
	}

	/**
	 * Looks up the stored item by its position (redniBroj) within the bill, not by the item's own
	 * id. For racunId 7 and an item with redniBroj 3, it returns the persisted item 3 of bill 7,
	 * or null.
	 */
	@Override
	public Stavka find(Long racunId, Stavka stavka) throws DataAccessException {
		if(null == racunId)
			throw new IllegalArgumentException("Racun == null!");
		
		if(null == stavka)
			throw new IllegalArgumentException("Stavka == null!");
		
		// A redniBroj of zero passes this check; only negative positions are rejected.
		if(stavka.getRedniBroj() < 0)
			throw new IllegalArgumentException("Stavka < 0!");
		
		HibernateTemplate hb = getHibernateTemplate();
		
		
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL + " where s.redniBroj = ? and s.racunId = ?");
		List lista = hb.find(hq.toString(), new Object[]{new Integer(stavka.getRedniBroj()), racunId });
		if(lista.isEmpty()) return null;
		
		return (Stavka)lista.get(0);
	}	
	
	@Override
	public int findNextRedniBroj(Racun racun) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(MAX_STAVKA_BROJ_SQL);
		List<Integer> list = hb.find(hq.toString(), racun.getId());
		if(list.isEmpty()) return 1;
		
		Integer max = (Integer)list.get(0);
		
		// A null or non-positive maximum restarts numbering at 1.
		if(null != max && max.intValue() > 0)
			return max.intValue() +1;
		else
			return 1;
	}

	@Override
	public List<Stavka> findAll(Racun racun) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.racunId = ?");
		
		return hb.find(hq.toString(), racun.getId());
	}
	/**
	 * Uses implicit joins through s.racun, so the bill is identified by till, year and order
	 * number instead of by its id.
	 */
	@Override
	public List<Stavka> getStavke(Long kasaId, Integer godina,
			Integer redniBrojNarudzbe) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.racun.kasaId = ?");
		hq.append(" and s.racun.godina = ?");
		hq.append(" and s.racun.redniBrojNarudzbe = ?");
		return hb.find(hq.toString(), new Object[] {kasaId, godina, redniBrojNarudzbe});
	}
	
	@Override
	public List<Stavka> findValidneStavke(Racun racun) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.racunId = ?");
		hq.append("\n and s.stornoId is null");
		// Ordered first by redoslijedSljeda, then by position, so items within the same
		// redoslijedSljeda keep their entry order.
		hq.append(" order by s.redoslijedSljeda, s.redniBroj asc");
		return hb.find(hq.toString(), racun.getId());
	}
	
	/**
	 * Returns the bill's items whose article has postotakRacuna set, found by joining each item to
	 * its ArtikalCjenika row.
	 */
	@Override
	public List<Stavka> findIznosDependent(Racun racun)
	throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder("select s ");
		hq.append("from hr.taltalix.pos.data.Stavka s");
		hq.append(" , hr.taltalix.pos.data.ArtikalCjenika ac ");
		hq.append(" where ac.id = s.artikalCjenikaId ");
		hq.append("   and s.racunId = ?");
		hq.append("   and ac.artikal.postotakRacuna = true ");
		return hb.find(hq.toString(), racun.getId());
	}

	/**
	 * Joins items to their bills to select items with poslanaNarudzba false on bills of the given
	 * till, waiter and date. The date is compared for equality.
	 */
	@Override
	public List<Stavka> findNebonirane(Kasa kasa, Konobar konobar, Date datum)	throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder("select s from hr.taltalix.pos.data.Stavka s, ");
		hq.append("\n hr.taltalix.pos.data.Racun r ");
		hq.append("\n where s.racunId = r.id");
		hq.append("\n   and r.kasaId = ? ");
		hq.append("\n   and r.konobarId = ? ");
		hq.append("\n   and r.datum = ? ");
		hq.append("\n   and s.poslanaNarudzba = false");
		return hb.find(hq.toString(), new Object[]{kasa.getId(), konobar.getId(), datum});
	}
	
	/**
	 * Reloads each given item by bill id and position. The HashSet merges items that resolve to
	 * the same entity, and the returned list does not keep the input order.
	 */
	@Override
	public List<Stavka> find(Collection<Stavka> nebonirane)
	throws DataAccessException {
		Set<Stavka> stavke = new HashSet<Stavka>();
		
		for(Stavka stavka : nebonirane)
			stavke.add(find(stavka.getRacunId(), stavka));
		
		return new LinkedList<Stavka>(stavke);
	}

	@Override
	public boolean findContainsStavke(Racun racun) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(COUNT_CONTAINS_STAVKA_LIST_SQL);
		List list = hb.find(hq.toString(), racun.getId());
		return !list.isEmpty() && (getCountValue(list.get(0)) > 0);
	}

	@Override
	public boolean findHasValidneStavke(Racun racun) throws DataAccessException {
		return countValidneStavke(racun) > 0;
	}

	/**
	 * Counts items of the bill whose stornoId is null. An empty result list counts as 0.
	 */
	@Override
	public int countValidneStavke(Racun racun) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(COUNT_STAVKA_LIST_SQL);
		hq.append("\n and s.stornoId is null");
		List list = hb.find(hq.toString(), racun.getId());
		return list.isEmpty() ? 0 : getCountValue(list.get(0));
	}

	/**
	 * Builds one "?" placeholder per given item, so that args lines up with the placeholders after
	 * the bill id. For three items the clause is "in (?, ?, ?)", and the result is true only when
	 * all three are non-storno items of this bill.
	 */
	@Override
	public boolean findValidneStavkeSadrze(Racun racun,Collection<Stavka> stavke) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(COUNT_STAVKA_LIST_SQL);
		List<Long> args = new LinkedList<Long>();
		args.add(racun.getId());
		hq.append(" and s.stornoId is null");
		hq.append(" and s.id in (");
		int i = 0;
		for(Stavka stavka : stavke){
			args.add(stavka.getId());
			hq.append("?");
			i++;
			if(i < stavke.size())
				hq.append(", ");
		}
		hq.append(")");
		List list = hb.find(hq.toString(), args.toArray(new Long[args.size()]));
		// The count is compared with the collection size, so a collection that lists the same item
		// twice can never match.
		return !list.isEmpty() && (getCountValue(list.get(0)) == stavke.size());
	}

	/**
	 * Counts the valid items whose price-list article is active and compares that count with all
	 * valid items. A bill with no valid items gives 0 == 0 and returns true.
	 */
	@Override
	public boolean findIsAllArtikliAktivni(Racun racun) throws DataAccessException {
		StringBuilder hql = new StringBuilder(" select Count(*) ");
		hql.append("from hr.taltalix.pos.data.Stavka s");
		hql.append(" , hr.taltalix.pos.data.ArtikalCjenika ac1 ");
		hql.append(" where s.artikalCjenikaId = ac1.id ");
		hql.append("   and s.racunId = ?");
		hql.append("   and s.stornoId is null");
		hql.append("   and ac1.aktivno = true ");
		
		List list = getHibernateTemplate().find(hql.toString(), racun.getId());

		return (list.isEmpty() ? 0 : getCountValue(list.get(0))) == countValidneStavke(racun);
	}
	
	/**
	 * Returns items with negative quantity on bills of the till dated within the range, inclusive
	 * at both ends. naplaceno picks bills with a redniBrojRacuna when true and bills without one
	 * when false.
	 */
	@Override
	public List<Stavka> findAllStorno(Kasa kasa, Date datumOd, Date datumDo, boolean naplaceno) throws ServiceException {
	
		StringBuilder hql = new StringBuilder(" select s ");
		hql.append("from hr.taltalix.pos.data.Stavka s");
		hql.append(" , hr.taltalix.pos.data.Racun r ");
		hql.append(" where r.id = s.racunId ");
		hql.append("   and r.kasaId = ?");
		hql.append("   and r.datum between ? and ?");
		if(naplaceno)
			hql.append("   and not r.redniBrojRacuna is null");
		else
			hql.append("   and r.redniBrojRacuna is null");
		hql.append("   and s.kolicina < 0");
		
		// Both dates are wrapped in java.sql.Date before binding.
		return getHibernateTemplate().find(hql.toString(), new Object[]{kasa.getId(), 
			new java.sql.Date(datumOd.getTime()), new java.sql.Date(datumDo.getTime())});
		
	}
	
	/**
	 * Counts the valid items whose article also appears as an active article in the given price
	 * list, then compares that count with all valid items. With 4 valid items, of which 3 are in
	 * the list, 3 != 4 and the result is false.
	 */
	@Override
	public boolean findCjenikSadrziSveArtikle(Racun racun, Cjenik cjenik)
			throws DataAccessException {
		StringBuilder hql = new StringBuilder(" select Count(*) ");
		hql.append("from hr.taltalix.pos.data.Stavka s");
		hql.append(" , hr.taltalix.pos.data.ArtikalCjenika ac1 ");
		hql.append("   where s.artikalCjenikaId = ac1.id ");
		hql.append("   and s.racunId = ?");
		hql.append("   and s.stornoId is null");
		hql.append("   and ac1.artikal.id in ");
		hql.append(" (select ac.artikal.id from hr.taltalix.pos.data.ArtikalCjenika ac ");
		hql.append(" where ac.cjenikId = ? and ac.aktivno = true)");
		
		List list = getHibernateTemplate().find(hql.toString(), 
				new Object[]{racun.getId(), cjenik.getId()});

		return (list.isEmpty() ? 0 : getCountValue(list.get(0))) == countValidneStavke(racun);
	}
	
	/**
	 * Reloads the item by id so the check uses the stored poslanaNarudzba flag, not the state of
	 * the passed object.
	 */
	@Override
	public boolean isDeletable(Stavka stavka) throws DataAccessException {
		return !findById(stavka.getId()).isPoslanaNarudzba();
	}
	
	@Override
	public void saveAll(List<Stavka> stavkaList) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdateAll(stavkaList);
	}
	
	@Override
	public void save(final Stavka stavka) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(stavka);
	}
	
	/**
	 * Flushing writes pending changes, and clearing then detaches every entity the session holds.
	 * saveOrUpdate therefore does not meet an already loaded instance with the same identifier.
	 */
	@Override
	public void saveImportedStavka(Stavka stavka) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.flush();
		hb.clear();
		hb.saveOrUpdate(stavka);
	}

	@Override
	public void deleteStavka(Stavka stavka) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.delete(stavka);
	}
	
	@Override
	public void deleteAll(Collection<Stavka> stavkaList) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.deleteAll(stavkaList);
	}

	/**
	 * The bulk HQL delete runs directly in the database. Item objects already loaded in the
	 * session are not removed from it, and no per-entity cascades run.
	 */
	@Override
	public void deleteValidneStavke(final Racun racun) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder("delete hr.taltalix.pos.data.Stavka s ");
		hq.append(" where s.racunId = ?");
		hq.append("\n and s.stornoId is null");
		hb.bulkUpdate(hq.toString(), racun.getId());
	}
	
	/**
	 * The constructor expression builds new Stavka objects that hold only these seven amounts and
	 * rates. They are not managed entities, so saving them would not update the source rows. Only
	 * items whose tax supply has one of the listed szmpSifra codes are included.
	 */
	@Override
	public List<Stavka> findStavkeZaFiskalPorez(Racun racun)
	throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
	 	StringBuilder hq = new StringBuilder(" select new hr.taltalix.pos.data.Stavka( s.iznos, s.iznosPdv,s.iznosPpot, s.stopaPdv, s.stopaPpot,s.iznosPovratnaNaknada,s.kolicina)");
		hq.append(" from hr.taltalix.pos.data.Stavka s, hr.taltalix.pos.data.PoreznaIsporuka pi ");
		hq.append(" where s.racunId = ?");
		hq.append("\n and s.stornoId is null");
		hq.append("\n and s.poreznaIsporukaId = pi.id");
		hq.append("\n and pi.szmpSifra in (20,30,40,50,60)");
		return hb.find(hq.toString(), racun.getId());
	}

	/**
	 * Groups the bill's items by refund amount and sums their quantities per amount. Items of 3
	 * and 2 pieces, each at 0.50, give one row with quantity 5 and amount 0.50.
	 */
	@Override
	public PovratnaNaknada findPovratnaNaknada(Racun racun)
	throws ServiceException {

		StringBuilder hql = new StringBuilder("select new hr.taltalix.pos.data.PovratnaNaknada(sum(s.kolicina), s.iznosPovratnaNaknada) from hr.taltalix.pos.data.Stavka s ");
		hql.append(" where s.racunId = ?");
		hql.append("\n and s.iznosPovratnaNaknada > 0");
		hql.append("\n Group by s.iznosPovratnaNaknada");
		
		List<PovratnaNaknada> list = getHibernateTemplate().find(hql.toString(), racun.getId());
		
		// More than one distinct refund amount on the bill yields several groups, and this method
		// does not combine them.
		if(list.size() > 1)
			throw new ServiceException("Postoji više povratnih naknada!");
		
		// With no refund items, a PovratnaNaknada from the no-argument constructor is returned
		// instead of null.
		return list.isEmpty()? new PovratnaNaknada() : list.get(0);
	}

	@Override
	public List<Stavka> findAllWithRezervacija(Racun racun) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.racunId = ?");
		hq.append(" and s.idRezervacije is not null");
		return hb.find(hq.toString(), racun.getId());
	}

	@Override
	public boolean findRacunSadrziStavkuSaOznakomProizvoda(Racun racun, Integer oznakaProizvoda)
	throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(COUNT_STAVKA_LIST_SQL);
		hq.append("  and s.oznakaProizvoda = ?");
		hq.append("  and s.stornoId is null");
		List list = hb.find(hq.toString(), new Object[]{racun.getId(), oznakaProizvoda});
		return !list.isEmpty() && (getCountValue(list.get(0)) > 0);
	}
	
	/**
	 * Uses the same product codes 3, 4 and 9 as findPrepaidStavkaByRacunId, counting only valid
	 * items.
	 */
	@Override
	public boolean findRacunSadrziStavkuSaOznakomPrepaidProizvoda(Racun racun) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(COUNT_STAVKA_LIST_SQL);
		hq.append("  and s.oznakaProizvoda in(3,4,9)");
		hq.append("  and s.stornoId is null");
		List list = hb.find(hq.toString(), new Object[]{racun.getId()});
		return !list.isEmpty() && (getCountValue(list.get(0)) > 0);
	}
	
	/**
	 * The query has no order by, so when several valid items carry one of these codes, the one
	 * returned is whichever the database lists first.
	 */
	@Override
	public Stavka findPrepaidStavkaByRacunId(Long racunId){
		
		if(null == racunId)
			throw new IllegalArgumentException("Racun == null!");
		
		HibernateTemplate hb = getHibernateTemplate();
		
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL + " where (s.oznakaProizvoda = 3 OR s.oznakaProizvoda = 4 OR s.oznakaProizvoda = 9) " +
																" and s.racunId = ? and s.stornoId is null");
		List lista = hb.find(hq.toString(), new Object[]{racunId});
		if(lista.isEmpty()) return null;
		
		return (Stavka)lista.get(0);
	}

	/**
	 * Combines the single-row cap with the stornoId filter, so the result only tells whether at
	 * least one valid item exists.
	 */
	@Override
	public boolean findContainsNestorniraneStavke(Racun racun) {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(COUNT_CONTAINS_STAVKA_LIST_SQL);
		hq.append(" and s.stornoId is null");
		List list = hb.find(hq.toString(), racun.getId());
		return !list.isEmpty() && (getCountValue(list.get(0)) > 0);
	}
	
}
