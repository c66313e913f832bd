/*
 * Groups base invoice rows under a vrstaPlacanja label and totals their amounts. The label is
 * wrapped to 30 characters and the total is right-aligned in 32. The sum is computed on the first
 * getUkupno or getUkupnoAsNumber call and reused until setDetalji installs another collection.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;

public class TemplateVrstePlacanjaGrupa80 
{
	private String vrstaPlacanja;
	private BigDecimal ukupno;
	private Collection<TemplateRacunDetalj80> detalji;
	private boolean summed=false;
	
	public TemplateVrstePlacanjaGrupa80()
	{
		
	}
	
	public TemplateVrstePlacanjaGrupa80(String vrstaPlacanja, Collection<TemplateRacunDetalj80> detalji)
	{
		this.vrstaPlacanja=vrstaPlacanja;
		this.setDetalji(detalji);
	}
	
	public void setVrstaPlacanja(String vrstaPlacanja)
	{
		this.vrstaPlacanja=vrstaPlacanja;
	}
	
	public String getVrstaPlacanja()
	{
		String vrstaPlacanja = WrappedText.wrap(this.vrstaPlacanja,30, true).getText();
		return vrstaPlacanja;
	}
	
	public String getUkupno()
	{
		sumIfNeeded();
		String ukupno = TextFormatter.getCurrency(this.ukupno, 2);
		String emptyString = UtilitiesText.getEmptyString(32-ukupno.length());
		ukupno = emptyString.concat(ukupno);
		return ukupno;
	}
	
	/**
	 * Protected rather than package-private, so subclasses can read the cached numeric total.
	 */
	protected BigDecimal getUkupnoAsNumber()
	{
		sumIfNeeded();
		return this.ukupno;
	}
	
	public void setDetalji(Collection<TemplateRacunDetalj80> detalji)
	{
		invalidateSum();
		this.detalji = detalji;
	}
	
	public Collection<TemplateRacunDetalj80> getDetalji()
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
		// The flag is set before the loop, so if reading an amount throws, later calls return
		// whatever partial total was stored and do not retry.
		this.summed = true;
		
		this.ukupno = new BigDecimal(new BigInteger("0"),2);
		
		if(null != this.detalji)
		{
			for(TemplateRacunDetalj80 detail : this.detalji)
			{
				this.ukupno = this.ukupno.add(detail.getIznosAsNumber());
			}
		}
	}

}
