/*
 * Turns POS invoice data into InvoicePreviewRacun objects through fluent setter chains, in three
 * forms: a failed placeholder, a final invoice and a pre-invoice (predracun). For the final
 * invoice, the payment details of every NaplataRacuna are first flattened into one name-to-value
 * map. That map then feeds the customer text, the remaining card balance, the non-refundable
 * amount and the reservation id. Tax data is loaded once from the Jasper data source and supplies
 * both the tax total and the per-rate list. The pre-invoice path skips the template and reads
 * header, footer, dates and items straight from Kasa, Racun and the given Stavka list.
 */
package hr.taltalix.pos.invoice_preview;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.PrintParametri;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.PureRacunData;
import hr.taltalix.pos.model.StavkeReportBuilder;
import hr.taltalix.pos.model.data.PayCard;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.jasperreports.engine.JRDataSource;

final public class InvoicePreviewDTOFactory {

    /**
     * Created on the first getINSTANCE call and returned unchanged afterwards; the factory keeps
     * no other fields, so every call shares only this reference.
     */
    private static InvoicePreviewDTOFactory INSTANCE;

    public static InvoicePreviewDTOFactory getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new InvoicePreviewDTOFactory();
        }
        return INSTANCE;
    }

    private InvoicePreviewDTOFactory() {
    }

    /**
     * Only the id, schema and a false success flag are set; every other field keeps the default of
     * a new InvoicePreviewRacun, which tells callers that no preview could be built.
     */
    public InvoicePreviewRacun buildDummyInvicePreviewRacun(final Racun racun,
                                                            final String shema) {
        InvoicePreviewRacun invoicePreviewRacun
                = new InvoicePreviewRacun().setIdRacuna(racun.getId())
                .setShema(shema)
                .setSuccess(false);

        return invoicePreviewRacun;
    }

    /**
     * Builds a final, non-pre-invoice preview with success true and print count 0. Values shown
     * already formatted come from the template, while raw amounts and fiscal codes come from
     * racun. Several values go into two fields: the total into totalIznos and invoiceTotal, the
     * card number into brojKartice and guestCardNumber, and the year into godina as text and into
     * year as a number. racun.getStol() and racun.getRedniBrojRacuna() must be non-null, because
     * toString is called on them.
     */
    public InvoicePreviewRacun buildInvoicePreviewRacun(final PureRacunData racunTemplate,
                                                        final JRDataSource poreziDataSource,
                                                        final Racun racun,
                                                        final List<NaplataRacuna> naplataRacunaList,
                                                        final Kasa kasa,
                                                        final boolean potpisRequired,
                                                        final String shema,
                                                        final String template,
                                                        final String sifraCjenika) {
        // Computed before the chain because four setters read this map; building it once also
        // keeps them consistent.
        final Map<String, String> detaljiNaplate = getDetaljiNaplate(naplataRacunaList);
        // Loaded once so that ukupnoPorez and the porezi list come from the same pass over the
        // data source.
        final InvoicePorezData porezData = InvoicePreviewPorezDataLoader.getPorezData(poreziDataSource);
        final String brojKartice = getBrojKartice(racun);

        InvoicePreviewRacun invoicePreviewRacun
                = new InvoicePreviewRacun().setShema(shema)
                .setRacunHeader(racunTemplate.getRacunHeader())
                .setRacunFooter(racunTemplate.getRacunFooter())
                .setRedniBrojRacuna(racunTemplate.getBrojRacuna())
                .setBrojIspisa(0)
                .setBrojIspisaPredracuna(racun.getBrojIspisaPredracuna())
                .setKasaSifra(kasa.getSifra())
                .setKasa(kasa.getSifra() + " - " + kasa.getNaziv())
                .setKupac(getKupacData(racun.isPrepaid(), detaljiNaplate))
                .setDatumIspisa(racunTemplate.getDatumIspisa())
                .setDatumRacuna(racunTemplate.getDatumRacuna())
                .setRacunKonobar(racunTemplate.getRacunKonobar())
                .setPredracun(false)
                .setPrateciDokument(racun.isPrateciDokument())
                .setIsPrepaid(racun.isPrepaid())
                .setTotalIznos(racun.getTotal())
                .setDomacaValuta(racunTemplate.getDomacaValutaString())
                .setIdRacuna(racun.getId())
                .setJir(racun.getFiskDataJIR())
                .setZastitniKod(racun.getFiskDataZKI())
                .setQrCode(racunTemplate.getQrCode())
                .setUkupnoPorez(porezData.getUkupnoPorez())
                .setR1(racunTemplate.isR1())
                .setPotpisRequired(potpisRequired)
                .setBrojKartice(brojKartice)
                .setStranaValuta(racun.getStranaValuta())
                .setTecaj(racun.getTecaj())
                .setTotalStraniIznos(racunTemplate.getPureStranaValutaIznos())
                .setPopust(racun.getIznosPopust())
                .setLoyaltyPopust(racun.getLoyaltyIznosPopust())
                .setPrepaidNaziv(getPrepaidNaziv(racunTemplate))
                .setIznosBezPrepaida(getIznosBezPrepaida(racun, racunTemplate))
                .setPrepaidPreostaliIznos(getPreostaliIznosNaKartici(detaljiNaplate))
                .setReservationId(detaljiNaplate.get(DetaljiNaplateEnum.RESERVATION_ID.getName()))
                .setTotalNaziv(racunTemplate.getPureTotalNaziv())
                .setNaplate(getInvoicePreviewNaplate(racunTemplate))
                .setStavke(getInvoicePreviewStavke(racunTemplate.getStavke()))
                .setPorezi(getPorezi(porezData))
                .setIsUredajZaPotpisivanjeUKvaru(racunTemplate.getIsUredajZaPotpisivanjeUKvaru())
                .setOznakaFiskalnogSustava(kasa.getFiskalniSustav())
                .setGodina(String.valueOf(racun.getGodina()))
                .setIznosNapojnice(racun.getNapojnicaIznos())
                .setTemplate(template)
                .setLoyaltyCardNumber(racun.getLoyaltyBroj())
                .setSifraKonobara(racunTemplate.getSifraKonobara())
                .setSifraCjenika(sifraCjenika)
                .setRedniBrojPredracuna(racun.getPredracunRBR())
                .setNepovratniIznos(getNepovratniIznos(detaljiNaplate))
                .setPreostaloFlexi(racun.getPreostaliPrepaidIznos())
                .setCashRegister(createInvoicePreviewKasa(kasa))
                .setVrijemeFiskalizacije(formatVrijemeFiskalizacije(racunTemplate.getVrijemeFiskalizacije()))
                .setVrijeme(UtilitiesDate.parseDateToLocalDateTime(racun.getDatumVrijeme()))
                .setStol(racun.getStol().toString())
                .setBrojGostiju(racun.getBrojGostiju())
                .setNapomena(racunTemplate.getNapomena())
                .setMjestoPrihoda(racun.getSifraMjestaPrihoda())
                .setInvoiceNumber(racun.getRedniBrojRacuna().toString())
                .setCurrency(racun.getDomacaValuta())
                .setInvoiceTotal(racun.getTotal())
                .setInfoCurrency(racun.getStranaValuta())
                .setExchangeRate(racun.getTecaj())
                .setGuestCardNumber(brojKartice)
                .setTotalWithoutPrepaid(racun.getTotalBezPrepaida())
                .setPorezniDogadjaj(racun.getPorezniDogadjajNaziv())
                .setYear(racun.getGodina())
                .setSuccess(true);

        return invoicePreviewRacun;
    }

    /**
     * For a prepaid invoice the template's amount is used; otherwise the full total is used. For
     * example, a non-prepaid racun with total 80.00 yields 80.00 whatever the template holds.
     */
    private BigDecimal getIznosBezPrepaida(Racun racun, PureRacunData racunTemplate) {
        if (racun.isPrepaid()) {
            return racunTemplate.getPureIznosBezPrepaida();
        }
        return racun.getTotal();
    }

    /**
     * A missing fiscalisation time stays null rather than reaching the date conversion.
     */
    private LocalDateTime formatVrijemeFiskalizacije(Date vrijemeFiskalizacije) {
        if (Objects.isNull(vrijemeFiskalizacije)) {
            return null;
        }
        return UtilitiesDate.parseDateToLocalDateTime(vrijemeFiskalizacije);
    }

    /**
     * Returns null when the payment details have no such entry. Otherwise the text is parsed with
     * BigDecimal, so "12.50" becomes 12.50 and any non-numeric text throws NumberFormatException.
     */
    private BigDecimal getNepovratniIznos(Map<String, String> detaljiNaplate) {
        String nepovratniIznos = detaljiNaplate.get(DetaljiNaplateEnum.NEPOVRATNI_IZNOS.getName());
        if (Objects.isNull(nepovratniIznos)) {
            return null;
        }
        return new BigDecimal(nepovratniIznos);
    }

    private InvoicePreviewKasa createInvoicePreviewKasa(final Kasa kasa) {
        InvoicePreviewKasa invoicePreviewKasa
                = new InvoicePreviewKasa(kasa.getSifra(),
                kasa.getNaziv(),
                kasa.getDefaultOrganizacijskaJedinica(),
                kasa.getOibObveznika());

        return invoicePreviewKasa;
    }

    /**
     * Precedence is an explicit template name if it is non-empty, then the fixed label "PAYCARD"
     * for pay-card invoices, and null otherwise.
     */
    private String getPrepaidNaziv(PureRacunData racunTemplate) {
        String prepaidNaziv = racunTemplate.getPrepaidNaziv();
        if (!UtilitiesText.isNullOrEmpty(prepaidNaziv)) {
            return prepaidNaziv;
        }
        if (racunTemplate.isPaycard()) {
            return "PAYCARD";
        }
        return null;
    }

    /**
     * Same lookup-and-parse rule as the non-refundable amount: an absent key gives null, and the
     * value must be numeric text.
     */
    private BigDecimal getPreostaliIznosNaKartici(Map<String, String> detaljiNaplate) {
        String iznosNaKartici = detaljiNaplate.get(DetaljiNaplateEnum.PREOSTALI_IZNOS_NA_KARTICI.getName());
        if (Objects.isNull(iznosNaKartici)) {
            return null;
        }
        return new BigDecimal(iznosNaKartici);
    }

    /**
     * One preview payment per template payment, in the template's order.
     */
    private List<InvoicePreviewNaplata> getInvoicePreviewNaplate(PureRacunData racunTemplate) {
        return racunTemplate.getSveNaplateRacuna().stream()
                .map(this::createInvoicePreviewNaplata)
                .collect(Collectors.toList());
    }

    private InvoicePreviewNaplata createInvoicePreviewNaplata(final NaplataRacuna naplataRacuna) {
        return InvoicePreviewNaplata.createNaplata(naplataRacuna);
    }

    /**
     * Maps each report item one-to-one and keeps the array order; the array itself must be
     * non-null.
     */
    private List<InvoicePreviewStavka> getInvoicePreviewStavke(final StavkeReportBuilder[] stavkeReportBuilders) {
        return Arrays.stream(stavkeReportBuilders)
                .map(this::createInvoicePreviewStavka)
                .collect(Collectors.toList());
    }

    private InvoicePreviewStavka createInvoicePreviewStavka(final StavkeReportBuilder stavka) {
        return InvoicePreviewStavka.createFromStavkaReportBuilder(stavka);
    }

    private List<InvoicePreviewPorez> getPorezi(final InvoicePorezData porezData) {
        return porezData.getPorezi();
    }

    /**
     * Details from all payments are merged into one map, and entries with a null value are dropped
     * first because Collectors.toMap rejects null values. When names repeat, the first occurrence
     * in list order wins. For example, if payment one has KUPAC_NAZIV "X" and payment two has "Y",
     * the map holds "X".
     */
    private Map<String, String> getDetaljiNaplate(final List<NaplataRacuna> naplataRacunaList) {
        final Map<String, String> detaljiNaplate = naplataRacunaList.stream()
                .flatMap(naplataRacuna -> naplataRacuna.getDetalji().stream())
                .filter(detaljNaplate -> Objects.nonNull(detaljNaplate.getVrijednost()))
                .collect(Collectors.toMap(DetaljNaplate::getNaziv, DetaljNaplate::getVrijednost, (d1, d2) -> d1));

        return detaljiNaplate;
    }

    /**
     * For prepaid invoices the customer line is built from surname then first name; for other
     * invoices it is built from customer name then address. Both pairs go through orderKupacData.
     */
    private String getKupacData(boolean isPrepaid, final Map<String, String> detaljiNaplateKupca) {
        if (isPrepaid) {
            String prepaidPrezime = detaljiNaplateKupca.get(DetaljiNaplateEnum.PREPAID_PREZIME.getName());
            String prepaidIme = detaljiNaplateKupca.get(DetaljiNaplateEnum.PREPAID_IME.getName());

            return orderKupacData(prepaidPrezime, prepaidIme);
        }

        String naziv = detaljiNaplateKupca.get(DetaljiNaplateEnum.KUPAC_NAZIV.getName());
        String adresa = detaljiNaplateKupca.get(DetaljiNaplateEnum.KUPAC_ADRESA.getName());

        return orderKupacData(naziv, adresa);
    }

    /**
     * Joins the two parts with a newline and leaves out whichever is null. ("X", "Y") gives
     * "X\nY", (null, "Y") gives "Y", and two nulls give null. Empty strings count as present.
     */
    private String orderKupacData(final String firstData, final String secondData) {
        if (Objects.isNull(firstData)) {
            return secondData;
        }
        if (Objects.isNull(secondData)) {
            return firstData;
        }
        return firstData + "\n" + secondData;
    }

    /**
     * The prepaid card number is preferred. The pay-card id is used only when the prepaid card is
     * null or empty, and it may itself be null.
     */
    private String getBrojKartice(final Racun racun) {
        return UtilitiesText.isNullOrEmpty(racun.getPrepaidCard()) ? racun.getPaycardId() : racun.getPrepaidCard();
    }

    /**
     * Builds a pre-invoice preview from raw data instead of a PureRacunData template. The
     * predracun flag and potpisRequired are always true, and success is left at its default. Dates
     * are formatted here with the default date and datetime formats, and ZKI and JIR come from the
     * pre-invoice fields instead of the fiscalised ones.
     */
    public InvoicePreviewRacun buildInvoicePreviewPredracun(final Racun racun,
                                                            final Kasa kasa,
                                                            final List<Stavka> stavke,
                                                            final PayCard payCard,
                                                            final BigDecimal iznosBezPrepaida,
                                                            final String shema) {
        // The Kasa must have print parameters, because they are dereferenced right away.
        final PrintParametri printParametri = kasa.getPrintParametri();
        final String header = printParametri.getRacunHeader();
        // A null or empty header becomes "", and the footer below gets the same treatment, so the
        // preview never carries null for either.
        final String racunHeader = UtilitiesText.isNullOrEmpty(header) ? "" : header;
        final String footer = printParametri.getRacunFooter();
        final String racunFooter = UtilitiesText.isNullOrEmpty(footer) ? "" : footer;

        InvoicePreviewRacun invoicePreviewRacun
                = new InvoicePreviewRacun().setShema(shema)
                .setIdRacuna(racun.getId())
                .setRacunHeader(racunHeader)
                .setRacunFooter(racunFooter)
                .setKupac(getKupac(payCard))
                .setRedniBrojRacuna(racun.getPredracunRBR() + "-" + racun.getBrojIspisaPredracuna())
                .setBrojIspisaPredracuna(racun.getBrojIspisaPredracuna())
                .setKasaSifra(kasa.getSifra())
                .setKasa(kasa.getSifra() + " - " + kasa.getNaziv())
                .setDatumRacuna(UtilitiesDate.format(racun.getDatum(), UtilitiesDate.DEFAULT_DATE_FORMAT))
                .setDatumIspisa(UtilitiesDate.format(racun.getDatumVrijeme(), UtilitiesDate.DEFAULT_DATETIME_FORMAT))
                .setRacunKonobar(racun.getNazivKonZaIspis())
                .setPredracun(true)
                .setPotpisRequired(true)
                .setPrateciDokument(racun.isPrateciDokument())
                .setBrojIspisa(racun.getBrojIspisaPredracuna())
                .setStavke(createStavke(stavke))
                .setTotalIznos(racun.getTotal())
                .setIznosBezPrepaida(iznosBezPrepaida)
                .setDomacaValuta(racun.getDomacaValuta())
                .setTecaj(racun.getTecaj())
                .setTotalNaziv("TOTAL:")
                .setOznakaFiskalnogSustava(kasa.getFiskalniSustav())
                .setZastitniKod(racun.getPredracunZKI())
                .setJir(racun.getPredracunJIR());

        return invoicePreviewRacun;
    }

    /**
     * Builds "surname first-name" separated by a space; with no pay card there is no customer
     * line.
     */
    private String getKupac(PayCard payCard) {
        if (payCard == null) {
            return null;
        }
        return payCard.getPrezime()+" "+payCard.getIme();
    }

    /**
     * Each Stavka is converted with createFromStavka and the input order is kept; the list must be
     * non-null.
     */
    private List<InvoicePreviewStavka> createStavke(final List<Stavka> stavke) {
        return stavke.stream()
                .map(InvoicePreviewStavka::createFromStavka)
                .collect(Collectors.toList());
    }

}
