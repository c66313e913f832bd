package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StornoTipStavke;

/**
 * Uklanja (brise ili stornira) stavku s otvorenog racuna.
 */
public interface RemoveStavkeProcessor extends RacunProcessor {

	void setStavka(Stavka stavka) throws ProcessorException;

	void setTipStorna(StornoTipStavke stornoTip);
}
