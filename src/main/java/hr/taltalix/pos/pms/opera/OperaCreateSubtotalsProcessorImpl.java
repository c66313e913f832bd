/*
 * Splits a bill's valid items into subtotals across its payments and stores the results on each
 * payment. It works out the share of the first qualifying payment and passes it to
 * OperaSubtotalDivider together with holders built from the payments. It then writes each
 * payment's fifteen subtotals and tip as payment details and saves the payment. The bill, the
 * payments and all three collaborators must be set before doProcessorStuff runs.
 */
package hr.taltalix.pos.pms.opera;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.List;

public class OperaCreateSubtotalsProcessorImpl extends AbstractProcessor implements OperaCreateSubtotalsProcessor {

    private List<NaplataRacuna> naplateRacuna;
    private OperaSubtotalDivider operaSubtotalDivider;
    private NaplataRacunaService naplataRacunaService;
    private StavkaService stavkaService;

    private Racun racun;

    /**
     * The divider must run before the loop, because the loop reads the subtotals that the divider
     * fills in on each holder's payment.
     */
    @Override
    protected void doProcessorStuff() throws ProcessorException {
        BigDecimal udioNaplate = createUdioNaplate(racun);
        List<NaplataDataHolder> naplataDataHolderList = NaplataDataHolder.collectNaplataList(naplateRacuna);

        operaSubtotalDivider.divideStavkePoSubtotalimaINaplati(stavkaService.findValidneStavke(racun), udioNaplate, naplataDataHolderList);

        // Each payment gets its details written before it is saved, so the saved payment includes
        // the subtotal values.
        for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
            addDetaljeSubtotala(naplataDataHolder.getNaplataRacuna());
            naplataRacunaService.saveOrUpdate(naplataDataHolder.getNaplataRacuna());
        }
    }

    /**
     * Updates the detail if one with this enum name exists and adds it otherwise. Running the step
     * again therefore overwrites values instead of adding duplicate details.
     */
    private void replaceDetalj(NaplataRacuna naplataRacuna, DetaljiNaplateEnum detaljEnum, String value) {
        DetaljNaplate detaljNaplate = naplataRacuna.getDetaljById(detaljEnum.getName());

        if (detaljNaplate == null) {
            DetaljNaplate detalj = new DetaljNaplate(detaljEnum.getName(), value);
            naplataRacuna.addDetalj(detalj);
        } else {
            detaljNaplate.setVrijednost(value);
        }
    }

    private void addDetaljeSubtotala(NaplataRacuna naplataRacuna) {
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL1,  naplataRacuna.getSubtotals().getSubtotal1().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL2,  naplataRacuna.getSubtotals().getSubtotal2().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL3,  naplataRacuna.getSubtotals().getSubtotal3().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL4,  naplataRacuna.getSubtotals().getSubtotal4().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL5,  naplataRacuna.getSubtotals().getSubtotal5().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL6,  naplataRacuna.getSubtotals().getSubtotal6().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL7,  naplataRacuna.getSubtotals().getSubtotal7().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL8,  naplataRacuna.getSubtotals().getSubtotal8().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL9,  naplataRacuna.getSubtotals().getSubtotal9().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL10, naplataRacuna.getSubtotals().getSubtotal10().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL11, naplataRacuna.getSubtotals().getSubtotal11().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL12, naplataRacuna.getSubtotals().getSubtotal12().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL13, naplataRacuna.getSubtotals().getSubtotal13().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL14, naplataRacuna.getSubtotals().getSubtotal14().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL15, naplataRacuna.getSubtotals().getSubtotal15().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.TIP, naplataRacuna.getSubtotals().getTip().toString());
    }

    /**
     * A bill with exactly one payment gets share 1. Otherwise the share is the first qualifying
     * payment's total divided by the bill total, to 8 decimals with HALF_UP rounding: 40 / 120
     * gives 0.33333333. The share is zero when no payment qualifies. A zero bill total makes
     * BigDecimal.divide throw ArithmeticException.
     */
    private BigDecimal createUdioNaplate(Racun racun) {
        if (racun.getBrojNaplata() == 1) {
            return BigDecimal.ONE;
        }
        BigDecimal totalPrveNaplate = getTotalPrveNaplate(naplateRacuna);
        return totalPrveNaplate.divide(racun.getTotal(), 8, RoundingMode.HALF_UP);
    }

    /**
     * Sorts the payments by ordinal ascending and takes the total of the lowest-numbered
     * qualifying payment. An empty list or no match yields ZERO.
     */
    private BigDecimal getTotalPrveNaplate(List<NaplataRacuna> naplateRacuna) {
        return naplateRacuna.stream()
                .sorted(Comparator.comparing(NaplataRacuna::getRedniBroj))
                .filter(this::isNaplataHolderForOperaSubtotals)
                .findFirst()
                .map(NaplataRacuna::getTotal)
                .orElse(BigDecimal.ZERO);
    }

    /**
     * Only payments that are counted in the bill total and are not reversals qualify.
     */
    private boolean isNaplataHolderForOperaSubtotals(NaplataRacuna naplataRacuna) {
        if (!naplataRacuna.isIznosUkljucenUTotal()) {
            return false;
        }

        if (naplataRacuna.isStornoNaplata()) {
            return false;
        }

        return true;
    }


    @Override
    public void setNaplateRacuna(List<NaplataRacuna> naplateRacuna) {
        this.naplateRacuna = naplateRacuna;
    }

    public void setOperaSubtotalDivider(OperaSubtotalDivider operaSubtotalDivider) {
        this.operaSubtotalDivider = operaSubtotalDivider;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    @Override
    public void setRacun(Racun racun) {
        this.racun = racun;
    }
}
