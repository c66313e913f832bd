package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Racun;

/**
 * Procesor nad jednim racunom kase; racun mora biti postavljen prije finish.
 */
public abstract class AbstractRacunProcessor extends AbstractKasaKonobarProcessor {

	protected Racun racun;

	public void setRacun(Racun racun) throws ProcessorException {
		checkProcessorState();
		this.racun = racun;
	}

	public Racun getRacun() {
		return racun;
	}

	@Override
	protected void checkFinish() throws ProcessorException {
		super.checkFinish();
		if (null == racun) {
			throw new ProcessorException(BUNDLE, "error.racun.nijePostavljen");
		}
	}
}
