/*
 * Declares the persistence contract for Stavka objects on top of
 * BasicRacunDependentService<Stavka>. Most methods take the owning Racun and return Stavka lists,
 * single Stavka objects, booleans or counts, while save and delete methods take one Stavka or a
 * group of them. Most declare Spring's unchecked DataAccessException, a few declare
 * ServiceException, and some declare nothing.
 */
package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.dao.DataAccessException;

public interface StavkaService extends BasicRacunDependentService<Stavka> {

	/**
	 * Declared with the fully qualified hr.taltalix.common.data.ServiceException, while other methods
	 * here use the simple name ServiceException. The primitive int means redniBroj cannot be null.
	 */
	Stavka find(Racun racun, int redniBroj) throws hr.taltalix.common.data.ServiceException;

	List<Stavka> findAll(Racun racun) throws DataAccessException;

	/**
	 * Identifies the items by a Long Kasa number and two Integers instead of a Racun object.
	 */
	List<Stavka> getStavke(Long rbrKasa, Integer racunBroj, Integer redniBroj) throws DataAccessException;

	List<Stavka> findValidneStavke(Racun racun) throws ServiceException;

	List<Stavka> findIznosDependent(Racun racun) throws DataAccessException;

	List<Stavka> findNebonirane(Kasa kasa, Konobar konobar, Date datum) throws DataAccessException;

	List<Stavka> find(Collection<Stavka> stavke) throws DataAccessException;

	/**
	 * With find(Long, Stavka) below, find(null, stavka) is ambiguous and needs a cast; find(racun,
	 * null) resolves here because int cannot take null.
	 */
	Stavka find(Racun racun, Stavka stavka) throws DataAccessException;

	Stavka find(Long rbrStavke, Stavka stavka) throws DataAccessException;

	/**
	 * Returns a primitive int, so there is no null result to handle.
	 */
	int findNextRedniBroj(Racun racun) throws DataAccessException;

	boolean findContainsStavke(Racun racun) throws DataAccessException;

	boolean findHasValidneStavke(Racun racun) throws DataAccessException;

	boolean findCjenikSadrziSveArtikle(Racun racun, Cjenik cjenik) throws DataAccessException;

	boolean isDeletable(Stavka stavka) throws DataAccessException;
	
	/**
	 * Takes a List, while deleteAll below accepts any Collection.
	 */
	void saveAll(List<Stavka> stavke) throws DataAccessException;

	void saveImportedStavka(Stavka stavka) throws DataAccessException;

	void deleteStavka(Stavka stavka) throws DataAccessException;

	void deleteAll(Collection<Stavka> stavke) throws DataAccessException;

	void deleteValidneStavke(Racun racun) throws DataAccessException;

	int countValidneStavke(Racun racun) throws DataAccessException;

	boolean findValidneStavkeSadrze(Racun racun, Collection<Stavka> stavke) throws DataAccessException;

	boolean findIsAllArtikliAktivni(Racun racun) throws DataAccessException;

	/**
	 * The boolean storno argument is passed explicitly next to the date range.
	 */
	List<Stavka> findAllStorno(Kasa kasa, Date datumOd, Date datumDo, boolean storno) throws ServiceException;

	List<Stavka> findStavkeZaFiskalPorez(Racun racun) throws ServiceException;
	
	PovratnaNaknada findPovratnaNaknada(Racun racun) throws ServiceException;

    List<Stavka> findAllWithRezervacija(Racun racun) throws DataAccessException;

    boolean findRacunSadrziStavkuSaOznakomProizvoda(Racun racun, Integer proizvodId) throws DataAccessException;
    
    boolean findRacunSadrziStavkuSaOznakomPrepaidProizvoda(Racun racun) throws DataAccessException;
    
    Stavka findPrepaidStavkaByRacunId(Long rbrRacuna);

	boolean findContainsNestorniraneStavke(Racun racun);

	BigDecimal findNapojnicaRacuna(Kasa kasa, Racun racun, String racunOznaka);

	boolean containsNapojnicaRacuna(Kasa kasa, Racun racun, String racunOznaka);
	
}
