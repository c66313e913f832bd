/*
 * Declares the Kasa operations added to BasicService. They cover lookups by id, sifra, activity,
 * online or offline state and group, and the counters for the next receipt, fiscal receipt and
 * order numbers. They also cover the register's stanje as a string code, and the menu layers, menu
 * and keyboard items, texts, comments, notes, messages and sequences that belong to a register.
 * Many methods take the Kasa whose data they touch. Most declare ServiceException, but some
 * lookups and deletes declare none. Only signatures are fixed here.
 */
package hr.taltalix.pos.data;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public interface KasaService extends BasicService<Kasa> {
    /**
     * These are single-letter Strings, so they must be compared with equals rather than ==.
     */
    String BLAGAJNA_OTVORENA = "O";
    String BLAGAJNA_ZATVORENA = "Z";
    String NEPOSTOJECA_BLAGAJNA = "N";

    Kasa findById(Long id) throws ServiceException;

    Long findGasId(Long id) throws ServiceException;

    BrojacRacuna sljedeciBrojRacuna(Long id, TipDokumenta tipDokumenta, boolean fiskalan) throws ServiceException;

    Integer sljedeciBrojNarudzbe(Long id) throws ServiceException;

    void save(Tekst tekst);

    Collection<Komentar> findKomentari(Kasa kasa) throws ServiceException;

    Komentar findKomentar(Kasa kasa, String naziv) throws ServiceException;

    Collection<Napomena> findNapomene(Kasa kasa) throws ServiceException;

    Napomena findNapomena(Long kasaSifraAsLong, String naziv) throws ServiceException;

    boolean findIsDozvoljenUnos(Kasa kasa) throws ServiceException;

    /**
     * Takes the date to evaluate as trenutniDatum and returns a String rather than a boolean.
     */
    String findStanjeBlagajne(Kasa kasa, Date trenutniDatum) throws ServiceException;

    Collection<MenuSloj> findSlojevi(Kasa kasa) throws ServiceException;

    /**
     * A wildcard return such as Collection<? extends MenuSloj> can be read as MenuSloj, but the
     * caller cannot add anything to it except null.
     */
    Collection<? extends MenuSloj> findNestalniSlojevi(Kasa kasa) throws ServiceException;

    MenuSloj findMenuSloj(Long id) throws ServiceException;

    MenuSloj findMenuSloj(Kasa kasa, String name) throws ServiceException;

    MenuSloj findFirstMenuSloj(Kasa kasa) throws ServiceException;

    void deleteMenuSlojevi(Kasa kasa) throws ServiceException;

    Slijed findSlijed(Kasa kasa, String sifra) throws ServiceException;

    Collection<? extends Poruka> findPoruke(Kasa kasa) throws ServiceException;

    Poruka findPoruka(Kasa kasa, String naziv);

    int countAktivne() throws ServiceException;

    List<Kasa> findAll() throws ServiceException;

    Kasa find(Kasa kasa) throws ServiceException;

    /**
     * Batch form of find(Kasa), taking and returning collections of registers.
     */
    Collection<Kasa> find(Collection<Kasa> kase) throws ServiceException;

    Collection<Kasa> findIzGrupa(Collection<GrupaKasa> grupe);

    Kasa findBySifra(String sifra) throws ServiceException;

    Kasa findAktivnaBySifra(String sifra) throws ServiceException;

    Collection<Kasa> findAktivne() throws ServiceException;

    Collection<Kasa> findAktivneBezGrupe();

    Collection<Kasa> findAktivne(GrupaKasa grupa);

    Collection<Kasa> findAktivne(Collection<GrupaKasa> grupe);

    boolean grupaKasaExists(String sifra) throws ServiceException;

    Collection<GrupaKasa> findGrupe() throws ServiceException;

    Kasa saveCopy(Kasa kasa) throws ServiceException;

    int countRacuni(Kasa kasaZaKopirati) throws ServiceException;

    int countOtvoreniRacuni(Kasa kasa) throws ServiceException;

    int countOtvoreniRacuni(Collection<Kasa> kase) throws ServiceException;

    int countZatvoreniRacuni(Kasa kasaZaKopirati, int tip);

    void save(Collection<Kasa> kase) throws ServiceException;

    GrupaKasa save(GrupaKasa grupa) throws ServiceException;

    /**
     * Takes a Set of groups, unlike the delete methods that take a Kasa or another Collection.
     */
    void delete(Set<GrupaKasa> grupeKasManji) throws ServiceException;

    Collection<Slijed> findSlijedove(Kasa kasaZaKopirati) throws ServiceException;

    void save(Slijed slijed) throws ServiceException;

    void deleteSlijedove(Collection<? extends Slijed> slijedoviZaBrisanje) throws ServiceException;

    void deleteSlijedove(Kasa kasa) throws ServiceException;

    int findBrojSlijedeceNarudzbe(Kasa kasa) throws ServiceException;

    void setBrojSlijedeceNarudzbe(Kasa kasaZaKopirati, int maxnar) throws ServiceException;

    int findBrojSlijedecegRacuna(Kasa kasaZaKopirati, TipDokumenta tip) throws ServiceException;

    int findBrojSlijedecegRacuna(Kasa kasa) throws ServiceException;

    Collection<KeyboardItem> findKeyboardItems(Kasa kasa) throws ServiceException;

    KeyboardItem findKeyboardItem(Kasa kasa, String key) throws ServiceException;

    Collection<GrupaStavaka> findGrupeStavaka(Kasa kasa) throws ServiceException;

    int findBrojSlijedecegFiskRacuna(Kasa kasaZaKopirati) throws ServiceException;

    /**
     * The three int counters come in the order maxrn, maxfrn, maxnar; swapping two of them still
     * compiles but writes to the wrong counter.
     */
    void saveBrojSlijedecegRacuna(Kasa kasa, int maxrn, int maxfrn, int maxnar) throws ServiceException;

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

    void evict(Kasa kasaZaKopirati) throws ServiceException;

    Date findDatum(Kasa kasa) throws ServiceException;

    void setStanjeBlagajne(Kasa kasa, String stanje) throws ServiceException;

    void consistencyCheck(Kasa kasa) throws ServiceException;

    String findTitleById(Long id) throws ServiceException;

    void fixSlijedeciBrojRacunaRacuna(Kasa kasa, TipDokumenta tip) throws ServiceException;

    void fixSlijedeciBrojFiskRacunaRacuna(Kasa kasa) throws ServiceException;

    Tekst findTekstById(Long id) throws ServiceException;

    /**
     * Requires a LinkedList specifically, so a List or other Collection must be copied into one
     * before the call.
     */
    void deleteAllTekstById(LinkedList<Long> idList) throws ServiceException;

    Collection<Tekst> findText(Kasa kasa, Tekst tekst) throws ServiceException;

    void saveTekst(Collection<Tekst> tekstovi) throws ServiceException;

    void deleteTekst(Kasa kasa, Tekst tekst) throws ServiceException;

    Collection<Tekst> findAllTextByKasa(Kasa kasa);

    void deleteAllTekstByKasa(Kasa kasa);

    Collection<MenuSloj> findSlojeveZaGrupeArtikala(Kasa kasa);

    Collection<MenuSloj> findSlojeveZaDaljinsko(Kasa kasa);

    /**
     * Menu layers are selected here by an int type, and this interface declares no constants for
     * that value.
     */
    void deleteMenuSlojByType(Kasa kasa, int type) throws ServiceException;

    boolean menuSlojHasMenuItems(MenuSloj menuSloj) throws ServiceException;

    Collection<Kasa> findAktivneOffline();

    Collection<Kasa> findAktivneOnline();

    boolean isCentralniKonobari();

    /**
     * Uses the same int type selector as deleteMenuSlojByType.
     */
    Collection<MenuSloj> findMenuSlojeviByType(Kasa kasa, int type) throws ServiceException;

    boolean findSlojZaGrupuArtikalaExists(Kasa kasaZaKopirati, String sifraAsString) throws ServiceException;

    void deleteMenuSlojByName(Kasa kasa, String sifra);

    boolean isInvalidStanje(Kasa kasa);
}
