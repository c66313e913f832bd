/*
 * Prints a report of cancelled (storno) receipts for one cash register over a date range, either
 * through a Jasper bean data source or as plain text for 80- or 60-column printers. getDataSource
 * loads the receipts from the data service, filtered by register, period and storno types, and
 * passes them through the currency check before wrapping them. Each text builder reads the shared
 * parameter map, fills a template with header, title, dates, register and first and last receipt
 * numbers, and adds one detail line per data-source row through getDetalji and createDetalj. The
 * constructor leaves the data service unset, so setStornoRacuniDataService must be called before
 * any data or receipt-number method.
 */
package hr.taltalix.pos.print.reports.printer;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.StornoRacun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.StornoRacuniDataService;
import hr.taltalix.pos.model.TemplateStornoRacunDetalj80;
import hr.taltalix.pos.model.TemplateStornoRacuni60;
import hr.taltalix.pos.model.TemplateStornoRacuni80;
import hr.taltalix.pos.print.AbstractPrinter;
import hr.taltalix.pos.print.PrintSupport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Ispis report-a storna računa u razdoblju.
 * 
 */
public class IzvjestajStornoRacuniPrinter extends IzvjestajPrinter {

	/**
	 * Set only through the setter; getDataSource and both receipt-number methods dereference it,
	 * so they fail with a NullPointerException until it is set.
	 */
	private StornoRacuniDataService stornoRacuniDataService;

	/**
	 * Selects the wording in getParameters: true gives receipt labels, false gives order labels.
	 */
	private final boolean naplaceni;
	/**
	 * Handed unchanged to the period query as the storno-type filter; the reference is stored, not
	 * copied.
	 */
	private final List<String> stornoTip;

	public IzvjestajStornoRacuniPrinter(String report, Kasa kasa, Date datumOd, Date datumDo,
			String printerName, String oldPrintName, boolean naplaceni, List<String> stornoTip)
			throws PrinterException {
		// A zero-capacity empty list fills the base constructor's list argument; the rows here
		// come from the data service.
		super(report, kasa, datumOd, datumDo, new ArrayList<>(0), printerName, oldPrintName);

		this.naplaceni = naplaceni;
		this.stornoTip = stornoTip;
	}

	@Override
	protected JRDataSource getDataSource() throws PrinterException {
		// Queries on every call, so each text build in getDetalji runs a fresh query.
		List<StornoRacun> stornoRacuniList = stornoRacuniDataService.findByRazdobljeAndTip(kasa, datumOd, datumDo, stornoTip);
		checkIfContainsMoreThenOneCurrency(stornoRacuniList);

		return new JRBeanCollectionDataSource(stornoRacuniList);
	}

	@Override
	public Map<String, Object> getParameters() throws PrinterException {
		// Adds two labels to the base map: RacuniNaziv goes into the text title and RacunNaziv
		// into the template's receipt label.
		Map<String, Object> parameters = super.getParameters();
		if (naplaceni) {
			parameters.put("RacuniNaziv", BUNDLE.getString("naziv.racuniSmall"));
			parameters.put("RacunNaziv", BUNDLE.getString("naziv.racun"));
		} else {
			parameters.put("RacuniNaziv", BUNDLE.getString("naziv.narudzbe"));
			parameters.put("RacunNaziv", BUNDLE.getString("naziv.nar"));
		}

		return parameters;
	}

	@Override
	protected String getTextReportModel80(String printerName) throws JRException, UserException {
		boolean boldSupport = PrintSupport.isBoldSupported(printerName);
		TemplateStornoRacuni80 template = new TemplateStornoRacuni80(boldSupport, "80");

		// Header, dates, register ID and receipt numbers are read from keys the base class puts in
		// the map; the dates are cast to String but Stampano to Date, so a different value type
		// throws ClassCastException.
		Map<String, Object> parameters = getParameters();
		template.setHeader((String) parameters.get("RacunHeader"));
		String datumOd = (String) parameters.get("DatumOd");
		String datumDo = (String) parameters.get("DatumDo");

		// The title joins the localized storno word, a space and RacuniNaziv, which is the
		// receipt-plural wording when naplaceni is true and the order wording otherwise.
		template.setTitle(BUNDLE.getString("report.stornoSmall") + " " + parameters.get("RacuniNaziv"));
		template.setRacunNaziv((String) parameters.get("RacunNaziv"));

		template.setDatumOd(datumOd);
		template.setDatumDo(datumDo);
		template.setKasa((String) parameters.get("IDKase"));
		template.setVrijeme((Date) parameters.get("Stampano"));
		template.setPocetniRacun((String) parameters.get("PocetniRacun"));
		template.setZavrsniRacun((String) parameters.get("ZavrsniRacun"));
		template.setDetalji(getDetalji());

		return template.buildString();
	}

