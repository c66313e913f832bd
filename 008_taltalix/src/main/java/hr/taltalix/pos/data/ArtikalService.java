/*
 * Declares the lookups and saves for the articles of a kasa and for their price-list entries
 * (ArtikalCjenika), searched by kasa, sifra, gasId, cjenik, barcode and activity. Some methods
 * declare the checked ServiceException, others Spring's unchecked DataAccessException, and three
 * declare nothing. The compiler therefore forces callers to handle failures only for the first
 * group.
 */
package hr.taltalix.pos.data;

import java.util.Collection;
import java.util.List;

import org.springframework.dao.DataAccessException;

public interface ArtikalService extends BasicKasaDependentService<Artikal> {

    Collection<Artikal> findAll() throws ServiceException;

    Collection<Artikal> findAktivniByKasa(Kasa aKasa) throws ServiceException;

    boolean isAktivan(Long aArtikalId) throws ServiceException;

    boolean isAktivan(Artikal aArtikal) throws ServiceException;

    boolean findIsAktivan(Kasa aKasa, String sifra) throws ServiceException;

    Artikal findByKasaSifra(Kasa aKasa, String sifra) throws ServiceException;

    void save(Collection<Artikal> aArtikli) throws ServiceException;


    List<ArtikalCjenika> findArtikliCjenika(Kasa aKasa) throws ServiceException;

    List<ArtikalCjenika> findArtikliCjenikaAktivnoByKasa(Kasa aKasa, boolean aAktivno) throws ServiceException;

    List<ArtikalCjenika> findArtikliCjenika(Kasa aKasa, Cjenik aCjenik) throws ServiceException;

    List<ArtikalCjenika> findArtikliCjenika(Kasa aKasa, Cjenik aCjenik, boolean aAktivno) throws ServiceException;

    /**
     * findArtikalCjenika is overloaded on argument order. This (Artikal, Cjenik) form declares
     * ServiceException, while the (Cjenik, Artikal) form further down declares
     * DataAccessException, so swapping the arguments calls a different method.
     */
    ArtikalCjenika findArtikalCjenika(Artikal aArtikal, Cjenik aCjenik) throws ServiceException;

    ArtikalCjenika findArtikalCjenika(Artikal aArtikal, Long aCjenikId) throws ServiceException;

    boolean isAktivan(ArtikalCjenika aArtikalCjenika) throws DataAccessException;

    Collection<ArtikalCjenika> findArtikliCjenika(Cjenik aCjenik) throws DataAccessException;

    Collection<ArtikalCjenika> findArtikliCjenika(Long cjenikId) throws DataAccessException;

    ArtikalCjenika findArtikalCjenikaAktivno(Cjenik aCjenik, Artikal aArtikal) throws DataAccessException;

    ArtikalCjenika findArtikalCjenika(Cjenik aCjenik, Artikal aArtikal) throws DataAccessException;

    boolean findCjenikContainsArtikal(Cjenik aCjenik, Artikal aArtikal);

    ArtikalCjenika findArtikalCjenika(Cjenik aCjenik, String aArtikalSifra) throws DataAccessException;

    ArtikalCjenika findArtikalCjenika(Long aCjenikId, String aArtikalSifra) throws DataAccessException;

    Collection<ArtikalCjenika> findArtikalCjenikaByFilter(Cjenik aCjenik, String aFilter) throws DataAccessException;

    /**
     * Here the long is an ArtikalCjenika id, whereas the (Long, Long) overload below takes an
     * article id as its second argument.
     */
    ArtikalCjenika findArtikalCjenika(Cjenik aCjenik, long aArtikalCjenikaId) throws DataAccessException;

    ArtikalCjenika findArtikalCjenika(Long aCjenikId, Long aArtikalId) throws DataAccessException;

    Artikal findByGasId(Kasa aKasa, Long aGasId) throws ServiceException;

    String findNaziv(Kasa aKasa, String sifra) throws ServiceException;

    Artikal findByArtikalCjenikaId(Long artikalCjenikaId) throws ServiceException;

    Long findArtikaCjenikalId(Long cjenikId, String artikalSifra, String artikalNaziv, String barcode, String povratna);

    ArtikalCjenika findArtikalCjenikaById(Long artCjenikID) throws DataAccessException;

    Collection<String> findTehnoloskeGrupeArtikalaByKasaMT(Long kasaId, Long mjestoTroskaId) throws ServiceException;

    public Collection<Artikal> findSankomatArtikleByKasa(Kasa zavisniKasa);
}
