/*
 * Groups a waiter's unsent order items for the register's date by receipt and cost centre, renders
 * each group as text, queues one job per configured printer of that cost centre, and then marks
 * the items as sent. The two-argument print passes a null item filter to the three-argument form,
 * which does the grouping and marking. ispisi builds the text for each printer, and
 * getTextPrinterSetup reads that printer's settings from PrintSupport. The print mode lives only
 * in this instance's map, and any mode other than 0 makes print return before reading items.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.print.Job;
import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.print.TextPrintSpooler;
import hr.taltalix.common.print.TextPrinterSetup;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.MjestoTroskaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.model.IspisPorukeFunkcija;
import hr.taltalix.pos.model.PrintNarudzbaController;
import hr.taltalix.pos.model.TemplateNarudzba60;
import hr.taltalix.pos.model.TemplateNarudzba80;
import hr.taltalix.pos.model.TemplateNarudzbaStavka;
import hr.taltalix.pos.print.PrintSupport;
import hr.taltalix.pos.ui.konfiguracija.KonfiguracijaPrintera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Ispis narudzbi: konobarove jos neposlane stavke dana kase (poslanaNarudzba false) ispisuju se
 * po racunu i mjestu troska na pisace tog mjesta troska (postavke KonfiguracijaPrintera, kljuc
 * "mjestoTroska" + sifra, imena odvojena s "|", kao kod ispisa poruka), tekstualnim predloskom
 * narudzbe, i oznacuju se poslanima. Mjesto troska koje ne ispisuje narudzbe samo ih oznacuje.
 * Nacin ispisa vrijedi po kasi i konobaru: 0 (zadano) ispisuje, drugi odgadja ispis, pa stavke
 * ostaju neposlane do ispisa u nacinu 0.
 */
public class PrintNarudzbaControllerImpl implements PrintNarudzbaController {

	private static final Log LOG = LogFactory.getLog(PrintNarudzbaControllerImpl.class);

	/**
	 * Key is the register id and waiter id joined by "|", so register 5 and waiter 12 give "5|12",
	 * and a null waiter id gives "5|null". Entries are overwritten but never removed.
	 */
	private final Map<String, Integer> printModes = new ConcurrentHashMap<String, Integer>();
	private RacunService racunService;
	private StavkaService stavkaService;
	private MjestoTroskaService mjestoTroskaService;
	private KonobarService konobarService;

	@Override
	public void print(Kasa kasa, Long konobarId) throws PrinterException {
		// A null filter means every unsent item of the waiter is taken.
		print(kasa, konobarId, null);
	}

	@Override
	public void print(Kasa kasa, Long konobarId, Collection<Long> stavkaIds) throws PrinterException {
		// A non-zero mode returns before any lookup, so no item is printed or marked sent.
		if (0 != getPrintMode(kasa, konobarId)) {
			return;
		}
		// Keeps the groups in the order their first item came from findNebonirane, so orders print
		// in that order.
		Map<String, List<Stavka>> narudzbe = new LinkedHashMap<String, List<Stavka>>();
		for (Stavka stavka : racunService.findNebonirane(kasa, konobarId, kasa.getDatum())) {
			// With a filter, only listed item ids are taken and the rest stay unsent for a later
			// call; an empty filter selects nothing.
			if (null == stavkaIds || stavkaIds.contains(stavka.getId())) {
				// Receipt id plus cost-centre code, e.g. receipt 40 and cost centre "K" give
				// "40|K", so one receipt with items for two cost centres becomes two separate
				// orders.
				String kljuc = stavka.getRacunId() + "|" + stavka.getMjestoTroskaSifra();
				if (!narudzbe.containsKey(kljuc)) {
					narudzbe.put(kljuc, new ArrayList<Stavka>());
				}
				narudzbe.get(kljuc).add(stavka);
			}
		}
		for (List<Stavka> stavke : narudzbe.values()) {
			// Every group holds at least one item, because a list is only created just before an
			// item is added to it.
			Stavka prva = stavke.get(0);
			MjestoTroska mjestoTroska = mjestoTroskaService.findByKasaSifra(kasa, prva.getMjestoTroskaSifra());
			// A cost centre that is not found or does not print orders skips printing, but its
			// items are still marked sent below.
			if (null != mjestoTroska && mjestoTroska.isIspisNarudzbe()) {
				ispisi(kasa, konobarId, mjestoTroska, racunService.findById(prva.getRacunId()), stavke);
			}
			// Marking comes after ispisi, so if ispisi throws, this group and later ones stay
			// unsent while groups already handled keep their flag.
			for (Stavka stavka : stavke) {
				stavka.setPoslanaNarudzba(true);
				stavkaService.save(stavka);
			}
		}
	}

