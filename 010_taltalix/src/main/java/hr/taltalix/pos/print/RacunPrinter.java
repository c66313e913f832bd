/*
 * Builds the named parameter map and the text-receipt models used to print a bill (Racun) on 80 mm
 * and 60 mm printers. The data comes from injected services for payments, items, taxes and till
 * parameters. Before printing, callers set the Racun, the Kasa, the services, the KagApplication
 * and the print count. getParameters then reads payments, customer details, fiscal codes,
 * discounts, tips and prepaid data into keyed entries. The text paths (getTextReportModel60,
 * getTextReportModel80 and getPureRacunData) call getParameters and then buildTemplate, which
 * copies those entries plus freshly read item and tax rows into a Racun80ReportBuilder.
 * Per-receipt state lives in instance fields that getParameters overwrites, so one instance serves
 * one receipt at a time.
 */
package hr.taltalix.pos.print;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.NapojnicaCalculator;
import hr.taltalix.pos.calc.ValutaCalculator;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.PovratnaNaknada;
import hr.taltalix.pos.data.PrintParametri;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.WebPregledRacuna;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.PorezDataReportContainer;
import hr.taltalix.pos.model.PureRacunData;
import hr.taltalix.pos.model.Racun60ReportBuilder;
import hr.taltalix.pos.model.Racun80ReportBuilder;
import hr.taltalix.pos.model.StavkeReportBuilder;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.pms.opera.OperaSubtotalDivider;
import hr.taltalix.pos.pms.opera.Subtotal;
import hr.taltalix.pos.pms.opera.SubtotalsMap;
import hr.taltalix.pos.print.eft.EftTerminalData;
import hr.taltalix.pos.ui.konfiguracija.KonfiguracijaPrintera;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * Kreiranje ReportBuilder modela za racun 80mm i 60mm
 *
 */
public abstract class RacunPrinter extends AbstractPrinter implements Cloneable {

