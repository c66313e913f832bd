/*
 * Declares the query and update contract for Racun records kept per Kasa, built on
 * BasicKasaDependentService typed to Racun. Most methods are finders filtered by combinations of
 * kasa, table id or Stol, seat, Konobar and a date or date range. They return one Racun, a
 * Collection or List, a count, an amount or a boolean. The otvoreni, zatvoreni, stornirani and
 * ponisteni name groups each repeat a seven-method set per filter combination: findFirst,
 * findLast, findPrevious, findNext, isFirst, isLast and has. Failures are mostly declared as the
 * checked ServiceException, and several boolean and count methods declare none.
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
 * Operations inherited from BasicKasaDependentService are bound to Racun through its type
 * argument.
 */
public interface RacunService extends BasicKasaDependentService<Racun> {

    /**
     * Returns a single Racun for kasa, table and seat, whereas find(Kasa, Integer) returns a
     * Collection for the table.
     */
    public Racun find(Kasa kasa, Integer idStola, Integer stolica) throws ServiceException;

    public Racun findNaplaceni(Kasa kasa, Date datum, Integer idStola) throws ServiceException;

    public Collection<Racun> find(Kasa kasa) throws ServiceException;

    public Collection<Racun> find(Kasa kasa, Integer idStola) throws ServiceException;

    public Collection<Racun> find(Kasa kasa, Date datum) throws ServiceException;

    /**
     * The only find overload with no Kasa. It filters by kupacOib and datum and returns a List, so
     * its elements have a defined order.
     */
    public List<Racun> find(String kupacOib, Date datum) throws ServiceException;

    /**
     * Returns primitive int, so it cannot answer null, unlike the Integer-returning
     * findMin/findMax methods below.
     */
    public int count(Kasa kasa, Date datum) throws ServiceException;

    public Collection<Racun> find(Kasa kasa, Date datumOd, Integer idStola, Integer stolica) throws ServiceException;

    /**
     * The Integer return type allows null, so callers unboxing into int must check for it first.
     */
    public Integer findMinBrojRacuna(Kasa kasa, Date datum) throws ServiceException;

    public Integer findMaxBrojRacuna(Kasa kasa) throws ServiceException;
    
    public Integer findMaxBrojRacuna(Kasa kasa, Integer idStola) throws ServiceException;
    
    public Integer findMaxBrojRacuna(Kasa kasa, Date datum) throws ServiceException;

    public Collection<Racun> find(Kasa kasa, Integer idStola, Konobar konobar) throws ServiceException;

    public Collection<Racun> findOtvoreni(Kasa kasa) throws ServiceException;

    public Collection<Racun> findEmptyOtvoreni(Kasa kasa) throws ServiceException;

    public Collection<Racun> findOtvoreni(Kasa kasa, Stol stol) throws ServiceException;

    public Collection<Racun> findOtvoreniSaStolovima(Kasa kasa) throws ServiceException;

    public Collection<Racun> findOtvoreniSaStolovima(Kasa kasa, Konobar konobar) throws ServiceException;

    public Collection<Racun> findOtvoreni(Kasa kasa, Konobar konobar) throws ServiceException;

    /**
     * Starts the Konobar-filtered set for otvoreni. isLastOtvoreni, isFirstOtvoreni and
     * hasOtvoreni declare no checked exception, so implementations cannot throw ServiceException
     * from them and callers need not catch it.
     */
    public Racun findLastOtvoreni(Kasa kasa, Konobar konobar) throws ServiceException;

    public boolean isLastOtvoreni(Kasa kasa, Konobar konobar, Racun racun);

    public Racun findFirstOtvoreni(Kasa kasa, Konobar konobar) throws ServiceException;

    public boolean isFirstOtvoreni(Kasa kasa, Konobar konobar, Racun racun);

    /**
     * findPrevious and findNext take the Racun as their reference point in addition to the
     * filters.
     */
    public Racun findPreviousOtvoreni(Kasa kasa, Konobar konobar, Racun racun) throws ServiceException;

    public Racun findNextOtvoreni(Kasa kasa, Konobar konobar, Racun racun) throws ServiceException;

    public boolean hasOtvoreni(Kasa kasa, Konobar konobar);

    /**
     * Two overloads that differ only by the Konobar filter; both declare ServiceException.
     */
    public boolean findContainsRacuniZaNaplatu(Kasa kasa) throws ServiceException;

    public boolean findContainsRacuniZaNaplatu(Kasa kasa, Konobar konobar) throws ServiceException;

