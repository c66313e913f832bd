package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;

/**
 * Imports a part of a till's master data from the exported master data (a Spring bean; every
 * FileImporter of the context runs when the till's master data are imported).
 */
public interface FileImporter {

	void importAll(Kasa kasa, hr.taltalix.pos.data.maticni.Kasa source) throws ProcessorException;
}
