/*
 * Declares the data-access contract for Stavka records on top of
 * BasicRacunDependentService<Stavka>: lookups, existence checks, counts, saves and deletes, most
 * keyed by a Racun and some by a Kasa, Konobar, date range or ids. Most methods declare Spring's
 * unchecked DataAccessException, a few declare a ServiceException, and the last several declare
 * nothing.
 */
package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.dao.DataAccessException;

public interface StavkaService extends BasicRacunDependentService<Stavka> {

    /**
     * This declares the fully qualified hr.taltalix.common.data.ServiceException. The unqualified
     * ServiceException on later methods resolves through this package's scope, so a catch written
     * for one may not cover the other.
     */
    Stavka find(Long id, int redniBroj) throws hr.taltalix.common.data.ServiceException;

    List<Stavka> findAll(Racun racun) throws DataAccessException;

    List<Stavka> getStavke(Long skupId, Integer write, Integer key) throws DataAccessException;

    List<Stavka> findValidneStavke(Racun racun) throws ServiceException;

    List<Stavka> findIznosDependent(Racun racun) throws DataAccessException;

    List<Stavka> findNebonirane(Kasa kasa, Konobar konobar, Date fromDate) throws DataAccessException;

    List<Stavka> find(Collection<Stavka> stavke) throws DataAccessException;

    /**
     * This and the next overload differ only in the first parameter (Racun or Long), so a call
     * passing a bare null as that argument is ambiguous and needs a cast to compile.
     */
    Stavka find(Racun racun, Stavka stavka) throws DataAccessException;

    Stavka find(Long kasaId, Stavka stavka) throws DataAccessException;

    /**
     * Returns an int, the same type as the redniBroj parameter of find(Long, int).
     */
    int findNextRedniBroj(Racun racun) throws DataAccessException;

    boolean findContainsStavke(Racun racun) throws DataAccessException;

    boolean findHasValidneStavke(Racun racun) throws DataAccessException;

    boolean findCjenikSadrziSveArtikle(Racun racun, Cjenik cjenik) throws DataAccessException;

    boolean isDeletable(Stavka stavka) throws DataAccessException;

    void saveAll(List<Stavka> stavke) throws DataAccessException;

    void saveImportedStavka(Stavka stavka) throws DataAccessException;

    void deleteStavka(Stavka stavka) throws DataAccessException;

    void deleteAll(Collection<Stavka> stavkeToStorno) throws DataAccessException;

    void deleteValidneStavke(Racun racun) throws DataAccessException;

    int countValidneStavke(Racun racun) throws DataAccessException;

    boolean findValidneStavkeSadrze(Racun racun, Collection<Stavka> stavke) throws DataAccessException;

    boolean findIsAllArtikliAktivni(Racun racun) throws DataAccessException;

    /**
     * Takes both a start and an end date plus the flag bez, and declares the package's
     * ServiceException rather than DataAccessException.
     */
    List<Stavka> findAllStorno(Kasa kasa, Date fromDate, Date toDate, boolean bez) throws ServiceException;

    List<Stavka> findStavkeZaFiskalPorez(Racun racun) throws ServiceException;

    PovratnaNaknada findPovratnaNaknada(Racun activeRacun) throws ServiceException;

    List<Stavka> findAllWithRezervacija(Racun racun) throws DataAccessException;

    boolean findRacunSadrziStavkuSaOznakomProizvoda(Racun racun, Integer i) throws DataAccessException;

    boolean findRacunSadrziStavkuSaOznakomPrepaidProizvoda(Racun activeRacun) throws DataAccessException;

    /**
     * None of the remaining methods declares an exception; unchecked ones such as
     * DataAccessException can still reach callers.
     */
    Stavka findPrepaidStavkaByRacunId(Long racunId);

    boolean findContainsNestorniraneStavke(Racun racun);

    /**
     * The amount comes in as a String while the result is a BigDecimal.
     */
    BigDecimal findNapojnicaRacuna(Kasa activeKasa, Racun activeRacun, String iznos);

    boolean containsNapojnicaRacuna(Kasa activeKasa, Racun racunPretplata, String iznos);

    List<Stavka> findByRacunNeiskoristene(Racun racunPretplata);

}
