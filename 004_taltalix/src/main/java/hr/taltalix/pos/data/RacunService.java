/*
 * Declares the lookup, counting and update contract for Racun objects on top of
 * BasicKasaDependentService<Racun>. Most methods take a Kasa first and narrow the result by
 * Konobar, BasicStol, Date or an Integer number. The status names Otvoreni, Zatvoreni, Stornirani
 * and Ponisteni each get the same navigation set: findFirst, findLast, findPrevious and findNext
 * return one Racun, isFirst and isLast test a given Racun, and has reports presence, all for the
 * same scope arguments. Other members return Stavka, BasicStol, BigDecimal sums, counts or number
 * ranges.
 */
package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * The many find overloads differ only in parameter types, so a bare null argument can make a call
 * ambiguous at compile time; cast the null to the intended type.
 */
public interface RacunService extends BasicKasaDependentService<Racun> {

	/**
	 * Returns a single Racun for a brojOd and brojDo pair, whereas the four-argument overload that
	 * also takes a Date returns a Collection.
	 */
	Racun find(Kasa kasa, Integer brojOd, Integer brojDo) throws ServiceException;

	Racun findNaplaceni(Kasa kasa, Date datum, Integer broj) throws ServiceException;

	Collection<Racun> find(Kasa kasa) throws ServiceException;

	/**
	 * Has the same erasure shape as find(Kasa, Date) next to it, so find(kasa, null) does not
	 * compile; write find(kasa, (Integer) null) or find(kasa, (Date) null).
	 */
	Collection<Racun> find(Kasa kasa, Integer broj) throws ServiceException;

	Collection<Racun> find(Kasa kasa, Date datum) throws ServiceException;
	
	/**
	 * Unlike the Kasa-scoped finders, takes no Kasa and returns a List, which gives callers a
	 * defined iteration order and index access.
	 */
	List<Racun> find(String oznaka, Date datum) throws ServiceException;

	/**
	 * Returns a primitive int, so it cannot signal absence with null the way the Integer-returning
	 * findMin and findMax methods can.
	 */
	int count(Kasa kasa, Date datum) throws ServiceException;
	
	Collection<Racun> find(Kasa kasa, Date datum, Integer brojOd, Integer brojDo) throws ServiceException;

	/**
	 * Returns a boxed Integer; assigning the result straight to an int unboxes it and throws
	 * NullPointerException if an implementation returns null.
	 */
	Integer findMinBrojRacuna(Kasa kasa, Date datum) throws ServiceException;

	Integer findMaxBrojRacuna(Kasa kasa) throws ServiceException;

	/**
	 * The three findMaxBrojRacuna overloads are told apart only by the second parameter: none, an
	 * Integer or a Date.
	 */
	Integer findMaxBrojRacuna(Kasa kasa, Integer broj) throws ServiceException;

	Integer findMaxBrojRacuna(Kasa kasa, Date datum) throws ServiceException;

	Collection<Racun> find(Kasa kasa, Integer broj, Konobar konobar) throws ServiceException;

	/**
	 * The Otvoreni finders come in scopes of Kasa alone, Kasa with BasicStol, Kasa with Konobar,
	 * Kasa with Konobar and BasicStol, and Kasa with a Date, with or without Konobar.
	 */
	Collection<Racun> findOtvoreni(Kasa kasa) throws ServiceException;

	Collection<Racun> findEmptyOtvoreni(Kasa kasa) throws ServiceException;

	Collection<Racun> findOtvoreni(Kasa kasa, BasicStol stol) throws ServiceException;

	Collection<Racun> findOtvoreniSaStolovima(Kasa kasa) throws ServiceException;

	Collection<Racun> findOtvoreniSaStolovima(Kasa kasa, Konobar konobar) throws ServiceException;

	Collection<Racun> findOtvoreni(Kasa kasa, Konobar konobar) throws ServiceException;

