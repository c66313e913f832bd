/*
 * Declares a contract of lookups, counts, sums and a few writes over Racun records, with most
 * methods taking a Kasa as their first argument and narrowing further by Konobar, BasicStol, Date,
 * number ranges or TipDokumenta. The interface holds no fields and keeps no state between calls.
 * Its largest part is four parallel navigation families (Otvoreni, Zatvoreni, Stornirani,
 * Ponisteni), each pairing first, last, previous and next lookups with is-first, is-last and has
 * checks over one shared scope. Only updateStavka and saveImportedRacun return void.
 */
package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * The type argument binds the generic parent to Racun. Every method below is abstract, so none of
 * them fixes an order of calls.
 */
public interface RacunService extends BasicKasaDependentService<Racun> {

	/**
	 * With two Integer bounds this overload yields a single Racun, while the one-number overload
	 * below yields a Collection, so adding or dropping an argument changes the result type.
	 */
	Racun find(Kasa kasa, Integer brojOd, Integer brojDo) throws ServiceException;

	Racun findById(Long id) throws ServiceException;

	Racun findNaplaceni(Kasa kasa, Date datum, Integer broj) throws ServiceException;

	Collection<Racun> find(Kasa kasa) throws ServiceException;

	Collection<Racun> find(Kasa kasa, Integer broj) throws ServiceException;

	/**
	 * A call such as find(kasa, null) does not compile, because both find(Kasa, Integer) and
	 * find(Kasa, Date) apply. Cast the null, as in find(kasa, (Date) null), to choose one.
	 */
	Collection<Racun> find(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * Unlike the Kasa-scoped find overloads, this one returns a List, so callers may read it by
	 * index.
	 */
	List<Racun> find(String uk, Date datum) throws ServiceException;

	/**
	 * The primitive int result can never be null. Compare findBrojRacunaZaDatum, whose boxed
	 * Integer can be.
	 */
	int count(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * The bounds are boxed Integer, so a null may be passed for either one. Both must still be
	 * cast if passed as a literal null next to other overloads.
	 */
	Collection<Racun> find(Kasa kasa, Date datum, Integer brojRacunaFrom, Integer brojRacunaTo,
						   TipDokumenta tipDokumenta) throws ServiceException;

	Integer findMinBrojRacuna(Kasa kasa, Date datum, TipDokumenta tipDokumenta) throws ServiceException;

	/**
	 * The boxed Integer result allows null. Unboxing a null into int throws NullPointerException,
	 * so check it before assigning to a primitive.
	 */
	Integer findMaxBrojRacuna(Kasa kasa, TipDokumenta tipDokumentaPredracun) throws ServiceException;

	Integer findMaxFiskBrojRacuna(Kasa kasa) throws ServiceException;

	/**
	 * findMaxBrojRacuna(kasa, null, tip) is ambiguous between this Integer overload and the Date
	 * overload below. Cast the middle argument.
	 */
	Integer findMaxBrojRacuna(Kasa kasa, Integer broj, TipDokumenta tipDokumenta) throws ServiceException;

	Integer findMaxFiskBrojRacuna(Kasa kasa, Integer broj) throws ServiceException;

	Integer findMaxBrojRacuna(Kasa kasa, Date datum, TipDokumenta tipDokumenta) throws ServiceException;

	Collection<Racun> find(Kasa kasa, Integer broj, Konobar konobar) throws ServiceException;

	/**
	 * findOtvoreni(kasa, null) is ambiguous among the BasicStol, Konobar and Date overloads, so
	 * cast the null to the intended scope type.
	 */
	Collection<Racun> findOtvoreni(Kasa kasa) throws ServiceException;

	Collection<Racun> findEmptyOtvoreni(Kasa kasa) throws ServiceException;

	Collection<Racun> findOtvoreni(Kasa kasa, BasicStol stol) throws ServiceException;

	Collection<Racun> findOtvoreniSaStolovima(Kasa kasa) throws ServiceException;

	Collection<Racun> findOtvoreniSaStolovima(Kasa kasa, Konobar konobar) throws ServiceException;

	Collection<Racun> findOtvoreni(Kasa kasa, Konobar konobar) throws ServiceException;

	/**
	 * This family starts here: find last, find first, previous, next and has all share the scope
	 * (Kasa, Konobar). The same pattern repeats further down for Kasa alone, Kasa with Konobar and
	 * BasicStol, and Kasa with BasicStol.
	 */
	Racun findLastOtvoreni(Kasa kasa, Konobar konobar) throws ServiceException;

	/**
	 * None of the is-first or is-last checks in any family declares a checked exception, so they
	 * can be used directly in conditions without a try block.
	 */
	boolean isLastOtvoreni(Kasa kasa, Konobar konobar, Racun racun);

	Racun findFirstOtvoreni(Kasa kasa, Konobar konobar) throws ServiceException;

	boolean isFirstOtvoreni(Kasa kasa, Konobar konobar, Racun racun);

	/**
	 * Previous and next take the current Racun as their last argument, so the result is found
	 * relative to that Racun within the same scope as the first and last lookups.
	 */
	Racun findPreviousOtvoreni(Kasa kasa, Konobar konobar, Racun racun) throws ServiceException;

	Racun findNextOtvoreni(Kasa kasa, Konobar konobar, Racun racun) throws ServiceException;

	/**
	 * None of the four hasOtvoreni overloads declares ServiceException. The has checks of the
	 * Zatvoreni, Stornirani and Ponisteni families all do.
	 */
	boolean hasOtvoreni(Kasa kasa, Konobar konobar);

	/**
	 * Despite the find prefix, this returns boolean and declares ServiceException, unlike the
	 * hasOtvoreni checks.
	 */
	boolean findContainsRacuniZaNaplatu(Kasa kasa) throws ServiceException;

	boolean findContainsRacuniZaNaplatu(Kasa kasa, Konobar konobar) throws ServiceException;

	Racun findLastOtvoreni(Kasa kasa) throws ServiceException;

	boolean isLastOtvoreni(Kasa kasa, Racun racun);

	Racun findFirstOtvoreni(Kasa kasa) throws ServiceException;

	boolean isFirstOtvoreni(Kasa kasa, Racun racun);

	Racun findPreviousOtvoreni(Kasa kasa, Racun racun) throws ServiceException;

	Racun findNextOtvoreni(Kasa kasa, Racun racun) throws ServiceException;

	boolean hasOtvoreni(Kasa kasa);

	boolean hasRacuniZaDatumVeciOd(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * This adds the three-part scope (Kasa, Konobar, BasicStol) that the navigation group below
	 * uses.
	 */
	Collection<Racun> findOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol) throws ServiceException;

	Racun findLastOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol) throws ServiceException;

	boolean isLastOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol, Racun racun);

