/*
 * Prints a bill (Racun) as text on the belt printer of an Orderman device. print checks that both
 * a bill and a printer are set, renders the text template into one string, translates it for the
 * device, slices it into chunks and sends them through the BeltPrinter. The template model, a
 * TemplateRacun60 with item and tax arrays, is filled from the report parameters and the item data
 * source that RacunPrinter supplies. setOrderman must be called before print, because it is the
 * only place the BeltPrinter is created.
 */
package hr.taltalix.pos.orderman;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.print.PrinterException;
import hr.taltalix.orderman.framework.BeltPrinter;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OrdermanDeviceAware;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.print.AbstractPrinter;
import hr.taltalix.pos.print.PrintSupport;
import hr.taltalix.pos.print.RacunPrinter;

import java.io.IOException;
import java.io.InputStreamReader;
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

public abstract class BeltRacunPrinter extends RacunPrinter implements OrdermanDeviceAware
{
	private BeltPrinter beltPrinter;
	
	public BeltRacunPrinter(String nazivPrintera) throws PrinterException 
	{
		super(nazivPrintera);
		// Template group read by getTextReport60; it must define a template named izvjestaj, the
		// only one looked up.
		setTextReportFilename("reports/BeltRacunReportText60.txt");
		setNaziv("BeltPrinter");
		setPrinterNames(new String[]{"BeltPrinter"});
		setConfigure(false);
	}
	
	@Override
	public BeltRacunPrinter clone() 
	{
		// Covariant override so callers get a BeltRacunPrinter without casting; the copy is
		// whatever the superclass clone produces.
		return (BeltRacunPrinter) super.clone();
	}
	
