/*
 * Groups bill items into numbered subtotals and hands them to payments. Each item's subtotal code
 * comes from its article, looked up through artikalService, and its amount is added to a
 * SubtotalsMap scaled by a share. For a split across payments, the map is first adjusted against
 * the total of the first counted payment, and then each payment reads its own amounts by its
 * ordinal. The class also prints subtotals as two-column text, rebuilds Subtotals from stored
 * payment details and decides whether subtotals must be made again. setArtikalService must be
 * called before any method that looks up a subtotal code.
 */
package hr.taltalix.pos.pms.opera;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Clasa koja rastavlja stavke na subtotale
 *
 */
public class DefaultOperaSubtotalDivider implements OperaSubtotalDivider {

    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");

    /**
     * Set only through setArtikalService; getSubtotal dereferences it, so it must be set before
     * validation or any map building.
     */
    private ArtikalService artikalService;

    @Override
    public void validateStavke(List<Stavka> listaStavaka) throws PMSValidationException {
        // A null or empty list is rejected before any article lookup is done.
        if (listaStavaka == null || listaStavaka.size() == 0) {
            throw new PMSValidationException(BUNDLE, "error.stavkeZaValidaciju");
        }
        for (Stavka stavka : listaStavaka) {
            // getSubtotal returns -1 when no article is found for the item, so validation stops at
            // the first such item and names it in the error.
            if (getSubtotal(stavka.getArtikalCjenikaId()).equals(-1)) {
                throw new PMSValidationException(BUNDLE, "error.stavkaSubtotal", getStavkaSubtotal(stavka));
            }
        }
    }

    /**
     * Interno grupira i postavlja u naplatuholdere
     *
     * @param listaStavaka
     * @param udio
     * @param naplataDataHolders
     * @throws SubtotalException
     */
    @Override
    public List<NaplataDataHolder> divideStavkePoSubtotalimaINaplati(List<Stavka> listaStavaka, BigDecimal udio, List<NaplataDataHolder> naplataDataHolders) throws SubtotalException {
        // The total of the first counted payment is read before the map is built, because it is
        // passed in to correct the map total.
        BigDecimal prvaNaplataTotal = getTotalPrveNaplate(naplataDataHolders);
        SubtotalsMap subtotalsMap = createSubtotalsMap(listaStavaka, prvaNaplataTotal, udio);
        setSubtotals(subtotalsMap, NaplataDataHolder.extractNaplataList(naplataDataHolders));
        return naplataDataHolders;
    }

    /**
     * Holders are sorted by rbr, and the first one that is counted in the total and is not a
     * storno gives the total; with no such holder the result is ZERO.
     */
    private BigDecimal getTotalPrveNaplate(List<NaplataDataHolder> naplataDataHolders) {
        return naplataDataHolders.stream()
                .sorted(Comparator.comparing(NaplataDataHolder::getRbr))
                .filter(this::isNaplataHolderForOperaSubtotals)
                .findFirst()
                .map(NaplataDataHolder::getTotal)
                .orElse(BigDecimal.ZERO);
    }

    private boolean isNaplataHolderForOperaSubtotals(NaplataDataHolder naplataDataHolder) {
        if (!naplataDataHolder.isUkljucenaUTotal())
            return false;

        if (naplataDataHolder.isStornoNaplata())
            return false;
        return true;
    }

    /**
     * Vraća subtotale na računu u obliku za ispis
     *
     * @param stavkeRacuna
     * @return
     * @throws SubtotalException
     */
    @Override
    public String getSubtotalsToString(List<Stavka> stavkeRacuna, int lineSize) throws SubtotalException {
        // A share of ONE keeps each item's full amount, so the printed subtotals cover the whole
        // bill.
        SubtotalsMap subtotalsMap = createSubtotalsMap(stavkeRacuna, BigDecimal.ONE);
        StringBuilder sb = new StringBuilder();
        int row = 0;
        for (Integer key : subtotalsMap.keySet()) {
            Subtotal subtotal = subtotalsMap.get(key);
            // setScale(2) with no rounding mode throws ArithmeticException if nonzero digits would
            // be lost past two decimals; row is pre-incremented, so the first entry is row 1.
            String tekst = subtotalToGrupaIznos(subtotal.getName(), subtotal.getUkupanIznos().setScale(2), ++row);
            sb.append(tekst);
        }
        return sb.toString();
    }

    @Override
    public Subtotals divideStavkePoSubtotalimaZaJednuVrstuNaplate(List<Stavka> listaStavaka) throws SubtotalException {
        // Builds the map with the full share and reads the amounts stored for payment ordinal 1,
        // the single payment.
        SubtotalsMap subtotalsMap = createSubtotalsMap(listaStavaka, BigDecimal.ONE);
        return populateSubtotals(subtotalsMap, 1);
    }

