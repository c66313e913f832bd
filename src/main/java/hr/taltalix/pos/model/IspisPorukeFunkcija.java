/*
 * Base for functions that send a message to a cost centre's printers; subclasses gather the
 * message and call porukaText or porukaImage. Both methods resolve printer names from the printer
 * configuration preferences. Text goes to the shared TextPrintSpooler with a TextPrinterSetup
 * built per printer from PrintSupport. Pictures go through the Java Print Service, matching
 * printers by name. kasaService is optional and is used only when saving a text message.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.print.Job;
import hr.taltalix.common.print.TextPrintSpooler;
import hr.taltalix.common.print.TextPrinterSetup;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.Poruka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.IspisPorukeFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.IspisPorukeFunkcijaArguments;
import hr.taltalix.pos.print.PrintSupport;
import hr.taltalix.pos.ui.konfiguracija.KonfiguracijaPrintera;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prints a message (a text or a picture) on the printers of a cost centre, e.g. a note from the
 * waiter to the kitchen. The cost centre's printers are set in the printer configuration under
 * "mjestoTroska" + the cost centre's code (names separated by "|"). A text message may also be
 * kept among the till's messages.
 */
public abstract class IspisPorukeFunkcija extends Funkcija<IspisPorukeFunkcijaArguments, IspisPorukeFunkcijaArgumentsBuilder> {

	private static final Log LOG = LogFactory.getLog(IspisPorukeFunkcija.class);
	/**
	 * The key is this prefix followed by the cost centre code; for a code 3 the key is
	 * mjestoTroska3.
	 */
	public static final String PRINTER_KEY_PREFIX = "mjestoTroska";

	/**
	 * Optional; when it is null, saveToDatabase stores nothing.
	 */
	protected KasaService kasaService;

	public IspisPorukeFunkcija(String naziv) {
		super(naziv);
	}

	public IspisPorukeFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	protected IspisPorukeFunkcijaArgumentsBuilder createBuilderInstance() {
		return IspisPorukeFunkcijaArgumentsBuilder.getInstance();
	}

	/**
	 * The till is open and has cost centres.
	 */
	@Override
	public boolean isEnabled(RacuniController controller) {
		// The function is also disabled when the till has no valid cost centres.
		return null != controller && controller.getKasa().isDozvoljenUnos()
				&& !controller.getKasaController().getValidMjestaTroska().isEmpty();
	}

	protected void porukaText(String poruka, MjestoTroska mjestoTroska, RacuniController controller) throws UserException {
		// Short form: never saves, and uses the controller's current waiter.
		porukaText(poruka, mjestoTroska, controller, false, controller.getKonobar());
	}

	/**
	 * Prints the text with a header (cost centre, waiter, time) on the cost centre's printers; with
	 * saveToDatabase the text is also kept among the till's messages.
	 */
	protected void porukaText(String poruka, MjestoTroska mjestoTroska, RacuniController controller, boolean saveToDatabase,
			Konobar konobar) throws UserException {
		// A null or whitespace-only message is rejected before anything is printed.
		if (null == poruka || poruka.trim().isEmpty()) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		StringBuilder text = new StringBuilder();
		text.append(mjestoTroska.getNaziv()).append('\n');
		// A null waiter leaves the name empty but keeps the space and the timestamp.
		text.append(null == konobar ? "" : konobar.getName()).append(' ').append(TextFormatter.getDateTime(new Date())).append('\n');
		text.append("----------------------------------------\n");
		text.append(poruka).append("\n\n");
		// One spool job per printer, each with the same text.
		for (String printerName : getPrinterNames(mjestoTroska)) {
			TextPrintSpooler.getInstance().addJob(new Job(printerName, getTextPrinterSetup(printerName), text.toString()));
		}
		// Stored after the jobs are queued, and without the header, only the raw message.
		if (saveToDatabase && null != kasaService) {
			kasaService.save(new Poruka(controller.getKasa().getId(), poruka));
		}
	}

	/**
	 * Prints the picture (PNG) on the cost centre's printers through their drivers.
	 */
	protected void porukaImage(byte[] png, MjestoTroska mjestoTroska, RacuniController controller) throws UserException {
		// Printers are handled in order; a missing printer or a print failure throws at once,
		// after the earlier printers have already received the picture.
		for (String printerName : getPrinterNames(mjestoTroska)) {
			PrintService service = findPrintService(printerName);
			if (null == service) {
				throw new UserException(BUNDLE, "error.nijePronadenPrinter", printerName);
			}
			try {
				DocPrintJob job = service.createPrintJob();
				// A new stream is created for each printer because a stream is consumed by one
				// job.
				Doc doc = new SimpleDoc(new ByteArrayInputStream(png), DocFlavor.INPUT_STREAM.PNG, null);
				job.print(doc, null);
			} catch (PrintException e) {
				LOG.error(e.getMessage(), e);
				throw new UserException(e.getMessage(), e);
			}
		}
	}

	private String[] getPrinterNames(MjestoTroska mjestoTroska) throws UserException {
		Preferences prefs = UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class);
		// Example: the value "A|B" yields two printers, A and B.
		String names = prefs.get(PRINTER_KEY_PREFIX + mjestoTroska.getSifra(), "");
		// A missing or blank entry is reported with the cost centre's name.
		if (names.trim().isEmpty()) {
			throw new UserException(BUNDLE, "error.nijePronadenPrinterZa", mjestoTroska.getNaziv());
		}
		// The pipe is escaped because split takes a regular expression; the names are not trimmed.
		return names.split("\\|");
	}

	private static PrintService findPrintService(String printerName) {
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			// The name comparison ignores case, and the first matching service is used.
			if (service.getName().equalsIgnoreCase(printerName)) {
				return service;
			}
		}
		return null;
	}

	public static TextPrinterSetup getTextPrinterSetup(String printerName) {
		TextPrinterSetup setup = new TextPrinterSetup();
		// In port mode the printer port is used; otherwise the text printer port is used.
		setup.setPrinterPort(PrintSupport.isPortMode(printerName) ? PrintSupport.getPrinterPort(printerName) : PrintSupport.getTextPrinterPort(printerName));
		setup.setCodePage(PrintSupport.getCodePage(printerName));
		setup.setPrePrintEscapeCodes(PrintSupport.getPrePrintEscapeCodes(printerName));
		setup.setPostPrintEscapeCodes(PrintSupport.getInts(PrintSupport.getPostPrintEscapeCodesString(printerName)));
		setup.setNormalFontEscapeCodes(PrintSupport.getNormalFontEscapeCodes(printerName));
		setup.setBoldFontEscapeCodes(PrintSupport.getBoldFontEscapeCodes(printerName));
		setup.setBoldSupported(PrintSupport.isBoldSupported(printerName));
		setup.setPageLineCount(PrintSupport.getPageLineCount(printerName));
		setup.setNewPageCodes(PrintSupport.getNewPageCodes(printerName));
		return setup;
	}

	/**
	 * Without this call porukaText can still print, but it never saves messages.
	 */
	public void setKasaService(KasaService kasaService) {
		this.kasaService = kasaService;
	}
}
