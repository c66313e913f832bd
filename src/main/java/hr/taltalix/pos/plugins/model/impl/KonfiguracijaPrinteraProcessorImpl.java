/*
 * Loads the printer choices for one kasa into in-memory maps, lets the wizard edit them, and
 * writes them all back on finish. setKasa builds the state: it lists every payment receipt printer
 * bean and its stored printer list, lists the cost centres of the kasa with their order printers,
 * and drops cached printer settings. getPostavkePisaca lazily reads one printer's print settings
 * into a map that callers edit in place. doProcessorStuff writes receipt keys, then order keys,
 * then each opened printer's node, flushes once, and finally re-applies each bean's name.
 */
package hr.taltalix.pos.plugins.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.MjestoTroskaService;
import hr.taltalix.pos.model.IspisPorukeFunkcija;
import hr.taltalix.pos.plugins.model.KonfiguracijaPrinteraProcessor;
import hr.taltalix.pos.print.PrintSupport;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.ui.konfiguracija.KonfiguracijaPrintera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Cita i sprema postavke pisaca u cvor KonfiguracijaPrintera, odakle ih citaju naplata
 * (PozivNaplata, RacunPrinter), ispis narudzbi i poruka (PrintNarudzbaControllerImpl,
 * IspisPorukeFunkcija) i pisaci (PrintSupport). Prazan popis brise kljuc, pa se taj pisac racuna
 * ne nudi u naplati. Pisaci racuna su beanovi koji su popis procitali pri stvaranju
 * (RacunPrinter.setNaziv), pa ga na zavrsetku procitaju ponovno.
 */
