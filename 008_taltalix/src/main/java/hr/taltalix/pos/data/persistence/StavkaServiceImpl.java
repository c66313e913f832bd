/*
 * Reads and writes Stavka rows through the HibernateTemplate obtained from AbstractService,
 * building HQL strings and binding positional parameters. Most queries start from one of the
 * shared base strings and append where clauses that refer to the alias s. A Stavka counts as valid
 * when its stornoId is null. Several boolean checks compare a filtered Count(*) with
 * countValidneStavke, so both counts must use the same validity rule.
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

public class StavkaServiceImpl extends AbstractService<Stavka> implements StavkaService {

	/**
	 * Base select with alias s. Methods append their own where clauses, so each appended fragment
	 * must start with a space or newline.
	 */
	private static final String SELECT_STAVKA_LIST_SQL = "from hr.taltalix.pos.data.Stavka s";
	/**
	 * One bound parameter, the racunId. It returns a single row, which holds null when the Racun
	 * has no Stavka.
	 */
	private static final String MAX_STAVKA_BROJ_SQL = "Select Max(s.redniBroj) from hr.taltalix.pos.data.Stavka s where s.racunId = ?";
	/**
	 * Counts by racunId only. Callers append extra conditions after it, starting with " and".
	 */
	private static final String COUNT_STAVKA_LIST_SQL = "Select Count(*) from hr.taltalix.pos.data.Stavka s where s.racunId = ?";
	

	@Override
	public Stavka findById(Long id) throws DataAccessException {

		// A null id is rejected before any query runs.
		if(null == id) {
			throw new IllegalArgumentException("id == null");
		}
		
		HibernateTemplate hb = this.getHibernateTemplate();
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.id = ?");
		List<Stavka> list = hb.find(hq.toString(), id);
		// Returns null when nothing matches. If several rows match, only the first is used.
		return list.isEmpty() ? null : list.get(0);
	}
	
	@Override
	public List<Stavka> findByRacun(Racun racun) throws ServiceException {

		HibernateTemplate hb = this.getHibernateTemplate();
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.racunId = ?");
		// Returns every Stavka of the Racun, including those with stornoId set. A null racun fails
		// on getId().
		return hb.find(hq.toString(), racun.getId());
	}

	@Override
	public Stavka find(Racun racun, int redniBroj) throws hr.taltalix.common.data.ServiceException {
		HibernateTemplate hb = this.getHibernateTemplate();
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		// Matches on the s.racun association with the entity bound directly, while the other
		// lookups compare the plain racunId column.
		hq.append(" where s.racun = ?");
		hq.append("   and s.redniBroj = ?");
		List<Stavka> list = hb.find(hq.toString(), new Object[] { racun, redniBroj }); 
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public Stavka find(Racun racun, Stavka stavka) throws DataAccessException {
		
		// Unwraps the id. A null racun throws NullPointerException here, before the argument
		// checks in the overload run.
		return find(racun.getId(), stavka);
	}
	
	@Override
	public Stavka find(Long racunId, Stavka stavka)	throws DataAccessException {
		
		if(null == racunId){
			throw new IllegalArgumentException("Racun == null!");
		} 
		if(null == stavka) {
			throw new IllegalArgumentException("Stavka == null!");
		}
		// Zero passes this check; only negative redniBroj values are rejected.
		if(stavka.getRedniBroj() < 0) {
			throw new IllegalArgumentException("Stavka < 0!");
		}
		
		HibernateTemplate hb = this.getHibernateTemplate();
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.redniBroj = ? and s.racunId = ?");
		// Parameter order follows the placeholders: redniBroj first, then racunId.
		List lista = hb.find(hq.toString(), new Object[]{stavka.getRedniBroj(), racunId});
		
		if(lista.isEmpty()){
			return null;
		}
		
		return  (Stavka) lista.get(0);
	}
	
	@Override
	public int findNextRedniBroj(Racun racun) throws DataAccessException {
		
		HibernateTemplate hb = this.getHibernateTemplate();
		StringBuilder hq = new StringBuilder(MAX_STAVKA_BROJ_SQL);
		// Max yields a list with one element, which is null for a Racun with no Stavka.
		List<Integer> list = hb.find(hq.toString(), racun.getId());
		
		if(list.isEmpty()){
			return 1;
		}
		
		Integer max = list.get(0);
		
		// For example, max 4 gives 5. A null or non-positive max falls through to 1.
		if(null != max && max > 0){
			return max + 1;
		}
		
		return 1;
	}

	@Override
	public List<Stavka> findAll(Racun racun) throws DataAccessException {
		
		HibernateTemplate hb = this.getHibernateTemplate();
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.racunId = ?");
		return hb.find(hq.toString(), racun.getId());		
	}

	@Override
	public List<Stavka> getStavke(Long kasaId, Integer godina, Integer redniBrojNarudzbe) throws DataAccessException {

		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		// Navigating s.racun makes Hibernate join the Racun, so the filter is by its kasaId,
		// godina and redniBrojNarudzbe.
		hq.append(" where s.racun.kasaId = ?");
		hq.append(" and s.racun.godina = ?");
		hq.append(" and s.racun.redniBrojNarudzbe = ?");
		
		return (List<Stavka>) hb.find(hq.toString(), new Object[]{kasaId, godina, redniBrojNarudzbe});
	}

	@Override
	public List<Stavka> findValidneStavke(Racun racun) throws ServiceException {

		HibernateTemplate hb = this.getHibernateTemplate();
		StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
		hq.append(" where s.racunId = ?");
		// Drops Stavka rows that have a stornoId, leaving the ones treated as valid elsewhere in
		// this class.
		hq.append("\n and s.stornoId is null");
		return hb.find(hq.toString(), racun.getId());
	}

	@Override
	public List<Stavka> findIznosDependent(Racun racun) throws DataAccessException {
		
		HibernateTemplate hb = this.getHibernateTemplate();
		StringBuilder hq = new StringBuilder("select s ");
		hq.append("from hr.taltalix.pos.data.Stavka s");
		hq.append(" , hr.taltalix.pos.data.ArtikalCjenika ac ");
		hq.append(" where ac.id = s.artikalCjenikaId ");
		hq.append("   and s.racunId = ?");		
		// The theta join keeps only Stavka rows whose article has postotakRacuna set.
		hq.append("   and ac.artikal.postotakRacuna = true ");
		
		return (List<Stavka>) hb.find(hq.toString(), racun.getId());
	}

	@Override
	public List<Stavka> findNebonirane(Kasa kasa, Konobar konobar, Date datum) throws DataAccessException {
		
		HibernateTemplate hb = this.getHibernateTemplate();
		StringBuilder hq = new StringBuilder("select s from hr.taltalix.pos.data.Stavka s, ");
		hq.append("\n hr.taltalix.pos.data.Racun r ");
		hq.append("\n where s.racunId = r.id");
		
		hq.append("\n   and r.kasaId = ? ");
		hq.append("\n   and r.konobarId = ? ");
		// Equality on r.datum, so only Racun rows with exactly that stored datum match.
		hq.append("\n   and r.datum = ? ");

		// Keeps only Stavka rows not yet marked as sent in an order.
		hq.append("\n   and s.poslanaNarudzba = false");		
		
		return hb.find(hq.toString(), new Object[]{kasa.getId(), konobar.getId(), datum});
	}
	
	@Override
	public List<Stavka> find(Collection<Stavka> nebonirane) throws DataAccessException {
		
		// The HashSet removes duplicates using Stavka equality and does not keep the input order.
		// Lookups that return null add a single null element.
		Set<Stavka> stavke = new HashSet<Stavka>();
		
		for (Stavka stavka : nebonirane) {

			// Each Stavka is reloaded by its racunId and redniBroj, not by its id.
			stavke.add(find(stavka.getRacunId(), stavka)); 
		}
		
		return new LinkedList<Stavka>(stavke);
	}
	
	/**
	 * Ima li stavki na racunu?
	 */
	@Override
	public boolean findContainsStavke(Racun racun) throws DataAccessException {
		
		HibernateTemplate hb = this.getHibernateTemplate();
		StringBuilder hq = new StringBuilder(COUNT_STAVKA_LIST_SQL);		
		
		List list = hb.find(hq.toString(), racun.getId());
		// getCountValue converts the single Count(*) result. The Racun has Stavka rows only if
		// that value is above zero.
		return !list.isEmpty() && getCountValue(list.get(0)) > 0;
	}

	@Override
	public boolean findHasValidneStavke(Racun racun) throws DataAccessException {
		
		return countValidneStavke(racun) > 0;
	}
	
	@Override
	public int countValidneStavke(Racun racun) throws DataAccessException {
		
		HibernateTemplate hb = this.getHibernateTemplate();
		StringBuilder hq = new StringBuilder(COUNT_STAVKA_LIST_SQL);
		// Appended after the racunId condition of the base count, so both conditions apply.
		hq.append("\n and s.stornoId is null");
		
		List list = hb.find(hq.toString(), racun.getId());
		return !list.isEmpty() ? getCountValue(list.get(0)) : 0;
	}
	
	@Override
	public boolean findValidneStavkeSadrze(Racun racun, Collection<Stavka> stavke) throws DataAccessException {
		
		HibernateTemplate hb = this.getHibernateTemplate();
		StringBuilder hq = new StringBuilder(COUNT_STAVKA_LIST_SQL);
		List<Long> args = new LinkedList<Long>();
		args.add(racun.getId());
		// Appended before the empty check. An empty collection returns true without running the
		// query.
		hq.append(" and s.stornoId is null");
		if(stavke.isEmpty()) {
			return true;
		}
		hq.append(" and s.id in (");
		int i = 0;
		for (Stavka stavka: stavke) {
			args.add(stavka.getId());
			hq.append("?");
			i++;
			// Adds commas between placeholders only. Three Stavka rows give "(?, ?, ?)", matching
			// the three ids added to args after the racunId.
			if(i < stavke.size()) {
				hq.append(", ");
			}
		}
		hq.append(")");
		
		List list = hb.find(hq.toString(), args.toArray(new Long[args.size()]));
		// True only when every given id is a valid Stavka of this Racun. With ids 7 and 9 and
		// Stavka 9 having a stornoId, the count is 1 against size 2, giving false. A repeated id
		// in a List also lowers the count below the size.
		return !list.isEmpty() && getCountValue(list.get(0)) == stavke.size();
	}
	
	@Override
	public boolean findIsAllArtikliAktivni(Racun racun) throws DataAccessException {
		
		StringBuilder hql = new StringBuilder(" select Count(*) ");
		hql.append("from hr.taltalix.pos.data.Stavka s");
		hql.append(" , hr.taltalix.pos.data.ArtikalCjenika ac1 ");
		hql.append(" where s.artikalCjenikaId = ac1.id ");
		hql.append("   and s.racunId = ?");
		hql.append("   and s.stornoId is null");
		hql.append("   and ac1.aktivno = true ");
		
		List list = this.getHibernateTemplate().find(hql.toString(), racun.getId());
		int countActive = !list.isEmpty() ? getCountValue(list.get(0)) : 0;
		
		// Compares valid Stavka rows that have an active ArtikalCjenika with all valid Stavka
		// rows. With 3 valid and 2 active the result is false; with no valid Stavka it is 0 == 0,
		// so true.
		return countActive == countValidneStavke(racun);
	}


	@Override
	public List<Stavka> findAllStorno(Kasa kasa, Date datumOd, Date datumDo, boolean naplaceno) throws ServiceException {
		
		StringBuilder hql = new StringBuilder(" select s ");
		hql.append("from hr.taltalix.pos.data.Stavka s");
		hql.append(" , hr.taltalix.pos.data.Racun r ");
		hql.append(" where r.id = s.racunId ");
		hql.append("   and r.kasaId = ?");
		hql.append("   and r.datum between ? and ?");
		// naplaceno selects Racun rows that have a redniBrojRacuna; otherwise it selects those
		// without one.
		if(naplaceno) {
			hql.append("   and not r.redniBrojRacuna is null");
		} else {
			hql.append("   and r.redniBrojRacuna is null");
		}
		// Only rows with negative kolicina are returned.
		hql.append("   and s.kolicina < 0");
		
		// The java.util.Date bounds are converted to java.sql.Date before binding, and between
		// includes both ends.
		return this.getHibernateTemplate().find(
				hql.toString(), 
				new Object[]{kasa.getId(), new java.sql.Date(datumOd.getTime()), new java.sql.Date(datumDo.getTime())});		
	}
	
	@Override
	public boolean findCjenikSadrziSveArtikle(Racun racun, Cjenik cjenik) throws DataAccessException {
		
		StringBuilder hql = new StringBuilder(" select Count(*) ");
		hql.append("from hr.taltalix.pos.data.Stavka s");
		hql.append(" , hr.taltalix.pos.data.ArtikalCjenika ac1 ");
		hql.append(" where s.artikalCjenikaId = ac1.id ");
		hql.append("   and s.racunId = ?");
		hql.append("   and s.stornoId is null");
		hql.append("   and ac1.artikal.id in ");
		hql.append(" (select ac.artikal.id from hr.taltalix.pos.data.ArtikalCjenika ac ");
		hql.append(" where ac.cjenikId = ? and ac.aktivno = true)");
		
		List list = this.getHibernateTemplate().find(hql.toString(), new Object[]{racun.getId(), cjenik.getId()});
		int countSame = !list.isEmpty() ? getCountValue(list.get(0)) : 0;
		
		// Same comparison as findIsAllArtikliAktivni, but it counts valid Stavka whose artikal is
		// active in the given Cjenik. The result is true only if every valid Stavka qualifies.
		return countSame == countValidneStavke(racun);
	}

	@Override
	public boolean isDeletable(Stavka stavka) throws DataAccessException {

		// Reloads the Stavka by id, so the stored poslanaNarudzba flag decides the result rather
		// than the caller's copy.
		return !findById(stavka.getId()).isPoslanaNarudzba();
	}
	
	@Override
	public void saveAll(List<Stavka> stavkaList) throws DataAccessException {
		
		HibernateTemplate hb = this.getHibernateTemplate();
		// saveOrUpdate inserts each transient entity and updates each detached one.
		hb.saveOrUpdateAll(stavkaList);
		
	}

	@Override
	public void save(Stavka stavka) throws DataAccessException {
		
		HibernateTemplate hb = this.getHibernateTemplate();
		hb.saveOrUpdate(stavka);
	}


	@Override
	public void deleteStavka(Stavka stavka) throws DataAccessException {

		HibernateTemplate hb = this.getHibernateTemplate();
		hb.delete(stavka);
		
	}

	@Override
	public void deleteAll(Collection<Stavka> stavkaList) throws DataAccessException {

		HibernateTemplate hb = this.getHibernateTemplate();  
		hb.deleteAll(stavkaList);		
	}

	@Override
	public void deleteValidneStavke(Racun racun) throws DataAccessException {

		HibernateTemplate hb = this.getHibernateTemplate();
		StringBuilder hq = new StringBuilder("delete hr.taltalix.pos.data.Stavka s ");
		hq.append(" where s.racunId = ?");
		hq.append("\n and s.stornoId is null");
		// bulkUpdate runs the HQL delete directly in the database, so Stavka objects already
		// loaded in the session keep their state.
		hb.bulkUpdate(hq.toString(), racun.getId());
	}
			
	@Override
	public List<Stavka> findStavkeZaFiskalPorez(Racun racun) throws ServiceException {
		
		HibernateTemplate hb = this.getHibernateTemplate();
		// The constructor expression builds Stavka objects that carry only the amount and tax
		// fields, not full entities.
		StringBuilder hq = new StringBuilder(" select new hr.taltalix.pos.data.Stavka( s.iznos, s.iznosPdv,s.iznosPpot, s.stopaPdv, s.stopaPpot)");
		hq.append(" from hr.taltalix.pos.data.Stavka s, hr.taltalix.pos.data.PoreznaIsporuka pi ");
		hq.append(" where s.racunId = ?");
		hq.append("\n and s.stornoId is null");
		hq.append("\n and s.poreznaIsporukaId = pi.id");
		// Only Stavka rows linked to a PoreznaIsporuka with one of these szmpSifra codes are
		// returned.
		hq.append("\n and pi.szmpSifra in (20,30,40,50)");
		
		return hb.find(hq.toString(), racun.getId());
	}
	
	@Override
	public PovratnaNaknada findPovratnaNaknada(Racun racun) throws ServiceException {
		
		// Grouping by iznosPovratnaNaknada gives one row per distinct amount, with the kolicina of
		// all Stavka rows at that amount summed.
		StringBuilder hql = new StringBuilder("select new hr.taltalix.pos.data.PovratnaNaknada(sum(s.kolicina), s.iznosPovratnaNaknada) from hr.taltalix.pos.data.Stavka s ");
		hql.append(" where s.racunId = ?");
		hql.append("\n and s.iznosPovratnaNaknada > 0");
		hql.append("\n Group by s.iznosPovratnaNaknada");
		
		@SuppressWarnings("unchecked")
		List<PovratnaNaknada> list = getHibernateTemplate().find(hql.toString(), racun.getId());
		
		// Two distinct amounts, such as 0.5 and 1.0, produce two rows and make the call throw
		// ServiceException.
		if(list.size() > 1) {
			throw new ServiceException("Postoji više povratnih naknada!");
		}
		
		// When no Stavka has a positive amount, a default-constructed PovratnaNaknada is returned
		// instead of null.
		return list.isEmpty() ? new PovratnaNaknada() : list.get(0);
	}
}
