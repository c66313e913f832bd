/*
 * Processor contract that takes an import file and a code, and reports through canFinish whether
 * it can run.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;

import java.io.File;

/**
 * Uvoz podataka kase iz datoteke.
 */
public interface PodaciFileImportProcessor extends Processor {

	void setFile(File file);

	void setSifra(String sifra);

	boolean canFinish();
}
