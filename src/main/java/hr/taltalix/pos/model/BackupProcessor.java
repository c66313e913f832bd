package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;

import java.util.List;

/**
 * Prikuplja podatke kase za arhivu (kasa, kupci, poslovi, racuni); getData ih daje nakon finish.
 */
public interface BackupProcessor extends Processor {

	void setKasa(Kasa kasa) throws ProcessorException;

	boolean canFinish();

	List getData() throws ProcessorException;
}