    @Override
    public void divideStavkePoSubtotalima(OperaPMSPostRequest operaPMSPostRequest, List<Stavka> listaStavaka) throws SubtotalException {
        // A null request is rejected before any subtotals are computed.
        if(operaPMSPostRequest == null){
            throw new SubtotalException("OperaPMSPostRequest je null!");
        }
        operaPMSPostRequest.setSubtotals(divideStavkePoSubtotalimaZaJednuVrstuNaplate(listaStavaka));
    }

    private SubtotalsMap createSubtotalsMap(List<Stavka> listaStavaka, BigDecimal totalPrveNaplate, BigDecimal udio) {
        // The map is built with the share first, so corectTotal works on amounts that are already
        // scaled.
        SubtotalsMap subtotalsMap = createSubtotalsMap(listaStavaka, udio);
        subtotalsMap.corectTotal(totalPrveNaplate);

        return subtotalsMap;
    }

    private void setSubtotals(SubtotalsMap subtotalsMap, List<NaplataRacuna> naplataRacunaList) {
        for (NaplataRacuna naplataRacuna : naplataRacunaList) {
            // A payment that is not counted in the total gets no amounts from the map; its whole
            // total is stored as the tip instead.
            if (!naplataRacuna.isIznosUkljucenUTotal()) {
                Subtotals subtotals = new Subtotals();
                subtotals.setTip(naplataRacuna.getTotal());
                naplataRacuna.setSubtotals(subtotals);
                continue;
            }
            // Payments that are counted in the total get the map amounts stored under their own
            // ordinal.
            Subtotals subtotals = populateSubtotals(subtotalsMap, naplataRacuna.getRedniBroj());
            naplataRacuna.setSubtotals(subtotals);
        }
    }

    /**
     * Za svaki subtotal iz mape postavlja iznos koji pripada naplati s
     * zadanim rednim brojem
     *
     * @param redniBrojNaplate
     * @return
     */
    private Subtotals populateSubtotals(SubtotalsMap subtotalsMap, Integer redniBrojNaplate) {
        // The map key is the subtotal code, and it is passed unchanged to setSubtotalValue
        // together with the amount for this payment.
        Subtotals subtotals = new Subtotals();
        for (Integer key : subtotalsMap.keySet()) {
            BigDecimal subtotalAmount = subtotalsMap.get(key).getIznosForNaplata(redniBrojNaplate);
            subtotals.setSubtotalValue(key, subtotalAmount);
        }
        return subtotals;
    }

    /**
     * Mapa subtotala po šifri subtotala
     *
     * @param listaStavaka
     * @return
     */
    @Override
    public SubtotalsMap createSubtotalsMap(List<Stavka> listaStavaka, BigDecimal udio) {
        SubtotalsMap subtotalsMap = new SubtotalsMap();
        for (Stavka stavka : listaStavaka) {
            // No validation happens here, so an item with no article is added under key -1.
            Integer subtotal = getSubtotal(stavka.getArtikalCjenikaId());
            // The label joins the accounting group with the VAT and PPOT rates truncated to whole
            // numbers; for example, group H with rates 25.00 and 3.50 gives "H25+3".
            String oznakaSubtotala = stavka.getKnjigovodstvenaGrupa()
                    + stavka.getStopaPdv().setScale(0, RoundingMode.DOWN)
                    + "+"
                    + stavka.getStopaPpot().setScale(0, RoundingMode.DOWN);
            subtotalsMap.addAmount(subtotal, stavka.getIznos(), udio, oznakaSubtotala);
        }
        return subtotalsMap;
    }

    private String subtotalToGrupaIznos(String grupa, BigDecimal subtotal, int row) {
        StringBuilder sb = new StringBuilder("");
        // Each entry is written as the name, padding, the amount and a row ending.
        sb.append(grupa)
                .append(getWhiteSpace(subtotal))
                .append(subtotal)
                .append(getRowEnding(row));
        return sb.toString();
    }

    private String getRowEnding(int row) {
        // Odd rows end with two spaces and even rows with a newline, so two subtotals share each
        // printed line; for example, row 1 gives "  " and row 2 gives "\n".
        if (row % 2 == 0)
            return "\n";
        return "  ";
    }

    private String getWhiteSpace(BigDecimal subtotal) {
        // Pads the amount toward eight characters; for example, "125.50" has length 6 and gets 2
        // spaces.
        return UtilitiesText.getEmptyString(8 - subtotal.toString().length());
    }

