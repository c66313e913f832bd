package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.common.processor.TypedPluginEvent;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.print.RacunPrinter;

/**
 * Objavljuje se kad se izdanom racunu mijenja vrsta naplate. Plugin koji promjenu preuzme
 * (PromjenaNaplateMethodReplacerListener) sam ponovo naplati racun, vrati novi racun u dogadjaj i
 * oznaci dogadjaj potrosenim, pa se zadana promjena ne radi.
 */
public class PromjenaNaplateMethodReplacerPluginEvent extends TypedPluginEvent {

	private static final long serialVersionUID = 1L;

	private final Kasa kasa;
	private final Konobar konobar;
	private Racun racun;
	private final NaplataRacuna naplataRacuna;
	private final VrstaNaplate vrstaNaplate;
	private final RacunPrinter racunPrinter;
	private boolean consumed;

	public PromjenaNaplateMethodReplacerPluginEvent(Kasa kasa, Konobar konobar, Racun racun, NaplataRacuna naplataRacuna,
			VrstaNaplate vrstaNaplate, RacunPrinter racunPrinter, String eventType) {
		super(naplataRacuna, eventType);
		this.kasa = kasa;
		this.konobar = konobar;
		this.racun = racun;
		this.naplataRacuna = naplataRacuna;
		this.vrstaNaplate = vrstaNaplate;
		this.racunPrinter = racunPrinter;
	}

	public Kasa getKasa() {
		return kasa;
	}

	public Konobar getKonobar() {
		return konobar;
	}

	public Racun getRacun() {
		return racun;
	}

	public void setRacun(Racun racun) {
		this.racun = racun;
	}

	public NaplataRacuna getNaplataRacuna() {
		return naplataRacuna;
	}

	/**
	 * Nova vrsta naplate racuna.
	 */
	public VrstaNaplate getVrstaNaplate() {
		return vrstaNaplate;
	}

	public RacunPrinter getRacunPrinter() {
		return racunPrinter;
	}

	public boolean isConsumed() {
		return consumed;
	}

	public void setConsumed(boolean consumed) {
		this.consumed = consumed;
	}
}