public class KonfiguracijaPrinteraProcessorImpl extends AbstractProcessor implements KonfiguracijaPrinteraProcessor,
		ApplicationContextAware {

	private static final long serialVersionUID = 1L;
	/**
	 * Keys copied from each cached settings map on finish. They are the same seven that
	 * getPostavkePisaca fills; if a caller removed one, Preferences.put would receive null and
	 * throw NullPointerException.
	 */
	private static final String[] POSTAVKE = { PrintSupport.TEXT_MODE, PrintSupport.PORT_MODE, PrintSupport.BOLD_SUPPORTED,
			PrintSupport.TIP_TRAKE, PrintSupport.PRINTER_PORT, PrintSupport.CODE_PAGE, PrintSupport.PAGE_LINE_COUNT };

	/**
	 * Transient and set by setApplicationContext; it must be present before setKasa or finish,
	 * which both query the receipt printer beans.
	 */
	private transient ApplicationContext applicationContext;
	private transient MjestoTroskaService mjestoTroskaService;
	private Kasa kasa;
	/**
	 * LinkedHashMap keeps the order in which setKasa added the printers, so getRacunPrinteri lists
	 * them in that order.
	 */
	private final Map<String, String> pisaciRacuna = new LinkedHashMap<String, String>();
	private final Map<String, String> pisaciNarudzbi = new LinkedHashMap<String, String>();
	/**
	 * Cache of settings maps, one for each printer opened through getPostavkePisaca. Only printers
	 * in this cache get their node written on finish.
	 */
	private final Map<String, Map<String, String>> postavke = new LinkedHashMap<String, Map<String, String>>();
	/**
	 * Returned as is by getMjestaTroska, so callers see the live list that setKasa refills.
	 */
	private final List<MjestoTroska> mjestaTroska = new ArrayList<MjestoTroska>();

	/**
	 * Every setting lives in the node of the KonfiguracijaPrintera class, not in a node for each
	 * kasa.
	 */
	private static Preferences prefs() {
		return UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class);
	}

	@Override
	public void setKasa(Kasa kasa) throws ProcessorException {
		checkProcessorState();
		// koraci se citaju i pri povratku na korak: unos ostaje dok se kasa ne promijeni
		if (null != this.kasa && null != kasa && this.kasa.getSifra().equals(kasa.getSifra())) {
			return;
		}
		// A different kasa, or null on either side, reloads everything. For example, setKasa(A)
		// twice keeps the edits, but setKasa(B) discards them.
		this.kasa = kasa;
		pisaciRacuna.clear();
		for (RacunPrinter printer : getRacunPrinterBeans()) {
			// A printer with no stored key starts as "", which means an empty list.
			pisaciRacuna.put(printer.getNaziv(), prefs().get("racun" + printer.getNaziv(), ""));
		}
		mjestaTroska.clear();
		pisaciNarudzbi.clear();
		// A null kasa leaves no cost centres and no order printers, but the receipt printers are
		// still loaded.
		if (null != kasa) {
			// Needs mjestoTroskaService to be injected first, or a non-null kasa fails here.
			mjestaTroska.addAll(mjestoTroskaService.findByKasa(kasa));
		}
		for (MjestoTroska mjestoTroska : mjestaTroska) {
			pisaciNarudzbi.put(mjestoTroska.getSifra(), prefs().get(IspisPorukeFunkcija.PRINTER_KEY_PREFIX + mjestoTroska.getSifra(), ""));
		}
		// Cleared so that settings maps are re-read from the stored values for the new kasa.
		postavke.clear();
	}

	@Override
	public Kasa getKasa() throws ProcessorException {
		return kasa;
	}

	/**
	 * Keeps only beans that print on payment and have a name, because the name is the map key and
	 * part of the preference key.
	 */
	private List<RacunPrinter> getRacunPrinterBeans() {
		List<RacunPrinter> printeri = new ArrayList<RacunPrinter>();
		for (RacunPrinter printer : applicationContext.getBeansOfType(RacunPrinter.class).values()) {
			if (printer.isNaplataPrinter() && null != printer.getNaziv()) {
				printeri.add(printer);
			}
		}
		return printeri;
	}

	@Override
	public List<String> getRacunPrinteri() throws ProcessorException {
		// A copy, so changes to the returned list do not alter the key set.
		return new ArrayList<String>(pisaciRacuna.keySet());
	}

	@Override
	public String getPisaciRacuna(String naziv) throws ProcessorException {
		// An unknown printer name gives "" rather than null.
		return pisaciRacuna.containsKey(naziv) ? pisaciRacuna.get(naziv) : "";
	}

	@Override
	public void setPisaciRacuna(String naziv, String pisaci) throws ProcessorException {
		checkProcessorState();
		// The value is trimmed and null becomes "". An empty value removes the key on finish.
		pisaciRacuna.put(naziv, null == pisaci ? "" : pisaci.trim());
	}

	@Override
	public List<MjestoTroska> getMjestaTroska() throws ProcessorException {
		return mjestaTroska;
	}

	@Override
	public String getPisaciNarudzbi(String sifraMjestaTroska) throws ProcessorException {
		return pisaciNarudzbi.containsKey(sifraMjestaTroska) ? pisaciNarudzbi.get(sifraMjestaTroska) : "";
	}

	@Override
	public void setPisaciNarudzbi(String sifraMjestaTroska, String pisaci) throws ProcessorException {
		checkProcessorState();
		pisaciNarudzbi.put(sifraMjestaTroska, null == pisaci ? "" : pisaci.trim());
	}

	@Override
	public Map<String, String> getPostavkePisaca(String pisac) throws ProcessorException {
		// The first call for a printer reads its current values through PrintSupport, with
		// booleans and the line count turned into strings. Later calls return the same map, so
		// edits made by the caller are what gets saved.
		if (!postavke.containsKey(pisac)) {
			Map<String, String> p = new HashMap<String, String>();
			p.put(PrintSupport.TEXT_MODE, String.valueOf(PrintSupport.isTextReportMode(pisac)));
			p.put(PrintSupport.PORT_MODE, String.valueOf(PrintSupport.isPortMode(pisac)));
			p.put(PrintSupport.BOLD_SUPPORTED, String.valueOf(PrintSupport.isBoldSupported(pisac)));
			p.put(PrintSupport.TIP_TRAKE, PrintSupport.getTipTrake(pisac));
			p.put(PrintSupport.PRINTER_PORT, PrintSupport.getPrinterPort(pisac));
			p.put(PrintSupport.CODE_PAGE, PrintSupport.getCodePage(pisac));
			p.put(PrintSupport.PAGE_LINE_COUNT, String.valueOf(PrintSupport.getPageLineCount(pisac)));
			postavke.put(pisac, p);
		}
		return postavke.get(pisac);
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// With no kasa, nothing at all is written.
		if (null == kasa) {
			throw new ProcessorException("Kasa == null");
		}
		Preferences prefs = prefs();
		for (Map.Entry<String, String> e : pisaciRacuna.entrySet()) {
			spremi(prefs, "racun" + e.getKey(), e.getValue());
		}
		for (Map.Entry<String, String> e : pisaciNarudzbi.entrySet()) {
			spremi(prefs, IspisPorukeFunkcija.PRINTER_KEY_PREFIX + e.getKey(), e.getValue());
		}
		for (Map.Entry<String, Map<String, String>> e : postavke.entrySet()) {
			// Each cached printer gets its own child node, named by PrintSupport.nodeName.
			Preferences node = prefs.node(PrintSupport.nodeName(e.getKey()));
			for (String kljuc : POSTAVKE) {
				node.put(kljuc, e.getValue().get(kljuc));
			}
		}
		try {
			// One flush after all the puts and removals. On failure the cause is kept inside
			// ProcessorException.
			prefs.flush();
		} catch (BackingStoreException e) {
			throw new ProcessorException(e.getMessage(), e);
		}
		// Runs only after a successful flush, so the beans pick up the values just written. A
		// failed flush throws before this point.
		for (RacunPrinter printer : getRacunPrinterBeans()) {
			printer.setNaziv(printer.getNaziv());
		}
	}

	/**
	 * Maps never hold null, because setKasa reads with a default of "" and the setters turn null
	 * into "", so isEmpty is safe here.
	 */
	private static void spremi(Preferences prefs, String kljuc, String pisaci) {
		if (pisaci.isEmpty()) {
			prefs.remove(kljuc);
		} else {
			prefs.put(kljuc, pisaci);
		}
	}

	/**
	 * Setter injection, needed before setKasa is given a non-null kasa.
	 */
	public void setMjestoTroskaService(MjestoTroskaService mjestoTroskaService) {
		this.mjestoTroskaService = mjestoTroskaService;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}
