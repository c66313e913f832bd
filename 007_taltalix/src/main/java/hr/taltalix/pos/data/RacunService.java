/*
 * Declares the query and update contract for Racun records, with most lookups scoped to a Kasa and
 * narrowed by Konobar, table (BasicStol or brojStola), a date or date range, or TipDokumenta. The
 * Otvoreni, Zatvoreni, Stornirani and Ponisteni sets each get collection finders plus a cursor
 * family of First, Last, Previous and Next finders, isFirst and isLast checks and a has check.
 * Previous and Next take the current Racun as the position to move from, so a walk starts from a
 * First or Last result and passes each returned Racun back in. The remaining members give
 * numbering bounds, BigDecimal totals, Stavka lookups and backlog counts. Most members declare
 * ServiceException; a few declare nothing or Spring's unchecked DataAccessException.
 */
package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * Every member here is added on top of what BasicKasaDependentService<Racun> declares, so an
 * implementation has to satisfy both contracts.
 */
public interface RacunService extends BasicKasaDependentService<Racun> {

	/**
	 * The result is a single Racun, not a collection, so the kasa, brojRacuna and godina triple is
	 * treated as selecting one record; godina is part of the key alongside the number.
	 */
	public Racun find(Kasa kasa, Integer brojRacuna, Integer godina) throws ServiceException;
	
	public Racun findNaplaceni(Kasa kasa, Date datum, Integer brojRacuna) throws ServiceException;

	/**
	 * Overload resolution matters in this group: find(kasa, null) does not compile, because the
	 * Integer and Date overloads both apply, so a null second argument needs a cast to pick one.
	 */
	public Collection<Racun> find(Kasa kasa) throws ServiceException;

	public Collection<Racun> find(Kasa kasa, Integer brojStola) throws ServiceException;