	/**
	 * Navigation set for the Kasa and Konobar scope; isLastOtvoreni, isFirstOtvoreni and
	 * hasOtvoreni declare no throws clause, so unlike the find methods they cannot propagate a
	 * checked exception.
	 */
	Racun findLastOtvoreni(Kasa kasa, Konobar konobar) throws ServiceException;

	boolean isLastOtvoreni(Kasa kasa, Konobar konobar, Racun racun);

	Racun findFirstOtvoreni(Kasa kasa, Konobar konobar) throws ServiceException;

	boolean isFirstOtvoreni(Kasa kasa, Konobar konobar, Racun racun);

	Racun findPreviousOtvoreni(Kasa kasa, Konobar konobar, Racun racun) throws ServiceException;

	Racun findNextOtvoreni(Kasa kasa, Konobar konobar, Racun racun) throws ServiceException;

	boolean hasOtvoreni(Kasa kasa, Konobar konobar);

	/**
	 * Returns a boolean like hasOtvoreni but, unlike it, declares ServiceException.
	 */
	public boolean findContainsRacuniZaNaplatu(Kasa kasa) throws ServiceException;
	
	public boolean findContainsRacuniZaNaplatu(Kasa kasa, Konobar konobar) throws ServiceException;

	/**
	 * Same navigation set with only the Kasa as scope.
	 */
	Racun findLastOtvoreni(Kasa kasa) throws ServiceException;

	boolean isLastOtvoreni(Kasa kasa, Racun racun);

	Racun findFirstOtvoreni(Kasa kasa) throws ServiceException;

	boolean isFirstOtvoreni(Kasa kasa, Racun racun);

	Racun findPreviousOtvoreni(Kasa kasa, Racun racun) throws ServiceException;

	Racun findNextOtvoreni(Kasa kasa, Racun racun) throws ServiceException;

	boolean hasOtvoreni(Kasa kasa);

	boolean hasRacuniZaDatumVeciOd(Kasa kasa, Date datum) throws ServiceException;

