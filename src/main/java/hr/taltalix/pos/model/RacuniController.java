/*
 * Declares the controller the POS functions work against. It exposes the current kasa, konobar,
 * racun, stavka, cjenik and date, and moves the current racun through a list. It also switches
 * between list modes, adds and stornos stavke, runs named functions and reports changes to
 * listeners. Function classes such as StornoStavkeFunkcija and TerminalRacunConfirmationFunkcija
 * read the current selection from it and call back into it, for example to check a permission or
 * to make a racun current again. The constants name the list types, list modes, property-change
 * keys and input modes that implementations and listeners share.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.MenuSloj;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.invoice_preview.InvoicePreviewRacun;
import hr.taltalix.pos.model.event.RacunListener;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.wellness.Rezervacija;

import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public interface RacuniController {

  //Modes
  int OTVORENI_TYPE = 0;
  /**
   * The racun list types run from 0 to 3, starting with OTVORENI_TYPE above. Like any interface
   * field, they are implicitly public static final.
   */
  int ZATVORENI_TYPE = 1;
  int STORNIRANI_TYPE = 2;
  int PONISTENI_TYPE = 3;

  /**
   * The list modes reuse the values 0 and 1, so an int alone does not tell a mode from a type.
   */
  int VLASTITI_RACUNI_MODE = 0;
  int RACUNI_SVIH_KONOBARA_MODE = 1;

