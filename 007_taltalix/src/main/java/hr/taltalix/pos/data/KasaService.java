/*
 * Declares the service contract for Kasa objects and the data tied to them, and extends
 * BasicService<Kasa>. Most operations take a Kasa or its id and read or write its document and
 * order counters, MenuSloj and MenuItem layers, Slijed, Tekst, Komentar, Napomena and Poruka
 * records, and the GrupaKasa groups a Kasa can belong to. Callers depend only on these signatures,
 * and most of them declare the checked ServiceException.
 */
package hr.taltalix.pos.data;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public interface KasaService extends BasicService<Kasa> {

    Kasa findById(Long id) throws ServiceException;

    Long findGasId(Long idPojedinacneBlagajne) throws ServiceException;

    /**
     * Unlike findBrojSlijedecegRacuna, it takes the blagajna id rather than a Kasa and returns a
     * BrojacRacuna object instead of an int.
     */
    BrojacRacuna sljedeciBrojRacuna(Long blagajnaId, TipDokumenta tipDokumenta,  boolean fiskalni) throws ServiceException;

    Integer sljedeciBrojNarudzbe(Long blagajnaId) throws ServiceException;

    /**
     * Several single-argument save overloads exist, so a call with a bare null literal does not
     * compile as ambiguous. This one declares no ServiceException.
     */
    void save(Tekst tekst);

    Collection<Komentar> findKomentari(Kasa kasa) throws ServiceException;

    Komentar findKomentar(Kasa kasa, String sifra) throws ServiceException;

    Collection<Napomena> findNapomene(Kasa kasa) throws ServiceException;

    Napomena findNapomena(Long kasaId, String sifra) throws ServiceException;

    boolean findIsDozvoljenUnos(Kasa kasa) throws ServiceException;

    /**
     * Interface fields are implicitly public static final, so these three codes are shared
     * constants. Both findStanjeBlagajne and setStanjeBlagajne use a plain String for stanje, so
     * the type alone does not limit it to these values.
     */
    String BLAGAJNA_OTVORENA = "O";
    String BLAGAJNA_ZATVORENA = "Z";
    String NEPOSTOJECA_BLAGAJNA = "N";

    String findStanjeBlagajne(Kasa kasa, Date datum) throws ServiceException;

    Collection<MenuSloj> findSlojevi(Kasa kasa) throws ServiceException;

    /**
     * The wildcard return type lets an implementation return a collection of a MenuSloj subtype.
     * Callers can read elements as MenuSloj but can add nothing except null.
     */
    Collection<? extends MenuSloj> findNestalniSlojevi(Kasa kasa) throws ServiceException;

    MenuSloj findMenuSloj(Long id) throws ServiceException;

    MenuSloj findMenuSloj(Kasa kasa, String naziv) throws ServiceException;

    MenuSloj findFirstMenuSloj(Kasa kasa) throws ServiceException;

    void deleteMenuSlojevi(Kasa kasa) throws ServiceException;

    Slijed findSlijed(Kasa kasa, String tipDokumenta) throws ServiceException;

    /**
     * The same wildcard rule applies here: elements are read as Poruka, and nothing but null can
     * be added.
     */
    Collection<? extends Poruka> findPoruke(Kasa kasa) throws ServiceException;

    /**
     * Unlike findKomentar and findNapomena, it declares no ServiceException, so an implementation
     * can signal failure here only with unchecked exceptions.
     */
    Poruka findPoruka(Kasa kasa, String sifra);

    int countAktivne() throws ServiceException;

    List<Kasa> findAll() throws ServiceException;

    Kasa find(Kasa kasa) throws ServiceException;

    /**
     * The compiler picks between this and find(Kasa) from the argument's static type.
     */
    Collection<Kasa> find(Collection<Kasa> pojedinacneBlagajne) throws ServiceException;

    Collection<Kasa> findIzGrupa(Collection<GrupaKasa> list);

    Kasa findBySifra(String sifra) throws ServiceException;

    Kasa findAktivnaBySifra(String sifra) throws ServiceException;

    Collection<Kasa> findAktivne() throws ServiceException;

    Collection<Kasa> findAktivneBezGrupe();

    Collection<Kasa> findAktivne(GrupaKasa grupaKasa);

    Collection<Kasa> findAktivne(Collection<GrupaKasa> list);

    boolean grupaKasaExists(String sifra) throws ServiceException;

    Collection<GrupaKasa> findGrupe() throws ServiceException;

    Collection<GrupaKasa> findFiktivneGrupe() throws ServiceException ;

    Kasa saveCopy(Kasa copy) throws ServiceException;

    int countRacuni(Kasa kasa) throws ServiceException;

    int countOtvoreniRacuni(Kasa kasa) throws ServiceException;

    int countOtvoreniRacuni(Collection<Kasa> aktivneBlagajne) throws ServiceException;

    int countZatvoreniRacuni(Kasa kasa, int mjesec);

    void save(Collection<Kasa> kase) throws ServiceException;

    GrupaKasa save(GrupaKasa grupaKasa) throws ServiceException;
    
    void delete(Set<GrupaKasa> grupe) throws ServiceException;

    Collection<Slijed> findSlijedove(Kasa kasa) throws ServiceException;

    void save(Slijed slijed) throws ServiceException;

    /**
     * Accepts a collection of any Slijed subtype, so a collection typed as Collection<Slijed>,
     * such as the one findSlijedove returns, can be passed directly.
     */
    void deleteSlijedove(Collection<? extends Slijed> slijed) throws ServiceException;

    void deleteSlijedove(Kasa kasa) throws ServiceException;

    int findBrojSlijedeceNarudzbe(Kasa kasa) throws ServiceException;

    void setBrojSlijedeceNarudzbe(Kasa kasa, int brojacNarudzbi) throws ServiceException;

    int findBrojSlijedecegRacuna(Kasa kasa, TipDokumenta tipDokumenta) throws ServiceException;

    int findBrojSlijedecegFiskRacuna(Kasa kasa) throws ServiceException;

    /**
     * One call writes three counters, while findBrojSlijedecegRacuna reads one counter per
     * TipDokumenta.
     */
    void saveBrojSlijedecegRacuna(Kasa kasa, int brojacRacuna, int brojacAvansa, int brojacKorekcija) throws ServiceException;

    Collection<MenuSloj> findMenuSlojevi(Kasa kasa) throws ServiceException;

    Collection<MenuSloj> findAllMenuSlojevi(Kasa kasa) throws ServiceException;

    MenuSloj findStalniMenuSloj(Kasa kasa) throws ServiceException;

    MenuSloj findMaliMenuSloj(Kasa kasa) throws ServiceException;

    void deleteMenuSlojeviAll(Kasa kasa) throws ServiceException;

    MenuSloj save(Kasa kasa, MenuSloj menuSloj) throws ServiceException;

    Collection<MenuItem> findMenuItems(Kasa kasa, MenuSloj menuSloj) throws ServiceException;

    void save(MenuItem menuItem) throws ServiceException;

    void save(MenuSloj menuSloj) throws ServiceException;

    void saveMenuItems(Collection<MenuItem> menuItems) throws ServiceException;

    void resetCounters(Kasa kasa) throws ServiceException;

    void evict(Kasa kasa) throws ServiceException;
    
    Date findDatum(Kasa kasa) throws ServiceException;

    void setStanjeBlagajne(Kasa kasa, String stanje) throws ServiceException;

    void consistencyCheck(Kasa kasa) throws ServiceException;

    String findTitleById(Long tdId) throws ServiceException;

    void fixSlijedeciBrojRacunaRacuna(Kasa kasa, TipDokumenta tipDokumenta) throws ServiceException;

    void fixSlijedeciBrojFiskRacunaRacuna(Kasa kasa) throws ServiceException;

    Tekst findTekstById(Long tekstZaglavljaId) throws ServiceException;

    /**
     * The parameter is a LinkedList, not a List, so callers that hold an ArrayList or another List
     * must copy it into a LinkedList first.
     */
    void deleteAllTekstById(LinkedList<Long> tekstIds) throws ServiceException;

    Collection<Tekst> findText(Kasa kasa, Tekst tekst) throws ServiceException;

    void saveTekst(Collection<Tekst> tekst) throws ServiceException;

    void deleteTekst(Kasa kasa, Tekst tekst) throws ServiceException;

    Collection<Tekst> findAllTextByKasa(Kasa kasa);

    void deleteAllTekstByKasa(Kasa kasa);

    Collection<MenuSloj> findSlojeveZaGrupeArtikala(Kasa kasa);

    Collection<MenuSloj> findSlojeveZaDaljinsko(Kasa kasa);

    void deleteMenuSlojByType(Kasa kasa, int tipSloja) throws ServiceException;

    boolean menuSlojHasMenuItems(MenuSloj menuSloj) throws ServiceException;

    /**
     * Neither this nor findAktivneOnline declares ServiceException, so callers need no
     * checked-exception handling here.
     */
    Collection<Kasa> findAktivneOffline();
    Collection<Kasa> findAktivneOnline();

    boolean isCentralniKonobari();

    Collection<MenuSloj>findMenuSlojeviByType(Kasa kasa, int tipSloja)throws ServiceException;

    boolean findSlojZaGrupuArtikalaExists(Kasa kasa, String grupaArtikalaSifra) throws ServiceException;

    void deleteMenuSlojByName(Kasa kasa, String nazivSloja);

    boolean isInvalidStanje(Kasa kasa);

    GrupaKasa findGrupaBySifra(String grupaKasaSifra);
}
