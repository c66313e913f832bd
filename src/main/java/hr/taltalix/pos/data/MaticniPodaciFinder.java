/*
 * Service contract for reading master data scoped to a Kasa. It offers collections of Konobar,
 * Cjenik, VrstaNaplate, MjestoTroska, PoreznaGrupa, Artikal and tax entities, lookups that resolve
 * a sample object to a Long id, daily invoice totals, and synchronisation flags. Most methods
 * declare ServiceException. findPrometIzvezenRange and findPrviIZadnjiBrojRacunaZaDatum do not, so
 * implementations can report failures from those two only as unchecked exceptions.
 */
package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;

public interface MaticniPodaciFinder {

    Collection<Kasa> findKaseAll() throws ServiceException;

    int countKaseAll() throws ServiceException;

    Collection<Konobar> findKonobariByKasa(Kasa kasa) throws ServiceException;

    /**
     * Narrows by both Kasa and Konobar, unlike the single-argument lookups.
     */
    Collection<AkcijaKonobara> findKonobariDozvoleByKasa(Kasa kasa, Konobar konobar) throws ServiceException;

    Collection<Cjenik> findKonobariDozvoljeniCjeniciByKasa(Kasa kasa, Konobar konobar) throws ServiceException;


    Collection<Cjenik> findCjeniciByKasa(Kasa kasa) throws ServiceException;

    List<CjenikVrstaNaplate> findCjeniciVrstaNaplateByKasa(Kasa kasa) throws ServiceException;

    Collection<VrstaNaplate> findVrsteNaplateByKasaCjenik(Kasa kasa, Cjenik cjenik) throws ServiceException;

    Collection<MjestoTroska> findMjestaTroskaByKasa(Kasa kasa) throws ServiceException;

    Collection<PoreznaGrupa> findPorezneGrupeByKasa(Kasa kasa) throws ServiceException;

    Collection<Artikal> findArtikliByKasa(Kasa kasa) throws ServiceException;

    Collection<ArtikalCjenika> findArtikliCjenikaByKasa(Kasa kasa) throws ServiceException;

    Collection<PorezniDogadjaj> findPorezniDogadjajiByKasa(Kasa kasa) throws ServiceException;

    Collection<PoreznaIsporuka> findPorezneIsporukeByKasa(Kasa kasa) throws ServiceException;

    Collection<PoreznaIsporukaDogadjaja> findPorezneIsporukeDogadjajaByKasa(Kasa kasa) throws ServiceException;

    boolean findPrometIzvezen(Kasa kasa, Date datum) throws ServiceException;

    /**
     * Range counterpart of findPrometIzvezen, returning a descriptor list instead of a single
     * boolean.
     */
    List<KalendarPrometaDescriptor> findPrometIzvezenRange(Kasa kasa, Date datumOd, Date datumDo);

    boolean postojiDnevniObracun(Date date) throws ServiceException;

    /**
     * Each *IdBySifra method takes a sample object of the matching type and returns a Long id for
     * the given Kasa.
     */
    Long findVrstaNaplateIdBySifra(Kasa kasa, VrstaNaplate vnSif) throws ServiceException;

    Long findCjenikIdBySifra(Kasa kasa, Cjenik cjenikSif) throws ServiceException;

    Long findKonobarIdBySifra(Kasa kasa, Konobar konobarSif) throws ServiceException;

    Long findPoreznaGrupaIdBySifra(Kasa kasa, PoreznaGrupa pgSif) throws ServiceException;

    Long findMjestoTroskaIdBySifra(Kasa kasa, MjestoTroska mtSif) throws ServiceException;

    /**
     * Overload that takes gasId and sifra directly instead of a MjestoTroska sample.
     */
    Long findMjestoTroskaIdBySifra(Kasa kasa, Long gasId, String sifra) throws ServiceException;

    Long findPoreznaIsporukaIdBySifra(Kasa kasa, PoreznaIsporuka piSif) throws ServiceException;

    Long findArtikalId(Kasa kasa, Artikal a) throws ServiceException;

    /**
     * The only method here that takes a Swing frame; it returns nothing.
     */
    void loadDataSource(boolean autostart, JFrame mainFrame) throws ServiceException;

    BigDecimal findSumaSvihRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException;

    BigDecimal findBrojRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException;

    Integer[] findPrviIZadnjiBrojRacunaZaDatum(Kasa kasa, Date datum);

    /**
     * Both this method and finishedAutomastskaSinkronizacijaMaticnih below are keyed by Kasa
     * alone.
     */
    boolean isAutomastskaSinkronizacijaMaticnih(Kasa kasa) throws ServiceException;

    List<String> findNacinePotrosnjeZaPopustGosta(Kasa kasa) throws ServiceException;

    void finishedAutomastskaSinkronizacijaMaticnih(Kasa kasa) throws ServiceException;

}