//Properties
  String PROPERTY_CURRENT_CJENIK_CHANGED = "cjenik.current.changed";
  /**
   * Property keys, together with PROPERTY_CURRENT_CJENIK_CHANGED above, for
   * addPropertyChangeListener and removePropertyChangeListener. Each registration names a single
   * key.
   */
  String PROPERTY_CURRENT_RACUN_CHANGED = "racun.current.changed";
  String PROPERTY_CURRENT_STAVKA_CHANGED = "stavka.current.changed";
  String PROPERTY_CURRENT_BLAGAJNA_CHANGED = "blagajna.current.changed";

  
  // input mode below
  public static final String STANDARD_INPUT_MODE = "standard.input.mode";
  /**
   * Input-mode names, alongside STANDARD_INPUT_MODE above. decodeTextInput receives the current
   * mode as a String, which these constants can supply.
   */
  public static final String BARCODE_INPUT_MODE = "barcode.input.mode";
  /**
   * StornoStavkeFunkcija is enabled only while this kasa's isDozvoljenUnos() is true.
   */
  public Kasa getKasa();
  
  public Konobar getKonobar();

  public Collection<Cjenik> getCjenici();

  public Collection<Cjenik> getAktivniCjeniciKonobara();

  public List<Cjenik> getDisabledCjenici();
  
  public boolean canCreateRacun(String stol) ;

  public void createRacun(String stol, Integer brojGostiju) throws UserException;

  public BasicStol getStolFilter();

  public void refreshRacun();
	
	
  /**
   * TerminalRacunConfirmationFunkcija passes true here when it makes a racun current again before
   * asking about a missing signature.
   */
  public void setRacun(Racun racun, boolean erduserEditModus);

  public void setRacun(Integer idRacunIndex);
  
  /**
   * StornoStavkeFunkcija reads this racun's lock and PSO state to decide whether it is enabled.
   * TerminalRacunConfirmationFunkcija needs it non-null and not open.
   */
  public Racun getRacun();

  public boolean isFirstRacun();

  public void firstRacun();

  public Racun getPreviousRacun();

  public void previousRacun();

  public Racun getNextRacun();

  public void nextRacun();

  public Racun getLastRacun();

  public boolean isLastRacun();

  public void lastRacun();

  public boolean isRacuniEmpty();
	
  /**
   * NoSuchElementException is unchecked, so declaring it documents the failure but forces no
   * caller to catch it.
   */
  public void setStavka(Stavka stavka) throws NoSuchElementException ;
	
  public void setStavka(Stavka stavka, boolean erduserEditModus) throws NoSuchElementException ;

  public Collection<Stavka> getStavke();
  
  public Collection<Stavka> getStavkeRacuna(Racun r) ;
  
  public boolean hasRacunStolice(Racun racun);

  public List<NaplataDataHolder> getNaplataDataHolders(Long racunId);
  
  public boolean containsNapojnica(Racun r, String vrstaNaplateId, Kasa kasa);
	
	
	
	
  public boolean isStavkeEmpty();

  /**
   * A null result here disables StornoStavkeFunkcija.
   */
  public Stavka getStavka();

  public Stavka getStavka(Long stavkaId);

  public Date getDatum();

  public List<Racun> getRacuni();

  public List<Racun> getSortedRacuni(Comparator imeKupcaRacunComparator);

  public List<RacunSNaplatom> getSortedRacuniSNaplatom(Comparator imeKupcaRacunComparator);

  public List<Racun> getRacuniZaSpajanje();

  public Cjenik getCjenik();

  public Cjenik getDefaultCjenik();

  public void setPostDefaultCjenik(Cjenik cjenik);

  public boolean canSetCjenik();

  public void setCjenik(Cjenik cjenik, String password) throws UserException;

  public void setCjenikPrepaidForced(Cjenik cjenik, String cardData, String password) throws UserException;

  public void decodeTextInput(String input, final String currentInputMode) throws UserException;

  public boolean canAddArtikal(String artikalSifra, BigDecimal kolicina);

  public void addStavka(String artikalSifra, BigDecimal kolicina) throws UserException;
  
  public void addStavkaByRealSifra(String realSifra, BigDecimal kolicina) throws UserException ;

  public void addStavka(String artikalSifra, BigDecimal kolicina, Integer index) throws UserException;

  public void addStavke(Map<String, BigDecimal> artikliSifraKolicinaMap) throws UserException;

  public boolean canAddArtikli(Map<String, BigDecimal> artikliSifraKolicinaMap);

  public boolean canStornoStavka(String lozinka);

  public void stornoStavka(String lozinka) throws UserException;

  public boolean canChangePopust();

  public void refreshContext();
  public void refreshContext(boolean changeOfContext);

  public void setStolFilter(BasicStol stolFilter);

  public void unsetStolFilter();

  public void setOtvoreniRacuniMode();

  /**
   * StornoStavkeFunkcija is enabled only while this returns true.
   */
  public boolean isOtvoreniRacuniMode();

  public void setZatvoreniRacuniMode();

  public boolean isZatvoreniRacuniMode();

  public void setStorniraniRacuniMode();

  public void unosKomentara(Long stavkaId);
  
  public boolean isStorniraniRacuniMode();
	
  public void setPonisteniRacuniMode();

  public boolean isPonisteniRacuniMode();

  public void setRacuniSvihKonobaraMode();

  public boolean isRacuniSvihKonobaraMode();

  public void setVlastitiRacuniMode();

  public boolean isVlastitiRacuniMode();

  public void prijava() throws UserException;

  public void setKolicina(BigDecimal kolicina);

  public BigDecimal getKolicina();

  public boolean canExecuteFunkcija(String function, String password);

  public boolean canExecuteFunkcija(String function, String password, String stvarnoTrazeniSloj);

  public boolean canExecuteFunkcija(String function, String password, FunctionArguments funkcijaArguments);

  public void executeFunkcija(String function, String password) throws UserException;

  public void executeFunkcija(String function, String password, FunctionArguments funkcijaArguments) throws UserException;

  /**
   * Unlike the other two executeFunkcija overloads, this one declares no UserException, so an
   * implementation can only let unchecked exceptions escape from it.
   */
  public void executeFunkcija(String function, String password, String stvarnoTrazeniSloj);

  public Collection<MenuSloj> getMenuSlojevi();

  public MenuSloj getStalniMenuSloj();

  public MenuSloj getMaliStalniMenuSloj();

  public void stornoRacuna(String lozinka) throws UserException;

  public boolean canStornoRacun();

  public Collection<? extends Slijed> getSlijedoveStavaka();

  public Slijed getSlijed();

  public void setSlijed(Slijed slijed);

  public String getStanjeBlagajne();

  public void setDatum(Date date);

  public String getDefaultInputMode();

	public Collection<Racun> getRacuniZaPromjenuNaplate();
  public void unloadListeners();

  public void addPropertyChangeListener(String property, PropertyChangeListener listener);

  public void removePropertyChangeListener(String property, PropertyChangeListener listener);

  /**
   * RacunListener registration is separate from the property-change keys above.
   */
  public void addRacunListener(RacunListener listener);

  public void removeRacunListener(RacunListener listener);

  public boolean isOtvoreniAndPonisteniRacuniEmpty();

  public boolean isNaplaceniAndStorniraniRacuniEmpty();
  
  /**
   * TerminalRacunConfirmationFunkcija takes its default RacunPrinter from here.
   */
  public KasaController getKasaController();
  
  public Racun getRacunZaPromjenuNaplate(Integer racunId);

  public boolean hasCjenikVrsteNaplate(Long cjenikId);

  public RacunService getRacunService();

  public CjenikService getCjenikService();

  public void addStavkaRezervacije(Rezervacija rezervacija, String lozinka) throws UserException;

  public void setCjenikByGasId(long gasCjenikId, String lozinka) throws UserException;

  public void setRacunById(long savedRacunId, boolean erudserEditModus);

  /**
   * StornoStavkeFunkcija passes the name of its stornoNarudzbeAkcija, and only for a stavka
   * already sent as a narudzba.
   */
  public boolean findCanDo(String action);

  public List<VrstaNaplate> getDozvoljeneVrsteNaplataZaFiskalizacijuNapojnice(Long konobarId, VrstaNaplate vrstaNaplateNarudzbe);

  public List<Racun> getRacuniWithoutPrepaidAndForTable(int idx);

  public boolean isDatumRadaValid(Date date);

	public boolean isIgnorPrintNarudzbe();

	public void setIgnorPrintNarudzbe(boolean ignorPrintNarudzbe);
  /**
   * Returns a boxed Boolean, as isDozvoljenRad does. Unboxing a null result in a condition throws
   * NullPointerException.
   */
  public Boolean isOtvoreniRacuniEmpty();
  public Boolean isDozvoljenRad();
  Collection<? extends Stavka> getPansionskeProizvode();
  boolean isHoldIspisStavkeMode();
  void setHoldIspisStavkeMode(boolean holdIspisStavkeMode);
  public void refreshHoldModeFunctions(boolean holdModeOn);

/**
 * TerminalRacunConfirmationFunkcija calls this once per print pass with the racun's
 * NaplataDataHolder list. The result is handed to the print processor as potpisRequired.
 */
boolean isPotpisRequired(Racun racun, List<NaplataDataHolder> naplataDataHolders);
void setSelectedStolica(Integer selectedStolica);
Integer getSelectedStolica();
  boolean isRacunContainsTopliObrok(Racun racun, String[] topliObrokItems);
  /**
   * TerminalRacunConfirmationFunkcija asks this once, before its first print pass; its retries
   * never send to invoice preview.
   */
  boolean hasToBeSendToInvoicePreview(Racun racun, List<NaplataDataHolder> naplataDataHolders);
  void setInvoicePreviwRacun(InvoicePreviewRacun invoicePreviewRacun);
  InvoicePreviewRacun getInvoicePreviwRacun();
  /** Narudzba gosta (PSO) iz koje je racun preuzet; null za racun koji nije iz narudzbe gosta. */
  hr.taltalix.pos.data.NarudzbaGosta getNarudzbaGosta(Racun racun);
}
