/*
 * Builds the data a bill printout needs and hands it either to JasperReports templates or to
 * plain-text receipt builders. Callers inject the services, the KagApplication and the
 * ValutaCalculator through setters and set racun and kasa, which checkObjects requires to be
 * non-null. They then ask for a rendering: getTextReportModel60/80 and getPureRacunData each call
 * getParameters, which reads payments, items, taxes and fiscal codes into a name-to-value map, and
 * then buildTemplate copies that map into a Racun80ReportBuilder. getParameters also leaves
 * results in instance fields, such as the sorted payment lists, the last payment's detail map and
 * the card and subsidy flags, which buildTemplate and the helpers read afterwards, so it must run
 * before them. Country-specific parts branch on the till's fiscal system (HR, SI, AT), and
 * subclasses supply the item data source through createRacunDataSource.
 */
package hr.taltalix.pos.print;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.PaymentProvider;
import hr.taltalix.eftpos.TerminalEft;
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
import hr.taltalix.pos.model.KpdDataReportContainer;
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

public abstract class RacunPrinter extends AbstractPrinter implements Cloneable {
    /**
     * Printer-name preferences stored under the KonfiguracijaPrintera class node; setNaziv reads a
     * pipe-separated list of names from it and getPrefs exposes it.
     */
    private static final Preferences PREFS = UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class);
    /**
     * Static, so every instance shares it. getParameters replaces it with a lookup keyed on the
     * lowercased country code, while this initialiser passes the country code unchanged.
     */
    protected static ResourceBundle BUNDLE =
            UtilitiesText.getResourceBundleForName("KonfiguracijaPrintera", Locale.getDefault().getCountry());
    /**
     * Per-instance label bundle; getParameters reloads it with the lowercased country code before
     * any label is read.
     */
    protected ResourceBundle BUNDLE_REPORTS = UtilitiesText.getResourceBundleForName("Reports", Locale.getDefault().getCountry());

    /**
     * Prefix of the Croatian fiscal QR string assembled in createHRQRString.
     */
    private static final String QR_URL = "https://porezna.gov.hr/rn?";
    protected RacunService racunService;
    protected NaplataRacunaService naplataRacunaService;
    protected StavkaService stavkaService;
    protected ArtikalCjenikaService artikalCjenikaService;
    /**
     * Used only by createSubtotalsMap when the controller reports isOpera; it is set through
     * setSubtotalDivider.
     */
    OperaSubtotalDivider subtotalDivider;
    protected ParametriKaseService parametriKaseService;
    protected PoreznaIsporukaService poreznaIsporukaService;

    protected Racun racun;
    protected Kasa kasa;
    /**
     * Set in getParameters from brojIspisa being greater than 1; it also lets setPostociNapojnice
     * keep the percentage lines on reprints.
     */
    private boolean isDuplikat;
    /**
     * Paths of compiled subreports after getlocalisedReport; each is loaded with JRLoader only
     * when non-null.
     */
    String porezSubreport;
    String kpdSubreport;
    protected String naziv;
    protected boolean configure;
    /**
     * Sum of tax amounts, reset and refilled by getReportBuilderPorezi; buildTemplate reads it
     * right after that call.
     */
    protected BigDecimal ukupnoPorez;
    protected IIIFiskalClient fiskalClient;
    /**
     * isPaycard, isPrepaid and isSubvencija end up describing the last included payment handled by
     * the loop in getParameters.
     */
    private boolean isPaycard;
    protected boolean isPrepaid;
    private boolean isSubvencija;
    /**
     * The four subsidy strings hold the raw detail values, or null when the detail is missing;
     * getCurrencyFromString turns null or empty into null before they reach the map.
     */
    private String iznosSubvencijaPrijeNaplate = ""; //neoporeziva subvencija pri naplati
    private String iznosSubvencijaPoslijeNaplate = ""; //neoporeziva subvencija poslje naplate
    private String iznosSubvencija2PrijeNaplate = ""; //oporeziva subvencija pri naplati
    private String iznosSubvencija2PoslijeNaplate = ""; //oporeziva subvencija poslje naplate
    private boolean naplataPrinter;
    /**
     * Print counter: values above 1 mark a duplicate, append " - n" to the bill number and add the
     * duplicate title.
     */
    protected int brojIspisa;
    /**
     * Cache for the counterpart bill of a storno, filled lazily by getStornoRacun and cleared by
     * setRacun.
     */
    private Racun stornoRacun;
    protected String preostaliIznosNakartici;
    protected String preostaliIznosNakarticiStrana;
    /**
     * Null until first needed; the text-report methods ask PrintSupport once and keep the answer
     * for later builds.
     */
    private Boolean boldSupport;
    protected List<NaplataDataHolder> sveNaplateRacunaHolders;
    protected List<NaplataRacuna> naplateRacuna;
    protected List<NaplataRacuna> sveNaplateRacuna;
    /**
     * Emptied by clearBuffer; clones share this same list because Object.clone copies the
     * reference.
     */
    protected final ArrayList<String> printStringList = new ArrayList<>();
    protected String operaIznosBonusa;
    protected String operaStanjeNakonKupovine;
    protected boolean isPotpisRequired;
    protected Map<String, String> detaljiNaplateKupca;
    private ValutaCalculator valutaCalculator;
    protected KagApplication kagApplication;
    protected SubtotalsMap subtotalsMap;
    /**
     * getParameters returns this map unchanged when it already holds entries; the map it builds
     * otherwise is a local one, so this field is not filled there.
     */
    protected Map<String, Object> parameters = new HashMap<>();
    protected KasaController kasaController;
    /**
     * EFT terminal result read by setPaymentProviderTerminalData and buildTemplate; a null value
     * or one that reports doesntExist skips the EFT block.
     */
    protected TerminalEft terminalData;

    /**
     * Language for tax and KPD data-source labels: the till's fiscal-system language, or the HR
     * system's language when no till is set yet.
     */
    private String dohvatiJezikZaBundlove() {
        if (Objects.isNull(kasa)) {
            return OznakaFiskalnogSustava.HR.getJezik();
        }
        return kasa.getFiskalniSustav().getJezik();
    }


    /**
     * getPrintMode in this class returns only TEXT or GRAPHIC; DIGITAL is not produced here.
     */
    public enum PRINT_MODE {
        TEXT, GRAPHIC, DIGITAL
    }

    /**
     * Tells AbstractPrinter not to run this printer from several threads, which fits the per-bill
     * fields it fills while building.
     */
    @Override
    protected boolean getMultiThreadSupported() {

        return false;
    }

    /**
     * Shallow copy through Object.clone: the clone shares services, racun, kasa, the parameters
     * map and printStringList with the original. The class implements Cloneable, so the catch only
     * satisfies the checked signature.
     */
    @Override

    public RacunPrinter clone() {
        try {
            return (RacunPrinter) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * TEXT when PrintSupport marks the named printer as a text-report printer, otherwise GRAPHIC.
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
     * Resetting stornoRacun keeps getStornoRacun from returning the counterpart of a previously
     * set bill.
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
     * Loads a bundle by name for the default locale's country code in lowercase, e.g. country "HR"
     * gives "hr".
     */
    private ResourceBundle getBundleReports(String bundleNaziv) {
        String jezik = Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
        return UtilitiesText.getResourceBundleForName(bundleNaziv, jezik);
    }

    /**
     * Turns on the cash-drawer codes held by AbstractPrinter and starts with the card, prepaid and
     * subsidy flags off; the report name goes to AbstractPrinter.
     */
    protected RacunPrinter(String report) throws PrinterException {

        super(report);
        this.useLadicaCodes = true;
        isPaycard = false;
        isPrepaid = false;
        isSubvencija = false;
    }

    /**
     * Builds the whole parameter map for one bill. Order matters: the payment loop sets fields
     * such as the card flags, subsidy amounts and detaljiNaplateKupca that later steps read, the
     * storno counterpart is fetched before the titles, and the tax data source goes in before
     * buildTemplate reads it back. Any exception is wrapped in PrinterException, so a failure
     * returns no partial map. Each call made while the parameters field is empty rebuilds
     * everything from the services.
     */
    @Override
    public Map<String, Object> getParameters() throws PrinterException {

        // vec pripremljeni parametri
        if (!parameters.isEmpty()) {

            return parameters;
        }
        // Fetched on each build; getDataSource also fetches it when it is still null.
        kasaController = kagApplication.getKasaController();
        // Reloads both bundles with the lowercased country code before any label below is read.
        BUNDLE = getBundleReports("KonfiguracijaPrintera");
        BUNDLE_REPORTS = getBundleReports("Reports");
        // Fails fast with IllegalStateException when racun or kasa is unset, before any service
        // lookup.
        checkObjects();
        Map<String, Object> parameters = new HashMap<>();

        try {
            // All payment holders, including those whose amount is outside the total.
            // sveNaplateRacuna keeps them all for setPodaciNapojnice, while naplateRacuna keeps
            // only those counted in the total, sorted by redniBroj.
            sveNaplateRacunaHolders = getSveNaplateRacunaHolders();
            sveNaplateRacuna = NaplataDataHolder.extractNaplataList(sveNaplateRacunaHolders);
            naplateRacuna = sveNaplateRacuna.stream()
                    .filter(NaplataRacuna::isIznosUkljucenUTotal)
                    .sorted(Comparator.comparing(NaplataRacuna::getRedniBroj))
                    .collect(Collectors.toList());
            // Payment kinds of all holders in rbr order; the first one drives the buyer name and
            // the SO text, and the list size decides hasIrn.
            List<VrstaNaplate> vrsteNaplate = sveNaplateRacunaHolders.stream()
                    .sorted((Comparator.comparing(NaplataDataHolder::getRbr)))
                    .map(NaplataDataHolder::getVrstaNaplate)
                    .collect(Collectors.toList());

            // Throws PrinterException when a finished bill has no payment; an open order may give
            // null here.
            VrstaNaplate prvaVrstaNaplate = getPrvaNaplataRacuna(vrsteNaplate);
            VrstaNaplate drugaVrstaNaplate = getDrugaNaplataRacuna();

            boolean hasIrn = false;
            // Reset before the loop so a reused instance does not keep the card balance of an
            // earlier bill.
            isDuplikat = brojIspisa > 1;
            preostaliIznosNakartici = null;
            preostaliIznosNakarticiStrana = null;

            // Each pass overwrites the same fields, so after the loop they describe the last
            // included payment; e.g. with cash first and card second, the card payment's details
            // and flags are the ones printed. Only the payment lines (SredstvoPlacanja1, 2, ...)
            // are kept separately per payment.
            for (int i = 0; i < naplateRacuna.size(); i++) {
                NaplataRacuna naplataRacuna = naplateRacuna.get(i);
                isPaycard = isPaycard(naplataRacuna);
                isPrepaid = isPrepaid(naplataRacuna);

                // The card balance is refreshed only for prepaid or paycard payments, so a later
                // ordinary payment keeps the earlier balance.
                if (isPrepaid || isPaycard) {
                    preostaliIznosNakartici = getPreostaliIznos(naplataRacuna);
                    preostaliIznosNakarticiStrana = getPreostaliIznosNakarticiStrana(preostaliIznosNakartici);
                }
                iznosSubvencijaPrijeNaplate = getPreostalaSubvencija(naplataRacuna);
                iznosSubvencijaPoslijeNaplate = getPreostalaPoslijeNaplate(naplataRacuna);
                iznosSubvencija2PrijeNaplate = getPreostalaSubvencija2(naplataRacuna);
                iznosSubvencija2PoslijeNaplate = getPreostalaPoslijeNaplate2(naplataRacuna);
                isSubvencija = isSubvencija(naplataRacuna);
                List<NaplataDataHolder> naplateRacunaHolders =
                        naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId()).stream()
                                .filter(NaplataDataHolder::isUkljucenaUTotal)
                                .collect(Collectors.toList());

                // True only for a single payment kind with a positive irn; the result is the same
                // on every pass.
                hasIrn = vrsteNaplate.size() == 1 && checkIrn(prvaVrstaNaplate);

                // A fresh map per pass. With no included payment the field keeps its previous
                // value, null on a new instance, which the null checks in the readers handle.
                detaljiNaplateKupca = new HashMap<>();
                for (DetaljNaplate detaljNaplate : naplataRacuna.getDetalji()) {
                    detaljiNaplateKupca.put(detaljNaplate.getNaziv(), detaljNaplate.getVrijednost());
                }

                // 1-based position, so parameter names start at SredstvoPlacanja1.
                int redoslijedNaplate = i + 1;
                setNaplateZaIspis(parameters, naplataRacuna, redoslijedNaplate);
            }

            // Loads the counterpart bill once; the later getStornoRacun calls in this method reuse
            // the cached value.
            stornoRacun = getStornoRacun(racun);

            PovratnaNaknada povratnaNaknada = stavkaService.findPovratnaNaknada(racun);

            // fiskalni sustav = specific parametri koji ovisni o trzistu
            OznakaFiskalnogSustava fiskalniSustav = OznakaFiskalnogSustava.valueOf(kasa.getOznakaFiskalnogSustava());
            // The valueOf call above needs kasa.getOznakaFiskalnogSustava to match an
            // OznakaFiskalnogSustava constant name exactly; otherwise it throws and the whole
            // build fails with PrinterException.
            parameters.put("Jir", racun.getFiskDataJIR());
            parameters.put("ZastitniKod", racun.getFiskDataZKI());
            parameters.put("Paragon", racun.getParagonRbr());
            parameters.put("IsPrateciDokument", isPrateciDokument());
            parameters.put("IsUredajZaPotpisivanjeUKvaru", isUredajZaPotpisivanjeUKvaru());
            parameters.put("IsR1", isR1());
            parameters.put("IsPaycard", isPaycard);
            parameters.put("IsPrepaid", isPrepaid);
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
            // The label feeds both RacunLabel and the Racun text, which starts with a line break
            // when the label is not the plain bill label.
            String racunLabel = getRacunLabel(kontrolnaTraka);
            parameters.put("RacunLabel", racunLabel);
            parameters.put("Racun", createRacunParametar(racunLabel));
            // Sequence number only for HR bills that carry rbr data; null otherwise.
            parameters.put("RedniBrojRacuna", isFiskalniBroj() ? String.valueOf(racun.getRedniBrojRacuna()) : null);
            parameters.put("RacunKonobar", racun.getNazivKonZaIspis());
            // First space-separated token of the waiter data.
            parameters.put("SifraKonobara", getSifraKonobara(racun.getKonobarPodaci()));
            parameters.put("RacunStol", racun.getStolZaIspis());
            parameters.put("IsBrojGostiju", kasa.isPrikazBrojaGostiju());
            parameters.put("BrojGostiju", racun.getBrojGostiju());
            parameters.put("DomacaValuta", racun.getDomacaValuta());
            parameters.put("isSubvencija", isSubvencija);
            // Title lines for duplicate, storno, the SI service list and the control tape; null
            // when none apply.
            parameters.put("Naslov", createRacunNaslovParametar(fiskalniSustav, brojIspisa, racun, kontrolnaTraka, getStornoRacun(racun)));
            parameters.put("TotalIznos", racun.getTotal());
            parameters.put("VrijemeFiskalizacije", racun.getVrijemeFiskalizacije());
            // Label of the extra discount from till parameters, with the bundle's loyalty title as
            // default, always followed by a colon.
            parameters.put("Popust2label", getNazivDodatnogPopusta());
            parameters.put("PopustLabel", getNazivPopust());
            parameters.put("IsPovratnaNaknada", povratnaNaknada.isNotZero());
            parameters.put("PovratnaNaknadaKolicina", povratnaNaknada.getKolicina());
            parameters.put("PovratnaNaknadaIznos", povratnaNaknada.getIznosPovratneNaknade());
            parameters.put("PovratnaNaknadaTotal", povratnaNaknada.getTotalPovratneNaknade());
            // Balance text only for paycard payments; IznosNaKartici below is filled for prepaid
            // cards as well.
            parameters.put("IznosNaKarticiPaycard", isPaycard ? TextFormatter.getCurrencyFromStringWithTwoDecimals(preostaliIznosNakartici) : null);
            parameters.put("IznosNaKartici", TextFormatter.getCurrencyFromStringWithTwoDecimals(preostaliIznosNakartici));
            // Subsidy amounts as currency text, or null when the payment detail was missing or
            // empty.
            parameters.put("iznSubvPrijeNaplate", getCurrencyFromString(iznosSubvencijaPrijeNaplate));
            parameters.put("iznSubvPoslijeNaplate", getCurrencyFromString(iznosSubvencijaPoslijeNaplate));
            parameters.put("iznSubv2PrijeNaplate", getCurrencyFromString(iznosSubvencija2PrijeNaplate));
            parameters.put("iznSubv2PoslijeNaplate", getCurrencyFromString(iznosSubvencija2PoslijeNaplate));


            Stavka prepaidStavka = isPrepaid ? stavkaService.findPrepaidStavkaByRacunId(racun.getId()) : null;
            // totalBezPrepaida iz racuna ako postoji, inace total
            BigDecimal iznosBezPrepaida = getTotalBezPrepaida();


            //PREPAIDS
            setPrepaidParameters(parameters, iznosBezPrepaida, racun);


            // Foreign-currency totals are based on the amount without the prepaid part, rounded to
            // 2 places.
            setStraniIznosiParameters(parameters, iznosBezPrepaida);

            // At most one of the three branches runs. SI adds the paragon or the SI QR code; HR
            // and AT add the QR image and its text when the till fiscalizes and the bill has a QR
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

            // Buyer text from the agency and buyer details, which getIRNKupacNaziv may replace
            // with a card holder or prepaid holder name.
            String kupac = createNazivKupca(prvaVrstaNaplate, hasIrn, detaljiNaplateKupca);

            parameters.put("KupacNaziv", kupac);
            parameters.put("KupacDetalji", createDetaljiKupca());
            // an IRN bill (one payment type marked IRN), as the text receipts (belt printer) read it
            parameters.put("isIRN", hasIrn);

            // SO shows the organisational unit (or the accommodation unit when irn is 1) only when
            // neither of the first two payments is a card payment and an OJ code exists; otherwise
            // it shows the accommodation unit from the details.
            if (isNapunjenIRNSODetail(prvaVrstaNaplate, drugaVrstaNaplate)) {
                parameters.put("SO", getSOString(prvaVrstaNaplate, detaljiNaplateKupca));
            } else {
                parameters.put("SO", getSOKupacString(detaljiNaplateKupca));
            }

            // Tip prompt decision; a signature line is requested whenever the tip prompt prints,
            // or when setPotpisRequired asked for one.
            boolean isPrintNapojnica = isPrintNapojnica(vrsteNaplate, racun);
            parameters.put("IsPrintNapojnica", isPrintNapojnica);
            parameters.put("IsPotpis", isPotpisRequired || isPrintNapojnica);
            // digitalni potpis ako postoji
            prepareDigitalniPotpisIfExists(parameters, racun.getBrojIspisaPredracuna());
            // The tax data source is stored as a parameter; getReportBuilderPorezi later reads it
            // back through getParameters.
            setPorezParameters(parameters, racun, porezSubreport);
            // The KPD recap is added only for HR accompanying documents with configured accounting
            // groups.
            if (isIspisRekapitualcijeKpd()) {
                setKpdParameters(parameters, racun, kpdSubreport);
            }
            // The footer reads detaljiNaplateKupca from the loop, so its ticket lines come from
            // the last included payment.
            setRacunFooter(parameters, detaljiNaplateKupca, kasa.getPrintParametri());
            setRacunHeader(parameters, kasa.getPrintParametri());
            setPopustParametars(parameters, naplateRacuna, racun.getLoyaltyIznosPopust());
            setStornoParameters(parameters, racun, getStornoRacun(racun));
            createLoyalityClanParametar(parameters, racun);
            setDodInfoParameters(parameters, preostaliIznosNakartici, kasa.isPrikazProtuvrijednosti(), racun.getDomacaValuta());
            setBrojNarudzbeParameters(parameters, racun.getRedniBrojNarudzbe());
            // Subtotals exist only when the controller reports isOpera; FormatedNapomena is then
            // set only when the generated text is non-empty.
            createSubtotalsMap(stavkaService.findValidneStavke(racun));
            if (Objects.nonNull(subtotalsMap)) {
                setSubtotalsParameters(parameters, subtotalsMap);
            }


            setTotalNazivParameters(parameters);

            setNapomenaParameter(parameters, racun, kontrolnaTraka);
            setPredracunParameters(parameters, racun);
            // Percentage suggestions use the amount without the prepaid part and the same tip
            // decision computed above.
            setPostociNapojnice(parameters, racun, iznosBezPrepaida, isPrintNapojnica);
            setPodaciNapojnice(parameters, racun, sveNaplateRacuna);
            setStavke(parameters);

            // Last step: terminal slip fields, skipped unless EFT slip printing is enabled and
            // terminal data exists.
            setPaymentProviderTerminalData(parameters);

            return parameters;

        } catch (Exception e) {
            // Wraps any failure, including unchecked ones from services and casts, so callers
            // handle a single exception type.
            throw new PrinterException(e);
        }
    }

    /**
     * Copies EFT terminal fields into the map. Three early returns make it a no-op when slip
     * printing is off, no terminal data is set, or the data reports doesntExist. When the provider
     * check in isWorldline holds, the terminal name moves from EftTerminalId to Tid, the TID label
     * reads "POS ID:", the invoice number is dropped and the token label reads "ARQC:".
     */
    private void setPaymentProviderTerminalData(Map<String, Object> parameters) {

        if (!parametriKaseService.isParametarKaseEnabled(ParametarKaseType.ISPIS_EFT_SLIPA)) {
            return;
        }

        if (Objects.isNull(terminalData)) {
            return;
        }

        if (terminalData.doesntExist()) {
            return;
        }


        String transactionType = getPaymentProviderTransactionType();

        parameters.put("EftTerminalId", isWorldline() ? null : terminalData.getTerminalName());
        parameters.put("TidLabel", isWorldline() ? "POS ID:" : "TID:");
        parameters.put("Tid", isWorldline() ? terminalData.getTerminalName() : terminalData.getTid());
        parameters.put("Mid", terminalData.getMid());
        parameters.put("TransactionType", transactionType);
        parameters.put("EftVrstaPlacanja", terminalData.getCardName());
        parameters.put("EftPAN", terminalData.getPAN());
        parameters.put("Exp", terminalData.getCardExpirationDate());
        parameters.put("Aid", terminalData.getAid());
        parameters.put("Apn", terminalData.getApplicationName());
        // Transaction date and time strings joined by a single space.
        parameters.put("EftDatumVrijeme", terminalData.getTransactionDate() + " " + terminalData.getTransactionTime());
        parameters.put("BrojPrometa", terminalData.getBatchNumber());
        parameters.put("EftTransId", getBrojPotvrde());
        parameters.put("ReferentniBroj", terminalData.getReferenceNumber());
        parameters.put("BankaPrihvatioc", terminalData.getAcquirerDisplayName());
        parameters.put("BrojOdobrenja", terminalData.getApprovalCode());
        parameters.put("EftIznos", getIznosPrikaz(transactionType));
        // Tip amount reported by the terminal, formatted as currency separately from the bill's
        // own tip fields.
        parameters.put("EftIznosNapojnica", TextFormatter.getCurrency(terminalData.getTipAmount()));
        parameters.put("EftErrorText", terminalData.getEftText());
        parameters.put("Contactless", getContactlessNaziv());
        parameters.put("ContactlessOznaka", getContactlessOznaka());
        parameters.put("AuthorizationReturnCode", terminalData.getAuthorizationReturnCode());

        parameters.put("Token", isWorldline() ? "ARQC:" : "Token:");
        parameters.put("Currency", terminalData.getCurrency());
        parameters.put("ApplicationCryptoInfoData", terminalData.getEMVCryptoInfoData());
        parameters.put("OperatorIdentifier", terminalData.getOperatorIdentifier());
    }

    /**
     * BESKONTAKTNO only for contactless payments, else null so the template can leave the line
     * out.
     */
    private String getContactlessNaziv() {
        if (terminalData.doesntExist()) {
            return null;
        }

        return terminalData.isContactlessPayment() ? "BESKONTAKTNO" : null;
    }

    /**
     * "(CL)" for contactless and "(C)" otherwise; null only when the terminal data does not exist.
     */
    private String getContactlessOznaka() {
        if (terminalData.doesntExist()) {
            return null;
        }

        return terminalData.isContactlessPayment() ? "(CL)" : "(C)";
    }

    /**
     * For a sale, or for any transaction when isWorldline holds, the first amount as currency. For
     * other types both raw amounts are shown, e.g. 10.00 and 8.00 print as "10.00 -> 8.00" without
     * currency formatting.
     */
    private String getIznosPrikaz(String transactionType) {
        if (terminalData.doesntExist()) {
            return null;
        }

        if (isWorldline()) {
            return TextFormatter.getCurrency(terminalData.getTransactionAmount1());
        }
        if (transactionType.equals("PRODAJA")) {
            return TextFormatter.getCurrency(terminalData.getTransactionAmount1());
        } else {
            return terminalData.getTransactionAmount1() + " -> " + terminalData.getTransactionAmount2();
        }
    }

    /**
     * Invoice number used as the approval reference, except when isWorldline holds, where it is
     * null.
     */
    private String getBrojPotvrde() {
        if (terminalData.doesntExist()) {
            return null;
        }

        return isWorldline() ? null : terminalData.getInvoiceNumber();
    }

    /**
     * Maps the terminal's type code to PRODAJA or STORNO: with isWorldline "AUTH" is a sale,
     * otherwise "1" is; every other code becomes STORNO.
     */
    private String getPaymentProviderTransactionType() {
        if (terminalData.doesntExist()) {
            return null;
        }

        String transactionType = terminalData.getTransactionType();
        if (isWorldline()) {
            return transactionType.equals("AUTH") ? "PRODAJA" : "STORNO";
        }
        return transactionType.equals("1") ? "PRODAJA" : "STORNO";
    }

    /**
     * Compares the terminal identifier with the name of the matching PaymentProvider constant;
     * false when no terminal data exists.
     */
    private boolean isWorldline() {
        if (terminalData.doesntExist()) {
            return false;
        }

        return terminalData.getIdentifier().equals(PaymentProvider.WORLDLINE.toString());
    }

    /**
     * HR bill without rbr data. isFiskalniBroj is its opposite on HR tills, and bills on non-HR
     * tills are neither; the code comparison ignores case.
     */
    private boolean isInterniObracun() {
        return Objects.isNull(racun.getRbrData()) && kasa.getOznakaFiskalnogSustava().equalsIgnoreCase(OznakaFiskalnogSustava.HR.toString());

    }

    private boolean isFiskalniBroj() {
        return Objects.nonNull(racun.getRbrData()) && kasa.getOznakaFiskalnogSustava().equalsIgnoreCase(OznakaFiskalnogSustava.HR.toString());
    }

    /**
     * True only for HR accompanying documents with a non-empty list of accounting groups in the
     * till parameters; that parameter is read twice here.
     */
    private boolean isIspisRekapitualcijeKpd() {
        return racun.isPrateciDokument()
                && kasa.getOznakaFiskalnogSustava().equalsIgnoreCase(OznakaFiskalnogSustava.HR.toString())
                && Objects.nonNull(getKnjigovodstveneGrupeZaKpd())
                && !getKnjigovodstveneGrupeZaKpd().isEmpty();
    }

    private String getNazivDodatnogPopusta() {

        ParametarKase parametarKase = parametriKaseService.findByTypeAndKey(ParametarKaseType.RAZNO, ParametarKaseKeyType.NAZIV_DODATNOG_POPUSTA);
        return parametarKase.getValueOrDefault(BUNDLE_REPORTS.getString("title.loyaltyPopust")) + ":";
    }

    /**
     * Label of the discount row: the non-taxable subsidy text when isHnbSubvencija holds,
     * otherwise the discount/surcharge label.
     */
    private String getNazivPopust() {
        if (isHnbSubvencija()) {
            return BUNDLE_REPORTS.getString("report.label.neoporezivaSubvencija");
        }
        return BUNDLE_REPORTS.getString("report.label.popustDodatak");
    }

    /**
     * Date printing is on when the parameter has no value.
     */
    private boolean isIspisDatumaRacunaEnabled() {
        return parametriKaseService.findByTypeAndKey(ParametarKaseType.ISPIS_DATUMA_RACUNA, ParametarKaseKeyType.ENABLED)
                .getBooleanValueOrDefault(true);
    }

    /**
     * e.g. "12 X" gives "12"; an empty string gives "".
     */
    private String getSifraKonobara(String konobarPodaci) {
        String[] splitted = konobarPodaci.split(" ");
        return splitted[0];
    }

    /**
     * Prefers the stored total without the prepaid part and falls back to the full total; both are
     * rounded HALF_UP to 2 places, e.g. 10.005 becomes 10.01.
     */
    private BigDecimal getTotalBezPrepaida() {

        BigDecimal totalBezPrepaida = racun.getTotalBezPrepaida();
        if (Objects.nonNull(totalBezPrepaida)) {
            return totalBezPrepaida.setScale(2, RoundingMode.HALF_UP);
        }

        return racun.getTotal().setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Prints the tip line only when a payment outside the total exists and its total equals the
     * bill's tip amount by compareTo, so 5.0 and 5.00 match. With several such payments, the one
     * with the highest redniBroj is used.
     */
    private void setPodaciNapojnice(Map<String, Object> parameters, Racun racun, List<NaplataRacuna> naplateRacuna) {

        BigDecimal iznosNapojnice = racun.getNapojnicaIznos();
        if (Objects.isNull(iznosNapojnice)) {
            return;
        }
        NaplataRacuna naplataNapojnice = naplateRacuna.stream()
                .filter(nr -> !nr.isIznosUkljucenUTotal())
                .max(Comparator.comparing(NaplataRacuna::getRedniBroj)).orElse(null);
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
     * Adds centred tip-percentage lines for the 40- and 32-column layouts. Each check can end it
     * early: no tip prompt, a storno bill, no configured percentages, no matching payment code, or
     * an original print whose bill already has a non-zero tip. Reprints keep the lines even after
     * a tip was paid.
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

        if (!isDuplikat && Objects.nonNull(racun.getNapojnicaIznos()) && racun.getNapojnicaIznos().compareTo(BigDecimal.ZERO) != 0) {
            return;
        }

        parameters.put("postociNapojnice", getPostociNapojniceFormattedText(postotciZaNapojnicu, iznosBezPrepaida, racun.getDomacaValuta(), 40));
        parameters.put("postociNapojnice60", getPostociNapojniceFormattedText(postotciZaNapojnicu, iznosBezPrepaida, racun.getDomacaValuta(), 32));

    }

    /**
     * True when all tips are to be printed; otherwise at least one included payment's code must be
     * in the configured list, and an empty list gives false.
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
     * One centred line per percentage, e.g. 10.00 with a computed amount of 2.50 and currency EUR
     * gives "(10%=2.50 EUR)"; NapojnicaCalculator computes the amount for each percentage.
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
     * Empty text gives zero; otherwise the value is rounded HALF_UP to 2 places, e.g. "7.555"
     * gives 7.56.
     */
    private BigDecimal extractPostotakZaNapojnicu(String postotakStringed) {
        if (postotakStringed.isEmpty()) {
            return BigDecimal.ZERO;
        }

        return new BigDecimal(postotakStringed).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * stripTrailingZeros plus toPlainString keeps whole numbers readable: 10.00 strips to 1E+1
     * internally but prints as "10", and 12.50 prints as "12.5".
     */
    private String formatirajPostotakZaPrikaz(BigDecimal postotak) {
        BigDecimal iznosPostotkaButtonText = postotak.stripTrailingZeros();
        String iznosPostotkaButton = iznosPostotkaButtonText.toPlainString();
        return iznosPostotkaButton;
    }

    /**
     * Returns a new empty list when the service returns an empty one.
     */
    protected List<NaplataDataHolder> getSveNaplateRacunaHolders() {
        List<NaplataDataHolder> naplataDataHolders = naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId());

        if (naplataDataHolders.isEmpty()) {
            return new ArrayList<>();
        }

        return naplataDataHolders;
    }

    /**
     * Open orders tolerate a missing payment and return null; other bills throw PrinterException
     * with the bundle message when the list is empty.
     */
    protected VrstaNaplate getPrvaNaplataRacuna(List<VrstaNaplate> vrsteNaplate) {
        // predracun otvorene narudzbe jos nema naplatu
        if (racun.isNarudzba()) {
            return vrsteNaplate.stream().findFirst().orElse(null);
        }
        VrstaNaplate prvaVrstaNaplate = vrsteNaplate.stream()
                .findFirst()
                .orElseThrow(() -> new PrinterException(BUNDLE_REPORTS, "report.error.prvaVrstaPlacanja"));
        return prvaVrstaNaplate;
    }

    /**
     * Second holder in the service's own order, not sorted by rbr; null when there is only one
     * holder or the second is outside the total.
     */
    private VrstaNaplate getDrugaNaplataRacuna() {
        List<NaplataDataHolder> naplateRacuna = getNaplateRacuna();
        if (!Objects.isNull(naplateRacuna) && naplateRacuna.size() > 1) {
            NaplataDataHolder drugaNaplata = naplateRacuna.get(1);

            if (drugaNaplata.isUkljucenaUTotal()) {
                return drugaNaplata.getVrstaNaplate();
            }

            return null;
        }
        return null;
    }

    /**
     * Returns an empty list when the service returns null.
     */
    private List<NaplataDataHolder> getNaplateRacuna() {

        List<NaplataDataHolder> naplataDataHolders = naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId());
        if (Objects.isNull(naplataDataHolders)) {
            return new ArrayList<>();
        }
        return naplataDataHolders;
    }

    /**
     * The NullPointerException catch covers a null first payment kind, as on an open order, or a
     * null detail map; both count as not filled.
     */
    private boolean isNapunjenIRNSODetail(VrstaNaplate prvaVrstaNaplate, VrstaNaplate drugaVrstaNaplate) {
        try {
            if (prvaVrstaNaplate.isKarticnaNaplata() || (Objects.nonNull(drugaVrstaNaplate) && drugaVrstaNaplate.isKarticnaNaplata())) {
                return false;
            }
            String ojSifra = detaljiNaplateKupca.get(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName());
            if (UtilitiesText.isNullOrEmpty(ojSifra)) {
                return false;
            }
            return true;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Joins the accommodation-unit code and name with a space and trims; e.g. only code "S1" gives
     * "S1", only name "Lodge" gives "Lodge", and neither gives null.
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
     * Starts with the organisational unit; an irn of exactly 1 switches to the accommodation unit,
     * and other irn values keep the organisational unit.
     */
    protected String getSOString(VrstaNaplate prvaVrstaNaplate, Map<String, String> detaljiNaplateKupca) {
        if (null == prvaVrstaNaplate || null == detaljiNaplateKupca) {
            return null;
        }
        String so = sifraNaziv(detaljiNaplateKupca.get(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName()),
                detaljiNaplateKupca.get(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName()));
        if (prvaVrstaNaplate.getIrn() != null && prvaVrstaNaplate.getIrn().intValue() == 1) {

            so = sifraNaziv(detaljiNaplateKupca.get(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_SIFRA.getName()),
                    detaljiNaplateKupca.get(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_NAZIV.getName()));
        }
        return so;
    }

    /**
     * "sifra-naziv"; the code alone when the unit has no name (offline only the code is known).
     */
    private static String sifraNaziv(String sifra, String naziv) {
        // e.g. code "A1" with name "Bar" gives "A1-Bar", and "A1" with an empty name gives "A1".
        return UtilitiesText.isNullOrEmpty(naziv) ? sifra : sifra + "-" + naziv;
    }

    /**
     * The control-tape label wins over the internal-calculation label, which wins over the plain
     * bill label; each ends with a colon.
     */
    protected String getRacunLabel(boolean kontrolnaTraka) {
        if (kontrolnaTraka) {
            return BUNDLE.getString("report.title.kontrolniIzvjestaj") + ":";
        }

        if (isInterniObracun()) {
            return BUNDLE.getString("report.title.interniObracun") + ":";
        }

        return BUNDLE.getString("naziv.racun") + ":";
    }

    /**
     * e.g. a second print appends " - 2" to the till-formatted bill number, and any label other
     * than the plain bill label gets a leading line break.
     */
    private String createRacunParametar(String racunLabel) {

        StringBuilder stringBuilder = new StringBuilder();

        if (!racunLabel.equalsIgnoreCase(BUNDLE.getString("naziv.racun") + ":")) {
            stringBuilder.append("\n");
        }

        String racunStr = racun.getRedniBrojZaIspis(kasa.isFiskalizacijaPrimjenjena(), kasa.getOznakaNaplatnogUredjaja(), kasa.getOznakaPoslovnogProstora(), kasa.getFiskalniSustav());

        if (brojIspisa > 1) {
            racunStr += " - " + brojIspisa;
        }
        stringBuilder.append(racunStr);
        return stringBuilder.toString();
    }

    /**
     * True only for a control-tape print with the control-report label and no fiscal number.
     */
    private boolean isOldKontrolnaTraka(String racunLabel) {
        if (!kontrolnaTraka) {
            return false;
        }

        if (!racunLabel.equalsIgnoreCase(BUNDLE.getString("report.title.kontrolniIzvjestaj") + ":")) {
            return false;
        }

        if (isFiskalniBroj()) {
            return false;
        }

        return true;
    }

    /**
     * Loyalty member line only when the bill has a loyalty number and
     * kagApplication.isOperaLoyaltyEnabled() is false.
     */
    private void createLoyalityClanParametar(Map<String, Object> parameters, Racun racun) {

        if (null != racun.getLoyaltyBroj() && !kagApplication.isOperaLoyaltyEnabled()) {
            parameters.put("LoyaltyClan", getLoyaltyText(racun));
            return;
        }
    }

    /**
     * The number alone, or "number - name" when a name exists.
     */
    private static String getLoyaltyText(Racun racun) {

        if (Objects.isNull(racun.getLoyaltyImePrezime())) {
            return racun.getLoyaltyBroj();
        }

        return racun.getLoyaltyBroj() + " - " + racun.getLoyaltyImePrezime();
    }

    /**
     * redniBrojNarudzbe must be non-null here, since toString is called on it.
     */
    private void setBrojNarudzbeParameters(Map<String, Object> parameters, Integer redniBrojNarudzbe) {

        parameters.put("showNarudzba", parametriKaseService.isParametarKaseEnabled(ParametarKaseType.ISPIS_NAR_NA_RN));
        parameters.put("brNarudzbe", redniBrojNarudzbe.toString());
    }

    /**
     * Uses the 40-column layout only; an empty result leaves FormatedNapomena unset.
     */
    private void setSubtotalsParameters(Map<String, Object> parameters, SubtotalsMap subtotalsMap) {

        String subtotals = createOperaSubtotals(subtotalsMap, 40);
        if (!subtotals.equals("")) {
            parameters.put("FormatedNapomena", subtotals);
        }
    }

    /**
     * Only for storno bills. The counterpart's number prints as number/year when it has one. The
     * label follows id order: for id 100 with stornoId 105 this bill gets label.stornoRacun, and
     * for id 105 with stornoId 100 it gets label.storniraniRacun.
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
     * Only when the till shows counter-values; the total converts the non-prepaid amount through
     * ValutaCalculator and rounds it to 2 places.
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
     * Discount data comes from the first included payment. LoyaltyPopust is set when it is
     * non-zero or for an HNB subsidy. A null discount ends the method before Popust and the
     * percentage, unless getPosPopust turns it into zero for an HNB subsidy. The percentage
     * prefers PayCard's rate, falls back to the payment's own rate when that is zero, and is
     * stored as an absolute value.
     */
    private void setPopustParametars(Map<String, Object> parameters, List<NaplataRacuna> naplateRacuna, BigDecimal loyaltyIznosPopust) {

        if (naplateRacuna.isEmpty()) {
            return;
        }

        NaplataRacuna naplataRacuna = naplateRacuna.iterator().next();

        BigDecimal popust = naplataRacuna.getJasperIznosPopust();
        if (Objects.isNull(loyaltyIznosPopust)) {
            loyaltyIznosPopust = BigDecimal.ZERO;
        }

        if (loyaltyIznosPopust.compareTo(BigDecimal.ZERO) != 0 || isHnbSubvencija()) {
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
     * Needs both a subsidy detail on the last payment and the controller's HNB subsidy setting.
     */
    private boolean isHnbSubvencija() {
        return isSubvencija && kagApplication.getKasaController().isHnbSubvencija();
    }

    /**
     * A missing discount becomes zero only for an HNB subsidy, so that discount row still prints.
     */
    private BigDecimal getPosPopust(BigDecimal popust) {
        if (Objects.isNull(popust) && isHnbSubvencija()) {
            return BigDecimal.ZERO;
        }
        return popust;
    }

    /**
     * Only with fiscalization. A paragon number wins over the QR code and gets " - n" on reprints;
     * the QR code needs a protective code longer than 5 characters after trimming.
     */
    private void createSISustavParametars(Map<String, Object> parameters, int brojIspisa, Racun racun, Kasa kasa) {

        if (!kasa.isFiskalizacijaPrimjenjena()) {
            return;
        }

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

    /**
     * HR QR only for fiscalizing tills with a stored QR image; createHRQRString builds the string.
     */
    private void createQRParametars(Map<String, Object> parameters, Kasa kasa, Racun racun) {

        if (kasa.isFiskalizacijaPrimjenjena() && null != racun.getQrImage()) {
            parameters.put("QRCode", createImage(racun.getQrImage()));

            parameters.put("QRCodeString", createHRQRString(racun));
            return;
        }
    }

    /**
     * Same condition as HR, but the QR text comes ready from the bill.
     */
    private void createATParametars(Map<String, Object> parameters, Kasa kasa, Racun racun) {

        if (kasa.isFiskalizacijaPrimjenjena() && null != racun.getQrImage()) {
            parameters.put("QRCode", createImage(racun.getQrImage()));
            parameters.put("QRCodeString", racun.getQrText());
            return;
        }
    }

    /**
     * Builds the title in steps: the duplicate label for reprints; the storno label on a new line
     * when the counterpart has a number and its id is below its stornoId; for SI with a paragon,
     * the service-list label replaces both, plus a duplicate line on reprints; finally the
     * control-tape warning. E.g. a second SI paragon print gives popisUsluga, "\r\n", "\n",
     * duplikat.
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
                racunNaslov += "\n" + BUNDLE.getString("label.duplikat");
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
     * Puts the tax data source, and the loaded subreport object when a subreport path is set;
     * JRLoader failures propagate as JRException.
     */
    private void setPorezParameters(Map<String, Object> parameters, Racun racun, String porezSubreport) throws JRException {

        parameters.put("ObracunPorezaDataSource", getPorezDataSource(racun));
        if (null != porezSubreport) {
            parameters.put("ObracunPorezaSubreport", JRLoader.loadObjectFromFile(porezSubreport));
        }

        String porezniDogadjaj = racun.getPorezniDogadjajNaziv();
        parameters.put("PorezniDogadjaj", porezniDogadjaj);
    }


    private void setKpdParameters(Map<String, Object> parameters, Racun racun, String kpdSubreport) throws JRException {

        parameters.put("ObracunKpdDataSource", getKpdDataSource(racun));
        if (null != kpdSubreport) {
            parameters.put("ObracunKpdSubreport", JRLoader.loadObjectFromFile(kpdSubreport));
        }
    }

    /**
     * A new data source on every call, so each consumer iterates from the first row.
     */
    public RacunPorezDataSource getPorezDataSource(Racun racun) {

        return new RacunPorezDataSource(stavkaService, racun, parametriKaseService,poreznaIsporukaService, dohvatiJezikZaBundlove());
    }

    public RacunKpdDataSource getKpdDataSource(Racun racun) {
        return new RacunKpdDataSource(stavkaService, racun, parametriKaseService, poreznaIsporukaService, dohvatiJezikZaBundlove(), getKnjigovodstveneGrupeZaKpd());
    }

    /**
     * The configuration flag is read before the prepaid check, so the lookup runs even for
     * non-prepaid bills. For prepaid bills the non-prepaid total always goes in, its label depends
     * on the flag, and PrepaidNaziv is set to the upper-cased configured name plus " (Prepaid)"
     * when that name exists.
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
     * Configured total label upper-cased with a colon, e.g. "suma" gives "SUMA:"; otherwise the
     * bundle default unchanged.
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
     * Pre-bill JIR and ZKI pass through getFiskalnaVrijednostPDBezDummyPodatka; the duplicate,
     * guest and tip flags are added only for pre-bills.
     */
    private void setPredracunParameters(Map<String, Object> parameters, Racun racun) {

        parameters.put("PredracunJIR", racun.getFiskalnaVrijednostPDBezDummyPodatka(racun.getPredracunJIR()));
        parameters.put("PredracunZKI", racun.getFiskalnaVrijednostPDBezDummyPodatka(racun.getPredracunZKI()));

        if (racun.isPredracun()) {
            Boolean isGostPrintEnabled = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PREDRACUN_GOST);
            Boolean isNapojnicaIznosPrintEnabled = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PREDRACUN_NAPOJNICA);

            parameters.put("IsDuplikatPredracuna", racun.getBrojIspisaPredracuna() > 1);
            parameters.put("IsGost", isGostPrintEnabled);
            parameters.put("IsNapojnicaIznos", isNapojnicaIznosPrintEnabled);
        }
    }

    /**
     * Joins the note, the SI paragon bill number and the control-tape text, with two spaces before
     * the last when something precedes it; RacunKomentar is set only when the result is non-empty.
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

        if (null != napomena && !napomena.equals("")) {
            parameters.put("RacunKomentar", napomena);
        }
    }

    /**
     * Ticket text and ticket line come first, each followed by a newline, then the configured
     * footer.
     */
    private void setRacunFooter(Map<String, Object> parameters, Map<String, String> detaljiNaplateKupca, PrintParametri printParametri) {

        StringBuilder footer = new StringBuilder();
        if (null != detaljiNaplateKupca && detaljiNaplateKupca.get(DetaljiNaplateEnum.PONDI_INTERNET_TICKET.getName()) != null) {
            footer.append(detaljiNaplateKupca.get(DetaljiNaplateEnum.PONDI_INTERNET_TICKET_TEKST.getName()));
            footer.append("\n");
            footer.append(detaljiNaplateKupca.get(DetaljiNaplateEnum.PONDI_INTERNET_TICKET.getName()));
            footer.append("\n");
        }

        if (null != printParametri) {
            footer.append(printParametri.getRacunFooter());
        }
        parameters.put("RacunFooter", footer.toString());
    }

    /**
     * Sets an empty header and false logo and header flags when there are no print parameters, so
     * the templates find these keys in either case.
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
     * e.g. agency code "7" and agency name "Travel" give "7 Travel" even when a buyer name exists;
     * without an agency code, the buyer name gets the agency name (or nothing) appended. The
     * result then passes through getIRNKupacNaziv.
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

        kupac = getIRNKupacNaziv(detaljiNaplateKupca, kupac, hasIrn, prvaVrstaNaplate);

        return kupac;
    }

    /**
     * Needs an OJ code and a plugin type above zero; a null map or payment kind counts as not
     * filled.
     */
    private boolean isIRNSODetailFilled(VrstaNaplate prvaVrstaNaplate) {
        try {
            return detaljiNaplateKupca.get(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName()) != null && prvaVrstaNaplate.getPluginTip() > 0;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Address line, then postal code and city on one line, then the OIB line; null when all are
     * missing. Postal code and city are only null-checked, so empty strings still add their
     * spacer.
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
     * Labelled OIB line ending in a newline, or "" when missing.
     */
    private String getOIBString(String oib) {
        if (null == oib) {
            return "";
        }
        return BUNDLE_REPORTS.getString("label.oib") + ": " + oib + "\n";
    }

    /**
     * Null when the flag is off. Without a configured prepaid name the reports-bundle text is
     * used; with one, the bill-amount label.
     */
    protected String getTotalBezPrepaidaNaziv(Boolean totalBezPrepaidaParametar, String label) {
        if (!totalBezPrepaidaParametar) {
            return null;
        }

        if (UtilitiesText.isNullOrEmpty(label)) {
            return BUNDLE_REPORTS.getString("label.prepaid.total.bez.prepaida") + ":";
        } else {
            return BUNDLE.getString("label.iznosRacuna") + ":";
        }
    }

    /**
     * Null or empty text gives null; any other text must parse as a BigDecimal.
     */
    protected String getCurrencyFromString(String value) {
        if (UtilitiesText.isNullOrEmpty(value)) {
            return null;
        }
        return TextFormatter.getCurrency(new BigDecimal(value));
    }

    /**
     * Converts with the exchange rate stored on the bill.
     */
    protected BigDecimal getTotalStranaValuta(BigDecimal iznosBezPrepaida) {
        return valutaCalculator.calculateToForeign(iznosBezPrepaida, racun.getTecajIzracun());
    }

    /**
     * Shape: "<bill foreign currency> (1 <home currency> = <formatted rate> <till currency>): ".
     */
    protected String getStranaValutaString() {
        return racun.getStranaValuta() + " (1 " + kasa.getDomacaValuta() + " = " + kasa.getFormatedTecaj() + " " + kasa.getValuta() + "): ";
    }

    /**
     * Signature image when one is found; otherwise only the false flag is set.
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
     * The final bill's signature (print number 0) wins over the one stored for the given pre-bill
     * print number; empty arrays count as missing.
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
     * Looks up the stored web view for the given print number and returns its signature bytes; the
     * lookup result is used without a null check.
     */
    private byte[] getPotpisIfExists(Racun racun, Integer brojIspisa) {
        WebPregledRacuna wpr = stavkaService.findWPR(racun, brojIspisa);
        return wpr.getPotpis();
    }

    /**
     * Precedence: the card holder name from the NP card details, then the unchanged buyer text
     * when an IRN SO detail is filled, then the buyer text for IRN bills, then the prepaid
     * holder's name, then the buyer text.
     */
    protected String getIRNKupacNaziv(Map<String, String> detaljiNaplateKupca, String kupac, boolean hasIrn, VrstaNaplate vrstaNaplate) {

        String npCardKupacNaziv = getNpCardKupacNaziv(detaljiNaplateKupca);
        if (!UtilitiesText.isNullOrEmpty(npCardKupacNaziv)) {
            return npCardKupacNaziv;
        }

        if (isIRNSODetailFilled(vrstaNaplate)) {
            return kupac;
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
     * Empty when there is no first name; otherwise surname, first name and the ZMP OJR unit joined
     * by getImeIPrezimeOj.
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
     * Empty when the first name is missing as judged by the two-argument isNullOrEmpty; otherwise
     * surname and first name without a unit.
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
     * Surname comes first: first name "A", surname "B" and unit "C" give "B A - C"; without a
     * unit, "B A".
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
     * True when nothing is blocked; false as soon as any payment kind's code is in the blocked
     * list.
     */
    private boolean isNaplataForNapojnice(List<VrstaNaplate> vrsteNaplate) {
        String[] nedozvoljeneVN = getNedozvoljeneVrsteNaplateZaNapojnicu();
        if (UtilitiesText.isNullOrEmpty(nedozvoljeneVN)) {
            return true;
        }

        List<String> sifreVn = Arrays.asList(nedozvoljeneVN);
        return vrsteNaplate.stream()
                .map(VrstaNaplate::getSifra)
                .noneMatch(sifreVn::contains);
    }

    /**
     * True when all tips print; otherwise at least one payment kind's code must be in the
     * configured list.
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

    private boolean racunAlreadyContainsStavkaNapojnica(Racun racun) {

        return stavkaService.containsNapojnicaRacuna(kasa, racun, kasaController.getSifraProizvodaNapojnice());
    }

    /**
     * Every check must pass: payments exist, none is blocked, the bill is not storno and not
     * linked to a tip, a payment kind qualifies, no tip item is on the bill, the price list allows
     * tips, and the tip is null or zero.
     */
    private boolean isPrintNapojnica(List<VrstaNaplate> vrsteNaplate, Racun racun) {

        if (Objects.isNull(vrsteNaplate) || vrsteNaplate.isEmpty()) {
            return false;
        }

        if (!isNaplataForNapojnice(vrsteNaplate)) {
            return false;
        }

        // Accompanying documents get no tip prompt while hasMishConnection is false.
        if (!kagApplication.hasMishConnection() && racun.isPrateciDokument()) {
            return false;
        }

        if (racun.isStorniran() || !UtilitiesText.isNullOrEmpty(racun.getNapojnicaVeza())) {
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
     * Boolean.valueOf gives false for a missing value or any text other than "true" (case
     * ignored); the catch covers a null detail map.
     */
    private Boolean isR1() {
        try {
            return Boolean.valueOf(detaljiNaplateKupca.get(DetaljiNaplateEnum.IS_R1.getName()));
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Parametri potvrde EFT terminala za zadanu naplatu.
     */
    void setEftPotvrdaIspis(Map<String, Object> parameters, NaplataRacuna naplataRacuna, int redoslijedNaplate) {

        // Parameter names come from EftTerminalData per payment position, so several payments can
        // each fill their own keys. Remote terminals already carry the full time; for others the
        // time part is appended.
        EftTerminalData eftTerminalData = EftTerminalData.getData(naplataRacuna, redoslijedNaplate);

        String stornoTransactionId = eftTerminalData.getStornoTransactionId();

        parameters.put(eftTerminalData.getTerminalIdKey(), eftTerminalData.getTerminalId());
        parameters.put(eftTerminalData.getCardIssuerKey(), eftTerminalData.getCardIssuer());
        parameters.put(eftTerminalData.getIznosKey(), eftTerminalData.getIznos());
        parameters.put(eftTerminalData.getPANKey(), eftTerminalData.getPAN());
        parameters.put(eftTerminalData.getTransactionIdKey(), eftTerminalData.getTransactionId());
        parameters.put(eftTerminalData.getAuthCodeKey(), eftTerminalData.getAuthCode());
        String transactionTime = eftTerminalData.isRemoteCardTerminal() ? eftTerminalData.getTransactionTime() : eftTerminalData.getTransactionTime() + " " + eftTerminalData.getOnlyTransactionTime();
        parameters.put(eftTerminalData.getTransactionTimeKey(), transactionTime);

        setErrorText(parameters, eftTerminalData, stornoTransactionId);
    }

    /**
     * Error text is stored unchanged, or prefixed with "STORNO " when the storno transaction id is
     * non-empty.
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
     * e.g. position 2 fills SredstvoPlacanja2 and TotalIznosSredstvaPlacanja2; payments outside
     * the total add nothing.
     */
    void setNaplateZaIspis(Map<String, Object> parameters, NaplataRacuna naplataRacuna, int redoslijedNaplate) {

        if (!naplataRacuna.isIznosUkljucenUTotal()) {
            return;
        }

        parameters.put("SredstvoPlacanja" + redoslijedNaplate, naplataRacuna.getSredstvoPlacanjaNaziv());
        parameters.put("TotalIznosSredstvaPlacanja" + redoslijedNaplate, naplataRacuna.getTotal());

    }

    /**
     * Decodes image bytes with ImageIO and turns IOException into PrinterException; ImageIO.read
     * returns null for bytes no installed reader understands.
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
     * Same decoding as createImage, but null bytes give a null logo instead of an error.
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

    /**
     * Builds the SI QR digits: the hex protective code as a decimal left-padded with zeros to 39
     * digits, then the tax number, then the issue time as yyMMddHHmmss, then a check digit. A null
     * input gives null, and non-hex text makes the BigInteger parse throw NumberFormatException.
     */
    protected String createSIQRString(String zkiProtectedId, String taxNumberOib, Date datumVrijemeRacuna) {
        if (null != zkiProtectedId && null != datumVrijemeRacuna && null != taxNumberOib) {
            BigInteger bigInt = new BigInteger(zkiProtectedId, 16);
            zkiProtectedId = String.format("%039d", bigInt);
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
            String issueDateTime = formatter.format(datumVrijemeRacuna.getTime());

            // kontrolna znamenka: zbroj znamenki mod 10
            String qrString = zkiProtectedId + taxNumberOib + issueDateTime;
            // The check digit is the sum of all digit values mod 10, e.g. "1234" sums to 10 and
            // appends "0"; subtracting 48 turns '0'..'9' into 0..9.
            int crc = 0;
            for (int i = 0; i < qrString.length(); i++) {
                crc += (qrString.charAt(i) - 48);
            }
            crc = crc % 10;
            qrString += Integer.toString(crc);
            return qrString;
        }
        return null;
    }

    /**
     * Identifies the bill by JIR, or by ZKI when there is no JIR. The amount is in cents cut
     * toward zero, e.g. 12.349 becomes 1234 and 12.30 becomes 1230, and the date part reads
     * yyyyMMdd_HHmm.
     */
    protected String createHRQRString(Racun racun) {
        String rnId = null == racun.getJir() ? "zki=" + racun.getZastitniKod() : "jir=" + racun.getJir();

        // iznos u centima, bez zaokruzivanja (floor)
        BigDecimal formatedTotal = racun.getTotal().multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.DOWN);
        String formatPattern = QR_URL + "%1$s&datv=%2$tY%2$tm%2$td_%2$tH%2$tM&izn=%3$s";
        return String.format(formatPattern, rnId, racun.getDatumVrijeme(), formatedTotal);
    }


    /**
     * A prepaid payment is not a paycard payment. Otherwise a request type of "2", or a
     * card-number detail with a value, marks a paycard payment.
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

    /**
     * True for a non-null, non-empty SI paragon.
     */
    private boolean hasRacunParagonSI() {
        return racun.getParagonSI() != null && !racun.getParagonSI().equals("");
    }

    /**
     * Only the pre-payment non-taxable subsidy detail decides this; the other subsidy details are
     * not checked.
     */
    protected boolean isSubvencija(NaplataRacuna naplataRacuna) {
        DetaljNaplate subvencija = naplataRacuna.getDetaljById(DetaljiNaplateEnum.IZN_SUBV_PRIJE_NAPLATE.getName());

        return null != subvencija;
    }

    /**
     * Raw detail text or null; the three getters below follow the same pattern for their own
     * details.
     */
    String getPreostalaSubvencija(NaplataRacuna naplataRacuna) {
        DetaljNaplate subvencija = naplataRacuna.getDetaljById(DetaljiNaplateEnum.IZN_SUBV_PRIJE_NAPLATE.getName());

        if (Objects.isNull(subvencija)){
            return null;
        }

        return subvencija.getVrijednost();
    }

    String getPreostalaSubvencija2(NaplataRacuna naplataRacuna) {
        DetaljNaplate subvencija = naplataRacuna.getDetaljById(DetaljiNaplateEnum.IZN_SUBV2_PRIJE_NAPLATE.getName());

        if (Objects.isNull(subvencija)){
            return null;
        }
        return subvencija.getVrijednost();
    }

    protected String getPreostalaPoslijeNaplate(NaplataRacuna naplataRacuna) {
        DetaljNaplate subvencija = naplataRacuna.getDetaljById(DetaljiNaplateEnum.IZN_SUBV_POSLIJE_NAPLATE.getName());

        if (Objects.isNull(subvencija)){
            return null;
        }
        return subvencija.getVrijednost();
    }

    protected String getPreostalaPoslijeNaplate2(NaplataRacuna naplataRacuna) {
        DetaljNaplate subvencija = naplataRacuna.getDetaljById(DetaljiNaplateEnum.IZN_SUBV2_POSLIJE_NAPLATE.getName());

        if (Objects.isNull(subvencija)){
            return null;
        }
        return subvencija.getVrijednost();
    }

    /**
     * Sign-flipped loyalty discount, e.g. a stored 3.00 gives -3.00; null gives zero.
     */
    public BigDecimal getLoyaltyIznosPopust() {

        if (Objects.isNull(racun.getLoyaltyIznosPopust())) {
            return BigDecimal.ZERO;
        }

        return racun.getLoyaltyIznosPopust().negate();
    }

    /**
     * A null balance gives ""; otherwise the value is converted with the bill's rate, rounded
     * HALF_UP to 2 places and formatted.
     */
    protected String getPreostaliIznosNakarticiStrana(String vrijednost) {
        if (null == vrijednost) {
            return "";
        }
        return TextFormatter.getCurrency(getStraniIznos(vrijednost, racun.getTecajIzracun()).setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * Null or empty text gives null; any other text must parse as a BigDecimal.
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
     * Only the exact text "true" counts; "TRUE" or a missing detail give false.
     */
    protected boolean isPrepaid(NaplataRacuna naplataRacuna) {
        DetaljNaplate requestType = naplataRacuna.getDetaljById(DetaljiNaplateEnum.IS_PREPAID.getName());

        if (null != requestType) {
            return "true".equals(requestType.getVrijednost());
        }

        return false;
    }

    /**
     * Raw remaining-balance text, or null when the detail is missing.
     */
    String getPreostaliIznos(NaplataRacuna naplataRacuna) {
        DetaljNaplate requestType = naplataRacuna.getDetaljById(DetaljiNaplateEnum.PREOSTALI_IZNOS_NA_KARTICI.getName());
        if (null != requestType) {
            return requestType.getVrijednost();
        }
        return null;
    }

    /**
     * Only a positive irn counts; zero, negative or null give false, and vrstaNaplate itself must
     * not be null.
     */
    public Boolean checkIrn(VrstaNaplate vrstaNaplate) {
        return null != vrstaNaplate.getIrn() && vrstaNaplate.getIrn().signum() > 0;
    }

    /**
     * Cache: cleared when the bill is not storno, loaded once through racunService when it is, so
     * getParameters and buildTemplate see the same counterpart instance.
     */
    protected Racun getStornoRacun(Racun racun) {
        if (!racun.isStorniran()) {
            stornoRacun = null;
        }

        if ((stornoRacun == null) && (racun.isStorniran())) {
            stornoRacun = racunService.findById(racun.getStornoId());
        }
        return stornoRacun;
    }

    /**
     * Guard used at the start of the build paths.
     */
    protected void checkObjects() {
        if (racun == null) {
            throw new IllegalStateException("racun = null");
        }
        if (kasa == null) {
            throw new IllegalStateException("kasa = null");
        }
    }

    /**
     * Builds the 60-column text receipt: parameters, bold support asked once from PrintSupport and
     * cached, the QR string, then buildTemplate. Racun60ReportBuilder is used through the
     * 80-column builder type.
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
     * Same steps as the 60-column path, with Racun80ReportBuilder.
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
     * Fills the remaining-card-balance text, bilingual when the controller asks for translated
     * extra info, and its label with the home currency; the foreign-currency variants are added
     * only when counter-values are shown.
     */
    void setDodInfoParameters(Map<String, Object> parameters, String preostaliIznosNakartici, boolean prikazProtuvrijednosti, String domacaValuta) {

        if (kasaController.isPrijevodDodatnihInformacijaRacuna()) {
            parameters.put("PrijevodDodInfo", BUNDLE_REPORTS.getString("report.preostaliIznosNaKartici")
                    + " / \n" + BUNDLE_REPORTS.getString("report.preostaliIznosNaKarticiEn") + " "
                    + TextFormatter.getCurrencyFromStringWithTwoDecimals(preostaliIznosNakartici)
            );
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

    /**
     * Same label text as in setDodInfoParameters, always ending in ": ".
     */
    private String getDodatniPrijevodlabel() {

        if (kasaController.isPrijevodDodatnihInformacijaRacuna()) {
            return BUNDLE_REPORTS.getString("report.preostaliIznosNaKartici")
                    + " / \n" + BUNDLE_REPORTS.getString("report.preostaliIznosNaKarticiEn") + ": ";

        }
        return BUNDLE_REPORTS.getString("report.preostaliIznosNaKartici") + ": ";
    }

    /**
     * Structured receipt data with bold support off, built the same way as the text receipts.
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
     * Copies the parameters into the builder; each cast must match the type getParameters stored,
     * or a ClassCastException stops the build. Items and taxes are read again from fresh data
     * sources rather than from the map.
     */
    protected void buildTemplate(Map<String, Object> parameters, Racun80ReportBuilder templateRacun) throws JRException {
        checkObjects();
        // header:
        templateRacun.setRacunHeader((String) parameters.get("RacunHeader"));

        templateRacun.setBrojRacuna((String) parameters.get("Racun"));
        templateRacun.setRedniBrojRacuna((String) parameters.get("RedniBrojRacuna"));
        templateRacun.setRacunLabel((String) parameters.get("RacunLabel"));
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
        templateRacun.setSveNaplateRacuna((sveNaplateRacuna));
        templateRacun.setSubtotalsMap(subtotalsMap);

        // sifra kase samo bez fiskalizacije
        if (!kasa.isFiskalizacijaPrimjenjena()) {
            // The till code is shown only on non-fiscalizing tills.
            templateRacun.setKasaSifra((String) parameters.get("Kasa"));
        }

        // info o kupcu:

        String kupac = (String) parameters.get("KupacNaziv");

        // Uses the cached counterpart bill.
        templateRacun.setStornoRacunText(getStornoRacun(racun));

        String kupacDetalji = (String) parameters.get("KupacDetalji");

        // Buyer details go on the following lines, and an empty buyer text with no details becomes
        // null.
        if (null != kupacDetalji) {
            kupac += "\n" + kupacDetalji;
        }
        templateRacun.setKupac("".equals(kupac) ? null : kupac);
        templateRacun.setStol((String) parameters.get("RacunStol"));

        // body
        templateRacun.setStorno((Boolean) parameters.get("IsStorno"));
        templateRacun.setDuplikat((Boolean) parameters.get("IsDuplikat"));
        templateRacun.setPopust(getBigDecimalFromParameters(parameters, "Popust"));
        templateRacun.setDomacaValutaString((String) parameters.get("DomacaValuta"));
        templateRacun.setIznosDomaca(getBigDecimalFromParameters(parameters, "TotalIznos"));

        // TotalIznosBezPrepaida is present only for prepaid bills, so the builder is left
        // untouched otherwise.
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

        // getReportBuilderPorezi refills ukupnoPorez, so it must run before setUkupnoPorez below.
        templateRacun.setPorezi(getReportBuilderPorezi());

        // getParameters is called again here; unless the parameters field holds entries, this
        // rebuilds the map to read the KPD source.
        if (isIspisRekapitualcijeKpd() && Objects.nonNull(getParameters().get("ObracunKpdDataSource"))) {
            templateRacun.setKpdArray(getReportBuilderKpd());
        }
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
        templateRacun.setIspisRekapitulacijeKpd(isIspisRekapitualcijeKpd());
        templateRacun.setPotpis((Boolean) parameters.get("IsPotpis"));
        templateRacun.setIspisNarudzbeNaRn((Boolean) parameters.get("showNarudzba"));
        templateRacun.setBrojNarudzbe((String) parameters.get("brNarudzbe"));
        templateRacun.setPrikazProtuvrijednosti(kasa.isPrikazProtuvrijednosti());
        templateRacun.setPostociNapojnice((String) parameters.get("postociNapojnice"));
        templateRacun.setPostociNapojnice60((String) parameters.get("postociNapojnice60"));
        templateRacun.setIznosNapojnice(getBigDecimalFromParameters(parameters, "NapojnicaIznos"));
        templateRacun.setNapojniceVP((String) parameters.get("NapojnicaVP"));
        templateRacun.setLoyaltyPopust(getBigDecimalFromParameters(parameters, "LoyaltyPopust"));
        templateRacun.setSifraKonobara((String) parameters.get("SifraKonobara"));
        templateRacun.setVrijemeFiskalizacije(getDateFromParametar(parameters, "VrijemeFiskalizacije"));
        // buildTemplate passes the terminal object itself rather than the EFT keys from the map,
        // and only when it exists.
        if (Objects.nonNull(terminalData) && terminalData.exists()) {
            templateRacun.setTerminalData(terminalData);
        }

    }

    /**
     * Plain casts without conversion; a missing key gives null.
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
     * Builds subtotals only when the controller reports isOpera; otherwise subtotalsMap keeps its
     * previous value. BigDecimal.ONE is passed as the divider's second argument.
     */
    private void createSubtotalsMap(List<Stavka> stavke) {

        if (!kasaController.isOpera()) {
            return;
        }

        this.subtotalsMap = subtotalDivider.createSubtotalsMap(stavke, BigDecimal.ONE);
    }


    /**
     * Reads every row of a new data source. Rows with a specific discount are skipped unless
     * attachment printing is enabled. With sequence printing, a group name goes only on the first
     * row of each run, e.g. groups A, A, B put A on row 1 and B on row 3; a null group after A
     * sets an empty group and no name.
     */
    protected StavkeReportBuilder[] getReportBuilderStavke() throws JRException {
        JRDataSource dataSource = getDataSource();
        List<StavkeReportBuilder> lista = new ArrayList<>();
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
            stavka.setPoreznaOznaka((String) dataSource.getFieldValue(new Field("PoreznaOznaka")));
            lista.add(stavka);
        }
        return lista.toArray(StavkeReportBuilder.EMPTY_STAVKE_REPORT_BUILDER_ARRAY);
    }

    /**
     * Split values of the KPD accounting-groups parameter; null or empty means no KPD recap.
     */
    public List<String> getKnjigovodstveneGrupeZaKpd() {
        ParametarKase parametarKaseTipoviPrepaida = parametriKaseService.findByTypeAndKey(ParametarKaseType.KPD, ParametarKaseKeyType.KNJIGOVODSTVENE_GRUPE);
        return parametarKaseTipoviPrepaida.getSplittedValues();
    }

    /**
     * Resets ukupnoPorez and adds each row's tax, e.g. rows of 2.50 and 1.30 leave 3.80. The data
     * source comes from a fresh getParameters call.
     */
    protected PorezDataReportContainer[] getReportBuilderPorezi() throws JRException {
        ukupnoPorez = BigDecimal.ZERO;
        JRDataSource dataSource = (JRDataSource) getParameters().get("ObracunPorezaDataSource");
        List<PorezDataReportContainer> lista = new ArrayList<>();
        while (dataSource.next()) {
            // populate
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

    /**
     * Reads KPD rows from the source stored under ObracunKpdDataSource, which is set only when the
     * KPD recap applies.
     */
    protected KpdDataReportContainer[] getReportBuilderKpd() throws JRException {
        List<KpdDataReportContainer> lista = new ArrayList<>();
        JRDataSource dataSource = (JRDataSource) getParameters().get("ObracunKpdDataSource");

        while (dataSource.next()) {
            // populate
            KpdDataReportContainer kpd = new KpdDataReportContainer();
            String labelKpd = (String) dataSource.getFieldValue(new Field("Kpd"));
            kpd.setKpdSifra(labelKpd);
            kpd.setGrupa((String) dataSource.getFieldValue(new Field("Grupa")));

            String stopa = (String) dataSource.getFieldValue(new Field("Stopa"));
            kpd.setStopa(stopa);
            BigDecimal iznos = (BigDecimal) dataSource.getFieldValue(new Field("Iznos"));
            kpd.setIznos(iznos);
            lista.add(kpd);
        }
        return lista.toArray(new KpdDataReportContainer[lista.size()]);
    }

    protected Boolean isPrateciDokument() {

        return racun.isPrateciDokument();
    }

    /**
     * AT only: false for IRN bills without a protective code, and true when there is no rbr data
     * or the fiscal signature flag is off.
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

    private boolean isAtIrn() {
        return Objects.isNull(racun.getZastitniKod());
    }

    /**
     * Fetches the controller when it is missing, then has the subclass create the item data source
     * and configures it from the bill, the till and the attachment setting. Creation errors become
     * PrinterException, and a null bill gives IllegalArgumentException.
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
     * Lays out subtotals two per line in the map's key order; each half is pageSize/2 - 2 wide, 18
     * for 40 columns. Three entries give lines (1,2) and (3, empty).
     */
    private String createOperaSubtotals(SubtotalsMap subtotalsMap, int pageSize) {
        StringBuilder sb = new StringBuilder();
        Iterator<Integer> iterator = subtotalsMap.keySet().iterator();

        int length = pageSize / 2 - 2;

        while (iterator.hasNext()) {
            Subtotal left = subtotalsMap.get(iterator.next());
            Subtotal right = iterator.hasNext() ? subtotalsMap.get(iterator.next()) : null;

            String subtotalLine = getSubtotalLine(left, right, pageSize, length);
            sb.append(subtotalLine).append("\n");

        }

        return sb.toString();
    }

    /**
     * Left and right subtotals, each padded to length, then placed left and right across the full
     * width.
     */
    public String getSubtotalLine(Subtotal subtotal1, Subtotal subtotal2, int pageSize, int length) {

        String left = getStringForSubtotal(subtotal1, length);
        String right = getStringForSubtotal(subtotal2, length);
        return UtilitiesText.getLeftRightFormattedLine(left, right, pageSize);
    }

    /**
     * Name on the left and printable total on the right within length; null gives an empty half.
     */
    private String getStringForSubtotal(Subtotal subtotal, int length) {

        if (Objects.isNull(subtotal)) {
            return "";
        }

        return UtilitiesText.getLeftRightFormattedLine(subtotal.getName(), subtotal.getUkupniIznosPrint(), length);
    }

    /**
     * Subclasses provide the item data source; getDataSource configures it.
     */
    protected abstract RacunDataSource createRacunDataSource();

    /**
     * Stores the localised path from AbstractPrinter's getlocalisedReport.
     */
    public void setPorezSubreport(String porezSubreport) {
        this.porezSubreport = getlocalisedReport(porezSubreport);

    }

    public void setKpdSubreport(String kpdSubreport) {
        this.kpdSubreport = getlocalisedReport(kpdSubreport);
    }

    public String getNaziv() {
        return naziv;
    }

    /**
     * Loads printer names from the preferences key "racun" plus the name, e.g. "80" reads
     * "racun80". The stored value is split on "|", and a missing key yields one empty name.
     */
    public void setNaziv(String naziv) {
        this.naziv = naziv;
        String key = "racun";
        if (naziv != null) {
            key = key + (getNaziv());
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
     * Compares the name with the racun.printer.default preference, which is "80" when unset.
     */
    public boolean isDefaultPrinter() {
        String defaultRacunPrinter = KagApplication.PREFERENCES.get("racun.printer.default", "80");
        return null != defaultRacunPrinter && defaultRacunPrinter.equals(naziv);
    }

    public boolean isNaplataPrinter() {
        return naplataPrinter;
    }

    /**
     * Exact, case-sensitive name match; naziv must be set first.
     */
    public boolean isBeltPrinter() {
        return naziv.equals("Belt printer");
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
     * Unboxes the cached flag, so setBoldSupport or a text build must have filled it first.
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


    public void setTerminalData(TerminalEft terminalData) {
        this.terminalData = terminalData;
    }

    public void setValutaCalculator(ValutaCalculator valutaCalculator) {
        this.valutaCalculator = valutaCalculator;
    }

    public void setKagApplication(KagApplication kagApplication) {
        this.kagApplication = kagApplication;
    }


}
