package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.AkcijaKonobara;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.KalendarPrometaDescriptor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaDogadjaja;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.StavkaNarudzbeGosta;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.MishTypedDataService;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;

/**
 * Read-side access to register data. Nearly every lookup is scoped by a Kasa, and all but four
 * methods declare the checked ServiceException. findPrometIzvezenRange, findAllNarudzbeGosta,
 * findNarudzbaGostaById and findStavkeNarudzbeGosta declare none, so failures there can only
 * surface as unchecked exceptions. The IdBySifra methods return a boxed Long, which leaves null
 * available for a code that has no id.
 */
public interface PraPosGasFinderService extends MishTypedDataService {

	/**
	 * Pronalazi sve aktivne Kase. Dohvat iz vanjskog izvora.
	 *
	 * @return Collection<Kasa>
	 * @throws ServiceException
	 */
	public Collection<Kasa> findKaseAll() throws ServiceException;

	/**
	 * Pronalazi sve aktivne Kase za predane šifre. Dohvat iz vanjskog izvora.
	 *
	 * @param sifre {@link List<String>}
	 * @return Collection<Kasa>
	 * @throws ServiceException
	 */
	public Collection<Kasa> findKaseBySifre(List<String> sifre) throws ServiceException;


	/**
	 * Daje listu dozvoljenih akcija konobara na predanoj kasi.
	 *
	 * */
	public Collection<AkcijaKonobara> findKonobariDozvoleByKasa(Kasa kasa, Konobar djelatnik) throws ServiceException;

	/**
	 * Daje listu cjenika dozvoljenih konobaru na predanoj kasi.
	 *
	 * */
	public Collection<Cjenik> findKonobariDozvoljeniCjeniciByKasa(Kasa kasa, Konobar djelatnik) throws ServiceException;

	/**
	 * Daje listu konobara koje treba pokazivati u griedu za unos konobara
	 *
	 * */
	public Collection<Konobar> findKonobariByKasa(Kasa kasa) throws ServiceException;

	/**
	 * Daje listu cjenika definiranih u apl0. Lista se ne filtrira nikakvim
	 * logikama !
	 *
	 * */
	public Collection<Cjenik> findCjeniciByKasa(Kasa kasa) throws ServiceException;

	/**
	 * Unlike the neighbouring lookups, this one is scoped by both the Kasa and a Cjenik, so a
	 * result fetched for one price list does not hold for another.
	 */
	public Collection<VrstaNaplate> findVrsteNaplateByKasaCjenik(Kasa kasa, Cjenik cjenik) throws ServiceException;

	/**
	 * From here the master-data lookups take only the Kasa, and each reports failures through
	 * ServiceException.
	 */
	public Collection<MjestoTroska> findMjestaTroskaByKasa(Kasa kasa) throws ServiceException;

	public Collection<PoreznaGrupa> findPorezneGrupeByKasa(Kasa kasa) throws ServiceException;

	/**
	 * Items and their price-list entries come from separate calls; matching an Artikal to its
	 * ArtikalCjenika is left to the caller.
	 */
	public Collection<Artikal> findArtikliByKasa(Kasa kasa) throws ServiceException;

	public Collection<ArtikalCjenika> findArtikliCjenikaByKasa(Kasa kasa) throws ServiceException;

	/**
	 * Tax events, tax deliveries and the deliveries attached to events are fetched separately;
	 * joining them only makes sense when all three were read for the same Kasa.
	 */
	public Collection<PorezniDogadjaj> findPorezniDogadjajiByKasa(Kasa kasa) throws ServiceException;

	public Collection<PoreznaIsporuka> findPorezneIsporukeByKasa(Kasa kasa) throws ServiceException;

	public Collection<PoreznaIsporukaDogadjaja> findPorezneIsporukeDogadjajaByKasa(Kasa kasa) throws ServiceException;

