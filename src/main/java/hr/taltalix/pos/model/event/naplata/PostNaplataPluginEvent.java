package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.common.processor.TypedPluginEvent;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;

import java.util.List;

/**
 * Dogadjaj nakon naplate racuna, za pluginove naknadne obrade (PostNaplataListener, npr. prijenos
 * u vanjski sustav). Svaki plugin koji ga obradi poveca brojac potrosenosti, pa je obrada
 * potpuna kad brojac dosegne broj registriranih pluginova. plugin je ime plugina vanjskog sustava
 * kojem racun ide (null kad ga nema).
 */
public class PostNaplataPluginEvent extends TypedPluginEvent {

	private static final long serialVersionUID = 1L;

	private final Kasa kasa;
	private final Racun racun;
	private final List<NaplataDataHolder> naplateRacuna;
	private final String plugin;
	private int consumed;
	private Exception exception;

	public PostNaplataPluginEvent(Kasa kasa, Racun racun, List<NaplataDataHolder> naplateRacuna, String eventType, String plugin) {
		super(naplateRacuna, eventType);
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

	public List<NaplataDataHolder> getNaplataDataHolderList() {
		return naplateRacuna;
	}

	public String getPlugin() {
		return plugin;
	}

	public int getConsumed() {
		return consumed;
	}

	/**
	 * Jedan plugin je obradio dogadjaj.
	 */
	public void consume() {
		consumed++;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
