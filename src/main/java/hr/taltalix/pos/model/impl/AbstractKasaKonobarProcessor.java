package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;

import java.util.Objects;

/**
 * Procesor koji radi na kasi u ime konobara. Prije obrade (finish) poziva checkFinish, koji
 * podklase prosiruju svojim provjerama.
 */
public abstract class AbstractKasaKonobarProcessor extends AbstractProcessor {

	protected Kasa kasa;
	protected Konobar konobar;

	public void setKasa(Kasa kasa) throws ProcessorException {
		checkProcessorState();
		this.kasa = kasa;
	}

	public Kasa getKasa() {
		return kasa;
	}

	public void setKonobar(Konobar konobar) throws ProcessorException {
		checkProcessorState();
		this.konobar = konobar;
	}

	public Konobar getKonobar() {
		return konobar;
	}

	/**
	 * Kasa i konobar moraju biti postavljeni, a konobar mora pripadati kasi.
	 */
	protected void checkFinish() throws ProcessorException {
		if (null == kasa) {
			throw new ProcessorException(BUNDLE, "error.kasa.nijePostavljena");
		}
		if (null == konobar) {
			throw new ProcessorException(BUNDLE, "error.konobar.nijePostavljen");
		}
		if (!Objects.equals(konobar.getKasaId(), kasa.getId())) {
			throw new ProcessorException(BUNDLE, "error.konobar.nePripadaKasi");
		}
	}

	@Override
	public void finish() throws ProcessorException {
		checkProcessorState();
		checkFinish();
		super.finish();
	}
}
