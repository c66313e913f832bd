/*
 * Declares price list operations on top of the kasa-dependent base service. These are lookups by
 * kasa, sifra, naziv, gas id or bill id, existence checks, deactivation, and saving ArtikalCjenika
 * links one at a time or in bulk. Every method except the deprecated findArtikliCjenikaByKasa
 * declares ServiceException.
 */
package hr.taltalix.pos.data;

import java.util.Collection;

public interface CjenikService extends BasicKasaDependentService<Cjenik> {

    Collection<Cjenik> findAktivniByKasa(Kasa kasa) throws ServiceException;

    Cjenik findFirst(Kasa kasa) throws ServiceException;

    boolean cjenikContains(Cjenik cjenik, Artikal artikal) throws ServiceException;

    Collection<Cjenik> findAll() throws ServiceException;

    /**
     * Takes several kasa ids at once and returns the base type BaseCjenik rather than Cjenik.
     */
    Collection<BaseCjenik> findAktivneWhereKasaIdEquals(Collection<Long> kasaId) throws ServiceException;

    Cjenik findByKasaSifra(Kasa k, String sifra) throws ServiceException;
    
    /**
     * Same lookup as the overload above, for callers that hold only the kasa id.
     */
    Cjenik findByKasaSifra(Long kasaId, String sifra) throws ServiceException;

    boolean exists(Kasa k, String sifra) throws ServiceException;

    boolean exists(Cjenik baseObject) throws ServiceException;

    void save(ArtikalCjenika artikalCjenika) throws ServiceException;

    void save(Collection<ArtikalCjenika> acList) throws ServiceException;

    ArtikalCjenika findArtikalCjenikaByCjenikArtikalMjestoTroska(Cjenik cjenik, Artikal artikal, MjestoTroska mjestoTroska) throws ServiceException;

    /**
     * Unlike its neighbours, this method declares no checked exception.
     */
    @Deprecated
    public Collection<ArtikalCjenika> findArtikliCjenikaByKasa(Kasa kasa);

    Cjenik findByGasId(Kasa kasa, Long gasId) throws ServiceException;

    Long findGasId(Long cjenikId) throws ServiceException;

    Cjenik findByKasaSifraNaziv(Kasa kasa, String sifra, String naziv) throws ServiceException;

    Cjenik findAktivanByKasaSifra(Kasa kasa, String sifra) throws ServiceException;

    void deactivateCjenik(Collection<Cjenik> cjenici) throws ServiceException;

    Cjenik findCjenikByRacunId(Long racunId) throws ServiceException;
}
