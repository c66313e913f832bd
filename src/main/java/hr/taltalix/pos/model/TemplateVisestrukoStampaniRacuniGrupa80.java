/*
 * Groups TemplateVisestrukoStampaniRacuniDetalj80 rows under one user and exposes their amount
 * total as a number or as a 29-column string. The sum is taken on the first getUkupno or
 * getUkupnoAsNumber call and cached in summed. setDetalji clears the flag, so replacing the
 * collection is what yields a fresh total; edits inside the current collection are not seen once
 * the total is cached.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;

public class TemplateVisestrukoStampaniRacuniGrupa80 
{
	private String korisnik;
	private BigDecimal ukupno;
	private Collection<TemplateVisestrukoStampaniRacuniDetalj80> detalji;
	private boolean summed=false;
	
	public TemplateVisestrukoStampaniRacuniGrupa80()
	{
		
	}
	
	public TemplateVisestrukoStampaniRacuniGrupa80(String korisnik, Collection<TemplateVisestrukoStampaniRacuniDetalj80> detalji)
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
		// Right-aligns in 29 columns, three fewer than the sibling group classes; a 6-character
		// total gets a 23-character pad.
		String emptyString = UtilitiesText.getEmptyString(29-ukupno.length());
		ukupno = emptyString.concat(ukupno);
		return ukupno;
	}
	
	/**
	 * Package-private numeric total, read through the same cache as getUkupno.
	 */
	BigDecimal getUkupnoAsNumber()
	{
		sumIfNeeded();
		return this.ukupno;
	}

	public void setDetalji(Collection<TemplateVisestrukoStampaniRacuniDetalj80> detalji) 
	{
		invalidateSum();
        this.detalji = detalji;
    }
	
	public Collection<TemplateVisestrukoStampaniRacuniDetalj80> getDetalji() 
	{
        return this.detalji;
    }
	
	private void invalidateSum() 
	{
        this.summed = false;
    }
	
	private void sumIfNeeded()
	{
		if(this.summed) { return; }
		this.summed = true;
		
		// Zero at scale 2, so a null or empty detalji still formats as a two-decimal amount.
		this.ukupno = new BigDecimal(new BigInteger("0"),2);
		
		if(null != this.detalji)
		{
			for(TemplateVisestrukoStampaniRacuniDetalj80 detail : this.detalji)
			{
				this.ukupno = this.ukupno.add(detail.getIznosAsNumber());
			}
		}
	}

}
