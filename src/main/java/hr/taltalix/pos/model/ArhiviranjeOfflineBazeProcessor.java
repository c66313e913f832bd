package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;

import java.awt.Frame;
import java.io.File;

/**
 * Arhivira (izvozi) offline bazu kase u zadani direktorij.
 */
public interface ArhiviranjeOfflineBazeProcessor extends Processor {

	void setDirectory(File directory);

	void setSifraKase(String sifraKase);

	void setOwner(Frame owner);
}
