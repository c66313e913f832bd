package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.DetaljNaplate;

/**
 * Sprema detalj naplate (podaci kartice, gosta, sobe...) uz naplatu racuna.
 */
public interface SaveDetaljNaplateProcessor extends Processor {

	void setDetaljNaplate(DetaljNaplate detaljNaplate);
}
