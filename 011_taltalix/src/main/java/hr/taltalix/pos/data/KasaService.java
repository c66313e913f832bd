/*
 * Declares the operations a service offers for a Kasa on top of BasicService: lookups by id,
 * sifra, group or active state, open or closed receipt counts, receipt and order number counters,
 * menu layers (MenuSloj) with their items, sequences (Slijed), comments, notes, messages and
 * texts. It also carries the register-state codes. Most methods declare the checked
 * ServiceException, so callers must handle it, while several finders and deletes declare none.
 * Nothing here fixes an order of calls, but the counter methods come in get and set pairs that
 * read and write the same per-Kasa values.
 */
package hr.taltalix.pos.data;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public interface KasaService extends BasicService<Kasa>{

    /**
     * Interface fields are implicitly public static final, so these three one-letter codes are
     * shared constants; they sit beside findStanjeBlagajne and setStanjeBlagajne, which exchange
     * the state as a plain String.
     */
    public String BLAGAJNA_OTVORENA = "O";
    public String BLAGAJNA_ZATVORENA = "Z";
    public String NEPOSTOJECA_BLAGAJNA = "N";

    public Kasa findById(Long id) throws ServiceException;

    public Long findGasId(Long id) throws ServiceException;

    /**
     * Counters come in two shapes: these take a Long id and return a boxed Integer, which may be
     * null, while findBrojSlijedecegRacuna and findBrojSlijedeceNarudzbe take a Kasa and return a
     * primitive int, which cannot be null.
     */
    public Integer sljedeciBrojRacuna(Long id) throws ServiceException;

    public Integer sljedeciBrojNarudzbe(Long id) throws ServiceException;

    /**
     * Unlike most save overloads here, this one declares no checked exception.
     */
    public void save(Tekst tekst);

    public Collection<Komentar> findKomentari(Kasa kasa) throws ServiceException;

    public Komentar findKomentar(Kasa kasa, String sifra) throws ServiceException;

    public Collection<Napomena> findNapomene(Kasa kasa) throws ServiceException;

    public Napomena findNapomena(Long kasaId, String sifra) throws ServiceException;

    /**
     * provjerava da li je dozvoljen unos izmjena na ovoj kasi
     * @param kasa
     * @return
     * @throws ServiceException
     */
    public boolean findIsDozvoljenUnos(Kasa kasa) throws ServiceException;

    /**
     * The state is asked for a given Date, so one Kasa can report different states for different
     * days.
     */
    public String findStanjeBlagajne(Kasa kasa, Date datum) throws ServiceException;

    public Collection<MenuSloj> findSlojevi(Kasa kasa) throws ServiceException;

    public Collection<? extends MenuSloj> findNestalniSlojevi(Kasa kasa) throws ServiceException;

    public MenuSloj findMenuSloj(Long id) throws ServiceException;

    public MenuSloj findMenuSloj(Kasa kasa, String sifra) throws ServiceException;

    public MenuSloj findFirstMenuSloj(Kasa kasa) throws ServiceException;

    public void deleteMenuSlojevi(Kasa kasa) throws ServiceException;

    public Slijed findSlijed(Kasa kasa, String sifra) throws ServiceException;

    public Collection<? extends Poruka> findPoruke(Kasa kasa) throws ServiceException;

    /**
     * The final modifiers on the parameters have no effect on callers or implementations.
     */
    public Poruka findPoruka(final Kasa kasa, final String sifra);

    public int countAktivne() throws ServiceException;

    /**
     * Returns a List, so callers may rely on index order, while the other multi-result finders
     * only promise a Collection.
     */
    public List<Kasa> findAll() throws ServiceException;
    
    /**
     * Without a modifier this interface method is still implicitly public.
     */
    Kasa find(Kasa kasa) throws ServiceException;

    public Collection<Kasa> find(Collection<Kasa> kase) throws ServiceException;

    /**
     * Declares no checked exception, like findAktivneBezGrupe and the two findAktivne overloads
     * that take groups.
     */
    public Collection<Kasa> findIzGrupa(Collection<GrupaKasa> grupe);

    public Kasa findBySifra(String sifra) throws ServiceException;

    public Kasa findAktivnaBySifra(String sifra) throws ServiceException;

    public Collection<Kasa> findAktivne() throws ServiceException;

    public Collection<Kasa> findAktivneBezGrupe();

    public Collection<Kasa> findAktivne(GrupaKasa grupa);

    public Collection<Kasa> findAktivne(Collection<GrupaKasa> grupe);

    public boolean grupaKasaExists(String sifraKase) throws ServiceException;

    public Collection<GrupaKasa> findGrupe() throws ServiceException;

    /**
     * Returns a Kasa rather than void, so the caller can take the resulting instance from the
     * return value.
     */
    public Kasa saveCopy(Kasa kasa) throws ServiceException;

    public int countRacuni(Kasa kasa) throws ServiceException;

    public int countOtvoreniRacuni(Kasa kasa) throws ServiceException;

    public int countOtvoreniRacuni(Collection<Kasa> kase) throws ServiceException;

    /**
     * The kind of closed receipt is passed as a bare int, not an enum.
     */
    public int countZatvoreniRacuni(Kasa kasa, int vrsta);

    public void save(Collection<Kasa> kase) throws ServiceException;

    public GrupaKasa save(GrupaKasa g) throws ServiceException;

    public void delete(Set<GrupaKasa> grupe) throws ServiceException;

    public Collection<Slijed> findSlijedove(Kasa kasa) throws ServiceException;

    public void save(Slijed slijed) throws ServiceException;

    public void deleteSlijedove(Collection<? extends Slijed> slijedovi) throws ServiceException;

    public void deleteSlijedove(Kasa kasa) throws ServiceException;

    public int findBrojSlijedeceNarudzbe(Kasa kasa) throws ServiceException;

    /**
     * Paired with findBrojSlijedeceNarudzbe, just as saveBrojSlijedecegRacuna is paired with
     * findBrojSlijedecegRacuna.
     */
    public void setBrojSlijedeceNarudzbe(Kasa kasa, int brojNarudzbe) throws ServiceException;

    public int findBrojSlijedecegRacuna(Kasa kasa) throws ServiceException;

    public void saveBrojSlijedecegRacuna(Kasa kasa, int brojRacuna) throws ServiceException;

    public Collection<MenuSloj> findMenuSlojevi(Kasa kasa) throws ServiceException;

    public Collection<MenuSloj> findAllMenuSlojevi(Kasa kasa) throws ServiceException;
    
    public MenuSloj findStalniMenuSloj(Kasa kasa) throws ServiceException;
    
    public MenuSloj findMaliMenuSloj(Kasa kasa) throws ServiceException;
    
    public void deleteMenuSlojeviAll(Kasa kasa) throws ServiceException;

    public MenuSloj save(Kasa kasa, MenuSloj menuSloj) throws ServiceException;

    public Collection<MenuItem> findMenuItems(Kasa kasa, MenuSloj menuSloj) throws ServiceException;

    public void save(MenuItem menuItem) throws ServiceException;

    public void save(MenuSloj menuSloj) throws ServiceException;

    public void saveMenuItems(Collection<MenuItem> menuItemi) throws ServiceException;

    public void resetCounters(Kasa kasa) throws ServiceException;

    public void evict(Kasa kasa) throws ServiceException;

    public Date findDatum(Kasa kasa) throws ServiceException;

    public void setStanjeBlagajne(Kasa kasa, String stanje) throws ServiceException;

    public void consistencyCheck(Kasa kasa) throws ServiceException;

    public String findTitleById(Long id) throws ServiceException;

    public void fixSlijedeciBrojRacunaRacuna(Kasa kasa) throws ServiceException;

    public Tekst findTekstById(Long id) throws ServiceException;

    /**
     * Only a LinkedList is accepted, not any Collection of ids.
     */
    public void deleteAllTekstById(LinkedList<Long> ltTekstZaBrisanje) throws ServiceException;

    public Collection<Tekst> findText(Kasa kasa, Tekst tekst) throws ServiceException;

    public void saveTekst(Collection<Tekst> tekst) throws ServiceException;

    public void deleteTekst(Kasa kasa, Tekst tekst) throws ServiceException;

    public Collection<Tekst> findAllTextByKasa(Kasa kasa);

    public void deleteAllTekstByKasa(Kasa kasa);

    public Collection<MenuSloj> findSlojeveZaGrupeArtikala(Kasa kasa);

    Collection<MenuSloj> findSlojeveZaDaljinsko(Kasa kasa);

    /**
     * The layer type is a bare int, as in findMenuSlojeviByType.
     */
    void deleteMenuSlojByType(Kasa kasa, int type) throws ServiceException;

    public boolean menuSlojHasMenuItems(MenuSloj menuSloj) throws ServiceException;

    public Collection<Kasa> findAktivneOffline();

    public Collection<Kasa> findAktivneOnline();

    public boolean isCentralniKonobari();

    public Collection<MenuSloj> findMenuSlojeviByType(Kasa kasa, int menuItemType) throws ServiceException;

    boolean findSlojZaGrupuArtikalaExists(Kasa kasa, String naziv) throws ServiceException;

    /**
     * Declares no checked exception, unlike deleteMenuSlojByType.
     */
    void deleteMenuSlojByName(final Kasa kasa, final String naziv);

}
