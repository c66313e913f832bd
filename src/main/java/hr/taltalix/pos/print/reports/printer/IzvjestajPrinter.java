package hr.taltalix.pos.print.reports.printer;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.StornoRacun;
import hr.taltalix.pos.print.AbstractPrinter;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Ispis izvjestaja kase za razdoblje: zajednicki parametri (zaglavlje racuna, razdoblje, kasa,
 * vrijeme ispisa, prvi i zadnji racun razdoblja) i ispis na zadani pisac; podklasa daje podatke
 * i redne brojeve prvog i zadnjeg racuna.
 */
public abstract class IzvjestajPrinter extends AbstractPrinter {

	protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Reports");

	protected final Kasa kasa;
	protected final Date datumOd;
	protected final Date datumDo;
	protected final List<?> argumenti;
	protected final String oldPrintName;

	/**
	 * printerName je pisac na koji izvjestaj ide; oldPrintName je pisac koji je bio odabran prije
	 * (ostaje zapamcen za povratak).
	 */
	public IzvjestajPrinter(String report, Kasa kasa, Date datumOd, Date datumDo, List<?> argumenti, String printerName,
			String oldPrintName) throws PrinterException {
		super(report);
		this.kasa = kasa;
		this.datumOd = datumOd;
		this.datumDo = datumDo;
		this.argumenti = argumenti;
		this.oldPrintName = oldPrintName;
		if (null != printerName) {
			setPrinterNames(new String[] { printerName });
		}
	}

	protected abstract Integer getPocetniRacunRedniBroj();

	protected abstract Integer getZavrsniRacunRedniBroj();

	@Override
	public Map<String, Object> getParameters() throws PrinterException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("RacunHeader", null == kasa.getPrintParametri() ? "" : kasa.getPrintParametri().getRacunHeader());
		parameters.put("DatumOd", TextFormatter.getDate(datumOd));
		parameters.put("DatumDo", TextFormatter.getDate(datumDo));
		parameters.put("IDKase", kasa.getSifra());
		parameters.put("Stampano", new Date());
		Integer pocetni = getPocetniRacunRedniBroj();
		Integer zavrsni = getZavrsniRacunRedniBroj();
		parameters.put("PocetniRacun", null == pocetni ? "" : String.valueOf(pocetni));
		parameters.put("ZavrsniRacun", null == zavrsni ? "" : String.valueOf(zavrsni));
		return parameters;
	}

	/**
	 * Izvjestaj zbraja iznose, pa svi racuni moraju biti u istoj valuti.
	 */
	protected void checkIfContainsMoreThenOneCurrency(List<StornoRacun> racuni) throws PrinterException {
		Set<String> valute = new HashSet<String>();
		for (StornoRacun racun : racuni) {
			valute.add(racun.getDomacaValuta());
		}
		if (valute.size() > 1) {
			throw new PrinterException(BUNDLE.getString("report.error.viseValuta") + " " + valute);
		}
	}
}
