package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;

import java.io.File;

/**
 * Imports a till's master data from a POS exporter file; the till is chosen by its code.
 */
public interface PosPodaciImportProcessor extends PodaciKaseImportProcessor {

	void setPosexporterFile(File file);

	void setSifra(String sifra) throws ProcessorException;
}
