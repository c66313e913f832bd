package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Racun;

/**
 * Izrada kopije racuna (novi racun s istim stavkama) na zadanom stolu; getRacun nakon finish vraca
 * kopiju.
 */
public interface CopyRacunProcessor extends RacunProcessor {

	void setBasicStol(BasicStol basicStol) throws ProcessorException;

	/**
	 * Kopija bez narudzbi izvornog racuna.
	 */
	void setIgnoreNarudzbe(boolean ignoreNarudzbe) throws ProcessorException;

	Racun getRacun();
}
