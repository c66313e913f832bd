/*
 * Declares a bill processor that takes a bill and a card number, where either setter may throw
 * ProcessorException, and returns the bill.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Racun;

public interface PostaviCjenikSaKarticeProcessor extends RacunProcessor{
    
    @Override
    void setRacun(Racun racun) throws ProcessorException;
    void setBrojKartice(String brojKartice) throws ProcessorException;
    Racun getRacun();
    
}
