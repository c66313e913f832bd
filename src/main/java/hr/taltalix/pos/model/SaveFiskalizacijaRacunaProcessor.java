/*
 * Processor interface whose single setter hands over the fiscalisation record that the processor
 * saves.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.FiskalizacijaRacuna;

/**
 * Sprema zapis (log) fiskalizacije racuna.
 */
public interface SaveFiskalizacijaRacunaProcessor extends Processor {

	void setFiskalizacijaRacuna(FiskalizacijaRacuna fiskalizacijaRacuna);
}