    /**
     * Preferences for the printer configuration class; setNaziv reads this bill printer's list of
     * printer names from them.
     */
    private static final Preferences PREFS = UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class);

    /**
     * Static, so when getParameters reassigns it the new bundle is shared by every RacunPrinter
     * instance, not only by the one that is printing.
     */
    protected static ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName(
            KonfiguracijaPrintera.class.getSimpleName(),
            Locale.getDefault().getCountry());

    /**
     * Instance bundle for report labels; getParameters reloads it from the lower-cased
     * default-locale country before any label is read.
     */
    protected ResourceBundle BUNDLE_REPORTS = UtilitiesText.getResourceBundleForName("Reports", Locale.getDefault().getCountry());
    private static final String QR_URL = "https://porezna.gov.hr/rn?";

    protected RacunService racunService;
    protected NaplataRacunaService naplataRacunaService;
    protected StavkaService stavkaService;
    protected ArtikalCjenikaService artikalCjenikaService;
    OperaSubtotalDivider subtotalDivider;
    protected ParametriKaseService parametriKaseService;
    protected PoreznaIsporukaService poreznaIsporukaService;
    protected Racun racun;
    protected Kasa kasa;
    /**
     * Set in getParameters as brojIspisa > 1, so the second and every later print of a bill counts
     * as a duplicate.
     */
    private boolean isDuplikat;
    String porezSubreport;
    protected String naziv;
    protected boolean configure;
    /**
     * Sum of the tax amounts; getReportBuilderPorezi resets and fills it, so it only holds a
     * meaningful value after that call.
     */
    protected BigDecimal ukupnoPorez;
    protected IIIFiskalClient fiskalClient;
    private boolean isPaycard;
    protected boolean isPrepaid;
    private boolean isSubvencija;
	
	/**
	 * Language used for the tax data source bundles. It falls back to the HR fiscal system's
	 * language when no Kasa is set yet, so it never dereferences a missing till.
	 */
	private String dohvatiJezikZaBundlove(){
		if(Objects.isNull(kasa)){
			return OznakaFiskalnogSustava.HR.getJezik();
		}
		return kasa.getFiskalniSustav().getJezik();
	}
	
    /**
     * Subsidy amounts as raw detail text. They are empty until getParameters runs; after that they
     * can be null when the payment has no such detail, and getCurrencyFromString turns null into a
     * null parameter.
     */
    private String iznosSubvencijaPrijeNaplate = "";
    private String iznosSubvencijaPoslijeNaplate = "";
    private String iznosSubvencija2PrijeNaplate = "";
    private String iznosSubvencija2PoslijeNaplate = "";

    private boolean naplataPrinter;
    private int brojIspisa;
    /**
     * Cached counterpart of a cancelled bill. getStornoRacun loads it lazily and setRacun clears
     * it, so a new bill never shows the counterpart cached for the previous one.
     */
    private Racun stornoRacun;
    protected String preostaliIznosNakartici;
    protected String preostaliIznosNakarticiStrana;
    /**
     * Null until a text-report method first asks PrintSupport about the printer; after that the
     * same answer is reused for every later print from this instance, whatever printer name is
     * passed.
     */
    private Boolean boldSupport;

    /**
     * sveNaplateRacuna keeps every payment, including those not counted in the total.
     * naplateRacuna keeps only the payments counted in the total, sorted by redniBroj. The tip and
     * percentage logic relies on this split.
     */
    protected List<NaplataDataHolder> sveNaplateRacunaHolders;
    protected List<NaplataRacuna> naplateRacuna;
    protected List<NaplataRacuna> sveNaplateRacuna;
    /**
     * Text buffer that clearBuffer empties.
     */
    protected final ArrayList<String> printStringList = new ArrayList<>();
    protected String operaIznosBonusa;
    protected String operaStanjeNakonKupovine;
    protected boolean isPotpisRequired;
    /**
     * Detail name-to-value map of the last payment handled in getParameters. The customer, SO and
     * R1 helpers read it and treat a null map as "no data".
     */
    protected Map<String, String> detaljiNaplateKupca;
    private ValutaCalculator valutaCalculator;
    protected KagApplication kagApplication;
    protected SubtotalsMap subtotalsMap;
    /**
     * getParameters returns this map as is when it already holds entries. Otherwise it builds and
     * returns a separate local map, leaving this field as it was.
     */
    protected Map<String, Object> parameters = new HashMap<>();
    protected KasaController kasaController;


    public enum PRINT_MODE {
        TEXT,
        GRAPHIC;
    }

    /**
     * Starts with the card, prepaid and subsidy flags off; getParameters recomputes them for every
     * payment.
     */
    protected RacunPrinter(String report) throws PrinterException {
        super(report);
        this.useLadicaCodes = true;
        this.isPaycard = false;
        this.isPrepaid = false;
        this.isSubvencija = false;
    }

    @Override
    protected boolean getMultiThreadSupported() {
        return false;
    }

    @Override
    public RacunPrinter clone() {
        try {
            return (RacunPrinter) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The choice is left entirely to PrintSupport: text mode when it reports a text-report
     * printer, graphic mode for every other name.
     */
    public PRINT_MODE getPrintMode(String printerName) {
        if (PrintSupport.isTextReportMode(printerName)) {
            return PRINT_MODE.TEXT;
        } else {
            return PRINT_MODE.GRAPHIC;
        }
    }

    public Racun getRacun() {
        return racun;
    }

    /**
     * Clearing stornoRacun here keeps getStornoRacun from returning the counterpart cached for the
     * previously set bill.
     */
    public void setRacun(Racun racun) {
        this.racun = racun;
        this.stornoRacun = null;
    }

    public void setKasa(Kasa kasa) {
        this.kasa = kasa;
    }

    public Kasa getKasa() {
        return kasa;
    }

    /**
     * Lower-cases the country with Locale.ROOT, e.g. "HR" becomes "hr", so the lookup key does not
     * depend on the default locale's case rules.
     */
    private ResourceBundle getBundleReports(String bundleNaziv) {
    	String jezik = Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
    	return UtilitiesText.getResourceBundleForName(bundleNaziv, jezik);
    }
    
    @Override
    public Map<String, Object> getParameters() throws PrinterException {
        if (!parameters.isEmpty()) {
            return parameters;
        }
        // The controller and both bundles are refreshed before any helper runs, because many of
        // the helpers below read kasaController, BUNDLE and BUNDLE_REPORTS.
        kasaController = kagApplication.getKasaController();
        BUNDLE = getBundleReports(KonfiguracijaPrintera.class.getSimpleName());
        BUNDLE_REPORTS = getBundleReports("Reports");

        // Fails fast with IllegalStateException when racun or kasa is missing, since nearly every
        // later step dereferences both.
        checkObjects();
        Map<String, Object> parameters = new HashMap<>();

        try {
            sveNaplateRacunaHolders = getSveNaplateRacunaHolders();

            sveNaplateRacuna = NaplataDataHolder.extractNaplataList(sveNaplateRacunaHolders);

            // Only payments counted in the total, in redniBroj order. This order fixes the 1-based
            // numbering used for the SredstvoPlacanja and EFT keys in the loop below.
            naplateRacuna = sveNaplateRacuna.stream()
                    .filter(NaplataRacuna::isIznosUkljucenUTotal)
                    .sorted(Comparator.comparing(NaplataRacuna::getRedniBroj))
                    .collect(Collectors.toList());

            // Payment types come from all holders, including those not counted in the total,
            // sorted by rbr. The first type drives the customer and SO logic. getPrvaNaplataRacuna
            // throws when there are no payments, and the catch below wraps that in
            // PrinterException.
            List<VrstaNaplate> vrsteNaplate = sveNaplateRacunaHolders.stream()
                    .sorted(Comparator.comparing(NaplataDataHolder::getRbr))
                    .map(NaplataDataHolder::getVrstaNaplate)
                    .collect(Collectors.toList());

            VrstaNaplate prvaVrstaNaplate = getPrvaNaplataRacuna(vrsteNaplate);
            boolean hasIrn = false;

            isDuplikat = brojIspisa > 1;
            preostaliIznosNakartici = null;
            preostaliIznosNakarticiStrana = null;
            // Each pass overwrites the card, prepaid and subsidy fields and the detail map, so
            // after the loop they describe the last payment. The remaining card amount changes
            // only on a prepaid or paycard payment, so it keeps the value from the latest such
            // payment.
            for (int i = 0; i < naplateRacuna.size(); i++) {
                NaplataRacuna naplataRacuna = naplateRacuna.get(i);
                isPaycard = isPaycard(naplataRacuna);
                isPrepaid = isPrepaid(naplataRacuna);
                if (isPrepaid || isPaycard) {
                    preostaliIznosNakartici = getPreostaliIznos(naplataRacuna);
                    preostaliIznosNakarticiStrana = getPreostaliIznosNakarticiStrana(preostaliIznosNakartici);
                }
              iznosSubvencijaPrijeNaplate = getPreostalaSubvencija(naplataRacuna);
              iznosSubvencijaPoslijeNaplate = getPreostalaPoslijeNaplate(naplataRacuna);
              iznosSubvencija2PrijeNaplate = getPreostalaSubvencija2(naplataRacuna);
              iznosSubvencija2PoslijeNaplate = getPreostalaPoslijeNaplate2(naplataRacuna);
              isSubvencija = isSubvencija(naplataRacuna);
              List<NaplataDataHolder> naplateRacunaHolders = naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId())
                  .stream()
                  .filter(NaplataDataHolder::isUkljucenaUTotal)
                  .collect(Collectors.toList());
              // True only when there is exactly one payment type and it has irn > 0. For example,
              // cash plus an IRN payment gives false.
              hasIrn = vrsteNaplate.size() == 1 && checkIrn(prvaVrstaNaplate);
                detaljiNaplateKupca = new HashMap<>();
                for (DetaljNaplate detaljNaplate : naplataRacuna.getDetalji()) {
                    detaljiNaplateKupca.put(detaljNaplate.getNaziv(), detaljNaplate.getVrijednost());
                }
                // The order is 1-based, so the first payment fills SredstvoPlacanja1 and
                // TotalIznosSredstvaPlacanja1.
                int redoslijedNaplate = i + 1;
                setNaplateZaIspis(parameters, naplataRacuna, redoslijedNaplate);
                // EFT slip entries are written only while the till parameter ISPIS_EFT_SLIPA is
                // enabled; buildTemplate reads the same parameter again.
                if (parametriKaseService.isParametarKaseEnabled(ParametarKaseType.ISPIS_EFT_SLIPA)) {
                    setEftPotvrdaIspis(parameters, naplataRacuna, redoslijedNaplate);
                }

            }
            // Loads the cancelled counterpart once; the title and storno steps below call
            // getStornoRacun again and get the cached object.
            stornoRacun = getStornoRacun(racun);
            PovratnaNaknada povratnaNaknada = stavkaService.findPovratnaNaknada(racun);
            // valueOf throws IllegalArgumentException for a code that is not an enum constant; the
            // catch turns that into PrinterException.
            OznakaFiskalnogSustava fiskalniSustav = OznakaFiskalnogSustava.valueOf(kasa.getOznakaFiskalnogSustava());

            parameters.put("Jir", racun.getFiskDataJIR());
            parameters.put("ZastitniKod", racun.getFiskDataZKI());
            parameters.put("Paragon", racun.getParagonRbr());
            parameters.put("IsPrateciDokument", isPrateciDokument());
            parameters.put("IsUredajZaPotpisivanjeUKvaru", isUredajZaPotpisivanjeUKvaru());
            parameters.put("IsR1", isR1());
            parameters.put("IsPaycard", isPaycard);
            parameters.put("IsPrepaid", isPrepaid);
            // Starts false; setStornoParameters overwrites it with true for a cancelled bill.
            parameters.put("IsStorno", false);
            parameters.put("IsPrikazOsnovice", kasa.isPrikazOsnoviceNaRacunu());
            parameters.put("StornoAutorizirao", racun.getStornoAutorizirao());
            parameters.put("KasaNaziv", kasa.getNaziv());
            parameters.put("isFiskalizacija", kasa.isFiskalizacijaPrimjenjena());
            parameters.put("Kasa", kasa.getSifra());
            parameters.put("DatumRacuna", racun.getDatum());
            parameters.put("IsIspisDatumaNaRacunu", isIspisDatumaRacunaEnabled());
            parameters.put("DatumIspisa", racun.getDatumVrijeme());
            parameters.put("IsDuplikat", isDuplikat);
            parameters.put("Racun", createRacunParametar());
            parameters.put("RacunLabel", getRacunLabel(kontrolnaTraka));
            parameters.put("RacunKonobar", racun.getNazivKonZaIspis());
            parameters.put("SifraKonobara", getSifraKonobara(racun.getKonobarPodaci()));
            parameters.put("RacunStol", racun.getStolZaIspis());
            parameters.put("IsBrojGostiju", kasa.isPrikazBrojaGostiju());
            parameters.put("BrojGostiju", racun.getBrojGostiju());
            parameters.put("DomacaValuta", racun.getDomacaValuta());
            parameters.put("isSubvencija", isSubvencija);
            parameters.put("Naslov", createRacunNaslovParametar(fiskalniSustav, brojIspisa, racun, kontrolnaTraka, getStornoRacun(racun)));
            parameters.put("TotalIznos", racun.getTotal());
            parameters.put("VrijemeFiskalizacije", racun.getVrijemeFiskalizacije());
            parameters.put("Popust2label", getNazivDodatnogPopusta());
            parameters.put("PopustLabel", getNazivPopust());
            parameters.put("IsPovratnaNaknada", povratnaNaknada.isNotZero());
            parameters.put("PovratnaNaknadaKolicina", povratnaNaknada.getKolicina());
            parameters.put("PovratnaNaknadaIznos", povratnaNaknada.getIznosPovratneNaknade());
            parameters.put("PovratnaNaknadaTotal", povratnaNaknada.getTotalPovratneNaknade());
            // The paycard-specific amount is filled only for a paycard payment, while
            // IznosNaKartici also carries a prepaid card's remaining amount.
            parameters.put("IznosNaKarticiPaycard", isPaycard ? TextFormatter.getCurrencyFromStringWithTwoDecimals(preostaliIznosNakartici) : null);
            parameters.put("IznosNaKartici", TextFormatter.getCurrencyFromStringWithTwoDecimals(preostaliIznosNakartici));
        	parameters.put("iznSubvPrijeNaplate", getCurrencyFromString(iznosSubvencijaPrijeNaplate));
            parameters.put("iznSubvPoslijeNaplate", getCurrencyFromString(iznosSubvencijaPoslijeNaplate));
            parameters.put("iznSubv2PrijeNaplate", getCurrencyFromString(iznosSubvencija2PrijeNaplate));
        	parameters.put("iznSubv2PoslijeNaplate", getCurrencyFromString(iznosSubvencija2PoslijeNaplate));

            // Looked up only for prepaid bills; no later step reads it.
            Stavka prepaidStavka = isPrepaid ? stavkaService.findPrepaidStavkaByRacunId(racun.getId()) : null;

            // Rounded prepaid-free total that feeds the prepaid lines, the foreign-currency total
            // and the tip percentage amounts.
            BigDecimal iznosBezPrepaida = getTotalBezPrepaida();

            setPrepaidParameters(parameters, iznosBezPrepaida, racun);
            setStraniIznosiParameters(parameters, iznosBezPrepaida);

            // The fiscal system selects one branch, which adds either SI paragon data or QR data.
            // For HR and AT the QR entries appear only on fiscalized bills that have a stored
            // image.
            if (fiskalniSustav.equals(OznakaFiskalnogSustava.SI)) {
                createSISustavParametars(parameters, brojIspisa, racun, kasa);
            }
            if (fiskalniSustav.equals(OznakaFiskalnogSustava.HR)) {
                createQRParametars(parameters, kasa, racun);
            }
            if (fiskalniSustav.equals(OznakaFiskalnogSustava.AT)) {
                createATParametars(parameters, kasa, racun);
            }

            String kupac = createNazivKupca(prvaVrstaNaplate, hasIrn, detaljiNaplateKupca);
            parameters.put("KupacNaziv", kupac);
            parameters.put("KupacDetalji", createDetaljiKupca());

            // Uses the organisational-unit form when that detail is filled and the first payment
            // type has a plugin; otherwise it uses the accommodation-object text from the customer
            // details.
            if (isIRNSODetailFilled(prvaVrstaNaplate)) {
                parameters.put("SO", getSOString(prvaVrstaNaplate, detaljiNaplateKupca));
            } else {
                parameters.put("SO", getSOKupacString(detaljiNaplateKupca));
            }
            boolean isPrintNapojnica = isPrintNapojnica(vrsteNaplate, racun);

            parameters.put("IsPrintNapojnica", isPrintNapojnica);
            // A signature line is printed when the caller requested one or when the tip line is
            // printed.
            parameters.put("IsPotpis", isPotpisRequired || isPrintNapojnica);

            // Passes the pre-bill print count so findPotpis can fall back to a signature captured
            // on a pre-bill print.
            prepareDigitalniPotpisIfExists(parameters, racun.getBrojIspisaPredracuna());

            setPorezParameters(parameters, racun, porezSubreport);
            setRacunFooter(parameters, detaljiNaplateKupca, kasa.getPrintParametri());
            setRacunHeader(parameters, kasa.getPrintParametri());
            setPopustParametars(parameters, naplateRacuna, racun.getLoyaltyIznosPopust());
            setStornoParameters(parameters, racun, getStornoRacun(racun));
            createLoyalityClanParametar(parameters, racun);
            setDodInfoParameters(parameters, preostaliIznosNakartici, kasa.isPrikazProtuvrijednosti(), racun.getDomacaValuta());
            setBrojNarudzbeParameters(parameters, racun.getRedniBrojNarudzbe());
            // Builds subtotals only for Opera tills; on other tills the subtotalsMap field is left
            // unchanged.
            createSubtotalsMap(stavkaService.findValidneStavke(racun));
            if(Objects.nonNull(subtotalsMap)){
                setSubtotalsParameters(parameters, subtotalsMap);
            }
            setTotalNazivParameters(parameters);
            setNapomenaParameter(parameters, racun, kontrolnaTraka);
            setPredracunParameters(parameters, racun);
            // The tip percentages depend on isPrintNapojnica computed above and on the rounded
            // prepaid-free total, so this step must run after both.
            setPostociNapojnice(parameters, racun, iznosBezPrepaida, isPrintNapojnica);
            setPodaciNapojnice(parameters, racun, sveNaplateRacuna);
            setStavke(parameters);

            return parameters;
        } catch (Exception e) {
            throw new PrinterException(e);
        }
    }

    /**
     * Uses the configured name of the additional discount or the bundle default, then appends a
     * colon; a configured "Bonus" prints "Bonus:".
     */
    private String getNazivDodatnogPopusta() {
        ParametarKase parametarKase = parametriKaseService.findByTypeAndKey(ParametarKaseType.RAZNO, ParametarKaseKeyType.NAZIV_DODATNOG_POPUSTA);
        return parametarKase.getValueOrDefault(BUNDLE_REPORTS.getString("title.loyaltyPopust")) + ":";
    }

    /**
     * Under an HNB subsidy the discount line is labelled as a non-taxable subsidy instead of a
     * discount or surcharge.
     */
    private String getNazivPopust(){
        if(isHnbSubvencija()){
            return BUNDLE_REPORTS.getString("report.label.neoporezivaSubvencija");
        }
        return BUNDLE_REPORTS.getString("report.label.popustDodatak");
    }

    /**
     * Defaults to true when the parameter has no value, so the date prints unless it is disabled
     * explicitly.
     */
    private boolean isIspisDatumaRacunaEnabled() {
        return parametriKaseService.findByTypeAndKey(ParametarKaseType.ISPIS_DATUMA_RACUNA, ParametarKaseKeyType.ENABLED).getBooleanValueOrDefault(true);
    }

    /**
     * Takes the first space-separated token, e.g. "12 Ana Kos" gives "12".
     */
    private String getSifraKonobara(String konobarPodaci) {
        String[] splitted = konobarPodaci.split(" ");
        return splitted[0];
    }

    /**
     * Rounds HALF_UP to two decimals, e.g. 12.345 becomes 12.35. Falls back to the full total when
     * the bill has no prepaid-free total.
     */
    private BigDecimal getTotalBezPrepaida() {
        BigDecimal totalBezPrepaida = racun.getTotalBezPrepaida();
        if (Objects.nonNull(totalBezPrepaida)) {
            return totalBezPrepaida.setScale(2, RoundingMode.HALF_UP);
        }
        return racun.getTotal().setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * The tip payment is the highest-redniBroj payment not counted in the total. Its entries are
     * written only when its total equals the tip under compareTo, so 5.0 matches 5.00 but any
     * other difference leaves the tip lines out.
     */
    private void setPodaciNapojnice(Map<String, Object> parameters, Racun racun, List<NaplataRacuna> naplateRacuna) {
        BigDecimal iznosNapojnice = racun.getNapojnicaIznos();
        if (Objects.isNull(iznosNapojnice)) {
            return;
        }
        NaplataRacuna naplataNapojnice = naplateRacuna.stream()
                .filter(nr -> !nr.isIznosUkljucenUTotal())
                .max(Comparator.comparing(NaplataRacuna::getRedniBroj))
                .orElse(null);
        if (Objects.isNull(naplataNapojnice)) {
            return;
        }
        if (iznosNapojnice.compareTo(naplataNapojnice.getTotal()) != 0) {
            return;
        }
        parameters.put("NapojnicaIznos", iznosNapojnice);
        parameters.put("NapojnicaVP", naplataNapojnice.getSredstvoPlacanjaNaziv());
    }

    /**
     * Suppresses the percentage lines for cancelled bills, when no percentages are configured, and
     * when no payment method qualifies. It also suppresses them on an original print that already
     * carries a non-zero tip; a duplicate still shows them.
     */
    private void setPostociNapojnice(Map<String, Object> parameters, Racun racun, BigDecimal iznosBezPrepaida, boolean isPrintNapojnica) {
        if (!isPrintNapojnica) {
            return;
        }
        if (racun.isStorniran()) {
            return;
        }

        List<BigDecimal> postotciZaNapojnicu = kasaController.getPostotciZaNapojnicu();
        if (UtilitiesText.isNullOrEmpty(postotciZaNapojnicu)) {
            return;
        }

        if (!isVNZaPrintPostotaka()) {
            return;
        }

        if (!isDuplikat && Objects.nonNull(racun.getNapojnicaIznos())
                && racun.getNapojnicaIznos().compareTo(BigDecimal.ZERO) != 0) {
            return;
        }

        // Lines are centred in 40 characters for the 80 mm layout and in 32 for the 60 mm layout.
        parameters.put("postociNapojnice", getPostociNapojniceFormattedText(postotciZaNapojnicu, iznosBezPrepaida, racun.getDomacaValuta(), 40));
        parameters.put("postociNapojnice60", getPostociNapojniceFormattedText(postotciZaNapojnicu, iznosBezPrepaida, racun.getDomacaValuta(), 32));
    }

    /**
     * The "print all tips" parameter wins. Otherwise a configured method code must match the
     * method code of a payment counted in the total; an empty code list gives false.
     */
    private boolean isVNZaPrintPostotaka() {
        if (parametriKaseService.isParametarKaseEnabled(ParametarKaseType.ISPIS_SVIH_NAPOJNICA)) {
            return true;
        }

        List<String> sifreVNZaIspisNapojnice = kasaController.getSifreVNZaIspisNapojnice();

        if (UtilitiesText.isNullOrEmpty(sifreVNZaIspisNapojnice)) {
            return false;
        }

        return isSifraPlacanjaForNapojnica(sifreVNZaIspisNapojnice);
    }

    private boolean isSifraPlacanjaForNapojnica(List<String> sifreVn) {
        return naplateRacuna.stream()
                .anyMatch(naplataRacuna -> sifreVn.contains(naplataRacuna.getSredstvoPlacanjaSifra()));
    }

    /**
     * Produces one centred line per percentage in the form "(p%=amount currency)", each ending
     * with a newline, with the amount from NapojnicaCalculator. An empty percentage list gives "".
     */
    private String getPostociNapojniceFormattedText(List<BigDecimal> postotciZaNapojnicu, BigDecimal iznos, String valuta, int pageSize) {
        StringBuilder sb = new StringBuilder();

        for (BigDecimal postotak : postotciZaNapojnicu) {
            BigDecimal iznosNapojnice = NapojnicaCalculator.izracunajIznosNapojniceZaButtonPostotke(postotak, iznos);
            String iznosNapojnicePrikaz = TextFormatter.getCurrency(iznosNapojnice, 2);
            String iznosPostotka = formatirajPostotakZaPrikaz(postotak);
            sb.append(UtilitiesText.getCentered(String.format("(%1$s%%=%2$s %3$s)", iznosPostotka, iznosNapojnicePrikaz, valuta), pageSize));
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * An empty string gives zero; otherwise the value is rounded HALF_UP to two decimals, e.g.
     * "12.345" becomes 12.35.
     */
    private BigDecimal extractPostotakZaNapojnicu(String postotakStringed) {
        if (postotakStringed.isEmpty()) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(postotakStringed).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Drops trailing zeros and avoids exponent notation: 10.00 gives "10", 12.50 gives "12.5" and
     * 100.00 gives "100" rather than "1E+2".
     */
    private String formatirajPostotakZaPrikaz(BigDecimal postotak) {
        BigDecimal iznosPostotkaButtonText = postotak.stripTrailingZeros();
        String iznosPostotkaButton = iznosPostotkaButtonText.toPlainString();
        return iznosPostotkaButton;
    }

    /**
     * Returns a fresh empty list when the service finds no payments; otherwise it returns the
     * service's list itself.
     */
    protected List<NaplataDataHolder> getSveNaplateRacunaHolders() {
        List<NaplataDataHolder> naplataDataHolders = naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId());
        if (naplataDataHolders.isEmpty()) {
            return new ArrayList<NaplataDataHolder>();
        }
        return naplataDataHolders;
    }

    /**
     * Takes the first element of a list the caller has already sorted; an empty list raises
     * PrinterException with the bundle message.
     */
    protected VrstaNaplate getPrvaNaplataRacuna(List<VrstaNaplate> vrsteNaplate) {
        VrstaNaplate prvaVrstaNaplate = vrsteNaplate
                .stream()
                .findFirst()
                .orElseThrow(() -> new PrinterException(BUNDLE_REPORTS, "report.error.prvaVrstaPlacanja"));
        return prvaVrstaNaplate;
    }

    /**
     * A null result from the service becomes an empty list.
     */
    private List<NaplataDataHolder> getNaplateRacuna() {
        List<NaplataDataHolder> naplataDataHolders = naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId());
        if (Objects.isNull(naplataDataHolders)) {
            return new ArrayList<NaplataDataHolder>();
        }
        return naplataDataHolders;
    }

    /**
     * Needs an organisational-unit code in the details and a plugin type above zero. The catch
     * treats a null detail map, payment type or plugin value as "not filled".
     */
    private boolean isIRNSODetailFilled(VrstaNaplate prvaVrstaNaplate) {
        try {
            return detaljiNaplateKupca.get(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName()) != null && prvaVrstaNaplate.getPluginTip() > 0;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Joins code and name: "12" and "Hotel" give "12 Hotel". A name alone gives "Hotel" after the
     * trim, and neither value gives null.
     */
    private String getSOKupacString(Map<String, String> detaljiNaplateKupca) {
        if (null == detaljiNaplateKupca) {
            return null;
        }
        String smjestajniObjektSifra = detaljiNaplateKupca.get(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_SIFRA.getName());
        String smjestajniObjektNaziv = detaljiNaplateKupca.get(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_NAZIV.getName());
        String so = "";
        if (null != smjestajniObjektSifra) {
            so = smjestajniObjektSifra;
        }
        if (null != smjestajniObjektNaziv) {
            so = so + " " + smjestajniObjektNaziv;
        }
        so = so.trim();
        return so.equals("") ? null : so;
    }

    /**
     * Defaults to "code-name" of the organisational unit and switches to the accommodation object
     * when irn is exactly 1. Returns null when either argument is null.
     */
    protected String getSOString(VrstaNaplate prvaVrstaNaplate, Map<String, String> detaljiNaplateKupca) {
        if (null != prvaVrstaNaplate && null != detaljiNaplateKupca) {
            String so = detaljiNaplateKupca.get(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName()) + "-" + detaljiNaplateKupca.get(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName());
            if (prvaVrstaNaplate.getIrn() != null && prvaVrstaNaplate.getIrn()==1) {
                so = detaljiNaplateKupca.get(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_SIFRA.getName()) + "-" + detaljiNaplateKupca.get(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_NAZIV.getName());
            }
            return so;
        }
        return null;
    }

    /**
     * The control tape is labelled as a control report instead of a bill.
     */
    private String getRacunLabel(boolean kontrolnaTraka) {
        if (kontrolnaTraka) {
            return BUNDLE.getString("label.kontrolniIzvjestaj");
        }
        return BUNDLE.getString("label.racun");
    }

    /**
     * From the second print on, the print count is appended, e.g. a third print gives "<number> -
     * 3"; the first print is left unchanged.
     */
    private String createRacunParametar() {
        String racunStr = racun.getRedniBrojZaIspis(kasa.isFiskalizacijaPrimjenjena(), kasa.getOznakaNaplatnogUredjaja(), kasa.getOznakaPoslovnogProstora(), kasa.getFiskalniSustav());
        if (brojIspisa > 1) {
            racunStr += " - " + brojIspisa;
        }
        return racunStr;
    }

    /**
     * Adds the loyalty member line only when a loyalty number exists and Opera loyalty is
     * disabled.
     */
    private void createLoyalityClanParametar(Map<String, Object> parameters, Racun racun) {
        if (null != racun.getLoyaltyBroj() && !kagApplication.isOperaLoyaltyEnabled()) {
            parameters.put("LoyaltyClan", getLoyaltyText(racun));
            return;
        }
    }

    /**
     * Gives "number - full name", or just the number when no name is stored.
     */
    private static String getLoyaltyText(Racun racun) {
        if (Objects.isNull(racun.getLoyaltyImePrezime())) {
            return racun.getLoyaltyBroj();
        }
        return racun.getLoyaltyBroj() + " - " + racun.getLoyaltyImePrezime();
    }

    /**
     * showNarudzba follows the ISPIS_NAR_NA_RN parameter, and the order number is passed on as
     * text.
     */
    private void setBrojNarudzbeParameters(Map<String, Object> parameters, Integer redniBrojNarudzbe) {
        parameters.put("showNarudzba", parametriKaseService.isParametarKaseEnabled(ParametarKaseType.ISPIS_NAR_NA_RN));
        parameters.put("brNarudzbe", redniBrojNarudzbe.toString());
    }

    /**
     * The subtotal text sets FormatedNapomena only when at least one subtotal line was produced.
     */
    private void setSubtotalsParameters(Map<String, Object> parameters, SubtotalsMap subtotalsMap) {
        String subtotals = createOperaSubtotals(subtotalsMap, 40);
        if (!subtotals.equals("")) {
            parameters.put("FormatedNapomena", subtotals);
        }
    }

    /**
     * Writes nothing for a bill that is not cancelled. The counterpart's number prints as
     * "number/year". The label depends on id order: a bill whose id is below its storno id gets
     * the "stornoRacun" label, otherwise "storniraniRacun".
     */
    private void setStornoParameters(Map<String, Object> parameters, Racun racun, Racun stornoRacun) {
        if (!racun.isStorniran()) {
            return;
        }
        parameters.put("IsStorno", true);
        Integer redniBrojRacuna = stornoRacun.getRedniBrojRacuna();
        if (null != redniBrojRacuna) {
            parameters.put("StornoRacun", redniBrojRacuna + "/" + stornoRacun.getGodina());
        }
        parameters.put("StornoRacunLabel", racun.getId() < racun.getStornoId()
                ? BUNDLE.getString("label.stornoRacun") + ":"
                : BUNDLE.getString("label.storniraniRacun") + ":");
    }

    /**
     * Runs only when the till shows counter-values. The total is converted with the bill's rate
     * and rounded to two decimals, and the card amounts reuse the text computed in getParameters.
     */
    private void setStraniIznosiParameters(Map<String, Object> parameters, BigDecimal iznosBezPrepaida) {
        if (!kasa.isPrikazProtuvrijednosti()) {
            return;
        }
        parameters.put("StranaValuta", getStranaValutaString());
        BigDecimal totalStranaValuta = getTotalStranaValuta(iznosBezPrepaida);
        parameters.put("TotalStraniIznos", totalStranaValuta.setScale(2, RoundingMode.HALF_UP));
        parameters.put("IznosNaKarticiPaycardStrana", isPaycard ? preostaliIznosNakarticiStrana : null);
        parameters.put("PreostaliIznosNaKarticiStrana", preostaliIznosNakarticiStrana);
    }

    /**
     * Reads only the first payment counted in the total. A loyalty discount is shown when non-zero
     * or under an HNB subsidy. With no discount and no HNB subsidy, Popust and its percentage are
     * omitted. The rate comes from PayCard, falls back to the payment's stopa, and is made
     * positive, so -10 prints 10.
     */
    private void setPopustParametars(Map<String, Object> parameters, List<NaplataRacuna> naplateRacuna, BigDecimal loyaltyIznosPopust){
        if (naplateRacuna.isEmpty()) {
            return;
        }
        NaplataRacuna naplataRacuna = naplateRacuna.iterator().next();
        BigDecimal popust = naplataRacuna.getJasperIznosPopust();

        if(Objects.isNull(loyaltyIznosPopust)){
            loyaltyIznosPopust = BigDecimal.ZERO;
        }

        if (loyaltyIznosPopust.compareTo(BigDecimal.ZERO) != 0 || isHnbSubvencija()){
            parameters.put("LoyaltyPopust", loyaltyIznosPopust);
        }
        
		BigDecimal posPopust = getPosPopust(popust);

		if (Objects.isNull(posPopust)) {
			return;
		}
        parameters.put("Popust", posPopust);

        BigDecimal fraction = PayCard.getStopaPopusta(naplataRacuna);
        if (BigDecimal.ZERO.compareTo(fraction) == 0) {
            fraction = naplataRacuna.getStopaPopust();
        }
        parameters.put("PopustPostotak", fraction.abs());
        parameters.put("IznosFull", naplataRacuna.getTotal());
    }


    /**
     * Both the per-receipt subsidy flag and the controller's HNB setting are required.
     */
    private boolean isHnbSubvencija() {
        return this.isSubvencija && kagApplication.getKasaController().isHnbSubvencija();
	}
    
	/**
	 * Under an HNB subsidy a missing discount becomes zero, so the Popust line still prints.
	 */
	private BigDecimal getPosPopust(BigDecimal popust) {
		if (Objects.isNull(popust) && isHnbSubvencija()) {
			return BigDecimal.ZERO;
		}
        return popust;
	}

    /**
     * Only for fiscalized tills. The SI paragon takes precedence over the QR code, which is added
     * only when the protection code is longer than five characters after trimming. Duplicates get
     * a " - n" suffix on the paragon.
     */
    private void createSISustavParametars(Map<String, Object> parameters, int brojIspisa, Racun racun, Kasa kasa) {
        if (kasa.isFiskalizacijaPrimjenjena()){
            if (hasRacunParagonSI()) {
                String paragon = racun.getParagonSiRbr();
                if (brojIspisa > 1) {
                    paragon += " - " + brojIspisa;
                }
                parameters.put("ParagonSI", paragon);
            } else if (null != racun.getZastitniKod() && racun.getZastitniKod().trim().length() > 5) {
                parameters.put("QRCode", createImage(racun.getQrImage()));
                parameters.put("QRCodeString", createSIQRString(racun.getZastitniKod(), kasa.getOibObveznika(), racun.getDatumVrijeme()));
            }
        }
    }

    /**
     * The HR QR entries need a fiscalized till and a stored QR image; the QR text is built by
     * createHRQRString.
     */
    private void createQRParametars(Map<String, Object> parameters, Kasa kasa, Racun racun) {
        if (kasa.isFiskalizacijaPrimjenjena()) {
            if (null != racun.getQrImage()) {
                parameters.put("QRCode", createImage(racun.getQrImage()));
                parameters.put("QRCodeString", createHRQRString(racun));
            } 
        }
    }

    /**
     * The AT QR entries need a fiscalized till and a stored image; the QR text is taken from the
     * bill as stored.
     */
    private void createATParametars(Map<String, Object> parameters, Kasa kasa, Racun racun){
        if (kasa.isFiskalizacijaPrimjenjena()) {
            if (null != racun.getQrImage()) {
                parameters.put("QRCode", createImage(racun.getQrImage()));
                parameters.put("QRCodeString", racun.getQrText());
            }
        }
    }

    /**
     * Joins title lines with "\r\n". Storno is added only when the counterpart has a number and
     * its id is below its storno id. An SI paragon replaces everything so far with the
     * service-list title and re-adds the duplicate line. The control-tape note is appended last,
     * and an empty title becomes null. Example: the second print of such a storno gives duplicate,
     * then storno.
     */
    private String createRacunNaslovParametar(OznakaFiskalnogSustava fiskalniSustav, int brojIspisa, Racun racun, boolean kontrolnaTraka, Racun stornoRacun) {
        String racunNaslov = "";
        if (brojIspisa > 1) {
            racunNaslov = BUNDLE.getString("label.duplikat");
        }
        if (racun.isStorniran()) {
            Integer redniBrojRacuna = stornoRacun.getRedniBrojRacuna();
            if (null != redniBrojRacuna && stornoRacun.getId() < stornoRacun.getStornoId()) {
                if (!racunNaslov.equals("")) {
                    racunNaslov += "\r\n";
                }
                racunNaslov += BUNDLE.getString("label.storno");
            }
        }
        if (fiskalniSustav.equals(OznakaFiskalnogSustava.SI) && hasRacunParagonSI()) {
            racunNaslov = BUNDLE.getString("label.popisUsluga") + "\r\n";
            if (brojIspisa > 1) {
                racunNaslov = racunNaslov + "\n" + BUNDLE.getString("label.duplikat");
            }
        }

        if (kontrolnaTraka) {
            if (!racunNaslov.equals("")) {
                racunNaslov += "\r\n";
            }
            racunNaslov += BUNDLE.getString("label.nijeRacun");
        }
        return racunNaslov.equals("") ? null : racunNaslov;
    }

    /**
     * The tax data source is always set; the compiled subreport is loaded from the file path only
     * when a path was configured.
     */
    private void setPorezParameters(Map<String, Object> parameters, Racun racun, String porezSubreport) throws JRException {
        parameters.put("ObracunPorezaDataSource", getPorezDataSource(racun));
        if (null != porezSubreport) {
            parameters.put("ObracunPorezaSubreport", JRLoader.loadObjectFromFile(porezSubreport));
        }
        String porezniDogadjaj = racun.getPorezniDogadjajNaziv();
        parameters.put("PorezniDogadjaj", porezniDogadjaj);
    }

    /**
     * Creates a new data source on each call, so the tax rows can be iterated again from the
     * start.
     */
    public RacunPorezDataSource getPorezDataSource(Racun racun) {
        return new RacunPorezDataSource(stavkaService, racun, parametriKaseService, poreznaIsporukaService, dohvatiJezikZaBundlove());
    }

    /**
     * The TOTAL_IZNOS_BEZ_PREPAIDA flag is read before the prepaid check, and non-prepaid bills
     * get no prepaid entries. A configured prepaid name is upper-cased with " (Prepaid)" appended,
     * e.g. "card" becomes "CARD (Prepaid)".
     */
    private void setPrepaidParameters(Map<String, Object> parameters, BigDecimal iznosBezPrepaida, Racun racun) {
        boolean isTotalIznosBezPrepaida = parametriKaseService.findByTypeAndKey(ParametarKaseType.PREPAID, ParametarKaseKeyType.TOTAL_IZNOS_BEZ_PREPAIDA).getBooleanValue();
        if (!racun.isPrepaid()) {
            return;
        }
        String prepaidNaziv = parametriKaseService.findByTypeAndKey(ParametarKaseType.PREPAID, ParametarKaseKeyType.NAZIV).getTextValue();

        parameters.put("TotalIznosBezPrepaida", iznosBezPrepaida);
        String totalBezPrepaidaNaziv = getTotalBezPrepaidaNaziv(isTotalIznosBezPrepaida, prepaidNaziv);
        parameters.put("TotalBezPrepaidNaziv", totalBezPrepaidaNaziv);         
        
        if (!UtilitiesText.isNullOrEmpty(prepaidNaziv)) {
            parameters.put("PrepaidNaziv", prepaidNaziv.toUpperCase() + " (Prepaid)");
        } else if (isTotalIznosBezPrepaida) {
              parameters.put("TotalBezPrepaidNaziv", totalBezPrepaidaNaziv);
        }
    }

    /**
     * A configured total name is upper-cased with a colon added, e.g. "iznos" becomes "IZNOS:";
     * otherwise the bundle label is used.
     */
    private void setTotalNazivParameters(Map<String, Object> parameters) {
        String totalNaziv = parametriKaseService.findByTypeAndKey(ParametarKaseType.PRIJEVOD, ParametarKaseKeyType.TOTAL_NAZIV).getTextValue();
        if (!UtilitiesText.isNullOrEmpty(totalNaziv)) {
            parameters.put("TotalNaziv", totalNaziv.toUpperCase() + ":");
        } else {
            parameters.put("TotalNaziv", BUNDLE_REPORTS.getString("report.label.total.naziv"));
        }
    }

    /**
     * The pre-bill JIR and ZKI are always copied. The guest and tip flags apply only to a
     * pre-bill, and a pre-bill printed more than once is marked as a duplicate.
     */
    private void setPredracunParameters(Map<String, Object> parameters, Racun racun) {
        parameters.put("PredracunJIR", racun.getPredracunJIR());
        parameters.put("PredracunZKI", racun.getPredracunZKI());
        if (racun.isPredracun()) {
            Boolean isGostPrintEnabled = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PREDRACUN_GOST);
            Boolean isNapojnicaIznosPrintEnabled = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PREDRACUN_NAPOJNICA);


            parameters.put("IsDuplikatPredracuna", racun.getBrojIspisaPredracuna() > 1);
            parameters.put("IsGost", isGostPrintEnabled);
            parameters.put("IsNapojnicaIznos", isNapojnicaIznosPrintEnabled);
        }
    }

    /**
     * Combines the bill's note, the SI paragon ordinal and the internal-use text, separating the
     * last with two spaces. The parameter is set only when the result is non-empty.
     */
    private void setNapomenaParameter(Map<String, Object> parameters, Racun racun, boolean kontrolnaTraka) {
        String napomena = UtilitiesText.isNullOrEmpty(racun.getNapomena()) ? "" : racun.getNapomena();
        if (hasRacunParagonSI()) {
            napomena += BUNDLE.getString("label.rbrRc") + racun.getRedniBrojRacuna();
        }
        if (kontrolnaTraka) {
            if (!napomena.equals("")) {
                napomena += "  ";
            }
            napomena += BUNDLE.getString("napomena.dokumentZaInternuUpotrebu");
        }
        if (null != napomena && !napomena.equals("")){
            parameters.put("RacunKomentar", napomena);
        }
    }

    /**
     * The ticket text and the ticket, each on its own line, come before the configured footer.
     * With neither, RacunFooter is an empty string rather than absent.
     */
    private void setRacunFooter(Map<String, Object> parameters, Map<String, String> detaljiNaplateKupca, PrintParametri printParametri) {

        StringBuilder footer = new StringBuilder();
        if (null != detaljiNaplateKupca) {
            if (detaljiNaplateKupca.get(DetaljiNaplateEnum.PONDI_INTERNET_TICKET.getName()) != null) {
                footer.append(detaljiNaplateKupca.get(DetaljiNaplateEnum.PONDI_INTERNET_TICKET_TEKST.getName()));
                footer.append("\n");
                footer.append(detaljiNaplateKupca.get(DetaljiNaplateEnum.PONDI_INTERNET_TICKET.getName()));
                footer.append("\n");
            }
        }
        if (null != printParametri) {
            footer.append(printParametri.getRacunFooter());
        }
        parameters.put("RacunFooter", footer.toString());
    }

    /**
     * The header key always exists, defaulting to "". Without print parameters the logos are null
     * and every flag is false, so the templates never read a missing key.
     */
    protected void setRacunHeader(Map<String, Object> parameters, PrintParametri printParametri) {

        parameters.put("RacunHeader", "");
        if (null != printParametri) {
            parameters.put("RacunHeader", printParametri.getRacunHeader());
            parameters.put("logo60", createLogoImage(printParametri.getImage60()));
            parameters.put("logo80", createLogoImage(printParametri.getImage80()));
            parameters.put("IsLogo60", printParametri.isKoristiImage60());
            parameters.put("IsLogo80", printParametri.isKoristiImage80());
            parameters.put("IsHeader80", printParametri.isKoristiHeader80());
            parameters.put("IsHeader60", printParametri.isKoristiHeader60());
        } else {
            parameters.put("logo60", null);
            parameters.put("logo80", null);
            parameters.put("IsLogo60", false);
            parameters.put("IsLogo80", false);
            parameters.put("IsHeader80", false);
            parameters.put("IsHeader60", false);
        }
    }

    /**
     * An agency code replaces the customer name with "code agencyName", e.g. "A1" and "Agency"
     * give "A1 Agency". Otherwise the agency name is appended directly to the customer name. When
     * the IRN SO detail is not filled, getIRNKupacNaziv may substitute a card holder's or prepaid
     * name.
     */
    private String createNazivKupca(VrstaNaplate prvaVrstaNaplate, Boolean hasIrn, Map<String, String> detaljiNaplateKupca) {
        if (null == detaljiNaplateKupca) {
            return null;
        }
        String kupac = detaljiNaplateKupca.get(DetaljiNaplateEnum.KUPAC_NAZIV.getName());
        String naziv = detaljiNaplateKupca.get(DetaljiNaplateEnum.AGENCIJA_NAZIV.getName());
        String sifra = detaljiNaplateKupca.get(DetaljiNaplateEnum.AGENCIJA_SIFRA.getName());
        if (naziv == null) {
            naziv = "";
        }
        if (null != sifra) {
            kupac = sifra + " ";
        }
        if (kupac != null) {
            kupac += naziv;
        } else {
            kupac = naziv;
        }
        if (!isIRNSODetailFilled(prvaVrstaNaplate)) {
            kupac = getIRNKupacNaziv(detaljiNaplateKupca, kupac, hasIrn);
        }

        return kupac;
    }

    /**
     * Builds the address line, then "postal code city", then the OIB line, each ending in a
     * newline. For example, postal code "10000" and city "Zagreb" give "10000 Zagreb\n". No data
     * gives null.
     */
    private String createDetaljiKupca() {
        if (null == detaljiNaplateKupca) {
            return null;
        }
        StringBuilder kupacInfo = new StringBuilder();
        String str = detaljiNaplateKupca.get(DetaljiNaplateEnum.KUPAC_ADRESA.getName());
        kupacInfo.append(!UtilitiesText.isNullOrEmpty(str) ? str + "\n" : "");

        str = detaljiNaplateKupca.get(DetaljiNaplateEnum.KUPAC_POSTANSKI_BROJ.getName());
        kupacInfo.append(str != null ? str + " " : "");

        str = detaljiNaplateKupca.get(DetaljiNaplateEnum.KUPAC_GRAD.getName());
        kupacInfo.append(str != null ? str + "\n" : "");
        
        str = detaljiNaplateKupca.get(DetaljiNaplateEnum.KUPAC_OIB.getName());
        kupacInfo.append(getOIBString(str));

        return kupacInfo.toString().equals("") ? null : kupacInfo.toString();

    }

    /**
     * A missing OIB adds nothing; a present one adds a labelled line with a trailing newline.
     */
    private String getOIBString(String oib) {
        if (null == oib) {
            return "";
        }
        return BUNDLE_REPORTS.getString("label.oib") + ": " + oib + "\n";
    }
    
    /**
     * Returns null when the parameter is off, the generic prepaid-free label when no prepaid name
     * is configured, and otherwise the bill-amount label.
     */
    protected String getTotalBezPrepaidaNaziv(Boolean totalBezPrepaidaParametar, String prepaidNaziv) {
    	 if(!totalBezPrepaidaParametar) {
       	  	return null;
       	}
       	if (UtilitiesText.isNullOrEmpty(prepaidNaziv)) {
           return BUNDLE_REPORTS.getString("label.prepaid.total.bez.prepaida") + ":";
       	}
       	return BUNDLE.getString("label.iznosRacuna") + ":";
	}
    
    /**
     * Parses the text as BigDecimal before formatting. Null or empty gives null, and non-numeric
     * text throws NumberFormatException.
     */
    protected String getCurrencyFromString(String iznos) {
    	if(UtilitiesText.isNullOrEmpty(iznos)) {
    		return null;
    	}
    	return TextFormatter.getCurrency(new BigDecimal(iznos));
    }
    
    /**
     * Converts with the bill's own calculation rate, not the till's displayed rate.
     */
    protected BigDecimal getTotalStranaValuta(BigDecimal iznosBezPrepaida) {
        return valutaCalculator.calculateToForeign(iznosBezPrepaida, racun.getTecajIzracun());
    }

    /**
     * Combines the bill's foreign currency code with a fixed "1 EUR = rate HRK" text that uses the
     * till's formatted rate.
     */
    protected String getStranaValutaString() {
        return (racun.getStranaValuta() + " (1 EUR = " + kasa.getFormatedTecaj() + " HRK): ");
    }

    /**
     * The image is decoded from the first signature found; without one only the flag is set, to
     * false.
     */
    protected void prepareDigitalniPotpisIfExists(Map<String, Object> parameters, Integer brojIspisaPredracuna) {
        byte[] potpis = findPotpis(racun, brojIspisaPredracuna);
        if (Objects.nonNull(potpis)) {
            parameters.put("IsDigitalniPotpis", true);
            parameters.put("DigitalniPotpis", createImage(potpis));
        } else {
            parameters.put("IsDigitalniPotpis", false);
        }
    }

    /**
     * Checks the bill's own record (print 0) first and then the record for the pre-bill print
     * count; empty arrays count as missing.
     */
    private byte[] findPotpis(Racun racun, Integer brojIspisaPredracuna) {
        byte[] potpisRacun = getPotpisIfExists(racun, 0);
        if (Objects.nonNull(potpisRacun) && potpisRacun.length > 0) {
            return potpisRacun;
        }
        byte[] potpisPredracun = getPotpisIfExists(racun, brojIspisaPredracuna);
        if (Objects.nonNull(potpisPredracun) && potpisPredracun.length > 0) {
            return potpisPredracun;
        }
        return null;
    }

    /**
     * Looks up the web-view record for the given print number and returns its signature bytes.
     */
    private byte[] getPotpisIfExists(Racun racun, Integer brojIspisa) {
        WebPregledRacuna wpr = stavkaService.findWPR(racun, brojIspisa);
        return wpr.getPotpis();
    }

    /**
     * Order of preference: the NP card name; then, for an IRN payment, the plain customer text;
     * then the prepaid holder; then the customer text. The result is never null, only possibly
     * empty.
     */
    protected String getIRNKupacNaziv(Map<String, String> detaljiNaplateKupca, String kupac, boolean hasIrn) {
        String npCardKupacNaziv = getNpCardKupacNaziv(detaljiNaplateKupca);
        if (!UtilitiesText.isNullOrEmpty(npCardKupacNaziv)) {
            return npCardKupacNaziv;
        }
        String kupacText = getKupacText(kupac);
        if (hasIrn) {
            return kupacText;
        }
        String prepaidKupacNaziv = getPrepaidKupacNaziv(detaljiNaplateKupca);
        if (!UtilitiesText.isNullOrEmpty(prepaidKupacNaziv)) {
            return prepaidKupacNaziv;
        }
        return kupacText;
    }

    private String getKupacText(String kupac) {
        if (UtilitiesText.isNullOrEmpty(kupac)) {
            return "";
        }
        return kupac;
    }

    /**
     * Empty when no first name is stored; otherwise "surname name", plus " - unit" when a unit is
     * present.
     */
    private String getNpCardKupacNaziv(Map<String, String> detaljiNaplateKupca) {
        String npCardIme = detaljiNaplateKupca.get(DetaljiNaplateEnum.NP_CARD_IME.getName());
        if (UtilitiesText.isNullOrEmpty(npCardIme)) {
            return "";
        }
        String npCardPrezime = detaljiNaplateKupca.get(DetaljiNaplateEnum.NP_CARD_PREZIME.getName());
        String npCardOj = getCardOj(detaljiNaplateKupca);
        return getImeIPrezimeOj(npCardIme, npCardPrezime, npCardOj);
    }

    /**
     * Empty when the first name fails the two-argument isNullOrEmpty check; otherwise "surname
     * name" with no unit suffix.
     */
    private String getPrepaidKupacNaziv(Map<String, String> detaljiNaplateKupca) {
        String prepaidIme = detaljiNaplateKupca.get(DetaljiNaplateEnum.PREPAID_IME.getName());
        if (UtilitiesText.isNullOrEmpty(prepaidIme, "-")) {
            return "";
        }
        String prepaidPrezime = detaljiNaplateKupca.get(DetaljiNaplateEnum.PREPAID_PREZIME.getName());
        return getImeIPrezimeOj(prepaidIme, prepaidPrezime, "");
    }

    /**
     * Surname first: "Ana", "Kos" and "Dept" give "Kos Ana - Dept". An empty unit adds no suffix,
     * and the trim removes the gap left by a blank part.
     */
    private String getImeIPrezimeOj(String ime, String prezime, String oj) {
        String imePrezime = (prezime + " " + ime).trim();
        return imePrezime + (UtilitiesText.isNullOrEmpty(oj) ? "" : " - " + oj);
    }

    private String getCardOj(Map<String, String> detaljiNaplateKupca) {
        String npCardOj = detaljiNaplateKupca.get(DetaljiNaplateEnum.NP_CARD_ZMP_OJR.getName());
        if (null == npCardOj) {
            return "";
        }
        return npCardOj;
    }

    public String[] getNedozvoljeneVrsteNaplateZaNapojnicu() {
        String[] nedozvoljeneVrsteNaplateZaNapojnicu = kasaController.getNedozvoljeneVrsteNaplateZaNapojnicu();
        return nedozvoljeneVrsteNaplateZaNapojnicu;
    }


    /**
     * True when no forbidden codes are configured; otherwise none of the payment types may carry a
     * forbidden code.
     */
    private boolean isNaplataForNapojnice(List<VrstaNaplate> vrsteNaplate) {
        String[] nedozvoljeneVN = getNedozvoljeneVrsteNaplateZaNapojnicu();
        if(UtilitiesText.isNullOrEmpty(nedozvoljeneVN)) {
            return true;
        }
        List<String> sifreVn = Arrays.asList(nedozvoljeneVN);
        return vrsteNaplate.stream()
                .map(VrstaNaplate::getSifra)
                .noneMatch(sifreVn::contains);
    }

    /**
     * True when all tips are to be printed, or when any payment type's code is in the configured
     * list.
     */
    private boolean isIspisNapojniceZaVN(List<VrstaNaplate> vrsteNaplate) {
        boolean ispisSvihNapojnica = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.ISPIS_SVIH_NAPOJNICA);
        if (ispisSvihNapojnica) {
            return true;
        }
        List<String> uneseneSifreZaIspisNapojnice = kasaController.getSifreVNZaIspisNapojnice();
        return vrsteNaplate.stream()
                .anyMatch(vrstaNaplate -> uneseneSifreZaIspisNapojnice.contains(vrstaNaplate.getSifra()));
    }
    /**
     * Looks for an item with the controller's tip product code on this bill.
     */
    private boolean racunAlreadyContainsStavkaNapojnica(Racun racun) {
        return stavkaService.containsNapojnicaRacuna(kasa, racun, kasaController.getSifraProizvodaNapojnice());
    }

    /**
     * Each check can veto: no payment types, a forbidden method, a cancelled or prepaid bill, a
     * method not selected for tips, an existing tip item, or a price list that blocks tips. It is
     * true only when the bill's tip is null or zero.
     */
    private boolean isPrintNapojnica(List<VrstaNaplate> vrsteNaplate, Racun racun) {
        if(Objects.isNull(vrsteNaplate) || vrsteNaplate.isEmpty()) {
            return false;
        }
        if(!isNaplataForNapojnice(vrsteNaplate)) {
            return false;
        }
        if(racun.isStorniran() || racun.isPrepaid()){
            return false;
        }
        if (!isIspisNapojniceZaVN(vrsteNaplate)) {
            return false;
        }
        if (racunAlreadyContainsStavkaNapojnica(racun)) {
            return false;
        }

        boolean nedozvoljenoDodavanjeNapojniceZaCjenik = kasaController.isNedozvoljenoDodavanjeNapojniceZaCjenik(racun.getCjenikId());

        if (nedozvoljenoDodavanjeNapojniceZaCjenik) {
            return false;
        }

        if (Objects.isNull(racun.getNapojnicaIznos())) {
            return true;
        }
        if (racun.getNapojnicaIznos().compareTo(BigDecimal.ZERO) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Boolean.valueOf gives true only for "true" in any case, and a missing key gives false. The
     * catch covers a null detail map.
     */
    private Boolean isR1() {

        try {
            return Boolean.valueOf(detaljiNaplateKupca.get(DetaljiNaplateEnum.IS_R1.getName()));
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * The keys come from EftTerminalData built with the payment's 1-based order, so each payment
     * writes under the keys that object returns.
     */
    void setEftPotvrdaIspis(Map<String, Object> parameters, NaplataRacuna naplataRacuna, int redoslijedNaplate) {

        EftTerminalData eftTerminalData = EftTerminalData.getData(naplataRacuna, redoslijedNaplate);
        String stornoTransactionId = eftTerminalData.getStornoTransactionId();

        parameters.put(eftTerminalData.getTerminalIdKey(), eftTerminalData.getTerminalId());
        parameters.put(eftTerminalData.getCardIssuerKey(), eftTerminalData.getCardIssuer());
        parameters.put(eftTerminalData.getIznosKey(), eftTerminalData.getIznos());
        parameters.put(eftTerminalData.getPANKey(), eftTerminalData.getPAN());
        parameters.put(eftTerminalData.getTransactionIdKey(), eftTerminalData.getTransactionId());
        parameters.put(eftTerminalData.getAuthCodeKey(), eftTerminalData.getAuthCode());
        parameters.put(eftTerminalData.getTransactionTimeKey(), eftTerminalData.getTransactionTime());
        setErrorText(parameters, eftTerminalData, stornoTransactionId);
    }

    /**
     * Writes the plain error text first and replaces it with a "STORNO " prefix when a storno
     * transaction id is present.
     */
    private void setErrorText(Map<String, Object> parameters, EftTerminalData eftTerminalData, String stornoTransactionId) {
        String response = eftTerminalData.getErrorText();
        parameters.put(eftTerminalData.getErrorTextKey(), response);
        if (!UtilitiesText.isNullOrEmpty(stornoTransactionId)) {
            parameters.put(eftTerminalData.getErrorTextKey(), "STORNO " + response);
        }
    }

    private void setStavke(Map<String, Object> parameters) throws JRException {
        parameters.put("Stavke", getReportBuilderStavke());
    }

    /**
     * Keeps payments not counted in the total out of the numbered keys even if the caller passes
     * an unfiltered payment.
     */
    void setNaplateZaIspis(Map<String, Object> parameters, NaplataRacuna naplataRacuna, int redoslijedNaplate){
        if(!naplataRacuna.isIznosUkljucenUTotal()){
            return;
        }
        parameters.put("SredstvoPlacanja" + redoslijedNaplate, naplataRacuna.getSredstvoPlacanjaNaziv());
        parameters.put("TotalIznosSredstvaPlacanja" + redoslijedNaplate, naplataRacuna.getTotal());
    }

    /**
     * ImageIO.read returns null for bytes in no readable format rather than throwing, so the
     * parameter can be null. Read errors become PrinterException.
     */
    protected Image createImage(byte[] imageData) {

        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(imageData));
            return img;
        } catch (IOException e) {
            throw new PrinterException(e);
        }
    }

    /**
     * Null bytes mean no logo; otherwise it decodes just like createImage.
     */
    Image createLogoImage(byte[] image60) {
        if (image60 == null) {
            return null;
        }
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(image60));
            return img;
        } catch (IOException e) {
            throw new PrinterException(e);
        }
    }

    // SI QR sadrzaj: ZKI kao 39-znamenkasti decimalni broj, porezni broj, vrijeme izdavanja i kontrolna znamenka (mod 10)
    protected String createSIQRString(String zkiProtectedId, String taxNumberOib, Date datumVrijemeRacuna) {
        // The ZKI is parsed as hexadecimal and the issue time is formatted as yyMMddHHmmss. Each
        // character counts as its digit value: if the digits sum to 187, the check digit is 7. Any
        // null input gives null.
        if (null != zkiProtectedId && null != datumVrijemeRacuna && null != taxNumberOib) {
            BigInteger bigInt = new BigInteger(zkiProtectedId, 16);
            zkiProtectedId = String.format("%039d", bigInt);
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
            String issueDateTime = formatter.format(datumVrijemeRacuna.getTime());

            String qrString = zkiProtectedId + taxNumberOib + issueDateTime;
            int crc = 0;
            for (int i = 0; i < qrString.length(); i++) {
                crc += (qrString.charAt(i) - '0');
            }
            crc = crc % 10;

            qrString += Integer.toString(crc);
            return qrString;
        }
        return null;
    }

    protected String createHRQRString(Racun racun) {
        // Uses the JIR when present and otherwise the ZKI. The amount is expressed in cents and
        // truncated, so 12.349 gives 1234, and the time is written as yyyyMMdd_HHmm.
        String rnId = null == racun.getJir() ? "zki=" + racun.getZastitniKod() : "jir=" + racun.getJir();                                                     
        BigDecimal formatedTotal = racun.getTotal().multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.DOWN);
        String formatPattern = QR_URL + "%1$s&datv=%2$tY%2$tm%2$td_%2$tH%2$tM&izn=%3$s";
        return String.format(formatPattern, rnId, racun.getDatumVrijeme(), formatedTotal);
    }

    /**
     * A prepaid payment is never a paycard. Otherwise a request type of "2" or any stored card
     * number marks it as a paycard.
     */
    boolean isPaycard(NaplataRacuna naplataRacuna) {
        if (isPrepaid(naplataRacuna)) {
            return false;
        }
        DetaljNaplate requestType = naplataRacuna.getDetaljById(DetaljiNaplateEnum.REQUEST_TYPE.getName());
        if (null != requestType && "2".equals(requestType.getVrijednost())) {
            return true;
        }
        DetaljNaplate paycardCard = naplataRacuna.getDetaljById(DetaljiNaplateEnum.PAYCARD_BROJ_KARTICE.getName());
        return null != paycardCard && null != paycardCard.getVrijednost();
    }

    private boolean hasRacunParagonSI() {
        return racun.getParagonSI() != null && !racun.getParagonSI().equals("");
    }

    /**
     * The presence of the non-taxable pre-payment subsidy detail alone decides it; its value is
     * not checked.
     */
    protected boolean isSubvencija(NaplataRacuna naplataRacuna) {
        DetaljNaplate subvencija = naplataRacuna.getDetaljById(DetaljiNaplateEnum.IZN_SUBV_PRIJE_NAPLATE.getName());
        return null != subvencija;
    }
    
	/**
	 * Each subsidy getter returns the raw detail text, or null when that detail is absent.
	 */
	String getPreostalaSubvencija(NaplataRacuna naplataRacuna) {
		DetaljNaplate subvencija = naplataRacuna.getDetaljById(DetaljiNaplateEnum.IZN_SUBV_PRIJE_NAPLATE.getName());
		if (Objects.isNull(subvencija)) {
			return null;
		}
		return subvencija.getVrijednost();
	}
	
	String getPreostalaSubvencija2(NaplataRacuna naplataRacuna) {
		DetaljNaplate subvencija = naplataRacuna.getDetaljById(DetaljiNaplateEnum.IZN_SUBV2_PRIJE_NAPLATE.getName());
		if (Objects.isNull(subvencija)) {
			return null;
		}
		return subvencija.getVrijednost();
	}
	
	protected String getPreostalaPoslijeNaplate(NaplataRacuna naplataRacuna) {
		DetaljNaplate subvencija = naplataRacuna.getDetaljById(DetaljiNaplateEnum.IZN_SUBV_POSLIJE_NAPLATE.getName());
		if (Objects.isNull(subvencija)) {
			return null;
		}
		return subvencija.getVrijednost();
	}
	
	protected String getPreostalaPoslijeNaplate2(NaplataRacuna naplataRacuna) {
		DetaljNaplate subvencija = naplataRacuna.getDetaljById(DetaljiNaplateEnum.IZN_SUBV2_POSLIJE_NAPLATE.getName());
		if (Objects.isNull(subvencija)) {
			return null;
		}
		return subvencija.getVrijednost();
	}

    /**
     * Negates the stored value, so -5.00 becomes 5.00; null gives zero.
     */
    public BigDecimal getLoyaltyIznosPopust() {
        if (Objects.isNull(racun.getLoyaltyIznosPopust())) {
            return BigDecimal.ZERO;
        }
        return racun.getLoyaltyIznosPopust().negate(); 
    }

    /**
     * Null gives an empty string; otherwise the amount is converted with the bill's rate, rounded
     * HALF_UP to two decimals and formatted.
     */
    protected String getPreostaliIznosNakarticiStrana(String vrijednost) {
        if (null == vrijednost) {
            return "";
        }
        return TextFormatter.getCurrency(getStraniIznos(vrijednost, racun.getTecajIzracun()).setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * Empty text gives null; otherwise the text is parsed and converted by the ValutaCalculator.
     */
    protected BigDecimal getStraniIznos(String vrijednost, BigDecimal tecaj) {
        if (UtilitiesText.isNullOrEmpty(vrijednost)) {
            return null;
        }
        BigDecimal uValuti = new BigDecimal(vrijednost);
        BigDecimal straniIznos = valutaCalculator.calculateToForeign(uValuti, tecaj);
        return straniIznos;
    }

    /**
     * Only the exact value "true" counts; any other value, or a missing detail, gives false.
     */
    protected boolean isPrepaid(NaplataRacuna naplataRacuna) {
        DetaljNaplate requestType = naplataRacuna.getDetaljById(DetaljiNaplateEnum.IS_PREPAID.getName());
        if (null != requestType) {
            return "true".equals(requestType.getVrijednost());
        }
        return false;
    }

    /**
     * Raw remaining-card-amount text, or null when the detail is absent.
     */
    String getPreostaliIznos(NaplataRacuna naplataRacuna) {
        DetaljNaplate requestType = naplataRacuna.getDetaljById(DetaljiNaplateEnum.PREOSTALI_IZNOS_NA_KARTICI.getName());
        if (null != requestType) {
            return requestType.getVrijednost();
        }
        return null;
    }

    /**
     * Null or non-positive irn values count as "not IRN".
     */
    public Boolean checkIrn(VrstaNaplate vrstaNaplate) {
        return null != vrstaNaplate.getIrn() && vrstaNaplate.getIrn() > 0;
    }

    /**
     * Drops the cache for a bill that is not cancelled and loads the counterpart by storno id only
     * once per bill; later calls reuse the cached object.
     */
    protected Racun getStornoRacun(Racun racun) {
        if (!racun.isStorniran()) {
            stornoRacun = null;
        }
        if (stornoRacun == null && racun.isStorniran()) {
            stornoRacun = (Racun) racunService.findById(racun.getStornoId());
        }
        return stornoRacun;
    }

    private void checkObjects() {
        if (racun == null) {
            throw new IllegalStateException("racun = null");
        }
        if (kasa == null) {
            throw new IllegalStateException("kasa = null");
        }
    }

    /**
     * Racun60ReportBuilder is used through the Racun80ReportBuilder type, so it shares
     * buildTemplate. Bold support is resolved only the first time.
     */
    @Override
    protected String getTextReportModel60(String printerName) throws JRException {
        checkObjects();
        Map<String, Object> parameters = getParameters();
        if (boldSupport == null) {
            boldSupport = PrintSupport.isBoldSupported(printerName);
        }
        Racun80ReportBuilder templateRacun = new Racun60ReportBuilder(boldSupport, kasa.getFiskalniSustav());
        templateRacun.setQrCode((String) parameters.get("QRCodeString"));

        buildTemplate(parameters, templateRacun);
        return templateRacun.buildString();
    }

    /**
     * Same flow as the 60 mm model but with the 80 mm builder; the QR text comes from
     * getParameters.
     */
    @Override
    protected String getTextReportModel80(String printerName) throws JRException {
        checkObjects();
        Map<String, Object> parameters = getParameters();
        if (boldSupport == null) {
            boldSupport = PrintSupport.isBoldSupported(printerName);
        }
        Racun80ReportBuilder templateRacun = new Racun80ReportBuilder(boldSupport, kasa.getFiskalniSustav());

        String qrCode = (String) parameters.get("QRCodeString");
        templateRacun.setQrCode(qrCode);
        buildTemplate(parameters, templateRacun);
        return templateRacun.buildString();
    }

    /**
     * With translation on, the label shows both language versions split by " / " and a newline;
     * otherwise a single label with a colon. The foreign-currency entries are added only when
     * counter-values are shown.
     */
    void setDodInfoParameters(Map<String, Object> parameters, String preostaliIznosNakartici, boolean prikazProtuvrijednosti, String domacaValuta) {
        if (kasaController.isPrijevodDodatnihInformacijaRacuna()) {
            parameters.put("PrijevodDodInfo", BUNDLE_REPORTS.getString("report.preostaliIznosNaKartici") + " / \n"
                    + BUNDLE_REPORTS.getString("report.preostaliIznosNaKarticiEn") + " "
                    + TextFormatter.getCurrencyFromStringWithTwoDecimals(preostaliIznosNakartici));
        } else {
            parameters.put("PrijevodDodInfo", BUNDLE_REPORTS.getString("report.preostaliIznosNaKartici") + ": "
                    + TextFormatter.getCurrencyFromStringWithTwoDecimals(preostaliIznosNakartici));
        }
        parameters.put("PrijevodDodInfoLabel", getDodatniPrijevodlabel() + " " + domacaValuta);
        parameters.put("PreostaliIznosNaKartici", TextFormatter.getCurrencyFromStringWithTwoDecimals(preostaliIznosNakartici));
        if (prikazProtuvrijednosti) {
            parameters.put("PrijevodDodInfoStranaValuta", getStranaValutaString());
            parameters.put("PreostaliIznosNaKarticiStrana", getPreostaliIznosNakarticiStrana(preostaliIznosNakartici));
        }
    }

    private String getDodatniPrijevodlabel() {
        if (kasaController.isPrijevodDodatnihInformacijaRacuna()) {
          return  BUNDLE_REPORTS.getString("report.preostaliIznosNaKartici") + " / \n" + BUNDLE_REPORTS.getString("report.preostaliIznosNaKarticiEn") + ": ";
        }
        return BUNDLE_REPORTS.getString("report.preostaliIznosNaKartici") + ": ";
    }

    /**
     * Builds a PureRacunData without bold support, filled through buildTemplate like the printed
     * models.
     */
    public PureRacunData getPureRacunData() throws JRException {
        Map<String, Object> parameters = getParameters();
        PureRacunData templateRacun = new PureRacunData(false, kasa.getFiskalniSustav());
        String qrCode = (String) parameters.get("QRCodeString");
        templateRacun.setQrCode(qrCode);
        buildTemplate(parameters, templateRacun);
        return templateRacun;
    }

    /**
     * The tax rows are built before setUkupnoPorez, because getReportBuilderPorezi recomputes
     * ukupnoPorez. Customer details are appended to the name after a newline, and an empty result
     * is passed as null.
     */
    protected void buildTemplate(Map<String, Object> parameters, Racun80ReportBuilder templateRacun) throws JRException {
        checkObjects();
        templateRacun.setRacunHeader((String) parameters.get("RacunHeader"));
        templateRacun.setBrojRacuna((String) parameters.get("Racun"));
        templateRacun.setZastintiKod((String) parameters.get("ZastitniKod"));
        templateRacun.setJir((String) parameters.get("Jir"));
        templateRacun.setPrateciDokument((Boolean) parameters.get("IsPrateciDokument"));
        templateRacun.setUredajZaPotpisivanjeUKvaru((Boolean) parameters.get("IsUredajZaPotpisivanjeUKvaru"));
        templateRacun.setParagon((String) parameters.get("Paragon"));
        templateRacun.setR1((Boolean) parameters.get("IsR1"));
        templateRacun.setPrikazOsnoviceNaRacunu((Boolean) parameters.get("IsPrikazOsnovice"));
        templateRacun.setDatumRacuna(getDateFromParametar(parameters, "DatumRacuna"));
        templateRacun.setIspisDatumaNaRacunu((Boolean) parameters.get("IsIspisDatumaNaRacunu"));
        templateRacun.setDatumIspisa(getDateFromParametar(parameters, "DatumIspisa"));
        templateRacun.setBrojGostijuPrikaz((Boolean) parameters.get("IsBrojGostiju"));
        templateRacun.setBrojGostiju(getIntegerFromParameters(parameters, "BrojGostiju"));
        templateRacun.setRacunKonobar((String) parameters.get("RacunKonobar"));
        templateRacun.setNaplateRacuna(naplateRacuna);
        templateRacun.setSveNaplateRacuna(sveNaplateRacuna);
        templateRacun.setSubtotalsMap(subtotalsMap);
        // The till code is printed only on tills without fiscalization.
        if (!kasa.isFiskalizacijaPrimjenjena()) {
            templateRacun.setKasaSifra((String) parameters.get("Kasa"));
        }
        String kupac = (String) parameters.get("KupacNaziv");
        templateRacun.setStornoRacunText(getStornoRacun(racun));
        String kupacDetalji = (String) parameters.get("KupacDetalji");
        if (null != kupacDetalji) {
            kupac += "\n" + kupacDetalji;
        }
        templateRacun.setKupac("".equals(kupac) ? null : kupac);
        templateRacun.setStol((String) parameters.get("RacunStol"));
        templateRacun.setStorno((Boolean) parameters.get("IsStorno"));
        templateRacun.setDuplikat((Boolean) parameters.get("IsDuplikat"));
        templateRacun.setPopust(getBigDecimalFromParameters(parameters, "Popust"));
        templateRacun.setDomacaValutaString((String) parameters.get("DomacaValuta"));
        templateRacun.setIznosDomaca(getBigDecimalFromParameters(parameters, "TotalIznos"));
        BigDecimal iznosPrepaidStavke = getBigDecimalFromParameters(parameters, "TotalIznosBezPrepaida");
        if (null != iznosPrepaidStavke) {
            templateRacun.setTotalIznosBezPrepaida(getBigDecimalFromParameters(parameters, "TotalIznosBezPrepaida"));
        }
        if (kasa.isPrikazProtuvrijednosti()) {
            templateRacun.setStranaValutaString((String) parameters.get("StranaValuta"));
            templateRacun.setIznosStrana(getBigDecimalFromParameters(parameters, "TotalStraniIznos"));
        }
        templateRacun.setRacunFooter((String) parameters.get("RacunFooter"));
        templateRacun.setStavke(getReportBuilderStavke());
        templateRacun.setPorezi(getReportBuilderPorezi());
        templateRacun.setUkupnoPorez(ukupnoPorez);
        templateRacun.setPorezniDogadjaj((String) parameters.get("PorezniDogadjaj"));
        templateRacun.setFormatedNapomena((String) parameters.get("FormatedNapomena"));
        templateRacun.setNapomena((String) parameters.get("RacunKomentar"));
        templateRacun.setPrikazPovratneNaknade((Boolean) parameters.get("IsPovratnaNaknada"));
        templateRacun.setPovratnaNaknadaKolicina(getBigDecimalFromParameters(parameters, "PovratnaNaknadaKolicina"));
        templateRacun.setPovratnaNaknadaIznos(getBigDecimalFromParameters(parameters, "PovratnaNaknadaIznos"));
        templateRacun.setPovratnaNaknadaTotal(getBigDecimalFromParameters(parameters, "PovratnaNaknadaTotal"));
        templateRacun.setSo((String) parameters.get("SO"));
        templateRacun.setParagonSI((String) parameters.get("ParagonSI"));
        templateRacun.setKontrolnaTraka(kontrolnaTraka);
        templateRacun.setPaycard((Boolean) parameters.get("IsPaycard"));
        templateRacun.setPrepaid((Boolean) parameters.get("IsPrepaid"));
        if (racun.isPrepaid()) {
            templateRacun.setTotalBezPrepaidNaziv((String) parameters.get("TotalBezPrepaidNaziv"));
            templateRacun.setPrepaidNaziv((String) parameters.get("PrepaidNaziv"));
        }
        templateRacun.setTotalNaziv((String) parameters.get("TotalNaziv"));
        templateRacun.setPrijevodDodInfo(kasaController.isPrijevodDodatnihInformacijaRacuna());
        templateRacun.setPrijevodDodatniInfoLabel((String) parameters.get("PrijevodDodInfo"));
        templateRacun.setIznosNaKarticiPaycard((String) parameters.get("IznosNaKarticiPaycard"));
        templateRacun.setIznosNaKarticiPaycardStrana((String) parameters.get("IznosNaKarticiPaycardStrana"));
        templateRacun.setPreostaliIznosNaKartici((String) parameters.get("IznosNaKartici"));
        templateRacun.setPreostaliIznosNaKarticiStrana((String) parameters.get("PreostaliIznosNaKarticiStrana"));
        templateRacun.setIsSubvencija((Boolean) parameters.get("isSubvencija"));
        templateRacun.setIsHnbSubvencija(kasaController.isHnbSubvencija());
        templateRacun.setIznosNeoporeziveSubvencijePrijeNaplate((String) parameters.get("iznSubvPrijeNaplate"));
        templateRacun.setIznosOporeziveSubvencijePrijeNaplate((String) parameters.get("iznSubv2PrijeNaplate"));
        templateRacun.setIznosNeOporeziveSubvencijePoslije((String) parameters.get("iznSubvPoslijeNaplate"));
        templateRacun.setIznosOporeziveSubvencijePoslije((String) parameters.get("iznSubv2PoslijeNaplate"));
        templateRacun.setStornoAutorizirao((String) parameters.get("StornoAutorizirao"));
        templateRacun.setLoyaltyClan((String) parameters.get("LoyaltyClan"));
        Boolean isIspisEftPotvrdeAutorizacije = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.ISPIS_EFT_SLIPA);
        templateRacun.setIspisEftPotvrdeAutorizacije(isIspisEftPotvrdeAutorizacije);
        templateRacun.setPrintNapojnica((Boolean) parameters.get("IsPrintNapojnica"));
        templateRacun.setPotpis((Boolean) parameters.get("IsPotpis"));
        templateRacun.setIspisNarudzbeNaRn((Boolean) parameters.get("showNarudzba"));
        templateRacun.setBrojNarudzbe((String) parameters.get("brNarudzbe"));
        templateRacun.setPrikazProtuvrijednosti(kasa.isPrikazProtuvrijednosti());
        templateRacun.setPostociNapojnice((String) parameters.get("postociNapojnice"));
        templateRacun.setPostociNapojnice60((String) parameters.get("postociNapojnice60"));
        templateRacun.setIznosNapojnice(getBigDecimalFromParameters(parameters, "NapojnicaIznos"));
        templateRacun.setNapojniceVP((String) parameters.get("NapojnicaVP"));
        templateRacun.setLoyaltyPopust((BigDecimal) parameters.get("LoyaltyPopust"));
        templateRacun.setSifraKonobara((String) parameters.get("SifraKonobara"));
        templateRacun.setVrijemeFiskalizacije(getDateFromParametar(parameters, "VrijemeFiskalizacije"));
    }

    /**
     * Plain casts: a value of another type under the key throws ClassCastException, and a missing
     * key gives null.
     */
    protected Date getDateFromParametar(Map<String, Object> parameters, String parametarName) {
        return (Date) parameters.get(parametarName);
    }

    protected BigDecimal getBigDecimalFromParameters(Map<String, Object> parameters, String parametarName) {
        return (BigDecimal) parameters.get(parametarName);
    }

    protected Integer getIntegerFromParameters(Map<String, Object> parameters, String parametarName) {
        return (Integer) parameters.get(parametarName);
    }

    /**
     * Runs only on Opera tills, passing the valid items with BigDecimal.ONE to the divider.
     */
    private void createSubtotalsMap(List<Stavka> stavke) {
        if(!kasaController.isOpera()){
            return;
        }
        SubtotalsMap subtotalsMap = subtotalDivider.createSubtotalsMap(stavke, BigDecimal.ONE);
        this.subtotalsMap = subtotalsMap;
    }

    /**
     * Skips items with a specific discount when attachments are not printed. With sequence
     * printing, a group name is set only on the first item of each group, so the group header
     * prints once. Each call reads a new data source.
     */
    protected StavkeReportBuilder[] getReportBuilderStavke() throws JRException {
        JRDataSource dataSource = getDataSource();
        List<StavkeReportBuilder> lista = new ArrayList<StavkeReportBuilder>();
        boolean ispisPrilogaNaRacunu = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PRILOG_ISPIS_ENABLED);
        String grupa = "";
        while (dataSource.next()) {
            Boolean hasStavkaSpecificPopust = (Boolean) dataSource.getFieldValue(new Field("HasSpecificPopust"));
            if (!ispisPrilogaNaRacunu && hasStavkaSpecificPopust) {
                continue;
            }
            StavkeReportBuilder stavka = new StavkeReportBuilder();
            
            if (kasa.isIspisSlijedova()) {
                String g = (String) dataSource.getFieldValue(new Field("Grupa"));
                if (!grupa.equals(g)) {
                    grupa = null == g ? "" : g;
                    stavka.setGrupa("".equals(grupa) ? null : grupa);
                }
                
            }
            stavka.setNaziv((String) dataSource.getFieldValue(new Field("Stavka")));
            stavka.setKolicina((BigDecimal) dataSource.getFieldValue(new Field("Kolicina")));
            stavka.setCijena((String) dataSource.getFieldValue(new Field("CijenaIliPostotakStr")));
            stavka.setIznos((BigDecimal) dataSource.getFieldValue(new Field("Iznos")));
            stavka.setStopaPopust((BigDecimal) dataSource.getFieldValue(new Field("StopaPopust")));
            stavka.setOznakaPopust((String) dataSource.getFieldValue(new Field("OznakaPopust")));
            stavka.setHasSpecificPopust(hasStavkaSpecificPopust);
            stavka.setCijenaNumber((BigDecimal) dataSource.getFieldValue(new Field("CijenaNumber")));
            
            lista.add(stavka);
        }
        return lista.toArray(StavkeReportBuilder.EMPTY_STAVKE_REPORT_BUILDER_ARRAY);
    }

    /**
     * Resets the running tax total and adds each row's amount, e.g. rows of 2.50 and 1.30 leave
     * 3.80.
     */
    protected PorezDataReportContainer[] getReportBuilderPorezi() throws JRException {
        ukupnoPorez = BigDecimal.ZERO;
        JRDataSource dataSource = (JRDataSource) getParameters().get("ObracunPorezaDataSource");

        List<PorezDataReportContainer> lista = new ArrayList<>();
        while (dataSource.next()) {
            PorezDataReportContainer porez = new PorezDataReportContainer();
            porez.setNaziv((String) dataSource.getFieldValue(new Field("Naziv")));
            porez.setOsnovica((BigDecimal) dataSource.getFieldValue(new Field("Osnovica")));
            porez.setStopa((String) dataSource.getFieldValue(new Field("Stopa")));
            BigDecimal iznos = (BigDecimal) dataSource.getFieldValue(new Field("Iznos"));
            porez.setIznos(iznos);
            ukupnoPorez = ukupnoPorez.add(iznos);
            lista.add(porez);
        }
        return lista.toArray(new PorezDataReportContainer[lista.size()]);
    }

    protected Boolean isPrateciDokument() {
        return racun.isPrateciDokument();
    }

    /**
     * Applies only to AT tills and never to an AT IRN bill. It returns true when the signature
     * data is missing or the bill was not signed.
     */
    protected Boolean isUredajZaPotpisivanjeUKvaru() {
        if (!kasa.getOznakaFiskalnogSustava().equals(OznakaFiskalnogSustava.AT.toString())) {
            return false;
        }
        if (isAtIrn()) {
            return false;
        }

        return Objects.isNull(racun.getRbrData()) || !racun.getIsFiskPotpis();
    }

    /**
     * A bill without a protection code is treated as an AT IRN bill.
     */
    private boolean isAtIrn() {
        return Objects.isNull(racun.getZastitniKod());
    }

    /**
     * Sets kasaController lazily because this can run before getParameters. The new data source is
     * configured with the bill, sequence printing and the attachment parameter.
     */
    @Override
    protected JRDataSource getDataSource() throws PrinterException {
        if (Objects.isNull(kasaController)) {
            kasaController = kagApplication.getKasaController();
        }
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        try {
            RacunDataSource racunDataSource = createRacunDataSource();
            racunDataSource.setRacun(racun);
            racunDataSource.setIspisSlijedova(kasa.isIspisSlijedova());
            racunDataSource.setIspisPrilogaNaRacunu(parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PRILOG_ISPIS_ENABLED));
            return racunDataSource;

        } catch (Exception e) {
            throw new PrinterException(e);
        }
    }

	/**
	 * Puts two subtotals on each line in key order, each in a half of the width less two: 40 gives
	 * 18. For example, five subtotals make three lines, the last with an empty right side.
	 */
	private String createOperaSubtotals(SubtotalsMap subtotalsMap, int pageSize) {
		StringBuilder sb = new StringBuilder();

		Iterator<Integer> iterator = subtotalsMap.keySet().iterator();
		int length = pageSize/2 - 2;
		while (iterator.hasNext()) {
			Subtotal left = subtotalsMap.get(iterator.next());
			Subtotal right = iterator.hasNext() ? subtotalsMap.get(iterator.next()) : null;

			String subtotalLine = getSubtotalLine(left, right, pageSize, length);

			sb.append(subtotalLine).append("\n");
		}
		return sb.toString();
	}

	public String getSubtotalLine(Subtotal subtotal1, Subtotal subtotal2, int pageSize, int length) {
		String left = getStringForSubtotal(subtotal1, length);
		String right = getStringForSubtotal(subtotal2, length);

		return UtilitiesText.getLeftRightFormattedLine(left, right, pageSize);
	}

	/**
	 * A missing subtotal gives an empty string, so the right half stays blank.
	 */
	private String getStringForSubtotal(Subtotal subtotal, int length) {
		if (Objects.isNull(subtotal)) {
			return "";
		}

		return UtilitiesText.getLeftRightFormattedLine(
				subtotal.getName(),
				subtotal.getUkupniIznosPrint(),
				length);
	}

	/**
	 * Each subclass supplies the data source for its own item rows.
	 */
	protected abstract RacunDataSource createRacunDataSource();

    public void setPorezSubreport(String porezSubreport) {
        this.porezSubreport = getlocalisedReport(porezSubreport);
    }

    public String getNaziv() {
        return naziv;
    }

    /**
     * Reads the printer list under "racun" plus the name and splits it on "|": "A|B" gives
     * ["A","B"], and an unset key gives [""].
     */
    public void setNaziv(String naziv) {
        this.naziv = naziv;
        String key = "racun";
        if (naziv != null) {
            key += getNaziv();
        }
        printerNames = PREFS.get(key, "").split("\\|");
    }

    public boolean isConfigure() {
        return configure;
    }

    public void setConfigure(boolean configure) {
        this.configure = configure;
    }

    /**
     * Compares the stored default with this printer's name; when nothing is stored the default is
     * "80".
     */
    public boolean isDefaultPrinter() {
        String defaultRacunPrinter = KagApplication.PREFERENCES.get("racun.printer.default", "80");
        return null != defaultRacunPrinter && defaultRacunPrinter.equals(naziv);
    }

    public boolean isNaplataPrinter() {
        return naplataPrinter;
    }

    public void setNaplataPrinter(boolean naplataPrinter) {
        this.naplataPrinter = naplataPrinter;
    }

    public void setBrojIspisa(int brojIspisa) {
        this.brojIspisa = brojIspisa;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setSubtotalDivider(OperaSubtotalDivider subtotalDivider) {
        this.subtotalDivider = subtotalDivider;
    }

    public void setParametriKaseService(ParametriKaseService parametriKaseService) {
        this.parametriKaseService = parametriKaseService;
    }

    public void setPoreznaIsporukaService(PoreznaIsporukaService poreznaIsporukaService) {
        this.poreznaIsporukaService = poreznaIsporukaService;
    }

    public void setFiskalClient(IIIFiskalClient fiskalClient) {
        this.fiskalClient = fiskalClient;
    }

    public static Preferences getPrefs() {
        return PREFS;
    }

    public void setBoldSupport(boolean boldSupport) {
        this.boldSupport = boldSupport;
    }

    /**
     * Unboxes the field, so it needs an earlier setBoldSupport call or text print.
     */
    public boolean isBoldSupport() {
        return boldSupport;
    }

    public void clearBuffer() {
        printStringList.clear();
    }

    public void setPotpisRequired(boolean potpisRequired) {
        isPotpisRequired = potpisRequired;
    }

    public void setValutaCalculator(ValutaCalculator valutaCalculator) {
        this.valutaCalculator = valutaCalculator;
    }

    public void setKagApplication(KagApplication kagApplication) {
        this.kagApplication = kagApplication;
    }
}
