package hr.taltalix.pos.data;

import java.util.Collection;

/**
 * Data access for the Orderman handheld set-up of a Kasa: the scancode actions of the menu card,
 * the Orderman article groups and the links of price-list articles to those groups.
 */
public interface OrdermanService {

    Collection<ScancodeAkcija> findAll() throws ServiceException;

    Collection<ScancodeAkcija> findByKasa(Kasa kasa) throws ServiceException;

    Collection<ScancodeAkcija> findScancodeByType(Kasa kasa, ScancodeTip tip);

    ScancodeAkcija findByKasaOmanGrupaArtikla(Kasa kasa, OmanGrupaArtikla oga) throws ServiceException;

    boolean isValidLink(ScancodeAkcija scancodeAkcija);

    void save(ScancodeAkcija scancodeAkcija) throws ServiceException;

    void saveAll(Collection<ScancodeAkcija> scancodeAkcije) throws ServiceException;

    void delete(ScancodeAkcija scancodeAkcija) throws ServiceException;

    void deleteAll(Collection<ScancodeAkcija> scancodeAkcije) throws ServiceException;

    void deleteAllScancodeAkcijaByKasa(Kasa kasa) throws ServiceException;

    OmanGrupaArtikla findByKasaAndScancode(Kasa kasa, Integer scancode) throws ServiceException;

    Collection<OmanGrupaArtikla> findByKasaOmanGrupe(Kasa kasa) throws ServiceException;

    boolean isValidGrupa(OmanGrupaArtikla grupaArtikla);

    void save(OmanGrupaArtikla grupa) throws ServiceException;

    void saveAllOmanGrupeArtikala(Collection<OmanGrupaArtikla> omanGrupe) throws ServiceException;

    void delete(OmanGrupaArtikla grupa) throws ServiceException;

    void deleteAllOmanGrupeByKasa(Kasa kasa) throws ServiceException;

    /**
     * Deletes the links of the groups of the Kasa first, then the groups.
     */
    void deleteAllOmanGrupeAndVezeByKasa(Kasa kasa) throws ServiceException;

    Collection<Artikal> findArtikleByOmanGrupaArtikala(OmanGrupaArtikla grupa) throws ServiceException;

    Collection<OmanGrupaArtikalaVeza> findByGrupaOmanGartVeza(OmanGrupaArtikla grupa) throws ServiceException;

    OmanGrupaArtikalaVeza findOmanGrupaArtikalaVeza(Long omanGrupaId, Long artikalCjenikaId);

    boolean checkIfGrupaArtikliVezaExists(Long grupaId, Long artikalCjenikId);

    boolean checkIfGrupaArtikliVezaExists(OmanGrupaArtikalaVeza grupaArtikalVeza) throws ServiceException;

    void save(OmanGrupaArtikalaVeza grupaArtikalVeza) throws ServiceException;

    void saveAllOmanGrupaArtVeza(Collection<OmanGrupaArtikalaVeza> newOgaVeze);

    /**
     * Deletes the link of the price-list article to the group.
     */
    void delete(Long artikalCjenikaId, Long grupaId);

    void deleteAllGartVezeByGrupa(OmanGrupaArtikla omanGrupa) throws ServiceException;
}
