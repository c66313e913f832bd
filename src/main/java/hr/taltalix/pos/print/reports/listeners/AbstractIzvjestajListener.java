/*
 * Base for till reports printed as text. onApplicationEvent ignores events of other types, works
 * out the date range from the event, builds a TekstPrinter and sends it to the configured bill
 * printer. When the printer asks for text, TekstPrinter loads the StringTemplate group for the
 * paper width, passes the printer's parameters as p and adds the attributes that the subclass's
 * createModel builds from IzvjestajiKaseDataService. The helpers zaglavlje, atributi, grupiraj,
 * stopa and broj are there for building those models. type, naslov, report and the data service
 * come from setters and must be set before events arrive.
 */
package hr.taltalix.pos.print.reports.listeners;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.persistence.IzvjestajiKaseDataService;
import hr.taltalix.pos.model.TemplateIzvjestaj;
import hr.taltalix.pos.print.AbstractPrinter;
import hr.taltalix.pos.print.PrintSupport;
import hr.taltalix.pos.print.reports.events.Argument;
import hr.taltalix.pos.print.reports.events.IzvjestajEvent;
import hr.taltalix.pos.print.reports.events.IzvjestajListener;
import hr.taltalix.pos.print.reports.printer.IzvjestajPrinter;
import hr.taltalix.pos.ui.konfiguracija.KonfiguracijaPrintera;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

/**
 * Izvjestaj kase koji se ispisuje kao tekst na pisace zadanog pisaca racuna (postavke pisaca,
 * "racun" + naziv, zadano 80). Razdoblje su prva
 * dva argumenta dogadjaja (bez njih datum kase). Tekst je predlozak "izvjestaj" grupe
 * StringTemplate report + sirina trake + ".stg" (bez predloska za 60 mm vrijedi onaj za 80 mm), s
 * atributima koje daje createModel i parametrima izvjestaja (p: DatumOd, PocetniRacun, ...).
 */
public abstract class AbstractIzvjestajListener implements IzvjestajListener {

	protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Reports");
	private static final ResourceBundle COMMONS = UtilitiesText.getResourceBundleForName("CommonsBundle");