	/**
	 * Provjerava dali je promet na predanoj temeljnici izgenerisan iz posge baze.
	 *
	 * @return true, ako jeste.
	 * @throws ServiceException
	 */
	public boolean findPrometIzvezen(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * Daje listu naplata hotela koje traba prikazati u kalendaru sa starom prometa.
	 * <br/>
	 * <i>mora vratiti zapise potpune do sada da bi puno off-line moglo napraviti
	 * svoju listu podataka u AutoSyncDatTemplateTable za sinkronizaciju.</i>
	 * */
	List<KalendarPrometaDescriptor> findPrometIzvezenRange(Kasa kasa, Date datumOd, Date datumDo);

	/**
	 * Provjerava da li postoje izvjestaji za predani datum. Provjera je izvrsena
	 * nad apl0 bazom.
	 *
	 * @return Postoji/nePostoji true/false.
	 * @throws ServiceException
	 */
	public boolean postojiDnevniObracun(Date datum) throws ServiceException;

	/**
	 * Metoda se spaja na POsgas bazu i UTILITYSUSTAV shemu i provjerava da li ima
	 * taj ID u bazi i vraca ga.
	 *
	 * @param PoreznaGrupa poreznaGrupa
	 * @return id ako postoji u PosGasApl0 bazi, u protivnom null
	 * @throws ServiceException
	 */
	public Long findPoreznaGrupaIdBySifra(Kasa kasa, PoreznaGrupa poreznaGrupa) throws ServiceException;

	/**
	 * Metoda se spaja na POsgas bazu i UTILITYSUSTAV shemu i provjerava da li ima
	 * taj ID u bazi i vraca ga.
	 *
	 * @param PoreznaIsporuka poreznaIsporuka
	 * @return id id ako postoji u PosGasApl0 bazi, u protivnom null
	 * @throws ServiceException
	 */
	public Long findPoreznaIsporukaIdBySifra(Kasa kasa, PoreznaIsporuka poreznaIsporuka) throws ServiceException;

	/**
	 * Metoda se spaja na POsgas bazu i UTILITYSUSTAV shemu i provjerava da li ima
	 * taj ID u bazi i vraca ga.
	 *
	 * @param Konobar konobar
	 * @return id id ako postoji u PosGasApl0 bazi, u protivnom null
	 * @throws ServiceException
	 */
	public Long findKonobarIdBySifra(Kasa kasa, Konobar konobar) throws ServiceException;

	/**
	 * Metoda se spaja na POsgas bazu i UTILITYSUSTAV shemu i provjerava da li ima
	 * taj ID u bazi i vraca ga.
	 *
	 * @param VrstaNaplate vrstaNaplate
	 * @return id id ako postoji u PosGasApl0 bazi, u protivnom null
	 * @throws ServiceException
	 */
	public Long findVrstaNaplateIdBySifra(Kasa kasa, VrstaNaplate vrstaNaplate) throws ServiceException;

	/**
	 * Metoda se spaja na POsgas bazu i UTILITYSUSTAV shemu i provjerava da li ima taj ID u bazi i vraca ga.
	 * @param cjenik
	 * @return id ako postoji u PosGasApl0 bazi, u protivnom null
	 * @throws ServiceException
	 */
	public Long findCjenikIdBySifra(Kasa kasa, Cjenik cjenik) throws ServiceException;

	/**
	 * Metoda se spaja na POsgas bazu i UTILITYSUSTAV shemu i provjerava da li ima
	 * taj ID u bazi i vraca ga.
	 *
	 * @param mjestoTroska
	 * @return id id ako postoji u PosGasApl0 bazi, u protivnom null
	 * @throws ServiceException
	 */
	public Long findMjestoTroskaIdBySifra(Kasa kasa, MjestoTroska mjestoTroska) throws ServiceException;

	/**
	 * Metoda u GasApl0 šemi traži mjesto troska na novi naèin, tj.
	 * razlium sa i bez descriptora za VŠ
	 *
	 * @param kasa
	 * @param descriptor
	 * @param sifraVrsteSoby
	 * @return
	 * @throws ServiceException
	 */
	public Long findMjestoTroskaIdBySifra(Kasa kasa, Long descriptor, String sifraVrsteSoby) throws ServiceException;

	/**
	 * Metoda se spaja na POsgas bazu i UTILITYSUSTAV shemu i provjerava da li ima
	 * taj ID u bazi i vraca ga.
	 *
	 * @param artikal
	 * @return id id ako postoji u PosGasApl0 bazi, u protivnom null
	 * @throws ServiceException
	 */
	public Long findArtikalId(Kasa kasa, Artikal artikal) throws ServiceException;

	/**
	 * Metoda gleda u  POsgas bazi i UTILITYSUSTAV shemi vraca sumu svih racuna koji su u njoj ubaceni za predaniKasa und datum
	 *
	 * @param kasa {@link Kasa} kasa
	 * @param datum {@link Date} datum na koji se provjerava
	 * @return
	 * @throws ServiceException
	 */
	public BigDecimal findSumaSvihRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * The count is returned as a BigDecimal, the same type as the sum above. A caller needing an
	 * int must convert it, for example with intValueExact(), which throws if the value has a
	 * fraction or exceeds the int range.
	 */
	public BigDecimal findBrojRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException;

	/**
	 * Da li je uleteno sma³enje artikala iz MLPoint2-a!
	 * u kontekstu puno on-line vrijedi uvijek NE tj. false
	 * */
	public boolean isAutomastskaSinkronizacijaMaticnih(Kasa kasa) throws ServiceException;

	/**
	 * Daje listu svih naèina potrošnji na sustavu. To su redom
	 *<ol>
	 * <li>ako je šifra prazna preduzeæe plaæa za gosta</li>
	 * <li>smjestaj - jedan ljetni mjesec poèinje s ...</li>
	 * <li>restoran</li>
	 * </ol>
	 * Lista ima defaultnu 3. trenutno dobra i za ovaj live sistem.
	 * i treba je prikazati u vrsti naplate.
	 * */
	public List<String> findNacinePotrosnjeZaPopustGosta(Kasa kasa) throws ServiceException;

	/**
	 * Daje listu narudzbi gosta (iz n0) za predani datum. Moze biti sluzbeno po datumu, ili
	 * se datum salje zaradi obzira na vromenska zarezservica se vrti. U live-u treba narudzbe koje jos nisu prenasijepljene.
	 *
	 * */
	Collection<NarudzbaGosta> findAllNarudzbeGosta(Kasa kasa, Date datum);

	/**
	 * Trazenje n0 narudzbe gosta po id-u
	 *
	 * */
	NarudzbaGosta findNarudzbaGostaById(long id);

	/**
	 * Trazenje stavki za narudzbu gosta po id-u
	 *
	 * */
	List<StavkaNarudzbeGosta> findStavkeNarudzbeGosta(long narudzbaGostaId);

	/**
	 * Metoda za u slucaju online rada javlja da je sinkronizacija maticnih obavljena!
	 * <i>u kontekstu puno on-line ne radi niso!!</i>
	 * @param kasa {@link Kasa} koja je obavila sinkronizaciju
	 * @throws ServiceException
	 */
	public void finishedAutomastskaSinkronizacijaMaticnih(Kasa kasa) throws ServiceException;

	/**
	 * Ucitava izvor podataka.
	 *
	 * */
	public void loadDataSource(boolean forceLoad, JFrame parent) throws ServiceException;
}
