package hr.taltalix.pos.guestordering;

import org.springframework.context.ApplicationEvent;

/**
 * Narudzba gosta je preuzeta; dogadjaj nosi broj narudzbi gostiju koje za kasu jos cekaju.
 */
public class NarudzbeGostaEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final int brojNarudzbi;

	public NarudzbeGostaEvent(Object source, int brojNarudzbi) {
		super(source);
		this.brojNarudzbi = brojNarudzbi;
	}

	public int getBrojNarudzbi() {
		return brojNarudzbi;
	}
}
