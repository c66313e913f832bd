package hr.taltalix.pos.data;

import java.util.Collection;
import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * Article and price-list article lookups, scoped per kasa through the base service.
 */
public interface ArtikalService extends
		BasicKasaDependentService<Artikal> {

	/**
	 * The unqualified ServiceException here resolves to the type in this package.
	 */
	public Collection<Artikal> findAll() throws ServiceException;

	public Collection<Artikal> findAktivniByKasa(Kasa kasa)
			throws ServiceException;

	/**
	 * Calling isAktivan(null) does not compile: it is ambiguous between the Long, Artikal and
	 * ArtikalCjenika overloads. Cast the null to pick one.
	 */
	public boolean isAktivan(Long id) throws ServiceException;

	public boolean isAktivan(Artikal entity) throws ServiceException;

	public boolean findIsAktivan(Kasa kasa, String sifra) throws ServiceException;

	public Artikal findByKasaSifra(Kasa kasa, String sifra)
			throws ServiceException;

	public void save(Collection<Artikal> artikli) throws ServiceException;

	public List<ArtikalCjenika> findArtikliCjenika(Kasa kasa)
			throws ServiceException;

	public List<ArtikalCjenika> findArtikliCjenikaAktivnoByKasa(Kasa kasa, boolean isPrepaidVisible) throws
			ServiceException;

	public List<ArtikalCjenika> findArtikliCjenika(Kasa kasa, Cjenik cjenik)
			throws ServiceException;

	/**
	 * The two-argument overload with Cjenik leaves prepaid visibility to the implementation; pass
	 * the flag explicitly to control it.
	 */
	public List<ArtikalCjenika> findArtikliCjenika(Kasa kasa, Cjenik cjenik,
			boolean isPrepaidVisible) throws ServiceException;

	public ArtikalCjenika findArtikalCjenika(Artikal artikal, Cjenik cjenik)
			throws ServiceException;

	public ArtikalCjenika findArtikalCjenika(Artikal artikal, Long cjenikId)
			throws ServiceException;
	/**
	 * Provjerava da li je artikal aktivan u cjenik-u
	 * 
	 * @param artikalCjenika
	 * @return Vraca istinu ako je i artikal i cjenik aktivan
	 * @throws DataAccessException
	 */
	public boolean isAktivan(ArtikalCjenika artikalCjenika)
			throws DataAccessException;

	/**
	 * Nalazi artikale cjenika
	 * 
	 * @param cjenik
	 * @throws DataAccessException
	 */
	Collection<ArtikalCjenika> findArtikliCjenika(Cjenik cjenik)
			throws DataAccessException;
	/**
	 * A bare null argument is ambiguous between this and the Cjenik overload; cast it.
	 */
	public Collection<ArtikalCjenika> findArtikliCjenika(Long cjenikId)
			throws DataAccessException;

	/**
	 * Nalazi artikalCjenika za artikal iz aktivnog cjenika
	 * 
	 * @param artikal
	 * @throws DataAccessException
	 */
	public ArtikalCjenika findArtikalCjenikaAktivno(Cjenik cjenik,
			Artikal artikal) throws DataAccessException;

	/**
	 * Nalazi aktivan ili neaktivan artikal cjenika za artikal
	 * 
	 * @throws DataAccessException
	 */
	public ArtikalCjenika findArtikalCjenika(Cjenik cjenik, Artikal artikal)
			throws DataAccessException;

	/**
	 * Declares no exception, so failures can only surface as unchecked exceptions.
	 */
	public boolean findCjenikContainsArtikal(Cjenik cjenik, Artikal artikal);
	/**
	 * Nalazi artikal cjenika po sifri u cjeniku
	 * 
	 * @param cjenik
	 * @param sifra
	 * @throws DataAccessException
	 */
	public ArtikalCjenika findArtikalCjenika(Cjenik cjenik, String sifra)
			throws DataAccessException;

	/**
	 * Nalazi artikal cjenika po sifri u cjeniku
	 * 
	 * @param cjenikId
	 * @throws DataAccessException
	 */
	public ArtikalCjenika findArtikalCjenika(Long cjenikId, String sifra)
			throws DataAccessException;

	/**
	 * Nalazi artikle po filteru
	 * 
	 * @param filter
	 * @throws DataAccessException
	 */
	Collection<ArtikalCjenika> findArtikalCjenikaByFilter(Long cjenik, String filter)
			throws DataAccessException;

	/**
	 * Nalazi artikal cjenika po id-u u cjeniku
	 * 
	 * @param cjenik
	 * @throws DataAccessException
	 */
	public ArtikalCjenika findArtikalCjenika(Cjenik cjenik, long id)
			throws DataAccessException;

	/**
	 * For a null second argument, this and (Long, String) are ambiguous; cast the null.
	 */
	public ArtikalCjenika findArtikalCjenika(Long cjenikId, Long id)
			throws DataAccessException;

	/**
	 * Nalazi artikal aktivan ili neaktivan po njegovom gas identificatoru
	 */
	public Artikal findByGasId(Kasa kasa, Long gasId) throws ServiceException;

	/**
	 * @param kasa
	 * @param sifra
	 * @return naziv artikla u aktivnom cjeniku
	 * @throws ServiceException
	 */
	public String findNaziv(Kasa kasa, String sifra) throws ServiceException;

	/**
	 * Nalazi artikal po njegovom pripadajucem artikaCjenika id-u.
	 * 
	 * @param artikalCjenikaId
	 * @return artikal
	 */
	public Artikal findByArtikalCjenikaId(Long artikalCjenikaId) throws ServiceException;

	/**
	 * Nalazi artikal cjenika id neaktivan ili aktivan po njegovom sifri
	 */
	public Long findArtikaCjenikalId(Long kasaId, String cjenikSifra, String
			artikalSifra, String cjenikNaziv, String artikalNaziv);

	/**
	 * Nalazi artikalCjenika aktivan ili neaktivan po njegovom id-u
	 */
	public ArtikalCjenika findArtikalCjenikaById(Long artikalCjenikaId) throws
			DataAccessException;

	/**
	 * Kolekcija svih tehnoloskih grupa artikala na koje je spojen bilo koji
	 * artikala cjenika preko mjesta troska
	 * 
	 * @param mjestoTroskaId
	 * @return kolekcija tehnolosih grupa artikala
	 */
	public Collection<String> findTehnoloskeGrupeArtikalaByKasaMT(Long kasaId, Long mjestoTroskaId)
			throws ServiceException;

	/**
	 * Nalazi artikle koji imaju komentare
	 * 
	 * @return lista artikala koja sadrzi komentare
	 * @throws ServiceException
	 */
	public List<Artikal> findAllWithComments(Kasa kasa) throws ServiceException;

	/**
	 * Kolekcija svih aktivnih artikala koji imaju komentare
	 * 
	 * @param kasa
	 * @return kolekcija svih aktivnih artikala koji imaju komentare
	 */
	public List<Artikal> findAllActiveWithComments(Kasa kasa) throws ServiceException;

	/**
	 * Declares only ServiceException, like the other comment lookups in this interface.
	 */
	public List<Artikal> findAllActiveWithoutComments(Kasa kasa) throws ServiceException;
	
	/**
	 * Nalazi sve komentare za sve artikle cjenika za zadani cjenik
	 * 
	 * @param kasa
	 */
	public List<Komentar> findKomentariForArtikal(Kasa kasa, Long cjenikId)
			;

	/**
	 * Nalazi komentare za jedan artikal
	 * 
	 * @param artikalCjenikaId
	 */
	public List<Komentar> findKomentariForArtikalBYArtikalCjenika(Kasa kasa, 
			Long artikalCjenikaId) ;
}
