package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Racun;

import java.util.Objects;

/**
 * Procesor nad jednim racunom kase; racun mora biti postavljen prije finish.
 */
public abstract class AbstractRacunProcessor extends AbstractKasaKonobarProcessor {

	protected Racun racun;
	/** Drzi popust iz naplate, da se usporedi s racunom i naplatom nakon plugina. */
	protected final Racun racunHelper = new Racun();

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
		blagajnaCheck();
	}

	/**
	 * Racun mora pripadati postavljenoj kasi (blagajni).
	 */
	protected void blagajnaCheck() throws ProcessorException {
		if (!Objects.equals(racun.getKasaId(), kasa.getId())) {
			throw new ProcessorException(BUNDLE, "error.racun.nePripadakasi");
		}
	}
}
