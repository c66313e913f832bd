/*
 * Processor interface for importing the items of one bill. The bill is given through setRacun, the
 * source item, price-list, price-list article and article services through their setters, and
 * getTitle supplies a display title.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;

/**
 * Takes over the items of one bill from the archive (source services); finish() runs the import.
 */
public interface StavkeImportProcessor extends Processor {

    void setRacun(Racun racun) throws ProcessorException;

    String getTitle();

    void setSourceStavkaService(StavkaService sourceStavkaService);

    void setSourceCjenikService(CjenikService sourceCjenikService);

    void setSourceArtikalCjenikaService(ArtikalCjenikaService sourceArtikalCjenikaService);

    void setSourceArtikalService(ArtikalService sourceArtikalService);
}