	public Collection<Racun> find(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * Unlike its neighbours this find takes no Kasa and returns an ordered List keyed by the
	 * String kod and a date.
	 */
	public List<Racun> find(String kod, Date datum) throws ServiceException;

	/**
	 * Returns a primitive int, so a count always has a value, unlike the boxed Integer results of
	 * the min and max finders below.
	 */
	public int count(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * rbrOd and rbrDo are boxed Integer, so callers may pass null, and the overload is picked by
	 * all five argument types.
	 */
	public Collection<Racun> find(Kasa kasa, Date datum, Integer rbrOd, Integer rbrDo, TipDokumenta tipDokumenta) throws ServiceException;

	/**
	 * These finders return Integer; assigning the result straight to an int unboxes it, which
	 * throws NullPointerException whenever the boxed value is null.
	 */
	public Integer findMinBrojRacuna(Kasa kasa, Date datum, TipDokumenta tipDokumenta) throws ServiceException;

	/**
	 * findMaxFiskBrojRacuna is the companion that takes no TipDokumenta; nextRacunExits and
	 * nextFiskRacunExits further down pair with these two maxima.
	 */
	public Integer findMaxBrojRacuna(Kasa kasa, TipDokumenta tipDokumenta) throws ServiceException;

	public Integer findMaxFiskBrojRacuna(Kasa kasa) throws ServiceException;

	/**
	 * As with find, findMaxBrojRacuna(kasa, null, tip) is ambiguous between the Integer brojStola
	 * and Date datum overloads and needs a cast.
	 */
	public Integer findMaxBrojRacuna(Kasa kasa, Integer brojStola, TipDokumenta tipDokumenta) throws ServiceException;

	public Integer findMaxFiskBrojRacuna(Kasa kasa, Integer brojStola) throws ServiceException;

	public Integer findMaxBrojRacuna(Kasa kasa, Date datum, TipDokumenta tipDokumenta) throws ServiceException;

	public Collection<Racun> find(Kasa kasa, Integer brojStola, Konobar konobar) throws ServiceException;

	public Collection<Racun> findOtvoreni(Kasa kasa) throws ServiceException;

	/**
	 * Separate from findOtvoreni, which takes the same single Kasa argument, so the two cannot be
	 * swapped without changing which Racun set comes back.
	 */
	public Collection<Racun> findEmptyOtvoreni(Kasa kasa) throws ServiceException;

	public Collection<Racun> findOtvoreni(Kasa kasa, BasicStol stol) throws ServiceException;

	public Collection<Racun> findOtvoreniSaStolovima(Kasa kasa) throws ServiceException;

	public Collection<Racun> findOtvoreniSaStolovima(Kasa kasa, Konobar konobar) throws ServiceException;

	public Collection<Racun> findOtvoreni(Kasa kasa, Konobar konobar) throws ServiceException;

	public Racun findLastOtvoreni(Kasa kasa, Konobar konobar) throws ServiceException;

	/**
	 * The is and has checks here declare no checked exception, so any failure inside an
	 * implementation can only reach the caller as an unchecked exception.
	 */
	public boolean isLastOtvoreni(Kasa kasa, Konobar konobar, Racun racun);

	public Racun findFirstOtvoreni(Kasa kasa, Konobar konobar) throws ServiceException;

	public boolean isFirstOtvoreni(Kasa kasa, Konobar konobar, Racun racun);

	/**
	 * Takes the Racun currently shown together with the same Kasa and Konobar filter as
	 * findFirstOtvoreni and findLastOtvoreni, and returns the neighbouring Racun in that filtered
	 * set.
	 */
	public Racun findPreviousOtvoreni(Kasa kasa, Konobar konobar, Racun racun) throws ServiceException;

	public Racun findNextOtvoreni(Kasa kasa, Konobar konobar, Racun racun) throws ServiceException;

	public boolean hasOtvoreni(Kasa kasa, Konobar konobar);

	/**
	 * Returns boolean but, unlike hasOtvoreni, declares ServiceException, so callers must handle
	 * it.
	 */
	public boolean findContainsRacuniZaNaplatu(Kasa kasa) throws ServiceException;

	public boolean findContainsRacuniZaNaplatu(Kasa kasa, Konobar konobar) throws ServiceException;

	public Racun findLastOtvoreni(Kasa kasa) throws ServiceException;

	public boolean isLastOtvoreni(Kasa kasa, Racun racun);

	public Racun findFirstOtvoreni(Kasa kasa) throws ServiceException;

	public boolean isFirstOtvoreni(Kasa kasa, Racun racun);

	public Racun findPreviousOtvoreni(Kasa kasa, Racun racun) throws ServiceException;

	public Racun findNextOtvoreni(Kasa kasa, Racun racun) throws ServiceException;

	public boolean hasOtvoreni(Kasa kasa);

	public boolean hasRacuniZaDatumVeciOd(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * This block repeats the cursor family with both Konobar and BasicStol as filters; the block
	 * after it drops Konobar and keeps BasicStol.
	 */
	public Collection<Racun> findOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol) throws ServiceException;

	public Racun findLastOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol) throws ServiceException;

	public boolean isLastOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol, Racun racun);