    /**
     * Used only for the validation message; unlike the map label, the rates here are printed
     * unrounded.
     */
    private String getStavkaSubtotal(Stavka stavka) {
        if (null == stavka)
            return "Null stavka!";
        return "Stavka: " + stavka.getNaziv() + " " + stavka.getKnjigovodstvenaGrupa() + stavka.getStopaPdv() + "+" + stavka.getStopaPpot();
    }

    @Override
    public Subtotals getSubtotalsFromDetaljiNaplate(List<DetaljNaplate> detaljiNaplate) {
        // The created flag is raised by any recognised detail, so a list with none of these names
        // gives a Subtotals that reports none created.
        Subtotals subtotals = new Subtotals();
        for (DetaljNaplate detaljNaplate : detaljiNaplate) {

            // Names are matched exactly, and other detail names are skipped. Values are parsed
            // with new BigDecimal, so a value that is not numeric throws NumberFormatException.
            switch (detaljNaplate.getNaziv()) {
                case "Subtotal1":
                    // The subtotal add methods are used here, so a repeated subtotal name adds to
                    // the earlier value.
                    subtotals.addSubtotal1(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal2":
                    subtotals.addSubtotal2(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal3":
                    subtotals.addSubtotal3(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal4":
                    subtotals.addSubtotal4(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal5":
                    subtotals.addSubtotal5(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal6":
                    subtotals.addSubtotal6(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal7":
                    subtotals.addSubtotal7(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal8":
                    subtotals.addSubtotal8(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal9":
                    subtotals.addSubtotal9(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal10":
                    subtotals.addSubtotal10(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal11":
                    subtotals.addSubtotal11(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal12":
                    subtotals.addSubtotal12(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal13":
                    subtotals.addSubtotal13(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal14":
                    subtotals.addSubtotal14(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal15":
                    subtotals.addSubtotal15(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Tip":
                    // Tip is set rather than added, so a later Tip detail replaces an earlier one.
                    subtotals.setTip(new BigDecimal(detaljNaplate.getVrijednost()));
                    subtotals.setSubtotalCreated(true);
                    break;
            }
        }

        return subtotals;
    }

    /**
     * Provjerava da li se moraju napraviti subtotali: ako neka naplata nije
     * poslana, a subtotali nisu svugdje napravljeni ili im se zbroj ne slaže s
     * totalom računa.
     *
     * @param naplateRacuna
     * @param racun
     * @return
     */
    @Override
    public boolean needToCreateSubtotals(List<NaplataRacuna> naplateRacuna, Racun racun) {
        // When every payment was already sent to the external system, nothing is created; an empty
        // list also counts as all sent and gives false.
        if (areAllNaplataExported(naplateRacuna))
            return false;

        Subtotals[] subtotalsArray = new Subtotals[naplateRacuna.size()];
        for (int i = 0; i < naplateRacuna.size(); i++) {
            // The details of each payment are copied into a new LinkedList before parsing, and the
            // array keeps the same order as the payments.
            subtotalsArray[i] = getSubtotalsFromDetaljiNaplate(new LinkedList<>(naplateRacuna.get(i).getDetalji()));
        }

        if (needToCreateSubtotals(racun.getTotal(), subtotalsArray)) {
            return true;
        }

        return false;
    }

    /**
     * Returns true as soon as a payment has no subtotals created; otherwise the created totals are
     * summed for comparison with the bill total.
     */
    private Boolean needToCreateSubtotals(BigDecimal racunTotal, Subtotals... subtotals) {
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (Subtotals subtotal : subtotals) {
            if (!subtotal.isSubtotalCreated())
                return true;
            totalAmount = totalAmount.add(subtotal.getTotalAmmount());
        }

        // compareTo ignores scale, so a bill total of 10.0 matches a sum of 10.00 and gives false.
        return racunTotal.compareTo(totalAmount) != 0;
    }

    private Boolean areAllNaplataExported(List<NaplataRacuna> naplateRacuna) {
        for (NaplataRacuna naplataRacuna : naplateRacuna) {
            if (!naplataRacuna.isPoslanoVanjskiSustav())
                return false;
        }
        return true;
    }

    /**
     * Vraća šifru subtotala u ovisnosti o stavci
     *
     * @param artikalCjenikaId
     * @return
     */
    private Integer getSubtotal(Long artikalCjenikaId) {
        // A missing article is reported as -1 rather than null, and both validateStavke and
        // createSubtotalsMap rely on that value.
        Artikal artikal = artikalService.findByArtikalCjenikaId(artikalCjenikaId);
        if (null == artikal)
            return -1;

        return artikal.getSubtotal();
    }

    public void setArtikalService(ArtikalService artikalService) {
        this.artikalService = artikalService;
    }
}
