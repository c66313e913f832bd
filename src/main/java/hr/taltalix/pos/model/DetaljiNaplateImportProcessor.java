package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.NaplataRacuna;

/**
 * Takes over the details of one bill payment from the gastro server; finish() runs the import.
 */
public interface DetaljiNaplateImportProcessor extends Processor {

    void setNaplataRacuna(NaplataRacuna naplataRacuna) throws ProcessorException;

    String getTitle();
}