	Collection<Racun> findOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol) throws ServiceException;

	/**
	 * Same navigation set scoped by Kasa, Konobar and BasicStol together; the Racun to compare or
	 * step from is always the last argument.
	 */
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
	 * Takes the table as an Integer id rather than a BasicStol, unlike the other stol-scoped
	 * methods.
	 */
	Racun findNajnovijiValjaniZaStol(Kasa kasa, Integer stolId) throws ServiceException;
	
	Racun findNajnovijiValjaniZaDetaljNaplate(Kasa kasa, String oznaka) throws ServiceException;

	Collection<Racun> findOtvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	Collection<Racun> findZatvoreni(Kasa kasa, Integer broj) throws ServiceException;

	Collection<Racun> findZatvoreni(Kasa kasa, Date datum) throws ServiceException;

    /**
     * Returns RacunSNaplatom elements instead of Racun for the same Kasa and Date arguments as
     * findZatvoreni.
     */
    Collection<RacunSNaplatom> findZatvoreniRacuniSNaplatom(Kasa kasa, Date datum) throws ServiceException;

	Collection<Racun> findZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

    Collection <RacunSNaplatom> findZatvoreniRacuniSNaplatom(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;
    
    /**
     * The List overload returns every match for the day; the overload with an extra Integer broj
     * returns a single Racun.
     */
    List<Racun> findNaplaceniZaPromjenuPlacanja(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;
    
    Racun findNaplaceniZaPromjenuPlacanja(Kasa kasa, Konobar konobar, Date datum, Integer broj) throws ServiceException;

	/**
	 * The Zatvoreni navigation set is always scoped by a Date, and hasZatvoreni declares
	 * ServiceException, while isLastZatvoreni and isFirstZatvoreni declare none.
	 */
	Racun findLastZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	boolean isLastZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun);

	Racun findFirstZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	boolean isFirstZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun);

	Racun findPreviousZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

	Racun findNextZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

	boolean hasZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;
	
	Date findDatumZadnjeZatvoreneBlagajne(Kasa kasa) throws ServiceException;

	Racun findLastZatvoreni(Kasa kasa, Date datum) throws ServiceException;

	boolean isLastZatvoreni(Kasa kasa, Date datum, Racun racun);

	Racun findFirstZatvoreni(Kasa kasa, Date datum) throws ServiceException;

	boolean isFirstZatvoreni(Kasa kasa, Date datum, Racun racun);

	Racun findPreviousZatvoreni(Kasa kasa, Date datum, Racun racun) throws ServiceException;

	Racun findNextZatvoreni(Kasa kasa, Date datum, Racun racun) throws ServiceException;

	boolean hasZatvoreni(Kasa kasa, Date datum) throws ServiceException;
	
	/**
	 * datumOd and datumDo share a type, so swapping them compiles without warning; keep the order
	 * from, then to.
	 */
	Collection<Racun> findZatvoreni(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	Collection<Racun> findZatvoreniIStornirani(Kasa kasa, Date datum) throws ServiceException;

	Collection<Racun> findNeprebaceni(Kasa kasa, Date datum) throws ServiceException;

	Collection<Racun> findZatvoreniIStornirani(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	Collection<Racun> findZatvoreniIStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	/**
	 * Scoped by Konobar and Date only, with no Kasa, and returns a List.
	 */
	List<Racun> findOtvoreniZatvoreniIStornirani(Konobar konobar, Date datum) throws ServiceException;

	Collection<Racun> findStornirani(Kasa kasa, Integer broj) throws ServiceException;

	Collection<Racun> findStornirani(Kasa kasa, Date datum) throws ServiceException;

    Collection<RacunSNaplatom> findStorniraniSNaplatom(Kasa kasa, Date datum) throws ServiceException;

	Collection<Racun> findStornirani(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	Collection<Racun> findStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

    Collection<RacunSNaplatom> getStorniraniRacuniSNaplatom(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

	/**
	 * The Stornirani navigation set follows the Zatvoreni pattern, Date-scoped with and without
	 * Konobar.
	 */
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

	/**
	 * The Ponisteni navigation set follows the same pattern.
	 */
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

    void updateStavka(Stavka stavka) throws ServiceException;

	Date getMaxDatumNaplacenogRacuna(Kasa kasa) throws ServiceException;

	boolean isUsedSljed(Slijed slijed) throws ServiceException;
	
	boolean canSetStol(Kasa kasa, Date datum, Konobar konobar, BasicStol stol);
	
	Racun find(Racun racun) throws ServiceException;
	
	Racun find(Racun racun, Konobar konobar) throws ServiceException;
	
	/**
	 * Four hasOtvoreniRacuni overloads exist; with a null second argument the (Integer, Konobar)
	 * and (Integer, String) forms are ambiguous and need a cast.
	 */
	boolean hasOtvoreniRacuni(Kasa kasa, Integer broj, Konobar konobar) throws ServiceException;

	/**
	 * Returns true if otvoren racun exists on stol with konobar which is not logged in with stol.
	 * @param stolId
	 * @param konobar
	 * @return
	 * @throws ServiceException
	 */
	boolean hasOtvoreniRacuni(Integer stolId, Konobar konobar) throws ServiceException;
	
	/**
	 * Returns true if otvoren racun which is not with konobar is not standard konobar for some storage and current konobar is.
	 * @param stolId
	 * @param oznaka
	 * @return
	 * @throws ServiceException
	 */
	boolean hasOtvoreniRacuni(Integer stolId, String oznaka) throws ServiceException;

	boolean hasOtvoreniRacuni(Kasa kasa) throws ServiceException;
	
    /**
     * The Racun number is a Long here, while most other number parameters in this interface are
     * Integer.
     */
    boolean hasNebonirane(Kasa kasa, Long rbrRacuna, Date datum) throws ServiceException;

    Collection<Stavka> findNebonirane(Kasa kasa, Long rbrRacuna, Date datum) throws ServiceException;

    Stavka findStavka(Racun racun, Stavka stavka) throws ServiceException;
    
    /**
     * Declares Spring's DataAccessException, a RuntimeException subclass, instead of
     * ServiceException, so callers are not forced to catch it.
     */
    Stavka findStavka(Long rbrStavke, Stavka stavka) throws DataAccessException;

    BasicStol findStol(Long id) throws ServiceException;

    Collection<Stavka> find(Collection<Stavka> stavke) throws ServiceException;

    boolean nextRacunExits(Kasa kasa) throws ServiceException;

	BigDecimal findBaznaCijena(Long id) throws ServiceException;

	BigDecimal findBaznaCijenaOriginal(Long id) throws ServiceException;

	BigDecimal findIznos(Racun racun) throws ServiceException;

    BigDecimal findPorezNaPotrosnjuIznos(Racun racun) throws ServiceException;

    boolean findIsStorniran(Long id) throws ServiceException;

	Integer findMinRedniBrojRacuna(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	Integer findMaxRedniBrojRacuna(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	Integer findMinRedniBrojNarudzbe(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	Integer findMaxRedniBrojNarudzbe(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

	void saveImportedRacun(Racun racun) throws DataAccessException;

	int countOtvoreniRacuni(Konobar konobar) throws ServiceException;

    /**
     * Returns a raw LinkedList, so the element type is unchecked; callers must cast elements and
     * get unchecked warnings when assigning it to a typed list.
     */
    LinkedList findRacuniZaKupca(String oibKupca, String mb, String uuid, Date datumOd, Date datumDo) throws ServiceException;

    LinkedList findSumaRacunaZaKupca(String oibKupca, String mb, String uuid, Date datumOd, Date datumDo) throws ServiceException;

    BigDecimal findSumaSvihRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException;

    Integer findBrojRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException;
    
    /**
     * This and the following fiskal and count methods declare no throws clause.
     */
    Collection<KalendarPrometaDescriptor> findRacuniDescriptor(Kasa kasa, Date datumOd, Date datumDo);

	Collection<GasRacunJIR> getFiskaliziraniRacuniZaDatum(Kasa kasa, Date datumOd);

	Collection<Racun> getNeFiskaliziraniRacuni(Kasa kasa);

	Collection<Racun> findNeprebaceniOperaRacuni(Kasa kasa);
	
	BigDecimal findIznosZaOslobodjenoOdPorez_11_12_13(Racun racun) throws ServiceException;	

	BigDecimal findIznosNePodlijezePorez_10(Racun racun) throws ServiceException;

	boolean hasNeFiskaliziraniRacuni(Kasa kasa);
	
	boolean hasNeprebaceniVanjskiSustavRacuni(Kasa kasa);

	int countNeFiskaliziraniRacuni(Kasa kasa);

    int countNeprebaceniPka(Kasa kasa);

    int countNeprebaceniOperaRacuni(Kasa kasa);

    List<Racun> findNaplacene(Date datumOd, Date datumDo) throws ServiceException;

	/**
	 * Declares the concrete HashMap type as its return, keyed by Long.
	 */
	HashMap<Long, String> findNeboniraneITehGrupe(Kasa kasa, Long rbrRacuna, Date datum);

	List<PrintStavka> findNeboniranePrintStavke(Kasa kasa, Long rbrRacuna, Date datum);

	boolean containsRezervaciju(Racun racun);

	Collection<StolRacuna> findStoloveRacuna(Kasa kasa);

	Collection<StolRacuna> findStoloveRacuna(Kasa kasa, Konobar konobar);

	Integer countNeFiskaliziraniRacuniZaDatum(Kasa kasa, Date datum);

    /**
     * Takes the same parameter types as find(Kasa, Integer, Integer) but is a separately named
     * method, so the name chooses between them.
     */
    Racun findByRedniBrojRacuna(Kasa kasa, Integer brojOd, Integer brojDo) throws ServiceException;

	Collection<Integer> getRbrNeFiskaliziranihRacuna(Kasa kasa);

	Long findStornoIdByUK(Integer brRacuna, Integer redniBrojRacunaZaIsporuku, Long racunId) throws ServiceException;
	
	Collection<Racun> findAllPredracune(Kasa kasa, Date datum);
	
}
