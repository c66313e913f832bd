/*
 * Extends the base invoice row with an item name, ordered and cancelled quantities, a cancel-type
 * name and added and cancelled timestamps. The constructor wraps the name to 40 characters and
 * rounds the quantity, while the cancellation fields come only through setters. getIznos
 * right-aligns the amount after the date and the cancelled quantity, so it calls
 * getKolicinaStornoArtikla and needs that quantity set first.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TemplateStornoStavkeRacunaDetalj80 extends TemplateRacunDetalj80 
{
	/**
	 * Used only for the two timestamp strings; getDatum formats through TextFormatter instead.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yy HH:mm");
	
	private String artikalNaziv;
	private BigDecimal kolicinaArtikla;
	private String stornoTipNaziv;
	private Date vrijemeDodavanja;
	private Date vrijemeStorniranja;
	private BigDecimal kolicinaStornoArtikla;
	
	public TemplateStornoStavkeRacunaDetalj80()	{	}
	
	public TemplateStornoStavkeRacunaDetalj80(int racun, Date datum, String artikalNaziv, BigDecimal iznos, BigDecimal kolicinaArtikla)
	{
		super(racun, datum, iznos);
		this.artikalNaziv = WrappedText.wrap(artikalNaziv,40,true).getText();
		// Rounds to three decimals half-up, so 1.2345 becomes 1.235; the argument must not be
		// null, since setScale is called on it.
		this.kolicinaArtikla = kolicinaArtikla.setScale(3,RoundingMode.HALF_UP);
	}
	
	@Override
	public String getDatum()
	{
		return TextFormatter.getDate(datum);
	}
	
	@Override
	public String getIznos()
	{
		String iznosStavke = TextFormatter.getCurrency(this.iznos, 2);
		// Pad is 40 minus the date, the padded cancelled quantity, the amount and 6 separator
		// columns, so the amount ends at column 40 on the line that also holds those fields.
		iznosStavke = UtilitiesText.getEmptyString(40-(getDatum().length()+getKolicinaStornoArtikla().length()+iznosStavke.toString().length()+6)).concat(iznosStavke);
		return iznosStavke;
	}
	
	public String getArtikalNaziv()
	{
		return this.artikalNaziv;
	}

	public void setArtikalNaziv(String artikalNaziv)
	{
		this.artikalNaziv=artikalNaziv;
	}

	public String getKolicinaArtikla() 
	{
		String kolArtikla = TextFormatter.getCurrency(this.kolicinaArtikla, 3);
		// Fixed five-column indent whatever the sign, unlike the cancelled quantity, which narrows
		// its indent for negative values.
		kolArtikla = UtilitiesText.getEmptyString(5).concat(kolArtikla);
		return kolArtikla;
	}
	
	public void setKolicinaArtikla(BigDecimal kolicinaArtikla)
	{
		this.kolicinaArtikla = kolicinaArtikla;
	}
	
	public void setStornoTipNaziv(String stornoTipNaziv)
	{
		this.stornoTipNaziv = stornoTipNaziv;
	}
	
	public String getStornoTipNaziv()
	{
		return this.stornoTipNaziv;
	}
	
	public void setVrijemeDodavanja(Date vrijemeDodavanja)
	{
		this.vrijemeDodavanja = vrijemeDodavanja;
	}
	
	public Date getVrijemeDodavanja()
	{
		return this.vrijemeDodavanja;
	}
	
	public void setVrijemeStorniranja(Date vrijemeStorniranja)
	{
		this.vrijemeStorniranja = vrijemeStorniranja;
	}
	
	public Date getVrijemeStorniranja()
	{
		return this.vrijemeStorniranja;
	}
	
	public String getVrijemeDodavanjaStr()
	{
		return UtilitiesDate.format(this.vrijemeDodavanja,DATE_FORMAT);
	}
	
	public String getVrijemeStorniranjaStr()
	{
		return UtilitiesDate.format(this.vrijemeStorniranja, DATE_FORMAT);
	}
	
	public void setKolicinaStornoArtikla(BigDecimal kolicinaStornoArtikla)
	{
		this.kolicinaStornoArtikla = kolicinaStornoArtikla;
	}
	
	/**
	 * Must be set through setKolicinaStornoArtikla first: both constructors leave it null and
	 * compareTo is called on it.
	 */
	public String getKolicinaStornoArtikla()
	{
		// negative quantities take one column for the minus sign
		int uvecaj = (this.kolicinaStornoArtikla.compareTo(BigDecimal.ZERO) == -1) ? 1 : 0;
		String kolicinaStornoArtikla = TextFormatter.getCurrency(this.kolicinaStornoArtikla, 3);
		// For -2.000 the indent is 4 instead of 5, so the last digit sits in the same column as it
		// would for a positive value.
		kolicinaStornoArtikla = UtilitiesText.getEmptyString(5-uvecaj).concat(kolicinaStornoArtikla);
		return kolicinaStornoArtikla;
	}

}
