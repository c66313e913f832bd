package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Racun;

/**
 * Takes over the payments of one bill from the gastro server; finish() runs the import.
 */
public interface NaplateImportProcessor extends Processor {

    void setRacun(Racun racun) throws ProcessorException;

    String getTitle();
}
