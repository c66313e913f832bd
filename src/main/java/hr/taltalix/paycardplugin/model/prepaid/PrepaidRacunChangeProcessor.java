/*
 * Settings for a processor that changes a prepaid receipt and its payment. PaycardRacunProcessor
 * extends it without adding members. Every setter may throw ProcessorException, so an
 * implementation can reject a value at the moment it is set.
 */
package hr.taltalix.paycardplugin.model.prepaid;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;

import java.math.BigDecimal;

/**
 * Promjena prepaid racuna (cjenik s kartice, stope popusta) uz njegovu naplatu.
 */
public interface PrepaidRacunChangeProcessor extends Processor {

	void setKasa(Kasa kasa) throws ProcessorException;

	void setRacun(Racun racun) throws ProcessorException;

	void setNaplataRacuna(NaplataRacuna naplata) throws ProcessorException;

	void setCjenikGasId(Long cjenikGasId) throws ProcessorException;

	/**
	 * The two discount rates are set separately, and the interface does not say how they combine.
	 */
	void setStopaPopusta1(BigDecimal stopaPopusta1) throws ProcessorException;

	void setStopaPopusta2(BigDecimal stopaPopusta2) throws ProcessorException;
}
