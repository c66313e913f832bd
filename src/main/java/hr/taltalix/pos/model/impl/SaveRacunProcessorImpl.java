/*
 * Persists a racun and, if a list of stavke was supplied, each of those stavke through the
 * injected racun and stavka services; the racun is always saved before any stavka.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.model.SaveRacunProcessor;

import java.util.List;

/**
 * Saves the racun as it is, with only the base processor's checks.
 */
public class SaveRacunProcessorImpl extends AbstractRacunProcessor implements SaveRacunProcessor {
    private RacunService racunService;
    private StavkaService stavkaService;
    private List<Stavka> stavke;

    @Override
    public void doProcessorStuff() throws ProcessorException {
        racunService.save(racun);
        // Stavke stay null unless setStavke was called, and then only the racun is saved; an empty
        // list has the same effect.
        if (null != stavke) {
            for (Stavka stavka : stavke) {
                stavkaService.save(stavka);
            }
        }
    }

    public void setStavke(List<Stavka> stavke) {
        checkProcessorState();
        this.stavke = stavke;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }
}
