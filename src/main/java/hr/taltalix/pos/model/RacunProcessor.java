package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;

/**
 * A processor that works on one bill of a kasa on behalf of a waiter; set all three, then finish.
 */
public interface RacunProcessor extends Processor {

    void setKasa(Kasa kasa) throws ProcessorException;

    void setKonobar(Konobar konobar) throws ProcessorException;

    void setRacun(Racun racun) throws ProcessorException;
}
