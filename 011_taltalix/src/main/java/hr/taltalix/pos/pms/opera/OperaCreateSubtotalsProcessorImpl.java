/*
 * Recomputes PMS subtotals for every payment of a bill and stores them as payment details.
 * doProcessorStuff first takes the first payment's share of the bill total. The
 * OperaSubtotalDivider then splits the bill's valid items into subtotals per payment, and the
 * fifteen subtotal values are written into each payment's details before it is saved.
 * setNaplateRacuna, setRacun and the three service setters must all be called before the processor
 * runs.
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
import java.util.List;

public class OperaCreateSubtotalsProcessorImpl extends AbstractProcessor implements OperaCreateSubtotalsProcessor {

    /**
     * The bill's payments; the list must be non-empty because the first payment sets the share.
     */
    private List<NaplataRacuna> naplateRacuna;

    private OperaSubtotalDivider operaSubtotalDivider;

    private NaplataRacunaService naplataRacunaService;

    private StavkaService stavkaService;

    private Racun racun;

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        // The share is computed before dividing because the divider takes it as a parameter.
        BigDecimal udioNaplate = createUdioNaplate(naplateRacuna.get(0), racun);
        List<NaplataDataHolder> naplataDataHolderList = NaplataDataHolder.collectNaplataList(naplateRacuna);

        // Fills each payment's Subtotals in place through the holders, so the returned list is not
        // needed.
        operaSubtotalDivider.divideStavkePoSubtotalimaINaplati(stavkaService.findValidneStavke(racun),
                udioNaplate, naplataDataHolderList);

        for (NaplataDataHolder naplataDataHolder : naplataDataHolderList)  {
            // Details must be written after the divider has set Subtotals on the payment, since
            // addDetaljeSubtotala reads them back.
            addDetaljeSubtotala(naplataDataHolder.getNaplataRacuna());
            naplataRacunaService.saveOrUpdate(naplataDataHolder.getNaplataRacuna());
        }
    }

    private void replaceDetalj(NaplataRacuna naplataRacuna, DetaljiNaplateEnum detaljEnum, String value) {
        // Works as an upsert keyed by the enum's name: a rerun overwrites the stored value instead
        // of adding a second detail.
        DetaljNaplate detaljNaplate = naplataRacuna.getDetaljById(detaljEnum.getName());
        if (detaljNaplate == null) {
            DetaljNaplate detalj = new DetaljNaplate(detaljEnum.getName(), value);
            naplataRacuna.addDetalj(detalj);
        } else
            detaljNaplate.setVrijednost(value);
    }

    private void addDetaljeSubtotala(NaplataRacuna naplataRacuna) {
        // All fifteen subtotals are written on every run whatever their values, so stale values
        // from an earlier run are overwritten.
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL1, naplataRacuna.getSubtotals().getSubtotal1().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL2, naplataRacuna.getSubtotals().getSubtotal2().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL3, naplataRacuna.getSubtotals().getSubtotal3().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL4, naplataRacuna.getSubtotals().getSubtotal4().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL5, naplataRacuna.getSubtotals().getSubtotal5().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL6, naplataRacuna.getSubtotals().getSubtotal6().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL7, naplataRacuna.getSubtotals().getSubtotal7().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL8, naplataRacuna.getSubtotals().getSubtotal8().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL9, naplataRacuna.getSubtotals().getSubtotal9().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL10, naplataRacuna.getSubtotals().getSubtotal10().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL11, naplataRacuna.getSubtotals().getSubtotal11().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL12, naplataRacuna.getSubtotals().getSubtotal12().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL13, naplataRacuna.getSubtotals().getSubtotal13().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL14, naplataRacuna.getSubtotals().getSubtotal14().toString());
        replaceDetalj(naplataRacuna, DetaljiNaplateEnum.SUBTOTAL15, naplataRacuna.getSubtotals().getSubtotal15().toString());
    }

    private BigDecimal createUdioNaplate(NaplataRacuna prvaNaplata, Racun racun) {
        // With more than one payment, the share is the first payment's total divided by the bill
        // total, at 8 decimals rounded half up; for example, 30 of 120 gives 0.25000000. A zero
        // bill total makes divide throw ArithmeticException. With one payment the share is 1.
        if (racun.getBrojNaplata().intValue() > 1)
            return prvaNaplata.getTotal().divide(racun.getTotal(), 8, BigDecimal.ROUND_HALF_UP);
        return BigDecimal.ONE;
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