    /**
     * The same seven-method set repeats for kasa alone, then kasa with Konobar and Stol, then kasa
     * with Stol. Keep the sets in step when adding or changing a filter.
     */
    public Racun findLastOtvoreni(Kasa kasa) throws ServiceException;

    public boolean isLastOtvoreni(Kasa kasa, Racun racun);

    public Racun findFirstOtvoreni(Kasa kasa) throws ServiceException;

    public boolean isFirstOtvoreni(Kasa kasa, Racun racun);

    public Racun findPreviousOtvoreni(Kasa kasa, Racun racun) throws ServiceException;

    public Racun findNextOtvoreni(Kasa kasa, Racun racun) throws ServiceException;

    public boolean hasOtvoreni(Kasa kasa);

    public boolean hasRacuniZaDatumVeciOd(Kasa kasa, Date datum) throws ServiceException;

    public Collection<Racun> findOtvoreni(Kasa kasa, Konobar konobar, Stol stol) throws ServiceException;

    public Racun findLastOtvoreni(Kasa kasa, Konobar konobar, Stol stol) throws ServiceException;

    public boolean isLastOtvoreni(Kasa kasa, Konobar konobar, Stol stol, Racun racun);

    public Racun findFirstOtvoreni(Kasa kasa, Konobar konobar, Stol stol) throws ServiceException;

    public boolean isFirstOtvoreni(Kasa kasa, Konobar konobar, Stol stol, Racun racun);

    public Racun findPreviousOtvoreni(Kasa kasa, Konobar konobar, Stol stol, Racun racun) throws ServiceException;

    public Racun findNextOtvoreni(Kasa kasa, Konobar konobar, Stol stol, Racun racun) throws ServiceException;

    public boolean hasOtvoreni(Kasa kasa, Konobar konobar, Stol stol);

    public Racun findLastOtvoreni(Kasa kasa, Stol stol) throws ServiceException;

    public boolean isLastOtvoreni(Kasa kasa, Stol stol, Racun racun);

    public Racun findFirstOtvoreni(Kasa kasa, Stol stol) throws ServiceException;

    public boolean isFirstOtvoreni(Kasa kasa, Stol stol, Racun racun);

    public Racun findPreviousOtvoreni(Kasa kasa, Stol stol, Racun racun) throws ServiceException;

    public Racun findNextOtvoreni(Kasa kasa, Stol stol, Racun racun) throws ServiceException;

    public boolean hasOtvoreni(Kasa kasa, Stol stol);

    /**
     * Takes the table as an Integer id, while the otvoreni sets above take a Stol object.
     */
    public Racun findNajnovijiValjaniZaStol(Kasa kasa, Integer idStola) throws ServiceException;

    public Racun findNajnovijiValjaniZaDetaljNaplate(Kasa kasa, String sifra) throws ServiceException;

    public Collection<Racun> findOtvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

    public Collection<Racun> findZatvoreni(Kasa kasa, Integer idStola) throws ServiceException;

    public Collection<Racun> findZatvoreni(Kasa kasa, Date datum) throws ServiceException;

    /**
     * Each element pairs a bill with its payments. RacunSNaplatom.equals reads the first payment,
     * so elements that get compared need at least one.
     */
    public Collection<RacunSNaplatom> findZatvoreniRacuniSNaplatom(Kasa kasa, Date datum) throws ServiceException;

    public Collection<Racun> findZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

    public Collection<RacunSNaplatom> findZatvoreniRacuniSNaplatom(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

    /**
     * The single-result overload takes the bill id as an Integer, whereas findIsStorniran and
     * findStol take Long ids.
     */
    public List<Racun> findNaplaceniZaPromjenuPlacanja(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

    public Racun findNaplaceniZaPromjenuPlacanja(Kasa kasa, Konobar konobar, Date datum, Integer idRacuna) throws ServiceException;

    /**
     * The zatvoreni sets add a Date to every filter. Here hasZatvoreni declares ServiceException
     * while isLastZatvoreni and isFirstZatvoreni do not, so error handling differs within one set.
     */
    public Racun findLastZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

    public boolean isLastZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun);

    public Racun findFirstZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

    public boolean isFirstZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun);

    public Racun findPreviousZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

    public Racun findNextZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException;

    public boolean hasZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

    /**
     * Returns a Date rather than a Racun.
     */
    public Date findDatumZadnjeZatvoreneBlagajne(Kasa kasa) throws ServiceException;