	Racun findFirstOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol) throws ServiceException;

	boolean isFirstOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol, Racun racun);

	Racun findPreviousOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol, Racun racun) throws ServiceException;

	Racun findNextOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol, Racun racun) throws ServiceException;

	boolean hasOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol);

	Racun findLastOtvoreni(Kasa kasa, BasicStol stol) throws ServiceException;

	boolean isLastOtvoreni(Kasa kasa, BasicStol stol, Racun racun);

	Racun findFirstOtvoreni(Kasa kasa, BasicStol stol) throws ServiceException;

	boolean isFirstOtvoreni(Kasa kasa, BasicStol stol, Racun racun);

	Racun findPreviousOtvoreni(Kasa kasa, BasicStol stol, Racun racun) throws ServiceException;

	Racun findNextOtvoreni(Kasa kasa, BasicStol stol, Racun racun) throws ServiceException;

	boolean hasOtvoreni(Kasa kasa, BasicStol stol);

	/**
	 * The table is passed as a plain Integer id here, not as a BasicStol.
	 */
	Racun findNajnovijiValjaniZaStol(Kasa kasa, Integer stolId) throws ServiceException;

	/**
	 * The lookup key is a String, not an entity or a numeric id.
	 */
	Racun findNajnovijiValjaniZaDetaljNaplate(Kasa kasa, String detaljNaplateUuid) throws ServiceException;

	Collection<Racun> findOtvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	Collection<Racun> findZatvoreni(Kasa kasa, Integer broj) throws ServiceException;

	Collection<Racun> findZatvoreni(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * The result element type is RacunSNaplatom rather than Racun.
	 */
	Collection<RacunSNaplatom> findZatvoreniRacuniSNaplatom(Kasa kasa, Date datum) throws ServiceException;

	Collection<Racun> findZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	Collection<RacunSNaplatom> findZatvoreniRacuniSNaplatom(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	RacunSNaplatom findZatvoreniSNaplatomByRacunId(Long id) throws ServiceException;

	List<Racun> findNaplaceniZaPromjenuPlacanja(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	/**
	 * Given the extra Integer argument, this returns a single Racun, while the three-argument form
	 * above returns a List.
	 */
	Racun findNaplaceniZaPromjenuPlacanja(Kasa kasa, Konobar konobar, Date datum, Integer nacinPlacanja) throws ServiceException;

	Racun findLastZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	boolean isLastZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun);

	Racun findFirstZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	boolean isFirstZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun);

	Racun findPreviousZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

	Racun findNextZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

	/**
	 * Unlike hasOtvoreni, this has check declares ServiceException, so callers must handle or
	 * propagate it.
	 */
	boolean hasZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	/**
	 * The result is a java.util.Date, which is mutable. Copy it before changing it if the caller
	 * shares it.
	 */
	Date findDatumZadnjeZatvoreneBlagajne(Kasa kasa) throws ServiceException;

	Racun findLastZatvoreni(Kasa kasa, Date datum) throws ServiceException;

	boolean isLastZatvoreni(Kasa kasa, Date datum, Racun racun);

	Racun findFirstZatvoreni(Kasa kasa, Date datum) throws ServiceException;

	boolean isFirstZatvoreni(Kasa kasa, Date datum, Racun racun);

	Racun findPreviousZatvoreni(Kasa kasa, Date datum, Racun racun) throws ServiceException;

	Racun findNextZatvoreni(Kasa kasa, Date datum, Racun racun) throws ServiceException;

	boolean hasZatvoreni(Kasa kasa, Date datum) throws ServiceException;

	Collection<Racun> findZatvoreni(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	Collection<Racun> findZatvoreniIStornirani(Kasa kasa, Date datum) throws ServiceException;

	Collection<Racun> findNeprebaceni(Kasa kasa) throws ServiceException;

	Collection<Racun> findZatvoreniIStornirani(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	Collection<Racun> findZatvoreniIStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	/**
	 * This is one of the few queries scoped by Konobar without a Kasa, and it returns a List.
	 */
	List<Racun> findOtvoreniZatvoreniIStornirani(Konobar konobar, Date datum) throws ServiceException;

	Collection<Racun> findStornirani(Kasa kasa, Integer broj) throws ServiceException;

	Collection<Racun> findStornirani(Kasa kasa, Date datum) throws ServiceException;

	Collection<RacunSNaplatom> findStorniraniSNaplatom(Kasa kasa, Date datum) throws ServiceException;

	Collection<Racun> findStornirani(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	Collection<Racun> findStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	/**
	 * Despite the get prefix, this has the same (Kasa, Konobar, Date) shape and RacunSNaplatom
	 * element type as the find-prefixed naplata queries.
	 */
	Collection<RacunSNaplatom> getStorniraniRacuniSNaplatom(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	Racun findLastStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	boolean isLastStornirani(Kasa kasa, Konobar konobar, Date datum, Racun racun);

	Racun findFirstStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	boolean isFirstStornirani(Kasa kasa, Konobar konobar, Date datum, Racun racun);

	Racun findPreviousStornirani(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

	Racun findNextStornirani(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

	boolean hasStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	Racun findLastStornirani(Kasa kasa, Date datum) throws ServiceException;

	boolean isLastStornirani(Kasa kasa, Date datum, Racun racun);

	Racun findFirstStornirani(Kasa kasa, Date datum) throws ServiceException;

	boolean isFirstStornirani(Kasa kasa, Date datum, Racun racun);

	Racun findPreviousStornirani(Kasa kasa, Date datum, Racun racun) throws ServiceException;

	Racun findNextStornirani(Kasa kasa, Date datum, Racun racun) throws ServiceException;

	boolean hasStornirani(Kasa kasa, Date datum) throws ServiceException;

	Collection<Racun> findPonisteni(Kasa kasa, Integer broj) throws ServiceException;

	Collection<Racun> findPonisteni(Kasa kasa, Date datum) throws ServiceException;

	Racun findLastPonisteni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	boolean isLastPonisteni(Kasa kasa, Konobar konobar, Date datum, Racun racun);

	Racun findFirstPonisteni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	boolean isFirstPonisteni(Kasa kasa, Konobar konobar, Date datum, Racun racun);

	Racun findPreviousPonisteni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

	Racun findNextPonisteni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

	boolean hasPonisteni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	Racun findLastPonisteni(Kasa kasa, Date datum) throws ServiceException;

	boolean isLastPonisteni(Kasa kasa, Date datum, Racun racun);

	Racun findFirstPonisteni(Kasa kasa, Date datum) throws ServiceException;

	boolean isFirstPonisteni(Kasa kasa, Date datum, Racun racun);

	Racun findPreviousPonisteni(Kasa kasa, Date datum, Racun racun) throws ServiceException;

	Racun findNextPonisteni(Kasa kasa, Date datum, Racun racun) throws ServiceException;

	boolean hasPonisteni(Kasa kasa, Date datum) throws ServiceException;

	Collection<Racun> findOtvoreni(Kasa kasa, Date datum) throws ServiceException;

	Collection<Racun> findOtvoreniSStolovima(Kasa kasa, Date datum) throws ServiceException;

	Collection<Racun> findPonisteni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	/**
	 * This is one of only two void methods. Failures surface only as ServiceException or an
	 * unchecked exception.
	 */
	void updateStavka(Stavka stavka) throws ServiceException;

	Date getMaxDatumNaplacenogRacuna(Kasa kasa) throws ServiceException;

	boolean isUsedSljed(Slijed slijed) throws ServiceException;

	/**
	 * This boolean check declares no checked exception, although it takes the same scope values as
	 * several throwing queries.
	 */
	boolean canSetStol(Kasa kasa, Date datum, Konobar konobar, BasicStol stol);

	/**
	 * find(null) does not compile, because find(Kasa), find(Racun) and find(Collection<Stavka>)
	 * all accept it. Cast the argument.
	 */
	Racun find(Racun racun) throws ServiceException;

	Racun find(Racun racun, Konobar konobar) throws ServiceException;

	boolean hasOtvoreniRacuni(Kasa kasa, Integer broj, Konobar konobar) throws ServiceException;

	boolean hasOtvoreniRacuni(Integer broj, Konobar konobar) throws ServiceException;

	/**
	 * hasOtvoreniRacuni(broj, null) is ambiguous between the Konobar and String overloads and
	 * needs a cast.
	 */
	boolean hasOtvoreniRacuni(Integer broj, String uk) throws ServiceException;

	boolean hasOtvoreniRacuni(Kasa kasa) throws ServiceException;

	boolean hasNebonirane(Kasa kasa, Long idRacuna, Date datum) throws ServiceException;

	Collection<Stavka> findNebonirane(Kasa kasa, Long idRacuna, Date datum) throws ServiceException;

	Stavka findStavka(Racun racun, Stavka stavka) throws ServiceException;

	/**
	 * This overload declares Spring's DataAccessException, which is unchecked, so the compiler
	 * does not force callers to handle it. The Racun-based overload above declares
	 * ServiceException instead.
	 */
	Stavka findStavka(Long racunId, Stavka stavka) throws DataAccessException;

	BasicStol findStol(Long id) throws ServiceException;

	Collection<Stavka> find(Collection<Stavka> stavke) throws ServiceException;

	/**
	 * Its parameters match findMaxBrojRacuna(Kasa, TipDokumenta), and the fiscal variant below
	 * matches findMaxFiskBrojRacuna(Kasa).
	 */
	boolean nextRacunExits(Kasa kasa, TipDokumenta tipDokumentaPredracun) throws ServiceException;

	boolean nextFiskRacunExits(Kasa kasa) throws ServiceException;

	/**
	 * Amounts are BigDecimal, so compare them with compareTo. With equals, 1.0 and 1.00 are
	 * unequal because their scales differ.
	 */
	BigDecimal findBaznaCijena(Long id) throws ServiceException;

	BigDecimal findBaznaCijenaOriginal(Long id) throws ServiceException;

	BigDecimal findIznos(Racun picked) throws ServiceException;

	BigDecimal findPorezNaPotrosnjuIznos(Racun picked) throws ServiceException;

	boolean findIsStorniran(Long id) throws ServiceException;

	/**
	 * The minimum and maximum lookups below take the same Kasa and date range, so together they
	 * bound one span of numbers. The boxed results must be null-checked before unboxing.
	 */
	Integer findMinRedniBrojRacuna(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	Integer findMaxRedniBrojRacuna(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	Integer findMinRedniBrojNarudzbe(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	Integer findMaxRedniBrojNarudzbe(Kasa kasa, Date datum, Date datumDo) throws ServiceException;

	/**
	 * Like findStavka(Long, Stavka), this declares only the unchecked DataAccessException.
	 */
	void saveImportedRacun(Racun racun) throws DataAccessException;

	int countOtvoreniRacuni(Konobar konobar) throws ServiceException;

	/**
	 * The first three parameters are all String, so passing them in the wrong order still
	 * compiles. Keep the order OIB, MatBroj, ime.
	 */
	List<IzvjestajKupci> findRacuniZaKupca(String OIB, String MatBroj, String ime, Date datumOd, Date datumDo) throws ServiceException;

	List<IzvjestajKupci> findSumaRacunaZaKupca(String OIB, String MatBroj, String ime, Date datumOd, Date datumDo) throws ServiceException;

	BigDecimal findSumaSvihRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException;

	BigDecimal findSumaFiskaliziranihNapojnicaZaDatum(Kasa kasa, Date datum) throws ServiceException;

	Integer findBrojRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * From here on, several queries declare no checked exception, so callers need no try block for
	 * them.
	 */
	Collection<KalendarPrometaDescriptor> findRacuniDescriptor(Kasa kasa, Date datumOd, Date datumDo);

	Collection<GasRacunJIR> getFiskaliziraniRacuniZaDatum(Kasa kasa, Date date);

	Collection<GasRacunNapojnica> getFiskaliziraneNapojniceZaDatum(Kasa kasa, Date date, Long idRacuna);

	Collection<Racun> getNeFiskaliziraniRacuni(Kasa kasa);

	/**
	 * This no-argument overload has no Kasa scope, unlike getNeFiskaliziraniRacuni(Kasa) above.
	 */
	Collection<Racun> getNeFiskaliziraniRacuni();

	Collection<Racun> findNeprebaceneInvoiceRacune(Kasa kasa);

	Collection<Racun> findNeprebaceniOperaRacuni(Kasa kasa);

	Racun findRacunForNapojnica(Long id);

	BigDecimal findIznosZaOslobodjenoOdPorez_11_12_13(Racun racun) throws ServiceException;

	BigDecimal findIznosNePodlijezePorez_10(Racun racun) throws ServiceException;

	boolean hasNeFiskaliziraniRacuni(Kasa kasa);

	boolean hasNeprebaceniVanjskiSustavRacuni(Kasa kasa);

	int countNeFiskaliziraniRacuni(Kasa kasa);

	int countNeprebaceniPka(Kasa kasa);

	int countNeprebaceniOperaRacuni(Kasa kasa);

	/**
	 * The date range is the only filter here; no Kasa or Konobar is passed.
	 */
	List<Racun> findNaplacene(Date datumOd, Date datumDo)
			throws ServiceException;

	List<TehnoloskaGrupaStavke> findNeboniraneITehGrupe(Kasa kasa, Long idRacuna, Date datum);

	List<PrintStavka> findNeboniranePrintStavke(Kasa kasa, Long idRacuna, Date datum);

	boolean containsRezervaciju(Racun racun);

	Collection<StolRacuna> findStoloveRacuna(Kasa kasa);

	Collection<StolRacuna> findStoloveRacuna(Kasa kasa, Konobar konobar);

	/**
	 * Unlike the int-returning countNeFiskaliziraniRacuni, this count is boxed and must be checked
	 * before it is unboxed.
	 */
	Integer countNeFiskaliziraniRacuniZaDatum(Kasa kasa, Date datum);

	/**
	 * Both bounds are Integer, so swapping them compiles silently.
	 */
	Racun findByRedniBrojRacuna(Kasa kasa, Integer redniBrojRacuna, Integer redniBrojRacunaDo) throws ServiceException;

	Collection<Integer> getRbrNeFiskaliziranihRacuna(Kasa kasa);

	/**
	 * The first two ids are Integer and the third is Long. A literal such as 5 fits only the first
	 * two, while the third needs 5L or a Long.
	 */
	Long findStornoIdByUK(Integer slijedId, Integer ukId, Long racunId) throws ServiceException;

	/**
	 * The includeDeleted flag is a primitive boolean, so it must always be given explicitly.
	 */
	Collection<Racun> findAllPredracuneForKasa(Kasa kasa, Date datumOd, Date datumDo, boolean includeDeleted);

	Collection<Racun> findAllPredracune(Date datumOd, Date datumDo, boolean includeDeleted);

	boolean containsHoldedStavke(Racun racun);

	Collection<Racun> findRacuniForStornoTip(Kasa kasa, Date datum, StornoTip stornoTip);

	List<Racun> findRacuniIncludedInPromjenaVP(Long racunId);

	/**
	 * Interface methods are public whether or not the modifier is written, so this matches the
	 * other declarations.
	 */
	public boolean lockRacun(Racun racun);


	/**
	 * True when the kasa still has open bills, which block an import of master data.
	 */
	public boolean checkAllRacuniIfEmpty(Kasa kasa) throws ServiceException;
}