	private void ispisi(Kasa kasa, Long konobarId, MjestoTroska mjestoTroska, Racun racun, List<Stavka> stavke) {
		// Missing and blank settings both fall to the check below, since the default is an empty
		// string.
		String imena = UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class)
				.get(IspisPorukeFunkcija.PRINTER_KEY_PREFIX + mjestoTroska.getSifra(), "");
		if (imena.trim().isEmpty()) {
			// ispisi declares no throws clause, so this PrinterException is unchecked and
			// propagates out of print.
			throw new PrinterException("Nije postavljen pisac narudzbi za mjesto troska " + mjestoTroska.getNaziv());
		}
		// Looked up once per group, outside the printer loop; an unknown waiter prints an empty
		// name.
		Konobar konobar = konobarService.findById(konobarId);
		// Splits on a literal pipe, so "A|B" produces two jobs; names are not trimmed, so "A| B"
		// passes " B". The text is built per printer because tape width and bold support are read
		// per printer.
		for (String printerName : imena.split("\\|")) {
			TextPrinterSetup setup = getTextPrinterSetup(printerName);
			String konobarNaziv = null == konobar ? "" : konobar.getName();
			String stol = null == racun || null == racun.getStol() ? "" : String.valueOf(racun.getStol());
			String broj = null == racun || null == racun.getRedniBrojNarudzbe() ? "" : String.valueOf(racun.getRedniBrojNarudzbe());
			// Unlike table and number, a missing comment stays null instead of becoming an empty
			// string.
			String komentarNarudzbe = null == racun ? null : racun.getKomentarNarudzbe();
			List<TemplateNarudzbaStavka> retci = new ArrayList<TemplateNarudzbaStavka>();
			for (Stavka stavka : stavke) {
				TemplateNarudzbaStavka redak = new TemplateNarudzbaStavka();
				redak.setNaziv(stavka.getNaziv());
				redak.setKolicina(stavka.getKolicina());
				redak.setKomentar(stavka.getKomentar());
				retci.add(redak);
			}
			// The same array is handed to whichever template is chosen.
			TemplateNarudzbaStavka[] retciNarudzbe = retci.toArray(new TemplateNarudzbaStavka[retci.size()]);
			String tekst;
			// sirina trake pisaca: 60 mm ili (zadano) 80 mm
			if ("60".equals(PrintSupport.getTipTrake(printerName))) {
				TemplateNarudzba60 narudzba = new TemplateNarudzba60(setup.isBoldSupported());
				narudzba.setMjestoTroska(mjestoTroska.getNaziv());
				narudzba.setKasa(kasa.getNaziv());
				narudzba.setDatumKase(kasa.getDatum());
				// Print time is taken separately for each printer, so jobs for one group can
				// differ by this timestamp.
				narudzba.setVrijemeIspisa(new Date());
				narudzba.setKonobar(konobarNaziv);
				narudzba.setStol(stol);
				narudzba.setBroj(broj);
				narudzba.setKomentarNarudzbe(komentarNarudzbe);
				narudzba.setStavke(retciNarudzbe);
				tekst = narudzba.createReport();
			} else {
				TemplateNarudzba80 narudzba = new TemplateNarudzba80(setup.isBoldSupported());
				narudzba.setMjestoTroska(mjestoTroska.getNaziv());
				narudzba.setKasa(kasa.getNaziv());
				narudzba.setDatumKase(kasa.getDatum());
				narudzba.setVrijemeIspisa(new Date());
				narudzba.setKonobar(konobarNaziv);
				narudzba.setStol(stol);
				narudzba.setBroj(broj);
				narudzba.setKomentarNarudzbe(komentarNarudzbe);
				narudzba.setStavke(retciNarudzbe);
				tekst = narudzba.createReport();
			}
			LOG.info("Narudzba za " + mjestoTroska.getNaziv() + " na pisac " + printerName);
			TextPrintSpooler.getInstance().addJob(new Job(printerName, setup, tekst));
		}
	}

	private static TextPrinterSetup getTextPrinterSetup(String printerName) {
		TextPrinterSetup setup = new TextPrinterSetup();
		// In port mode the printer port is used; otherwise the text printer port is used.
		setup.setPrinterPort(PrintSupport.isPortMode(printerName) ? PrintSupport.getPrinterPort(printerName) : PrintSupport.getTextPrinterPort(printerName));
		setup.setCodePage(PrintSupport.getCodePage(printerName));
		setup.setPrePrintEscapeCodes(PrintSupport.getPrePrintEscapeCodes(printerName));
		// Post-print codes are read as a string and converted by getInts, unlike the other code
		// settings, which are read directly.
		setup.setPostPrintEscapeCodes(PrintSupport.getInts(PrintSupport.getPostPrintEscapeCodesString(printerName)));
		setup.setNormalFontEscapeCodes(PrintSupport.getNormalFontEscapeCodes(printerName));
		setup.setBoldFontEscapeCodes(PrintSupport.getBoldFontEscapeCodes(printerName));
		setup.setBoldSupported(PrintSupport.isBoldSupported(printerName));
		setup.setPageLineCount(PrintSupport.getPageLineCount(printerName));
		setup.setNewPageCodes(PrintSupport.getNewPageCodes(printerName));
		return setup;
	}

	@Override
	public void setPrintMode(Kasa kasa, Long konobarId, int printMode) throws PrinterException {
		// Overwrites the previous mode for this register and waiter; setting 0 turns printing back
		// on.
		printModes.put(kasa.getId() + "|" + konobarId, printMode);
	}

	@Override
	public int getPrintMode(Kasa kasa, Long konobarId) {
		Integer printMode = printModes.get(kasa.getId() + "|" + konobarId);
		// A missing entry counts as 0, so printing is the default.
		return null == printMode ? 0 : printMode.intValue();
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setMjestoTroskaService(MjestoTroskaService mjestoTroskaService) {
		this.mjestoTroskaService = mjestoTroskaService;
	}

	public void setKonobarService(KonobarService konobarService) {
		this.konobarService = konobarService;
	}
}
