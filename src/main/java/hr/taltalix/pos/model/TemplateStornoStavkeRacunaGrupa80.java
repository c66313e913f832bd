/*
 * Groups cancelled-item rows under one user and yields their total amount, either as a number or
 * as a string right-aligned in 32 columns. The total is summed lazily on first read and cached
 * behind summed until setDetalji replaces the collection. Items added to or removed from the same
 * collection after a read therefore do not change the cached total.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;

public class TemplateStornoStavkeRacunaGrupa80 
{
	private String korisnik;
	private BigDecimal ukupno;
	private Collection<TemplateStornoStavkeRacunaDetalj80> detalji;
	private boolean summed=false;
	
	public TemplateStornoStavkeRacunaGrupa80()
	{
		
	}
	
	public TemplateStornoStavkeRacunaGrupa80(String korisnik, Collection<TemplateStornoStavkeRacunaDetalj80> detalji)
	{
		this.korisnik=korisnik;
		this.setDetalji(detalji);
	}
	
	public void setKorisnik(String korisnik)
	{
		this.korisnik=korisnik;
	}
	
	public String getKorisnik()
	{
		String korisnik= WrappedText.wrap(this.korisnik,30,true).getText();
		return korisnik;
	}
	
	public String getUkupno()
	{
		sumIfNeeded();
		String ukupno = TextFormatter.getCurrency(this.ukupno, 2);
		// Pads to 32 columns: a 7-character total gets a 25-character pad.
		String emptyString = UtilitiesText.getEmptyString(32-ukupno.length());
		ukupno = emptyString.concat(ukupno);
		return ukupno;
	}
	
	/**
	 * Package-private numeric total; it shares the cache with getUkupno, so either call triggers
	 * the one summation.
	 */
	BigDecimal getUkupnoAsNumber()
	{
		sumIfNeeded();
		return this.ukupno;
	}
	
	public void setDetalji(Collection<TemplateStornoStavkeRacunaDetalj80> detalji) 
	{
		invalidateSum();
        this.detalji = detalji;
    }
	
	public Collection<TemplateStornoStavkeRacunaDetalj80> getDetalji() 
	{
        return detalji;
    }
	
	private void invalidateSum() 
	{
        this.summed = false;
    }
	
	private void sumIfNeeded()
	{
		if(this.summed) { return; }
		this.summed = true;
		
		// Starting from 0.00 means a null or empty list still yields a two-decimal total; adding
		// amounts can raise the scale but never lower it below 2.
		this.ukupno = new BigDecimal(new BigInteger("0"),2);
		
		if(null != this.detalji)
		{
			for(TemplateStornoStavkeRacunaDetalj80 detail : this.detalji)
			{
				this.ukupno = this.ukupno.add(detail.getIznosAsNumber());
			}
		}
	}
}
