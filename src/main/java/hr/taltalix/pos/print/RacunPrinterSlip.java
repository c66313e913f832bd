/*
 * Renders a bill as plain text for slip printers. loadTextReport reads a StringTemplate group from
 * the text report stream and builds a TemplateRacunSlip model from the inherited report
 * parameters, the item data source and the tax data source. It then renders the "izvjestaj"
 * template with that model bound to "model". getStavke and getPorezi each read one data source to
 * its end into an array. getPorezi also resets and sums the inherited ukupnoPorez field, which
 * loadTextReport reads only after calling it.
 */
package hr.taltalix.pos.print;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.print.PrinterException;
import hr.taltalix.pos.model.TemplatePorezSlip;
import hr.taltalix.pos.model.TemplateRacunSlip;
import hr.taltalix.pos.model.TemplateStavkaSlip;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

public abstract class RacunPrinterSlip extends RacunPrinter {

	public RacunPrinterSlip(String report) throws PrinterException {
		super(report);
	}

	@Override
	public RacunPrinterSlip clone() {
		return (RacunPrinterSlip) super.clone();
	}
	
	/**
	 * Calls checkObjects before anything else, and passes the printer's bold support into the
	 * model so the template can choose its output. Uses the inherited racun, kasa and racunService
	 * fields.
	 */
	protected String loadTextReport(String printerName) throws JRException {
		checkObjects();
		boolean boldSupport = PrintSupport.isBoldSupported(printerName);
		Reader reader = null;
		try {
			// The template stream is decoded as UTF-8, and both checked exceptions are rethrown
			// through ExceptionUtils.wrap.
			reader = new InputStreamReader(getTextReportInputStream(),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw ExceptionUtils.wrap(e);
		} catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
		StringTemplateGroup group;
		try {
			group = new StringTemplateGroup(reader);
		} finally {
			// Runs even when parsing the group fails, so the reader is always closed; a close
			// failure is ignored.
			try {
				reader.close();
			} catch (IOException e) {
				// the template group has already been read
			}
		}
		StringTemplate stringTemplate = group.getInstanceOf("izvjestaj");
		TemplateRacunSlip templateRacun;
		Map<String, Object> parameters;
		Object o;
		BigDecimal popust;
		templateRacun = new TemplateRacunSlip(boldSupport);
		parameters = getParameters();
		templateRacun.setRacunHeader((String) parameters.get("RacunHeader"));
		templateRacun.setBrojRacuna((String) parameters.get("Racun"));
		templateRacun.setR1((Boolean) parameters.get("IsR1"));
		templateRacun.setPrikazOsnoviceNaRacunu((Boolean) parameters.get("IsPrikazOsnovice"));
		templateRacun.setKasa((String) parameters.get("Kasa"));
		templateRacun.setDatumRacuna((Date) parameters.get("DatumRacuna"));
		templateRacun.setDatumIspisa((Date) parameters.get("DatumIspisa"));
		templateRacun.setBrojGostijuPrikaz((Boolean) parameters.get("IsBrojGostiju"));
		templateRacun.setBrojGostiju((Integer) parameters.get("BrojGostiju"));
		templateRacun.setRacunKonobar((String) parameters.get("RacunKonobar"));
		templateRacun.setVrstePlacanja((String) parameters.get("SredstvoPlacanja"));
		templateRacun.setJir((String) parameters.get("Jir"));
		templateRacun.setZastitiKod((String) parameters.get("ZastitniKod"));
		String kupac = (String) parameters.get("KupacNaziv");
		// The cancellation text is looked up by the bill's storno id only when the bill is marked
		// as cancelled.
		if (racun.isStorniran()) {
			templateRacun.setStornoRacunText(racunService.findById(racun.getStornoId()));
		}
		// Name and details are joined with no separator. For example, name "Ana" with no details
		// gives "Ana", and no name with no details gives "", which becomes null below.
		if (null == kupac) {
			kupac = "";
		}
		o = parameters.get("KupacDetalji");
		if (null != o) {
			kupac = kupac.concat((String) o);
		}
		templateRacun.setKupac("".equals(kupac) ? null : kupac);
		o = parameters.get("RacunStol");
		// The table comes as RacunPrinter's text (Racun.getStolZaIspis): empty when there is no table.
		templateRacun.setStol(null != o && !"".equals(o.toString()) ? o.toString(): null);
		o = parameters.get("IsStorno");
		// A missing IsStorno or IsDuplikat parameter counts as false.
		templateRacun.setStorno(null != o && (Boolean) o);
		o = parameters.get("IsDuplikat");
		templateRacun.setDuplikat(null != o && (Boolean) o);
		popust = (BigDecimal) parameters.get("Popust");
		// The percentage and the undiscounted total are set only when a discount amount is
		// present; otherwise all three stay unset on the model.
		if (null != popust) {
			templateRacun.setPopust(popust);
			templateRacun.setPostotakPopusta((BigDecimal) parameters
					.get("PopustPostotak"));
			templateRacun.setIznosBezPopusta((BigDecimal) parameters
					.get("IznosFull"));
		}
		templateRacun.setDomacaValutaString((String) parameters
				.get("DomacaValuta"));
		templateRacun.setIznosDomaca((BigDecimal) parameters.get("TotalIznos"));
		// The foreign-currency label and total are filled only when the cash register is set to
		// show the counter-value.
		if (kasa.isPrikazProtuvrijednosti()) {
			templateRacun.setStranaValutaString((String) parameters
					.get("StranaValuta"));
			templateRacun.setIznosStrana((BigDecimal) parameters
					.get("TotalStraniIznos"));
		}
		templateRacun.setRacunFooter((String) parameters.get("RacunFooter"));
		templateRacun.setStavke(getStavke());
		// getPorezi must run before ukupnoPorez is read on the next line, because it recomputes
		// that total.
		templateRacun.setPorezi(getPorezi());
		templateRacun.setUkupnoPorez(ukupnoPorez);
		templateRacun.setPorezniDogadjaj((String) parameters.get("PorezniDogadjaj"));
		templateRacun.setNapomena((String) parameters.get("RacunKomentar"));
		stringTemplate.setAttribute("model", templateRacun);
		return stringTemplate.toString();
	}
	
	private TemplateStavkaSlip[] getStavke() throws JRException {
		JRDataSource dataSource = getDataSource();
		List<TemplateStavkaSlip> lista = new ArrayList<TemplateStavkaSlip>();
		String g, grupa = "";
		// For groups "Pica", "Pica", "Hrana", the first item gets "Pica", the second gets none,
		// and the third gets "Hrana". A null group is treated as "" and never gets a header.
		while (dataSource.next()) {
			TemplateStavkaSlip stavka = new TemplateStavkaSlip();
			g = (String) dataSource.getFieldValue(new Field("Grupa"));
			// group name is set only on the first item of each new group
			if (!grupa.equals(g)) {
				grupa = null == g ? "" : g;
				stavka.setGrupa("".equals(grupa) ? null : grupa);
			}
			stavka.setNaziv((String) dataSource.getFieldValue(new Field("Stavka")));
			stavka.setKolicina((BigDecimal) dataSource.getFieldValue(new Field("Kolicina")));
			stavka.setCijena((String) dataSource.getFieldValue(new Field("CijenaIliPostotakStr")));
			stavka.setStopaPopust((BigDecimal) dataSource.getFieldValue(new Field("StopaPopust")));
			stavka.setIznos((BigDecimal) dataSource.getFieldValue(new Field("Iznos")));
			lista.add(stavka);
		}
		return lista.toArray(new TemplateStavkaSlip[lista.size()]);
	}
	
	private TemplatePorezSlip[] getPorezi() throws JRException {
		BigDecimal iznos;
		ukupnoPorez = BigDecimal.ZERO;
		// The tax data source comes from the report parameters rather than from getDataSource, and
		// it is read to its end here.
		JRDataSource dataSource = (JRDataSource) getParameters().get("ObracunPorezaDataSource");
		List<TemplatePorezSlip> lista = new ArrayList<TemplatePorezSlip>();
		while (dataSource.next()) {
			TemplatePorezSlip porez = new TemplatePorezSlip();
			porez.setNaziv((String) dataSource.getFieldValue(new Field("Naziv")));
			porez.setOsnovica((BigDecimal) dataSource.getFieldValue(new Field("Osnovica")));
			// The rate arrives as text and is parsed into a BigDecimal; text that is not a number
			// throws NumberFormatException.
			porez.setStopa(new BigDecimal((String) dataSource.getFieldValue(new Field("Stopa"))));
			iznos = (BigDecimal) dataSource.getFieldValue(new Field("Iznos"));
			porez.setIznos(iznos);
			// Sums each row's tax amount into ukupnoPorez, which starts from zero on every call.
			ukupnoPorez = ukupnoPorez.add(iznos);
			lista.add(porez);
		}
		return lista.toArray(new TemplatePorezSlip[lista.size()]);
	}

}