	@Override
	protected String getTextReportModel60(String printerName) throws JRException, UserException {
		boolean boldSupport = PrintSupport.isBoldSupported(printerName);
		// Same steps as the 80-column builder; only the template class and the width argument "60"
		// differ.
		TemplateStornoRacuni60 template = new TemplateStornoRacuni60(boldSupport, "60");

		Map<String, Object> parameters = getParameters();
		template.setHeader((String) parameters.get("RacunHeader"));
		String datumOd = (String) parameters.get("DatumOd");
		String datumDo = (String) parameters.get("DatumDo");

		template.setTitle(BUNDLE.getString("report.stornoSmall") + " " + parameters.get("RacuniNaziv"));
		template.setRacunNaziv((String) parameters.get("RacunNaziv"));

		template.setDatumOd(datumOd);
		template.setDatumDo(datumDo);
		template.setKasa((String) parameters.get("IDKase"));
		template.setVrijeme((Date) parameters.get("Stampano"));
		template.setPocetniRacun((String) parameters.get("PocetniRacun"));
		template.setZavrsniRacun((String) parameters.get("ZavrsniRacun"));
		template.setDetalji(getDetalji());

		return template.buildString();
	}

	/**
	 * Reads the rows through the same data source as the Jasper path, in query order; an empty
	 * result yields an empty collection.
	 */
	private Collection<TemplateStornoRacunDetalj80> getDetalji() throws JRException {
		JRDataSource dataSource = getDataSource();

		List<TemplateStornoRacunDetalj80> detalji = new LinkedList<>();

		while (dataSource.next()) {
			detalji.add(createDetalj(dataSource));
		}

		return detalji;
	}

	/**
	 * Reads StornoRacun properties by name; each cast must match the bean's property type or it
	 * throws ClassCastException, e.g. konobar feeds setKorisnik and konobarStorna feeds
	 * setStornoKorisnik.
	 */
	private TemplateStornoRacunDetalj80 createDetalj(JRDataSource dataSource) throws JRException {
		TemplateStornoRacunDetalj80 detalj = new TemplateStornoRacunDetalj80();
		detalj.setRacun((Integer) dataSource.getFieldValue(new AbstractPrinter.Field("racun")));
		detalj.setKorisnik((String) dataSource.getFieldValue(new AbstractPrinter.Field("konobar")));
		detalj.setDatum((Date) dataSource.getFieldValue(new AbstractPrinter.Field("datumRacuna")));
		detalj.setIznos((BigDecimal) dataSource.getFieldValue(new AbstractPrinter.Field("iznos")));
		detalj.setStorno((Integer) dataSource.getFieldValue(new AbstractPrinter.Field("storno")));
		detalj.setStornoKorisnik((String) dataSource.getFieldValue(new AbstractPrinter.Field("konobarStorna")));
		detalj.setStornoDatum((Date) dataSource.getFieldValue(new AbstractPrinter.Field("datumStorna")));
		detalj.setStornoIznos((BigDecimal) dataSource.getFieldValue(new AbstractPrinter.Field("iznosStorna")));
		detalj.setStornoTip((String) dataSource.getFieldValue(new AbstractPrinter.Field("stornoTipNaziv")));
		detalj.setStornoTipStorna((String) dataSource.getFieldValue(new AbstractPrinter.Field("stornoTipStornaNaziv")));
		return detalj;
	}

	@Override
	protected Integer getPocetniRacunRedniBroj() {
		// Uses the same register and period as the report rows but not the storno-type filter.
		return this.stornoRacuniDataService.findPocetniRacunRedniBroj(kasa, datumOd, datumDo);
	}

	@Override
	protected Integer getZavrsniRacunRedniBroj() {
		// Like the first-receipt lookup, this ignores stornoTip and naplaceni.
		return this.stornoRacuniDataService.findZavrsniRacunRedniBroj(kasa, datumOd, datumDo);
	}

	public void setStornoRacuniDataService(StornoRacuniDataService stornoRacuniDataService) {
		this.stornoRacuniDataService = stornoRacuniDataService;
	}
}