	public void print() 
	{
		// Fails fast with IllegalStateException before any template work if the bill or the
		// printer is missing.
		canFinish();
		
		try {

			// The whole report is rendered first, then translated for the device, then split into
			// chunks, so nothing reaches the printer if rendering fails.
			sendToPrinter(BeltPrinter.sliceToChunks(OrdermanDevice.translateString(getTextReport60())));

		} catch (JRException e) {

			// JRException from the data sources is rethrown unchecked with its cause kept, since
			// print declares no checked exceptions.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private String getTextReport60() throws JRException 
	{
		// Bold support is looked up for the fixed printer name BeltPrinter and handed to the
		// model's constructor.
		boolean bold = PrintSupport.isBoldSupported("BeltPrinter");
		canFinish();
		InputStreamReader isr;
		try {
			// The template is decoded as UTF-8 regardless of the platform default charset.
			isr = new InputStreamReader(getTextReportInputStream(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw ExceptionUtils.wrap(e);
		} catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
        StringTemplateGroup grupa;
        try {
            grupa = new StringTemplateGroup(isr);
        } finally {
            try {
                isr.close();
            } catch (IOException e) {
                throw ExceptionUtils.wrap(e);
            }
        }
        StringTemplate file = grupa.getInstanceOf("izvjestaj");
        TemplateRacun60 racun = new TemplateRacun60(bold);
        // Raw parameter map from the superclass; a key that is absent yields null, which is passed
        // on to the model as it is.
        Map params = getParameters();
        
        racun.setRacunHeader((String) params.get("RacunHeader"));
        racun.setBrojRacuna((String) params.get("Racun"));
        racun.setZastintiKod((String) params.get("ZastitniKod"));
        racun.setJir((String) params.get("Jir"));
        racun.setParagon((String) params.get("Paragon"));
        racun.setR1((Boolean) params.get("IsR1"));
        racun.setPrikazOsnoviceNaRacunu((Boolean) params.get("IsPrikazOsnovice"));
        racun.setKasa((String) params.get("Kasa"));
        racun.setDatumRacuna((Date) params.get("DatumRacuna"));
        racun.setDatumIspisa((Date) params.get("DatumIspisa"));
        racun.setBrojGostijuPrikaz((Boolean) params.get("IsBrojGostiju"));
        racun.setBrojGostiju((Integer) params.get("BrojGostiju"));
        racun.setRacunKonobar((String) params.get("RacunKonobar"));
        racun.setVrstePlacanja((String) params.get("SredstvoPlacanja"));
        String kupac = (String) params.get("KupacNaziv");
        racun.setStornoRacunText(getStornoRacun(this.racun));
        // Customer block is KupacNaziv, then KupacDetalji on a new line: name A with details B
        // gives A, a line break, then B; with no name the text starts with the line break, and an
        // empty result becomes null.
        kupac = null == kupac ? "" : kupac;
        Object tmp = params.get("KupacDetalji");
        if (null != tmp) {
        	kupac = kupac.concat("\n").concat((String) tmp);
        }
        kupac = "".equals(kupac) ? null : kupac;
        racun.setKupac(kupac);
        
        tmp = params.get("RacunStol");
        // The table comes as RacunPrinter's text (Racun.getStolZaIspis): empty when there is no table.
        String stol = null != tmp && !"".equals(tmp.toString()) ? tmp.toString() : null;
        racun.setStol(stol);
        
		tmp = params.get("IsStorno");        
		// A missing IsStorno or IsDuplikat flag counts as false instead of passing null.
		racun.setStorno(null != tmp ? (Boolean) tmp : false);
		tmp = params.get("IsDuplikat");
		racun.setDuplikat(null != tmp ? (Boolean) tmp : false);
		BigDecimal popust = (BigDecimal) params.get("Popust");
		// When Popust is absent the setter is not called at all.
		if(null != popust) {
		    racun.setPopust(popust);
		}
		
		
		racun.setDomacaValutaString((String) params.get("DomacaValuta"));
		racun.setIznosDomaca((BigDecimal) params.get("TotalIznos"));

		// The foreign-currency total is set only when the register is configured to show the
		// counter-value; otherwise those model fields are left unset.
		if (kasa.isPrikazProtuvrijednosti()) {
			racun.setStranaValutaString((String) params.get("StranaValuta"));
			racun.setIznosStrana((BigDecimal) params.get("TotalStraniIznos"));
		}
		
		racun.setRacunFooter((String) params.get("RacunFooter"));
		// getPorezi60 must run before setUkupnoPorez on the next line, because it resets and
		// accumulates the inherited ukupnoPorez field; swapping them would pass the previous
		// value.
		racun.setStavke(getStavke60());
		racun.setPorezi(getPorezi60());
		racun.setUkupnoPorez(ukupnoPorez);
		racun.setPorezniDogadjaj((String) params.get("PorezniDogadjaj"));
		racun.setNapomena((String) params.get("RacunKomentar"));
		racun.setIrn((Boolean) params.get("isIRN"));

		racun.setPrikazPovratneNaknade((Boolean) params.get("IsPovratnaNaknada"));
		racun.setPovratnaNaknadaKolicina((BigDecimal) params.get("PovratnaNaknadaKolicina"));
		racun.setPovratnaNaknadaIznos((BigDecimal) params.get("PovratnaNaknadaIznos"));
		racun.setPovratnaNaknadaTotal((BigDecimal) params.get("PovratnaNaknadaTotal"));
		
		// The template reads everything through this single attribute, model.
		file.setAttribute("model", racun);
        return file.toString();
	}
	
	/**
	 * Reads every row of the item data source, in source order, into one TemplateStavka60 per row.
	 */
	private TemplateStavka60[] getStavke60() throws JRException {
		
		JRDataSource ds = getDataSource();
		List<TemplateStavka60> stavke = new ArrayList<TemplateStavka60>();
		String grupa = "";
		while(ds.next()) {

			TemplateStavka60 stavka = new TemplateStavka60();
			
			String sGrupa = (String) ds.getFieldValue(new Field("Grupa"));
			// The group name is set only on the first row of each run of equal groups, so the
			// template can show it once: rows in groups A, A, B get A, nothing, B; a null group is
			// kept as empty and passed as null.
			if(!grupa.equals(sGrupa)) {

				grupa = null == sGrupa ? "" : sGrupa;
				stavka.setGrupa("".equals(grupa) ? null : grupa);
			}
			
			stavka.setNaziv((String) ds.getFieldValue(new Field("Stavka")));
			stavka.setKolicina((BigDecimal) ds.getFieldValue(new Field("Kolicina")));
			stavka.setCijena((String) ds.getFieldValue(new Field("CijenaIliPostotakStr")));
			stavka.setStopaPopust((BigDecimal) ds.getFieldValue(new Field("StopaPopust")));
			stavka.setIznos((BigDecimal) ds.getFieldValue(new Field("Iznos")));
			
			stavke.add(stavka);
		}
		
		return stavke.toArray(new TemplateStavka60[stavke.size()]);
	}
	
	private TemplatePorez60[] getPorezi60() throws JRException {
		
		// Reset before summing, so each call totals only the taxes of the current data source.
		ukupnoPorez = BigDecimal.ZERO;
		// Taxes come from a separate data source passed as a report parameter, not from
		// getDataSource.
		JRDataSource ds = (JRDataSource) getParameters().get("ObracunPorezaDataSource");
		List<TemplatePorez60> porezi = new ArrayList<TemplatePorez60>();
		while(ds.next()) {

			TemplatePorez60 porez = new TemplatePorez60();
			porez.setNaziv((String) ds.getFieldValue(new Field("Naziv")));
			porez.setOsnovica((BigDecimal) ds.getFieldValue(new Field("Osnovica")));
			// Stopa arrives as text and is parsed; new BigDecimal throws NumberFormatException if
			// it is not a decimal number.
			porez.setStopa(new BigDecimal((String) ds.getFieldValue(new Field("Stopa"))));
			
			BigDecimal iznos = (BigDecimal) ds.getFieldValue(new Field("Iznos"));
			porez.setIznos(iznos);
			ukupnoPorez = ukupnoPorez.add(iznos);
			
			porezi.add(porez);
		}
	
		return porezi.toArray(new TemplatePorez60[porezi.size()]);
	}
	
	private void sendToPrinter(String[] chunks) 
	{
			
			// The device is opened and its buffer cleared before the first chunk, and closed only
			// after the final paper feed.
			beltPrinter.openDevice();
			beltPrinter.clearBuffer();
			beltPrinter.selectFont();
			beltPrinter.turnMarkersOff();
			
			for (String string : chunks) 
			{
				beltPrinter.print(string);
			}
			
			beltPrinter.paperFeed();
			beltPrinter.closeDevice();
	}
	
	private void canFinish() 
	{
		if (racun == null) {
			
			throw new IllegalStateException("Racun = null");
		}
		
		if (beltPrinter == null) {
			
			throw new IllegalStateException("beltPrinter = null");
		}
	}

	/**
	 * Vraća informacije o ispisivanom računu.
	 * @return informacije o ispisivanom računu.
	 */
	public Racun getRacun() {

		return racun;
	}

	/**
	 * Postavlja račun čiji će se izvještaj ispisivati.
	 * @param racun
	 *            račun čiji će se izvještaj ispisivati.
	 */
	public void setRacun(Racun racun) {

		// Null is rejected here, so canFinish only has to catch a bill that was never set.
		if (racun == null) {

			throw new IllegalArgumentException("racun = null");
		}

		this.racun = racun;
	}
	@Override
	public void setOrderman(OrdermanDevice orderman) 
	{
		// The BeltPrinter is created on the first call and reused afterwards, so later calls only
		// switch its device; print refuses to run until this has been called.
		if (beltPrinter == null) 
		{
			beltPrinter = new BeltPrinter();
		}
		beltPrinter.setOrderman(orderman);
	}

	@Override
	public OrdermanDevice getOrderman() 
	{
		return beltPrinter.getOrderman();
	}


	
}