	public Racun findFirstOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol) throws ServiceException;

	public boolean isFirstOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol, Racun racun);

	public Racun findPreviousOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol, Racun racun) throws ServiceException;

	public Racun findNextOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol, Racun racun) throws ServiceException;

	public boolean hasOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol);

	public Racun findLastOtvoreni(Kasa kasa, BasicStol stol) throws ServiceException;

	public boolean isLastOtvoreni(Kasa kasa, BasicStol stol, Racun racun);

	public Racun findFirstOtvoreni(Kasa kasa, BasicStol stol) throws ServiceException;

	public boolean isFirstOtvoreni(Kasa kasa, BasicStol stol, Racun racun);

	public Racun findPreviousOtvoreni(Kasa kasa, BasicStol stol, Racun racun) throws ServiceException;

	public Racun findNextOtvoreni(Kasa kasa, BasicStol stol, Racun racun) throws ServiceException;

	public boolean hasOtvoreni(Kasa kasa, BasicStol stol);

	/**
	 * Returns one Racun chosen from those for brojStola; findNajnovijiValjaniZaDetaljNaplate makes
	 * the same kind of choice keyed by a String kod instead.
	 */
	public Racun findNajnovijiValjaniZaStol(Kasa kasa, Integer brojStola) throws ServiceException;
	
	public Racun findNajnovijiValjaniZaDetaljNaplate(Kasa kasa, String kod) throws ServiceException;

	public Collection<Racun> findOtvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	public Collection<Racun> findZatvoreni(Kasa kasa, Integer brojRacuna) throws ServiceException;

	public Collection<Racun> findZatvoreni(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * Returns RacunSNaplatom rather than Racun; findZatvoreniSNaplatomByRacunId gives a single one
	 * of these by Racun id.
	 */
	public Collection<RacunSNaplatom> findZatvoreniRacuniSNaplatom(Kasa kasa, Date datum) throws ServiceException;

	public Collection<Racun> findZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	public Collection<RacunSNaplatom> findZatvoreniRacuniSNaplatom(Kasa kasa, Konobar konobar, Date datum)
			throws ServiceException;

	public RacunSNaplatom findZatvoreniSNaplatomByRacunId(Long id) throws ServiceException;

	/**
	 * The List form returns all matches, while the overload with brojRacuna narrows the result to
	 * a single Racun.
	 */
	public List<Racun> findNaplaceniZaPromjenuPlacanja(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	public Racun findNaplaceniZaPromjenuPlacanja(Kasa kasa, Konobar konobar, Date datum, Integer brojRacuna)
			throws ServiceException;

	public Racun findLastZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	/**
	 * For the Zatvoreni, Stornirani and Ponisteni sets the cursor family also takes a Date, so
	 * every call in one walk must carry the same datum for Previous and Next to stay in the same
	 * set.
	 */
	public boolean isLastZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun);

	public Racun findFirstZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	public boolean isFirstZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun);

	public Racun findPreviousZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

	public Racun findNextZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

	/**
	 * The has checks for dated sets declare ServiceException, while the isFirst and isLast checks
	 * beside them declare none.
	 */
	public boolean hasZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;
	
	public Date findDatumZadnjeZatvoreneBlagajne(Kasa kasa) throws ServiceException;

	public Racun findLastZatvoreni(Kasa kasa, Date datum) throws ServiceException;

	public boolean isLastZatvoreni(Kasa kasa, Date datum, Racun racun);

	public Racun findFirstZatvoreni(Kasa kasa, Date datum) throws ServiceException;

	public boolean isFirstZatvoreni(Kasa kasa, Date datum, Racun racun);

	public Racun findPreviousZatvoreni(Kasa kasa, Date datum, Racun racun) throws ServiceException;

	public Racun findNextZatvoreni(Kasa kasa, Date datum, Racun racun) throws ServiceException;

	public boolean hasZatvoreni(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * The datumOd and datumDo overload differs from the single-date one only by arity.
	 */
	public Collection<Racun> findZatvoreni(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;
	
	public Collection<Racun> findZatvoreniIStornirani(Kasa kasa, Date datum) throws ServiceException;

	public Collection<Racun> findNeprebaceni(Kasa kasa) throws ServiceException;

	public Collection<Racun> findZatvoreniIStornirani(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	public Collection<Racun> findZatvoreniIStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	/**
	 * Scoped by Konobar and date only, with no Kasa, and returns an ordered List that spans three
	 * states.
	 */
	public List<Racun> findOtvoreniZatvoreniIStornirani(Konobar konobar, Date datum) throws ServiceException;

	public Collection<Racun> findStornirani(Kasa kasa, Integer brojRacuna) throws ServiceException;

	public Collection<Racun> findStornirani(Kasa kasa, Date datum) throws ServiceException;

	public Collection<RacunSNaplatom> findStorniraniSNaplatom(Kasa kasa, Date datum) throws ServiceException;

	public Collection<Racun> findStornirani(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	public Collection<Racun> findStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	/**
	 * Uses a get prefix, unlike findStorniraniSNaplatom, but both return RacunSNaplatom; this one
	 * adds a Konobar filter.
	 */
	public Collection<RacunSNaplatom> getStorniraniRacuniSNaplatom(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	public Racun findLastStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	public boolean isLastStornirani(Kasa kasa, Konobar konobar, Date datum, Racun racun);

	public Racun findFirstStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	public boolean isFirstStornirani(Kasa kasa, Konobar konobar, Date datum, Racun racun);

	public Racun findPreviousStornirani(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

	public Racun findNextStornirani(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

	public boolean hasStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	public Racun findLastStornirani(Kasa kasa, Date datum) throws ServiceException;

	public boolean isLastStornirani(Kasa kasa, Date datum, Racun racun);

	public Racun findFirstStornirani(Kasa kasa, Date datum) throws ServiceException;

	public boolean isFirstStornirani(Kasa kasa, Date datum, Racun racun);

	public Racun findPreviousStornirani(Kasa kasa, Date datum, Racun racun) throws ServiceException;

	public Racun findNextStornirani(Kasa kasa, Date datum, Racun racun) throws ServiceException;

	public boolean hasStornirani(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * findPonisteni(kasa, null) is ambiguous between the Integer brojRacuna and Date datum
	 * overloads, in the same way as find and findZatvoreni.
	 */
	public Collection<Racun> findPonisteni(Kasa kasa, Integer brojRacuna) throws ServiceException;

	public Collection<Racun> findPonisteni(Kasa kasa, Date datum) throws ServiceException;

	public Racun findLastPonisteni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	public boolean isLastPonisteni(Kasa kasa, Konobar konobar, Date datum, Racun racun);

	public Racun findFirstPonisteni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	public boolean isFirstPonisteni(Kasa kasa, Konobar konobar, Date datum, Racun racun);

	public Racun findPreviousPonisteni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

	public Racun findNextPonisteni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

	public boolean hasPonisteni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	public Racun findLastPonisteni(Kasa kasa, Date datum) throws ServiceException;

	public boolean isLastPonisteni(Kasa kasa, Date datum, Racun racun);

	public Racun findFirstPonisteni(Kasa kasa, Date datum) throws ServiceException;

	public boolean isFirstPonisteni(Kasa kasa, Date datum, Racun racun);

	public Racun findPreviousPonisteni(Kasa kasa, Date datum, Racun racun) throws ServiceException;

	public Racun findNextPonisteni(Kasa kasa, Date datum, Racun racun) throws ServiceException;

	public boolean hasPonisteni(Kasa kasa, Date datum) throws ServiceException;

	public Collection<Racun> findOtvoreni(Kasa kasa, Date datum) throws ServiceException;
	
	public Collection<Racun> findOtvoreniSStolovima(Kasa kasa, Date datum) throws ServiceException;

	public Collection<Racun> findPonisteni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	/**
	 * One of the few writers in this contract; the other is saveImportedRacun.
	 */
	public void updateStavka(Stavka stavka) throws ServiceException;

	public Date getMaxDatumNaplacenogRacuna(Kasa kasa) throws ServiceException;

	public boolean isUsedSljed(Slijed slijed) throws ServiceException;

	/**
	 * Returns boolean with no declared exception, taking kasa, datum, konobar and stol together.
	 */
	public boolean canSetStol(Kasa kasa, Date datum, Konobar konobar, BasicStol stol);

	public Racun find(Racun racun) throws ServiceException;

	public Racun find(Racun racun, Konobar konobar) throws ServiceException;

	/**
	 * hasOtvoreniRacuni(brojStola, null) does not compile, because the Konobar and String kod
	 * overloads both apply.
	 */
	public boolean hasOtvoreniRacuni(Kasa kasa, Integer brojStola, Konobar konobar) throws ServiceException;
	
	public boolean hasOtvoreniRacuni(Integer brojStola, Konobar konobar) throws ServiceException;

	public boolean hasOtvoreniRacuni(Integer brojStola, String kod) throws ServiceException;

	public boolean hasOtvoreniRacuni(Kasa kasa) throws ServiceException;

	/**
	 * hasNebonirane, findNebonirane, findNeboniraneITehGrupe and findNeboniranePrintStavke share
	 * the same kasa, id and datumTiskanja arguments and differ in how the result is shaped.
	 */
	public boolean hasNebonirane(Kasa kasa, Long id, Date datumTiskanja) throws ServiceException;

	public Collection<Stavka> findNebonirane(Kasa kasa, Long id, Date datumTiskanja) throws ServiceException;

	public Stavka findStavka(Racun racun, Stavka stavka) throws ServiceException;

	/**
	 * findStavka(null, stavka) is ambiguous between the Racun and Long overloads; this one
	 * declares Spring's unchecked DataAccessException, so the compiler does not force callers to
	 * catch it.
	 */
	public Stavka findStavka(Long id, Stavka stavka) throws DataAccessException;

	public BasicStol findStol(Long stolId) throws ServiceException;

	public Collection<Stavka> find(Collection<Stavka> stavke) throws ServiceException;

	public boolean nextRacunExits(Kasa kasa, TipDokumenta tipDokumenta) throws ServiceException;

	public boolean nextFiskRacunExits(Kasa kasa) throws ServiceException;

	/**
	 * Amounts come back as BigDecimal, keeping decimal fractions exact; compare them with
	 * compareTo, because equals also compares scale and so treats 1.0 and 1.00 as different.
	 */
	public BigDecimal findBaznaCijena(Long racunId) throws ServiceException;

	public BigDecimal findBaznaCijenaOriginal(Long racunId) throws ServiceException;

	public BigDecimal findIznos(final Racun racun) throws ServiceException;

	public BigDecimal findPorezNaPotrosnjuIznos(Racun racun) throws ServiceException;

	public boolean findIsStorniran(Long racunId) throws ServiceException;

	/**
	 * Redni broj bounds over a datumOd to datumDo range, returned boxed like the other min and max
	 * finders.
	 */
	public Integer findMinRedniBrojRacuna(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	public Integer findMaxRedniBrojRacuna(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	public Integer findMinRedniBrojNarudzbe(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	public Integer findMaxRedniBrojNarudzbe(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	/**
	 * Declares only the unchecked DataAccessException, unlike the ServiceException of the other
	 * writer.
	 */
	public void saveImportedRacun(Racun racun) throws DataAccessException;

	public int countOtvoreniRacuni(Konobar konobar) throws ServiceException;

	/**
	 * Returns receipts of the specified customer.
	 * */
	public List<IzvjestajKupci> findRacuniZaKupca(String ime, String prezime, String oib, Date datumOd, Date datumDo) throws ServiceException;
	
	/**
	 * Returns receipt sums of the specified customer.
	 * */
	public List<IzvjestajKupci> findSumaRacunaZaKupca(String ime, String prezime, String oib, Date datumOd, Date datumDo) throws ServiceException;

	/**
	 * Sum and count for a single Kasa and date; the count is returned as a boxed Integer.
	 */
	public BigDecimal findSumaSvihRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException;
	
	public BigDecimal findSumaFiskaliziranihNapojnicaZaDatum(Kasa kasa, Date datum) throws ServiceException;

	public Integer findBrojRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * Takes a date range and declares no exception, like the Gas and backlog queries that follow.
	 */
	public Collection<KalendarPrometaDescriptor> findRacuniDescriptor(Kasa kasa, Date datumOd, Date datumDo);

	public Collection<GasRacunJIR> getFiskaliziraniRacuniZaDatum(Kasa kasa, Date datum);
	
	/**
	 * Adds a Long id to the Kasa and date filter used by getFiskaliziraniRacuniZaDatum.
	 */
	public Collection<GasRacunNapojnica> getFiskaliziraneNapojniceZaDatum(Kasa kasa, Date datum, Long izvornoFiskljenRacunaId);

	public Collection<Racun> getNeFiskaliziraniRacuni(Kasa kasa);

	/**
	 * The overload without a Kasa is not scoped to a single Kasa.
	 */
	public Collection<Racun> getNeFiskaliziraniRacuni();

	public Collection<Racun> findNeprebaceneInvoiceRacune(Kasa kasa);

	public Collection<Racun> findNeprebaceniOperaRacuni(Kasa kasa);

	public Racun findRacunForNapojnica(Long racunZaNapojnicaId);

	public BigDecimal findIznosZaOslobodjenoOdPorez_11_12_13(Racun singleton) throws ServiceException;

	public BigDecimal findIznosNePodlijezePorez_10(Racun singleton) throws ServiceException;

	/**
	 * Boolean and int backlog checks that declare no exception; countNeFiskaliziraniRacuniZaDatum
	 * further down returns a boxed Integer instead of an int.
	 */
	public boolean hasNeFiskaliziraniRacuni(Kasa kasa);

	public boolean hasNeprebaceniVanjskiSustavRacuni(Kasa kasa);

	public int countNeFiskaliziraniRacuni(Kasa kasa);

	public int countNeprebaceniPka(Kasa kasa);

	public int countNeprebaceniOperaRacuni(Kasa kasa);

	/**
	 * Like findAllPredracune, this takes no Kasa and covers a datumOd to datumDo range.
	 */
	public List<Racun> findNaplacene(Date datumOd, Date datumDo) throws ServiceException;

	public List<TehnoloskaGrupaStavke> findNeboniraneITehGrupe(Kasa kasa, Long id, Date datumTiskanja);

	public List<PrintStavka>  findNeboniranePrintStavke(Kasa kasa, Long id, Date datumTiskanja);

	public boolean containsRezervaciju(Racun stornoRacun);

	public Collection<StolRacuna> findStoloveRacuna(Kasa kasa);
	
	public Collection<StolRacuna> findStoloveRacuna(Kasa kasa, Konobar konobar);
	
	public Integer countNeFiskaliziraniRacuniZaDatum(Kasa kasa, Date datumRacuna);

	/**
	 * Mirrors find(kasa, brojRacuna, godina) but keys on redni broj, again returning one Racun.
	 */
	public Racun findByRedniBrojRacuna(Kasa kasa, Integer rbr, Integer godina) throws ServiceException;

	public Collection<Integer> getRbrNeFiskaliziranihRacuna(Kasa kasa);

	/**
	 * Returns a boxed Long id rather than the Racun itself.
	 */
	public Long findStornoIdByUK(Integer uk, Integer godina, Long racunId) throws ServiceException;

	/**
	 * showUnbilledPredracuni is passed straight through as a flag; findAllPredracune is the same
	 * query without the Kasa scope.
	 */
	public Collection<Racun> findAllPredracuneForKasa(Kasa singleton, Date dateFromCalendar, Date tomorrow,
			boolean showUnbilledPredracuni);

	public Collection<Racun> findAllPredracune(Date dateFromCalendar, Date tomorrow, boolean showUnbilledPredracuni);
	
	public boolean containsHoldedStavke(Racun racun);

	public Collection<Racun> findRacuniForStornoTip(Kasa kasa, Date datum, StornoTip stornoTip);

	/**
	 * Keyed by a rezervacija id alone and returns an ordered List.
	 */
	public List<Racun> findRacuniIncludedInPromjenaVP(Long rezervacijaId);
}
