/*
 * Prints a pre-receipt for the current racun through one of two injected RacunPrinter instances.
 * checkFinish first runs the inherited checks, then rejects the request when the konobar lacks the
 * right for the configured action, when no racun is selected, when the kasa disallows entry, or
 * when the racun is already paid. doProcessorStuff then chooses a printer from printerName.
 * Collaborators and the printer name arrive only through setters and must all be set before
 * processing.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.model.impl.AbstractRacunProcessor;
import hr.taltalix.pos.print.RacunPrinter;

public class PredracunPrinterProcessorImpl extends AbstractRacunProcessor implements PredracunPrinterProcessor {

    private NaplataRacunaService naplataRacunaService;

    private AkcijaKase ispisPredracunaAkcija;

    private RacunPrinter racunPrinter;

    private RacunPrinter postRacunPrinter;

    private String printerName;

    private AkcijaKonobaraService akcijaKonobaraService;

    @Override
    protected void checkFinish() throws ProcessorException {
        super.checkFinish();

        // Permission is checked before racun is checked for null, so a konobar without the right
        // gets that error even when no racun is selected.
        if (!akcijaKonobaraService.findCanDo(konobar, ispisPredracunaAkcija.getName())) {
            throw new ProcessorException(BUNDLE.getString("error.predracun.nematePravoIspisati"));
        }

        if (null == racun) {
            throw new ProcessorException(BUNDLE.getString("error.racun.nijeOdabranNiJedan"));
        }

        if (!kasa.isDozvoljenUnos()) {
            throw new ProcessorException(BUNDLE.getString("error.kasa.nijeDozvoljenUnos"));
        }

        if (naplataRacunaService.findNaplacen(racun)) {
            throw new ProcessorException(BUNDLE.getString("error.racun.vecNaplacen"));
        }
    }

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        try {

            // printerName must be non-null here; "Belt printer" in any letter case, or an empty
            // name, sends the job to postRacunPrinter.
            if (printerName.equalsIgnoreCase("Belt printer") || printerName.isEmpty()) {

                postRacunPrinter.setRacun(racun);
                postRacunPrinter.setKasa(kasa);
                // Only this path clears the printer buffer before printing.
                postRacunPrinter.clearBuffer();
                postRacunPrinter.print();
                return;

            } else {

                // Any other name becomes the only target printer for racunPrinter.
                racunPrinter.setPrinterNames(new String[]{printerName});
                racunPrinter.setRacun(racun);
                racunPrinter.setKasa(kasa);
                racunPrinter.print();
            }

        } catch (PrinterException e) {
            // Printer failures reach the caller as ProcessorException, with the PrinterException
            // as its cause.
            throw new ProcessorException(e);
        }
    }


    public void setispisPredracunaAkcija(AkcijaKase ispisPredracunaAkcija) {
        this.ispisPredracunaAkcija = ispisPredracunaAkcija;
    }

    @Override
    public void setRacunPrinter(RacunPrinter racunPrinter) {
        this.racunPrinter = racunPrinter;
    }

    @Override
    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    // broj kopija se ovdje ne koristi
    @Override
    public void setBrojKopija(int brojKopija) {

    }

    @Override
    public void setPostRacunPrinter(RacunPrinter postRacunPrinter) {
        this.postRacunPrinter = postRacunPrinter;
    }


    public void setAkcijaKonobaraService(AkcijaKonobaraService akcijaKonobaraService) {
        this.akcijaKonobaraService = akcijaKonobaraService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

}
