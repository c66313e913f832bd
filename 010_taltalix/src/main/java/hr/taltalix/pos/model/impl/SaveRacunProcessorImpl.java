package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.SaveRacunProcessor;

/**
 * Saves the racun as it is, with only the base processor's checks.
 */
public class SaveRacunProcessorImpl extends AbstractRacunProcessor implements SaveRacunProcessor {
    private RacunService racunService;

    @Override
    public void doProcessorStuff() throws ProcessorException {
        racunService.save(racun);
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }
}
