/*
 * A Spring application event that carries the till being shut down, with KagApplication as its
 * source.
 */
package hr.taltalix.pos.applicationevents;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Kasa;

import org.springframework.context.ApplicationEvent;

/**
 * Objavljuje ga KagApplication pri gasenje aplikacije na kasi.
 */
public class PosShutdownEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final Kasa kasa;

	public PosShutdownEvent(KagApplication source, Kasa kasa) {
		super(source);
		this.kasa = kasa;
	}

	@Override
	public KagApplication getSource() {
		// The constructor accepts only a KagApplication source, so this cast holds.
		return (KagApplication) super.getSource();
	}

	public Kasa getKasa() {
		return kasa;
	}
}
