package hr.taltalix.pos.model.event.izvoz;

import hr.taltalix.pos.data.Kasa;

import java.util.Date;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;

/**
 * Zahtjev za izvoz prometnih podataka kase za datum, objavljen kroz Spring kontekst. Tip kaze koji
 * izvoz ("0" prometni podaci, "1" izvoz u Operu). Slusac koji obavi izvoz oznacava dogadjaj
 * obradjenim (setConsumed), inace pozivatelj javlja da nema dodatka za izvoz.
 */
public class IzvozEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final Kasa kasa;
	private final String tip;
	private final transient ApplicationContext applicationContext;
	private final Date datum;
	private final boolean ponoviPrijenos;
	private final boolean provjeraMaticnih;
	private boolean consumed;

	public IzvozEvent(Object source, Kasa kasa, String tip, ApplicationContext applicationContext, Date datum, boolean ponoviPrijenos,
			boolean provjeraMaticnih) {
		super(source);
		this.kasa = kasa;
		this.tip = tip;
		this.applicationContext = applicationContext;
		this.datum = datum;
		this.ponoviPrijenos = ponoviPrijenos;
		this.provjeraMaticnih = provjeraMaticnih;
	}

	public Kasa getKasa() {
		return kasa;
	}

	public String getTip() {
		return tip;
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public Date getDatum() {
		return datum;
	}

	public boolean isPonoviPrijenos() {
		return ponoviPrijenos;
	}

	public boolean isProvjeraMaticnih() {
		return provjeraMaticnih;
	}

	public boolean isConsumed() {
		return consumed;
	}

	public void setConsumed(boolean consumed) {
		this.consumed = consumed;
	}
}
