/*
 * Abstract processor that prepares a pre-receipt and fiscalises it. checkFinish applies the same
 * permission, selection, kasa and payment checks as the printing processor. doProcessorStuff then
 * gives the racun a "PD-" number and fiscalises it through a processor that the subclass supplies
 * via createFiskalizacijaProcessor. The response is kept in fiskalniOdgovor, and an error response
 * becomes a ProcessorException carrying the error code and message.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.pos.model.IIIFiskalizacijaRacunaProcessor;
import hr.taltalix.pos.model.IspisPredracunaProcessor;

public abstract class IspisPredracunaProcessorImpl extends AbstractRacunProcessor implements IspisPredracunaProcessor {

    private NaplataRacunaService naplataRacunaService;

    private AkcijaKase ispisPredracunaAkcija;

    private AkcijaKonobaraService akcijaKonobaraService;

    private IIIFiskalResponse fiskalniOdgovor;

    @Override
    protected void checkFinish() throws ProcessorException {
        super.checkFinish();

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
    public void doProcessorStuff() throws ProcessorException {
        // The number is set before fiscalisation so the fiscal processor receives it on the racun;
        // order number 17 gives "PD-17".
        racun.setPredracunRBR("PD-" + racun.getRedniBrojNarudzbe());
        fiskaliziraj();
    }

    private void fiskaliziraj() {

        try {
            // Each fiscalisation waits a fixed 500 ms; an interrupt is rethrown with its cause,
            // and because this method declares no throws clause, ProcessorException must be
            // unchecked.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new ProcessorException(BUNDLE.getString("error.fiskal.threadError"), e);
        }

        fiskalniOdgovor = fiskalizirajRacun(racun);

        if (fiskalniOdgovor.isErrorResponse()) {

            String error = "";

            // With an empty error suffix the message is a newline, the code, a space, the message
            // and a trailing space, for example "\nE1 text ".
            throw new ProcessorException("\n" + fiskalniOdgovor.getSifraGreske() + " " + fiskalniOdgovor.getPoruka() + " " + error);
        }
    }

    /**
     * A fresh processor is created for each call and given this processor's kasa and konobar plus
     * the given racun; finish() must run before getOdgovor is read.
     */
    private IIIFiskalResponse fiskalizirajRacun(Racun racun) throws ProcessorException {

        IIIFiskalizacijaRacunaProcessor fiskalizacijaRacunaProcessor = createFiskalizacijaProcessor();

        fiskalizacijaRacunaProcessor.setKasa(kasa);
        fiskalizacijaRacunaProcessor.setKonobar(konobar);
        fiskalizacijaRacunaProcessor.setRacun(racun);

        fiskalizacijaRacunaProcessor.finish();

        return fiskalizacijaRacunaProcessor.getOdgovor();
    }

    public void setispisPredracunaAkcija(AkcijaKase ispisPredracunaAkcija) {
        this.ispisPredracunaAkcija = ispisPredracunaAkcija;
    }

    public void setAkcijaKonobaraService(AkcijaKonobaraService akcijaKonobaraService) {
        this.akcijaKonobaraService = akcijaKonobaraService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    /**
     * Factory hook called once per fiscalisation; each returned processor is configured and
     * finished only once.
     */
    protected abstract IIIFiskalizacijaRacunaProcessor createFiskalizacijaProcessor();
}
