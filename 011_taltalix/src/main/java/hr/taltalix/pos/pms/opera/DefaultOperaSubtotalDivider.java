/*
 * Groups a bill's items into numbered PMS subtotals and turns them into per-payment amounts, a
 * printable summary or a single set of totals. Each item's subtotal number comes from its article,
 * looked up through artikalService. Every dividing path first fills a SubtotalsMap in
 * createSubtotalsMap and then reads amounts back out of it. validateStavke checks that each item's
 * article can be found, which the dividing methods rely on. needToCreateSubtotals and
 * getSubtotalsFromDetaljiNaplate go the other way: they rebuild Subtotals from details stored on
 * payments to decide whether the subtotals must be recomputed.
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
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

public class DefaultOperaSubtotalDivider implements OperaSubtotalDivider {
    /**
     * Validation error messages come from the "Processor" bundle, under the error.* keys used
     * below.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");

    /**
     * Must be injected through setArtikalService before any method that resolves subtotals runs,
     * because getSubtotal calls it for every item.
     */
    private ArtikalService artikalService;

    @Override
    public void validateStavke(List<Stavka> listaStavaka) throws PMSValidationException {
        // A null or empty list is rejected outright, so an empty bill is never divided.
        if (listaStavaka == null || listaStavaka.size() == 0)
            throw new PMSValidationException(BUNDLE.getString("error.stavkeZaValidaciju"));

        // An item whose article is not found yields -1 from getSubtotal. The error message then
        // appends the item's name, group and tax rates from getStavkaSubtotal.
        for (Stavka stavka : listaStavaka)
            if (getSubtotal(stavka.getArtikalCjenikaId()).equals(-1))
                throw new PMSValidationException(BUNDLE.getString("error.stavkaSubtotal") + getStavkaSubtotal(stavka));
    }

    @Override
    public List<NaplataDataHolder> divideStavkePoSubtotalimaINaplati(List<Stavka> listaStavaka, BigDecimal udio,
                                                                     List<NaplataDataHolder> naplataDataHolders) throws SubtotalException {
        //dohvatiti ukupan iznos prve naplate

        BigDecimal prvaNaplataTotal = naplataDataHolders.get(0).getNaplataRacuna().getTotal();

        SubtotalsMap subtotalsMap = createSubtotalsMap(listaStavaka, prvaNaplataTotal, udio);
        // Fills each payment in place; the same list is returned, not a copy.
        setSubtotals(subtotalsMap, NaplataDataHolder.extractNaplataList(naplataDataHolders));

        return naplataDataHolders;
    }

    @Override
    public String getSubtotalsToString(List<Stavka> stavkeRacuna) throws SubtotalException {
        // A share of 1 means full item amounts, with no split between payments.
        SubtotalsMap subtotalsMap = createSubtotalsMap(stavkeRacuna, BigDecimal.ONE);

        StringBuilder sb = new StringBuilder();
        int row = 0;
        for (Integer key : subtotalsMap.keySet()) {
            Subtotal subtotal = subtotalsMap.get(key);
            // setScale(2) without a rounding mode throws ArithmeticException if the total has more
            // than two non-zero decimals. The row counter starts at 1, so entries alternate: odd
            // rows end with two spaces and even rows with a newline, giving two subtotals per
            // printed line.
            String tekst = subtotalToGrupaIznos(subtotal.getName(), subtotal.getUkupanIznos().setScale(2), ++row);
            sb.append(tekst);
        }

        return sb.toString();
    }

    @Override
    public Subtotals divideStavkePoSubtotalimaZaJednuVrstuNaplate(
            List<Stavka> listaStavaka) throws SubtotalException {
        SubtotalsMap subtotalsMap = createSubtotalsMap(listaStavaka, BigDecimal.ONE);
        // Sequence number 1 reads the amounts as for the first and only payment.
        return populateSubtotals(subtotalsMap, 1);
    }

    private SubtotalsMap createSubtotalsMap(List<Stavka> listaStavaka,
                                            BigDecimal totalPrveNaplate, BigDecimal udio) {
        SubtotalsMap subtotalsMap = createSubtotalsMap(listaStavaka, udio);

        // Order matters: all items are added to the map before the total correction is applied.
        subtotalsMap.corectTotal(totalPrveNaplate);
        return subtotalsMap;
    }


    private void setSubtotals(SubtotalsMap subtotalsMap, List<NaplataRacuna> naplataRacunaList) {
        for (NaplataRacuna naplataRacuna : naplataRacunaList) {
            // Each payment gets its own Subtotals, read from the shared map by its redni broj.
            Subtotals subtotals = populateSubtotals(subtotalsMap, naplataRacuna.getRedniBroj());
            naplataRacuna.setSubtotals(subtotals);
        }
    }

    private Subtotals populateSubtotals(SubtotalsMap subtotalsMap, Integer redniBrojNaplate) {
        Subtotals subtotals = new Subtotals();
        for (Integer key : subtotalsMap.keySet()) {
            BigDecimal subtotalAmount = subtotalsMap.get(key).getIznosForNaplata(redniBrojNaplate);
            subtotals.setSubtotalValue(key, subtotalAmount);
        }
        return subtotals;
    }


    private SubtotalsMap createSubtotalsMap(List<Stavka> listaStavaka, BigDecimal udio) {
        SubtotalsMap subtotalsMap = new SubtotalsMap();

        for (Stavka stavka : listaStavaka) {
            // There is no -1 check here, so callers are expected to have run validateStavke first
            // so that every article resolves.
            Integer subtotal = getSubtotal(stavka.getArtikalCjenikaId());

            // The label joins the accounting group with the VAT rate and the other tax rate, both
            // truncated to whole numbers. For example, group "H" with rates 25.50 and 3.00 gives
            // "H25+3".
            String oznakaSubtotala =
                    stavka.getKnjigovodstvenaGrupa() + "" + stavka.getStopaPdv().setScale(0, RoundingMode.DOWN) + "+"
                            + stavka.getStopaPpot().setScale(0, RoundingMode.DOWN);

            // Items with the same subtotal number accumulate into one entry, and the share udio is
            // passed along with each amount.
            subtotalsMap.addAmount(subtotal, stavka.getIznos(), udio, oznakaSubtotala);
        }
        return subtotalsMap;
    }

    private String subtotalToGrupaIznos(String grupa, BigDecimal subtotal, int row) {
        StringBuilder sb = new StringBuilder("");
        sb.append(grupa).append(getWhiteSpace(subtotal)).append(subtotal).append(getRowEnding(row));
        return sb.toString();
    }

    private String getRowEnding(int row) {
        // Even rows close a printed line and odd rows are followed by two spaces, pairing entries
        // side by side.
        if (row % 2 == 0) return "\n";
        return "  ";
    }

    private String getWhiteSpace(BigDecimal subtotal) {
        // The padding is 10 minus the amount's length, which right-aligns amounts in a
        // ten-character field. For example, "125.50" (6 characters) gets 4 spaces.
        return UtilitiesText.getEmptyString(10 - subtotal.toString().length());
    }

    private String getStavkaSubtotal(Stavka stavka) {
        // Builds readable text for the validation message; the rates here keep their full scale,
        // unlike the map labels.
        if (null == stavka) return "Null stavka!";
        return "Stavka: " + stavka.getNaziv() + " " + stavka.getKnjigovodstvenaGrupa() + stavka.getStopaPdv() + "+" +
                stavka.getStopaPpot();
    }

    @Override
    public Subtotals getSubtotalsFromDetaljiNaplate(List<DetaljNaplate> detaljiNaplate) {
        String subtotalNaziv;
        Subtotals subtotals = new Subtotals();

        for (DetaljNaplate detaljNaplate : detaljiNaplate) {
            subtotalNaziv = detaljNaplate.getNaziv();

            // Only the names Subtotal1 to Subtotal15 count, and any other detail is skipped.
            // Values are parsed with new BigDecimal(String), so a non-numeric value throws
            // NumberFormatException, and a null name throws NullPointerException from the switch.
            // Each matching detail sets the created flag, so a payment with none of them stays not
            // created.
            switch (subtotalNaziv) {
                case "Subtotal1":
                    subtotals.addSubtotal1((new BigDecimal(detaljNaplate.getVrijednost())));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal2":
                    subtotals.addSubtotal2((new BigDecimal(detaljNaplate.getVrijednost())));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal3":
                    subtotals.addSubtotal3((new BigDecimal(detaljNaplate.getVrijednost())));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal4":
                    subtotals.addSubtotal4((new BigDecimal(detaljNaplate.getVrijednost())));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal5":
                    subtotals.addSubtotal5((new BigDecimal(detaljNaplate.getVrijednost())));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal6":
                    subtotals.addSubtotal6((new BigDecimal(detaljNaplate.getVrijednost())));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal7":
                    subtotals.addSubtotal7((new BigDecimal(detaljNaplate.getVrijednost())));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal8":
                    subtotals.addSubtotal8((new BigDecimal(detaljNaplate.getVrijednost())));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal9":
                    subtotals.addSubtotal9((new BigDecimal(detaljNaplate.getVrijednost())));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal10":
                    subtotals.addSubtotal10((new BigDecimal(detaljNaplate.getVrijednost())));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal11":
                    subtotals.addSubtotal11((new BigDecimal(detaljNaplate.getVrijednost())));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal12":
                    subtotals.addSubtotal12((new BigDecimal(detaljNaplate.getVrijednost())));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal13":
                    subtotals.addSubtotal13((new BigDecimal(detaljNaplate.getVrijednost())));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal14":
                    subtotals.addSubtotal14((new BigDecimal(detaljNaplate.getVrijednost())));
                    subtotals.setSubtotalCreated(true);
                    break;
                case "Subtotal15":
                    subtotals.addSubtotal15((new BigDecimal(detaljNaplate.getVrijednost())));
                    subtotals.setSubtotalCreated(true);
                    break;
            }
        }
        return subtotals;
    }

    @Override
    public boolean needToCreateSubtotals(List<NaplataRacuna> naplateRacuna, Racun racun) {
        // If every payment has already been sent to the external system, nothing is recomputed. An
        // empty list counts as all sent, so the method returns false.
        if (areAllNaplataExported(naplateRacuna))
            return false;

        Subtotals[] subtotalsArray = new Subtotals[naplateRacuna.size()];
        for (int i = 0; i < naplateRacuna.size(); i++)
            subtotalsArray[i] = getSubtotalsFromDetaljiNaplate(new LinkedList<>(naplateRacuna.get(i).getDetalji()));

        if (needToCreateSubtotals(racun.getTotal(), subtotalsArray))
            return true;

        return false;
    }

    /**
     *
     * @param racunTotal totalRacuna
     * @param subtotals Subtotals
     * @return true if one of the subtotals is not created or their sum differs from the total
     */
    private Boolean needToCreateSubtotals(BigDecimal racunTotal, Subtotals... subtotals) {
        // Returns true at the first payment with no subtotal details. Otherwise it compares the
        // bill total with the sum of all payments' subtotal totals using compareTo, so scale is
        // ignored: 100.0 and 100.00 match and no recompute is needed.
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (Subtotals subtotal : subtotals) {
            if (!subtotal.isSubtotalCreated())
                return true;
            totalAmount = totalAmount.add(subtotal.getTotalAmmount());
        }
        return racunTotal.compareTo(totalAmount) != 0;
    }


    private Boolean areAllNaplataExported(List<NaplataRacuna> naplateRacuna) {
        // Returns true for an empty list.
        for (NaplataRacuna naplataRacuna : naplateRacuna) {
            if (!naplataRacuna.isPoslanoVanjskiSustav())
                return false;
        }
        return true;
    }

    private Integer getSubtotal(Long artikalCjenikaId) {
        Artikal artikal = artikalService.findByArtikalCjenikaId(artikalCjenikaId);
        // -1 marks an unknown article; validateStavke checks for it.
        if (null == artikal) return -1;
        return artikal.getSubtotal();
    }

    public void setArtikalService(ArtikalService artikalService) {
        this.artikalService = artikalService;
    }
}
