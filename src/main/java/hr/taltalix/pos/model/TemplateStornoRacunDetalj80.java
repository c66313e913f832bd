/*
 * Holds one cancelled invoice for a report line: the original number, date, amount and user, plus
 * the cancellation number, date, amount, user and two type strings. The full constructor or the
 * setters fill raw values, and the string getters format them into fixed-width columns. Each
 * amount getter pads so that the date, stornoTip, the amount and two separator characters add up
 * to 40 columns. The user getters indent by the width left after the invoice number, so these
 * getters read racun, stornoTip and the original datum together.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TemplateStornoRacunDetalj80 
{
	/**
	 * One formatter shared by both date getters; the pattern always yields 14 characters, such as
	 * day.month.year hour:minute.
	 */
	private final static DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yy HH:mm");
	
	protected int racun;	
	protected Date datum;
	protected BigDecimal iznos;
	private int storno;
	private Date stornoDatum;
	private BigDecimal stornoIznos;
	private String korisnik;
	private String stornoKorisnik;
	private String stornoTip;
	private String stornoTipStorna;
	
	public TemplateStornoRacunDetalj80(){}
	
	public TemplateStornoRacunDetalj80(int racun,Date datum, BigDecimal iznos, int storno,Date stornoDatum,BigDecimal stornoIznos,
			String korisnik, String stornoKorisnik, String stornoTip, String stornoTipStorna)
	{
		this.racun=racun;
		this.korisnik=korisnik;
		this.datum=datum;
		this.iznos=iznos;
		this.storno=storno;
		this.stornoKorisnik=stornoKorisnik;
		this.stornoDatum=stornoDatum;
		this.stornoIznos=stornoIznos;
		this.stornoTip=stornoTip;
		this.stornoTipStorna=stornoTipStorna;
	}

	public String getRacun()
	{
		return String.valueOf(this.racun);
	}
	
	public void setRacun(int racun)
	{
		this.racun = racun;
	}
	
	public void setKorisnik(String korisnik)
	{
		this.korisnik=korisnik;
	}
	
	public String getKorisnik() 
	{
		// Wraps the name at 30 characters, then prepends a pad of 11 minus the digit count of
		// racun. For racun 1234 the pad length is 7, so the name starts in the same column
		// whatever the number's width.
		String korisnik = WrappedText.wrap(this.korisnik,30,true).getText();	
		korisnik=UtilitiesText.getEmptyString(11-getRacun().length()).concat(korisnik);
        return korisnik;
    }
	
	public void setStornoKorisnik(String stornoKorisnik)
	{
		this.stornoKorisnik=stornoKorisnik;
	}
	
	public String getStornoKorisnik() 
	{
		String stornoKorisnik = WrappedText.wrap(this.stornoKorisnik,30,true).getText();	
		// Same indent rule as getKorisnik, still measured from the original racun rather than
		// storno, so both user lines align with each other.
		stornoKorisnik=UtilitiesText.getEmptyString(11-getRacun().length()).concat(stornoKorisnik);
        return stornoKorisnik;
    }
	
	
	public String getDatum()
	{
		return UtilitiesDate.format(datum, DATE_FORMAT);
	}
	
	public void setDatum(Date datum) 
	{
        this.datum = datum;
    }
	
	public BigDecimal getIznosAsNumber() 
	{
        // A null amount becomes zero, so callers can add the result without their own null check.
        return (null == this.iznos) ? BigDecimal.ZERO : this.iznos;
    }
	
	public String getIznos() 
	{
		String iznos = TextFormatter.getCurrency(this.iznos, 2);
		// Pad length is 40 minus the 14-character date, stornoTip, the formatted amount and 2.
		// With a one-character stornoTip and a 6-character amount that is 40-14-1-6-2 = 17.
		// stornoTip must be set first, because its length is read here.
		iznos = UtilitiesText.getEmptyString(40-getDatum().length()-this.stornoTip.length()-iznos.length()-2).concat(iznos);
		return iznos;
	}
	
	public void setIznos(BigDecimal iznos)
	{
		this.iznos=iznos;
	}
	
	public String getStorno()
	{
		return String.valueOf(this.storno);
	}
	
	public void setStorno(int storno)
	{
		this.storno = storno;
	}
	
	public String getStornoDatum()
	{
		return UtilitiesDate.format(stornoDatum, DATE_FORMAT);
	}
	
	public void setStornoDatum(Date stornoDatum) 
	{
        this.stornoDatum = stornoDatum;
    }
	
	public BigDecimal getStornoIznosAsNumber() 
	{
        return (null == this.stornoIznos) ? BigDecimal.ZERO : this.stornoIznos;
    }
	
	public String getStornoIznos() 
	{
		String stornoIznos = TextFormatter.getCurrency(this.stornoIznos, 2);
		// Same 40-column sum as getIznos, measured against the original date string rather than
		// stornoDatum, so equal-length amounts get equal pads on both lines.
		stornoIznos = UtilitiesText.getEmptyString(40-getDatum().length()-this.stornoTip.length()-stornoIznos.length()-2).concat(stornoIznos);
		return stornoIznos;
	}
	
	public String getStornoTip()
	{
		return this.stornoTip;
	}
	
	public String getStornoTipStorna()
	{
		return this.stornoTipStorna;
	}
	
	public void setStornoTip(String stornoTip)
	{
		this.stornoTip=stornoTip;
	}
	
	public void setStornoTipStorna(String stornoTipStorna)
	{
		this.stornoTipStorna=stornoTipStorna;
	}
	
	public void setStornoIznos(BigDecimal stornoIznos)
	{
		this.stornoIznos=stornoIznos;
	}
}
