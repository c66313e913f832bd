package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.common.processor.TypedPluginEvent;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;

/**
 * Dogadjaj jedne naplate racuna koji se objavljuje pluginovima naplate (NaplataListener). Plugin
 * koji naplatu obradi oznaci dogadjaj potrosenim, a gresku koju je dobio zapise u dogadjaj;
 * plugin smije zamijeniti vrstu naplate i oznaciti naplatu kao EFT naplatu s tipom kartice.
 */
public class NaplataPluginEvent extends TypedPluginEvent {

	private static final long serialVersionUID = 1L;

	private final Kasa kasa;
	private Racun racun;
	private final NaplataRacuna naplataRacuna;
	private VrstaNaplate vrstaNaplate;
	private boolean consumed;
	private Exception exception;
	private String eftNaplataKarticaTip = "";

	public NaplataPluginEvent(Kasa kasa, Racun racun, NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate, String eventType) {
		super(naplataRacuna, eventType);
		this.kasa = kasa;
		this.racun = racun;
		this.naplataRacuna = naplataRacuna;
		this.vrstaNaplate = vrstaNaplate;
	}

	public Kasa getKasa() {
		return kasa;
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

	public VrstaNaplate getVrstaNaplate() {
		return vrstaNaplate;
	}

	public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
		this.vrstaNaplate = vrstaNaplate;
	}

	public boolean isConsumed() {
		return consumed;
	}

	public void setConsumed(boolean consumed) {
		this.consumed = consumed;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * Neprazan tip kartice oznacava EFT naplatu.
	 */
	public boolean isEftNaplata() {
		return !eftNaplataKarticaTip.isEmpty();
	}

	public String getEftNaplataKarticaTip() {
		return eftNaplataKarticaTip;
	}

	public void setEftNaplataKarticaTip(String eftNaplataKarticaTip) {
		this.eftNaplataKarticaTip = eftNaplataKarticaTip;
	}
}