	private String type;
	private String naslov;
	protected String report;
	protected IzvjestajiKaseDataService izvjestajiKaseDataService;

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void onApplicationEvent(IzvjestajEvent event) {
		// getType() must not be null: every listener receives each IzvjestajEvent and keeps only
		// those whose type equals its own.
		if (!getType().equals(event.getTip())) {
			return;
		}
		// Both ends default to the till's date, so an event without arguments prints a single day.
		Date[] razdoblje = { event.getKasa().getDatum(), event.getKasa().getDatum() };
		Iterator<Argument> argumenti = null == event.getArguments() ? null : event.getArguments().iterator();
		// Only the first two arguments are read, and a non-Date argument keeps the default, so the
		// arguments [d1, "x"] give the range from d1 to the till's date.
		for (int i = 0; i < 2 && null != argumenti && argumenti.hasNext(); i++) {
			Object datum = argumenti.next().getArgument();
			razdoblje[i] = datum instanceof Date ? (Date) datum : razdoblje[i];
		}
		AbstractPrinter printer = createPrinter(event.getKasa(), event.getKonobar(), razdoblje[0], razdoblje[1]);
		// The printer key is "racun" plus the saved default bill printer setting, which falls back
		// to DEFAULT_RACUN_PRINTER.
		String racunPrinter = "racun" + KagApplication.PREFERENCES.get(KagApplication.KEY_DEFAULT_RACUN_PRINTER, KagApplication.DEFAULT_RACUN_PRINTER);
		String[] printerNames = printer.getPrinterNames(racunPrinter, "", UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class));
		// An empty first printer name means no printer is configured for that key, so the listener
		// throws before anything is printed.
		if (printerNames[0].trim().isEmpty()) {
			throw new PrinterException(COMMONS, "error.nijePronadenPrinterZa", new Object[] { racunPrinter });
		}
		printer.setPrinterNames(printerNames);
		printer.printTekstualMode();
		// The event is marked consumed only after printing has returned; an exception leaves it
		// unconsumed.
		event.setConsumed(true);
	}

	/**
	 * Subclasses can override this to use another printer; the default prints the template named
	 * by report for the waiter and range.
	 */
	protected AbstractPrinter createPrinter(Kasa kasa, Konobar konobar, Date datumOd, Date datumDo) {
		return new TekstPrinter(report, kasa, konobar, datumOd, datumDo);
	}

	/**
	 * Atributi predloska (model, grupe, ...) za izvjestaj kase za razdoblje; konobar je null kad
	 * izvjestaj trazi kasa. p su parametri izvjestaja.
	 */
	protected abstract Map<String, Object> createModel(Kasa kasa, Konobar konobar, Date datumOd, Date datumDo, String traka,
			boolean boldSupport, Map<String, Object> p);

	/**
	 * Zaglavlje izvjestaja: naslov, zaglavlje racuna kase, razdoblje, kasa, vrijeme ispisa.
	 */
	protected <T extends TemplateIzvjestaj> T zaglavlje(T template, Map<String, Object> p) {
		// The title comes from naslov, and the other values are read from p and cast, so
		// RacunHeader, DatumOd, DatumDo and IDKase must be strings or null and Stampano a Date or
		// null.
		template.setTitle(naslov);
		template.setHeader((String) p.get("RacunHeader"));
		template.setDatumOd((String) p.get("DatumOd"));
		template.setDatumDo((String) p.get("DatumDo"));
		template.setKasa((String) p.get("IDKase"));
		template.setVrijeme((Date) p.get("Stampano"));
		return template;
	}

	protected static Map<String, Object> atributi(Object... imenaIVrijednosti) {
		Map<String, Object> atributi = new LinkedHashMap<String, Object>();
		// Arguments come as name, value pairs, with each name a String; an odd count throws
		// ArrayIndexOutOfBoundsException. The LinkedHashMap keeps the given order.
		for (int i = 0; i < imenaIVrijednosti.length; i += 2) {
			atributi.put((String) imenaIVrijednosti[i], imenaIVrijednosti[i + 1]);
		}
		return atributi;
	}

	/**
	 * Retci po vrijednosti stupca, redom kojim dolaze.
	 */
	protected static Map<String, List<Object[]>> grupiraj(List<Object[]> retci, int stupac) {
		Map<String, List<Object[]>> grupe = new LinkedHashMap<String, List<Object[]>>();
		for (Object[] redak : retci) {
			// String.valueOf builds keys from any type, turns a null cell into the key "null" and
			// puts the integer 1 and the text "1" into one group.
			String kljuc = String.valueOf(redak[stupac]);
			if (!grupe.containsKey(kljuc)) {
				grupe.put(kljuc, new ArrayList<Object[]>());
			}
			grupe.get(kljuc).add(redak);
		}
		return grupe;
	}

	protected static String stopa(Object stopa) {
		// A null rate prints as a zero percentage; any other value must be a BigDecimal.
		return TextFormatter.getCurrency(null == stopa ? BigDecimal.ZERO : (BigDecimal) stopa, 2) + "%";
	}

	protected static int broj(Object broj) {
		// Null counts as 0, and other numbers are cut to int, so 2.9 gives 2.
		return null == broj ? 0 : ((Number) broj).intValue();
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNaslov(String naslov) {
		this.naslov = naslov;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public void setIzvjestajiKaseDataService(IzvjestajiKaseDataService izvjestajiKaseDataService) {
		this.izvjestajiKaseDataService = izvjestajiKaseDataService;
	}

	/**
	 * Tekstualni ispis izvjestaja iz predloska; ispisuje se odmah, da greska stigne do korisnika.
	 */
	protected class TekstPrinter extends IzvjestajPrinter {

		private final Konobar konobar;

		public TekstPrinter(String report, Kasa kasa, Konobar konobar, Date datumOd, Date datumDo) {
			super(report, kasa, datumOd, datumDo, new ArrayList<Object>(0), null, null);
			this.konobar = konobar;
		}

		@Override
		protected JRDataSource getDataSource() {
			return new JREmptyDataSource();
		}

		@Override
		protected boolean getMultiThreadSupported() {
			return false;
		}

		@Override
		protected Integer getPocetniRacunRedniBroj() {
			// Looked up for this till and date range through the data service; the last bill
			// number below works the same way.
			return izvjestajiKaseDataService.findPocetniRacunRedniBroj(kasa, datumOd, datumDo);
		}

		@Override
		protected Integer getZavrsniRacunRedniBroj() {
			return izvjestajiKaseDataService.findZavrsniRacunRedniBroj(kasa, datumOd, datumDo);
		}

		@Override
		protected String getTextReportModel80(String printerName) {
			return tekst("80", printerName);
		}

		@Override
		protected String getTextReportModel60(String printerName) {
			return tekst("60", printerName);
		}

		private String tekst(String traka, String printerName) {
			// The file name is report + width + .stg, so a report r at width 60 gives r60.stg;
			// when that resource is absent, r80.stg is used instead.
			String datoteka = report + traka + ".stg";
			if (null == getClass().getClassLoader().getResource(datoteka)) {
				datoteka = report + "80.stg";
			}
			try (InputStream in = getClass().getClassLoader().getResourceAsStream(datoteka)) {
				// The group file is read as UTF-8 and must contain a template named izvjestaj.
				StringTemplate template = new StringTemplateGroup(new InputStreamReader(in, "UTF-8")).getInstanceOf("izvjestaj");
				// The same parameter map goes to the template as p and to createModel, so the
				// model can read header values such as DatumOd from it.
				Map<String, Object> p = getParameters();
				template.setAttribute("p", p);
				// Bold support is checked per printer name, so one report can come out differently
				// on two printers.
				for (Map.Entry<String, Object> atribut : createModel(kasa, konobar, datumOd, datumDo, traka,
						PrintSupport.isBoldSupported(printerName), p).entrySet()) {
					template.setAttribute(atribut.getKey(), atribut.getValue());
				}
				return template.toString();
			} catch (IOException e) {
				// An I/O failure while reading the template is passed to ExceptionUtils.wrap, and
				// the result is thrown.
				throw ExceptionUtils.wrap(e);
			}
		}
	}
}
