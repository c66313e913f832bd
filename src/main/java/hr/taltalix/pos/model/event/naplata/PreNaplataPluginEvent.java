package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.common.processor.TypedPluginEvent;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Published before a bill is paid. Each pre-payment plugin (PreNaplataListener) handles it with
 * what its panel collected (the argument map, by listener class), may change the payment type or
 * the payment, adds payment details, and counts itself as having consumed the event.
 */
public class PreNaplataPluginEvent extends TypedPluginEvent {

	private static final long serialVersionUID = 1L;

	private final Kasa kasa;
	private final Racun racun;
	private final Map<Class, Object> argumentMap;
	private NaplataRacuna naplataRacuna;
	private VrstaNaplate vrstaNaplate;
	private final String plugin;
	private final List<DetaljNaplate> detaljiNaplate = new ArrayList<DetaljNaplate>();
	private int consumed;

	public PreNaplataPluginEvent(Kasa kasa, Racun racun, Map<Class, Object> argumentMap, NaplataRacuna naplataRacuna,
			VrstaNaplate vrstaNaplate, String plugin) {
		super(racun, "0");
		this.kasa = kasa;
		this.racun = racun;
		this.argumentMap = argumentMap;
		this.naplataRacuna = naplataRacuna;
		this.vrstaNaplate = vrstaNaplate;
		this.plugin = plugin;
	}

	public Kasa getKasa() {
		return kasa;
	}

	public Racun getRacun() {
		return racun;
	}

	/**
	 * What the payment window's plugin panels collected, by the listener class each is meant for.
	 */
	public Map<Class, Object> getArgumentMap() {
		return argumentMap;
	}

	public NaplataRacuna getNaplataRacuna() {
		return naplataRacuna;
	}

	public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
		this.naplataRacuna = naplataRacuna;
	}

	public VrstaNaplate getVrstaNaplate() {
		return vrstaNaplate;
	}

	public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
		this.vrstaNaplate = vrstaNaplate;
	}

	/**
	 * The external system plugin the bill is paid through; empty for none.
	 */
	public String getPlugin() {
		return plugin;
	}

	/**
	 * Details the plugins added; they go to every payment of the bill.
	 */
	public List<DetaljNaplate> getDetaljiNaplate() {
		return detaljiNaplate;
	}

	public void addDetaljiNaplate(Collection<DetaljNaplate> detalji) {
		detaljiNaplate.addAll(detalji);
	}

	/**
	 * How many listeners handled the event.
	 */
	public int getConsumed() {
		return consumed;
	}

	public synchronized void consume() {
		consumed++;
	}
}