    public Racun findLastZatvoreni(Kasa kasa, Date datum) throws ServiceException;

    public boolean isLastZatvoreni(Kasa kasa, Date datum, Racun racun);

    public Racun findFirstZatvoreni(Kasa kasa, Date datum) throws ServiceException;

    public boolean isFirstZatvoreni(Kasa kasa, Date datum, Racun racun);

    public Racun findPreviousZatvoreni(Kasa kasa, Date datum, Racun racun) throws ServiceException;

    public Racun findNextZatvoreni(Kasa kasa, Date datum, Racun racun) throws ServiceException;

    public boolean hasZatvoreni(Kasa kasa, Date datum) throws ServiceException;

    public Collection<Racun> findZatvoreni(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

    public Collection<Racun> findZatvoreniIStornirani(Kasa kasa, Date datum) throws ServiceException;

    public Collection<Racun> findNeprebaceni(Kasa kasa, Date datum) throws ServiceException;

    public Collection<Racun> findZatvoreniIStornirani(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

    public Collection<Racun> findZatvoreniIStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

    /**
     * Filters by Konobar and datum without a Kasa, and returns a List.
     */
    public List<Racun> findOtvoreniZatvoreniIStornirani(Konobar konobar, Date datum) throws ServiceException;

    public Collection<Racun> findStornirani(Kasa kasa, Integer idStola) throws ServiceException;

    public Collection<Racun> findStornirani(Kasa kasa, Date datum) throws ServiceException;

    /**
     * Returns bills paired with their payments, like findZatvoreniRacuniSNaplatom.
     */
    public Collection<RacunSNaplatom> findStorniraniSNaplatom(Kasa kasa, Date datum) throws ServiceException;

    public Collection<Racun> findStornirani(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

    public Collection<Racun> findStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

    /**
     * Uses the get prefix but has the same shape as findStorniraniSNaplatom with an added Konobar
     * filter.
     */
    public Collection<RacunSNaplatom> getStorniraniRacuniSNaplatom(Kasa kasa, Konobar konobar, Date datum) throws ServiceException;

    /**
     * The stornirani and ponisteni sets below follow the zatvoreni pattern: each filter pair has
     * the seven methods, and only the has method declares ServiceException.
     */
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

    public Collection<Racun> findPonisteni(Kasa kasa, Integer idStola) throws ServiceException;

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
     * One of the few methods here that writes rather than reads, alongside saveImportedRacun.
     */
    public void updateStavka(Stavka stavka) throws ServiceException;

    public Date getMaxDatumNaplacenogRacuna(Kasa kasa) throws ServiceException;

    public boolean isUsedSljed(Slijed slijed) throws ServiceException;

    /**
     * Declares no checked exception, so it reports only through its boolean result or an unchecked
     * exception.
     */
    public boolean canSetStol(Kasa kasa, Date datum, Konobar konobar, Stol stol);

    public Racun find(Racun racun) throws ServiceException;

    public Racun find(Racun racun, Konobar konobar) throws ServiceException;

    /**
     * Four overloads: with kasa, table and Konobar; with table and Konobar; with table and a
     * String sifra; and with kasa alone.
     */
    public boolean hasOtvoreniRacuni(Kasa kasa, Integer idStola, Konobar konobar) throws ServiceException;

    public boolean hasOtvoreniRacuni(Integer idStola, Konobar konobar) throws ServiceException;
    
    public boolean hasOtvoreniRacuni(Integer idStola, String sifra) throws ServiceException;

    public boolean hasOtvoreniRacuni(Kasa kasa) throws ServiceException;

    public boolean hasNebonirane(Kasa kasa, Long idRacuna, Date datum) throws ServiceException;

    /**
     * Returns the Stavka items themselves, while hasNebonirane with the same parameters returns
     * only a boolean. findNeboniraneITehGrupe returns a map for the same filters.
     */
    public Collection<Stavka> findNebonirane(Kasa kasa, Long idRacuna, Date datum) throws ServiceException;

    public Stavka findStavka(Racun racun, Stavka stavka) throws ServiceException;

    /**
     * Declares Spring's DataAccessException, which is unchecked, so callers are not forced to
     * catch it. The Racun-based overload above declares the checked ServiceException instead.
     */
    public Stavka findStavka(Long idRacuna, Stavka stavka) throws DataAccessException;

    public Stol findStol(Long idStola) throws ServiceException;

    /**
     * Takes and returns Stavka collections; what the returned collection holds for each input item
     * is left to the implementation.
     */
    public Collection<Stavka> find(Collection<Stavka> stavke) throws ServiceException;

    public boolean nextRacunExits(Kasa kasa) throws ServiceException;

    public BigDecimal findBaznaCijena(Long idArtikla) throws ServiceException;
    
    public BigDecimal findBaznaCijenaOriginal(Long idArtikla) throws ServiceException;

    public BigDecimal findIznos(Racun racun) throws ServiceException;

    public BigDecimal findPorezNaPotrosnjuIznos(Racun racun) throws ServiceException;

    public boolean findIsStorniran(Long idRacuna) throws ServiceException;

    public Integer findMinRedniBrojRacuna(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

    public Integer findMaxRedniBrojRacuna(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

    public Integer findMinRedniBrojNarudzbe(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

    public Integer findMaxRedniBrojNarudzbe(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;

    /**
     * Also declares only the unchecked DataAccessException.
     */
    public void saveImportedRacun(Racun racun) throws DataAccessException;

    public int countOtvoreniRacuni(Konobar konobar) throws ServiceException;

    /**
     * Returns a raw LinkedList, so the element type is unchecked and callers must cast each
     * element without compiler checks. findSumaRacunaZaKupca has the same shape.
     */
    public LinkedList findRacuniZaKupca(String kupacOib, String kupacNaziv, String kupacAdresa, Date datumOd, Date datumDo) throws ServiceException;

    public LinkedList findSumaRacunaZaKupca(String kupacOib, String kupacNaziv, String kupacAdresa, Date datumOd, Date datumDo) throws ServiceException;

    public BigDecimal findSumaSvihRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException;

    public Integer findBrojRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException;

    /**
     * Declares no checked exception and returns KalendarPrometaDescriptor items for a date range.
     */
    public Collection<KalendarPrometaDescriptor> findRacuniDescriptor(Kasa kasa, Date datumOd, Date datumDo);
    
    public boolean checkAllRacuniIfEmpty(Kasa kasa) throws ServiceException;

    /**
     * This method and the next ones up to countNeprebaceniOperaRacuni declare no checked
     * exception. Their counts are primitive int.
     */
    public Collection<GasRacunJIR> getFiskaliziraniRacuniZaDatum(Kasa kasa, Date datum);

    public Collection<Racun> getNeFiskaliziraniRacuni(Kasa kasa);
    
    public Collection<Racun> findNeprebaceniOperaRacuni(Kasa kasa);

    public BigDecimal findIznosZaOslobodjenoOdPorez_11_12_13(Racun racun) throws ServiceException;

    public BigDecimal findIznosNePodlijezePorez_10(Racun racun) throws ServiceException;

    public boolean hasNeFiskaliziraniRacuni(Kasa kasa);

    public boolean hasNeprebaceniVanjskiSustavRacuni(Kasa kasa);

    public int countNeFiskaliziraniRacuni(Kasa kasa);

    public int countNeprebaceniPka(Kasa kasa);

    public int countNeprebaceniOperaRacuni(Kasa kasa);

    public List<Racun> findNaplacene(Date datumOd, Date datumDo) throws ServiceException;
    
    /**
     * Returns the concrete HashMap type keyed by Long, so implementations must build a HashMap,
     * not any Map.
     */
    public HashMap<Long, String> findNeboniraneITehGrupe(Kasa kasa, Long idRacuna, Date datum);
    
    public boolean containsRezervaciju(Racun racun);
    
    public Collection<StolRacuna> findStoloveRacuna(Kasa kasa);

    public Collection<StolRacuna> findStoloveRacuna(Kasa kasa, Konobar konobar);
    
    /**
     * Returns Integer, which may be null, while countNeFiskaliziraniRacuni returns int.
     */
    public Integer countNeFiskaliziraniRacuniZaDatum(Kasa kasa, Date datum);
    
	/**
	 * Looks a bill up by its number within a kasa and poslovnica, returning one Racun.
	 */
	public Racun findByRedniBrojRacuna(Kasa kasa, Integer redniBrojRacuna, Integer poslovnica) throws ServiceException;

    /**
     * Declares no checked exception and returns bill numbers as Integer values, not Racun objects.
     */
    public Collection<Integer> getRbrNeFiskaliziranihRacuna(Kasa kasa);
	
	/**
	 * Returns a Long id rather than a Racun, so a null result is possible and must be checked
	 * before unboxing.
	 */
	public Long findStornoIdByUK(Integer poslovnica, Integer blagajna, Long idStorniranogRacuna) throws ServiceException;
}
