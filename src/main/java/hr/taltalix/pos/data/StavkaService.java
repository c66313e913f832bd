/*
 * Declares the operations on Stavka records on top of those inherited from
 * BasicRacunDependentService. They cover lookups by id, by Racun or by a Racun id, existence and
 * count checks, saves and deletes, and queries that return BigDecimal amounts, WebPregledRacuna,
 * PovratnaNaknada, OperaLoyaltyTaxItem or Kpd results. Methods report failure in one of three
 * ways: Spring's unchecked DataAccessException, ServiceException, or no declared exception at all.
 * Callers therefore need to read each signature rather than assume a single failure type.
 */
package hr.taltalix.pos.data;

import hr.taltalix.pos.fiskalizacija.at.util.AtVat;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.dao.DataAccessException;

public interface StavkaService extends BasicRacunDependentService<Stavka>
{
    /**
     * This method names hr.taltalix.common.data.ServiceException in full. The other methods use the
     * unqualified ServiceException, so a caller catching one type should check that the two are
     * the same.
     */
    Stavka find(Long racunId, int rbrStavke) throws hr.taltalix.common.data.ServiceException;

    Stavka findById(Long id) throws ServiceException;

    /**
     * DataAccessException is a Spring runtime exception, so these throws clauses tell callers what
     * may arise without forcing them to catch it.
     */
    List<Stavka> findAll(Racun racun) throws DataAccessException;

    /**
     * limit and offset are boxed Integers, so a caller can pass null for either; their types alone
     * do not fix how null is treated.
     */
    List<Stavka> getStavke(Long racunId, Integer limit, Integer offset) throws DataAccessException;

    List<Stavka> findValidneStavke(Racun racun) throws ServiceException;
    List<Stavka> findValidneStavkeIncludedPansion(Racun racun) throws ServiceException;

    List<Stavka> findIznosDependent(Racun racun) throws DataAccessException;
    List<Stavka> findNebonirane(Kasa kasa, Long id, Date datum) throws DataAccessException;

    /**
     *
     * @param racun
     * @return List<Stavka> - sve nebonirane stavke
     * @throws DataAccessException
     */
    List<Stavka> findNeboniraneByRacun(Racun racun) throws DataAccessException;

    List<Stavka> find(Collection<Stavka> stavke) throws DataAccessException;

    /**
     * This overload and the next differ only in the type of their first parameter, Racun or Long.
     * A call like find(null, stavka) therefore matches both and does not compile until the null is
     * cast to one type.
     */
    Stavka find(Racun racun, Stavka stavka) throws DataAccessException;

    Stavka find(Long ostaliRacunZaStavkuId, Stavka stavka) throws DataAccessException;

    /**
     * Returns a primitive int, so an implementation must always produce a number and cannot signal
     * "none" with null.
     */
    int findNextRedniBroj(Racun racun) throws DataAccessException;

    boolean findContainsStavke(Racun racun) throws DataAccessException;

    /**
     *
     * @param racun
     * @return true ako postoji barem jedna važeća stavka
     * @throws DataAccessException
     */
    boolean findHasValidneStavke(Racun racun) throws DataAccessException;

    boolean findCjenikSadrziSveArtikle(Racun racun, Cjenik cjenik) throws DataAccessException;

    boolean isDeletable(Stavka stavka) throws DataAccessException;

    void saveAll(List<Stavka> stavke) throws DataAccessException;

    void saveImportedStavka(Stavka stavka) throws DataAccessException;

    void deleteStavka(Stavka stavka) throws DataAccessException;

    void deleteAll(Collection<Stavka> stavke) throws DataAccessException;

    void deleteValidneStavke(Racun racun) throws DataAccessException;

    int countValidneStavke(Racun racun) throws DataAccessException ;

    /**
     * Takes a Collection, so a caller can pass a List or a Set; whether order or duplicates matter
     * is not fixed by this signature.
     */
    boolean findValidneStavkeSadrze(Racun racun, Collection<Stavka> stavke) throws DataAccessException;

    /**
     * servis koji provjerava da li su svi artikli na računu aktivni
     *
     * @param racun - ulazni račun
     * @return rezultat
     */
    boolean findIsAllArtikliAktivni(Racun racun) throws DataAccessException;

    /**
     * The boolean flag is primitive, so callers must always choose whether storno entries are
     * included.
     */
    List<Stavka> findAllStorno(Kasa kasa, Date datumOd, Date datumDo, boolean ukljucujuciStorno) throws ServiceException;

    List<Stavka> findStavkeZaFiskalPorez(Racun racun) throws ServiceException;

    List<Stavka> findStavkeZaAtFiskalPorez(Racun racun, AtVat atVat) throws ServiceException;

    /**
     *
     * @param racun
     * @return povratne naknade na racunu
     * @throws ServiceException
     */
    PovratnaNaknada findPovratnaNaknada(Racun racun) throws ServiceException;

    List<Stavka> findAllWithRezervacija(Racun racun) throws DataAccessException;

    boolean findRacunSadrziStavkuSaOznakomProizvoda(Racun racun, Integer oznakaProizvoda) throws DataAccessException;

    boolean findRacunSadrziStavkuSaOznakomPrepaidProizvoda(Racun racun) throws DataAccessException;

    /**
     * From here to the end of the interface, methods declare no exceptions; implementations can
     * still throw unchecked ones.
     */
    Stavka findPrepaidStavkaByRacunId(Long racunId);

    /**
     * Unlike findContainsStavke, this check declares no exception.
     */
    boolean findContainsNestorniraneStavke(Racun racun);

    BigDecimal findNapojnicaRacuna(Kasa kasa, Racun racun, String napojnica);

    BigDecimal findNapojnicaRacunaFromWPR(Racun racun);

    WebPregledRacuna findWPR(Racun racun, Integer costTravelId);

    boolean containsNapojnicaRacuna(Kasa kasa, Racun racun, String kolona);

    List<Stavka> findByRacunNeiskoristene(Racun racun);

    /**
     * Both parameters are primitive long, so passing a null Long unboxes it and throws
     * NullPointerException before the method is even entered.
     */
    List<Stavka> findPrilogStavke(long id, long artikalId);

    Collection<Stavka> findPansionskeProizvode(Racun racun);

    /**
     * Takes the meal types as a String array, so the caller builds the full set of types to check
     * in a single call.
     */
    boolean isRacunContainsTopliObrok(Racun racun, String[] tipObroka);

    List<OperaLoyaltyTaxItem> findPorezZaLoyalty(Racun racun);

    /**
     * The only method here that takes a list of related item identifiers along with a single
     * artikalId.
     */
    List<Kpd> findKpdForValidneStavke(Long artikalId, List<String> listaPovezanihArtikala) throws ServiceException;
}
