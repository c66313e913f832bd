package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;

/**
 * Procesor koji radi na kasi u ime konobara (kasa i konobar se postavljaju prije finish).
 */
public interface KasaKonobarProcessor extends Processor {

	void setKasa(Kasa kasa) throws ProcessorException;

	Kasa getKasa();

	void setKonobar(Konobar konobar) throws ProcessorException;

	Konobar getKonobar();
}
