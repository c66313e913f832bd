/*
 * Recalculates racun by handing it to an injected RacunCalculator together with the stored
 * forceMaxPrepaidIznosStavke flag. checkFinish adds two guards to the inherited ones: kasa must
 * allow input and racun must be open. Both the calculator and the flag are set through setters
 * before doProcessorStuff runs.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.model.RacunRecalculatorProcessor;

public class RacunRecalculatorProcessorImpl extends AbstractRacunProcessor implements RacunRecalculatorProcessor {
	
	private RacunCalculator racunCalculator;
	/**
	 * Stays false unless setForceMaxPrepaidIznosStavke is called.
	 */
	private boolean forceMaxPrepaidIznosStavke;

	@Override
	protected void checkFinish() throws ProcessorException {
		// Inherited checks run first, so their errors take precedence over the two below.
		super.checkFinish();
		if(!kasa.isDozvoljenUnos()) throw new ProcessorException(BUNDLE, "error.kasa.nijeOtvorena");
		if(!racun.isOtvoren()) throw new ProcessorException(BUNDLE, "error.racun.narMoraBitiOtvorena");
	}

	public RacunRecalculatorProcessorImpl() {
	}

	public void doProcessorStuff() throws ProcessorException {
		// racunCalculator has no default and must be set through setRacunCalculator before this
		// runs.
		racunCalculator.calculate(racun, forceMaxPrepaidIznosStavke);
	}

	public void setRacunCalculator(RacunCalculator racunCalculator) {
		this.racunCalculator = racunCalculator;
	}

	@Override
	public void setForceMaxPrepaidIznosStavke(boolean forceMaxPrepaidIznosStavke) {
		this.forceMaxPrepaidIznosStavke = forceMaxPrepaidIznosStavke;
	}

}
