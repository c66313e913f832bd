/*
 * Carries the till, the bill, the bill's payments and the target system's name to the
 * external-system plugin after payment. Every field is fixed at construction except exception.
 * There is no consumed flag or counter, so a listener can report back only by setting the
 * exception.
 */
package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.common.processor.TypedPluginEvent;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;

import java.util.List;

/**
 * Published after a bill is paid, for the external system named by plugin (e.g. "GANTNER"), which
 * passes the payments on to that system.
 */
public class PostNaplataVanjskiSustavEvent extends TypedPluginEvent {

	private static final long serialVersionUID = 1L;

	private final Kasa kasa;
	private final Racun racun;
	private final List<NaplataDataHolder> naplateRacuna;
	private final String plugin;
	/**
	 * The only mutable field; a listener records its failure here for the publisher to read.
	 */
	private Exception exception;

	public PostNaplataVanjskiSustavEvent(Kasa kasa, Racun racun, List<NaplataDataHolder> naplateRacuna, String type, String plugin) {
		// The event source is the bill, whereas PostNaplataPluginEvent uses the payment list.
		super(racun, type);
		this.kasa = kasa;
		this.racun = racun;
		this.naplateRacuna = naplateRacuna;
		this.plugin = plugin;
	}

	public Kasa getKasa() {
		return kasa;
	}

	public Racun getRacun() {
		return racun;
	}

	/**
	 * The list is returned as passed in, so changes a listener makes are visible to the publisher.
	 */
	public List<NaplataDataHolder> getNaplateRacuna() {
		return naplateRacuna;
	}

	public String getPlugin() {
		return plugin;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
