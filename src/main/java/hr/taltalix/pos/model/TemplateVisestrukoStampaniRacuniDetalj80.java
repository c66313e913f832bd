/*
 * Extends the base invoice row with a print count, stampano, and lays the number, date, amount and
 * count across a 40-column line. Each later column's pad is computed from the lengths of the
 * earlier getters, so getStampano calls all of them and needs stampano set.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.util.Date;

public class TemplateVisestrukoStampaniRacuniDetalj80 extends TemplateRacunDetalj80 
{
	private Integer stampano;
	
	public TemplateVisestrukoStampaniRacuniDetalj80()
	{
		
	}
	
	public TemplateVisestrukoStampaniRacuniDetalj80(int oznakaBrojRacuna, Date datum, BigDecimal iznos,int stampano)
	{
		super(oznakaBrojRacuna, datum, iznos);
		this.stampano = stampano;
	}
	
	@Override
	public String getDatum()
	{ 	
		String datum = TextFormatter.getDate(this.datum);
		// Pads so the number plus the date take 7 columns plus the date length; a 3-digit number
		// gets a 4-character pad.
		return UtilitiesText.getEmptyString(7-getRacun().length()).concat(datum);
	}
	
	@Override
	public String getIznos()
	{	
		String iznos = TextFormatter.getCurrency(this.iznos, 2);
		return UtilitiesText.getEmptyString(40-(getRacun().length()+getDatum().length()+iznos.length()+13)).concat(iznos);
	}
	
	public String getStampano()
	{
		String stampano = this.stampano.toString();
		return UtilitiesText.getEmptyString(40-(getRacun().length()+getDatum().length()+getIznos().length()+stampano.length()+3)).concat(stampano);
	}
	
	public void setStampano(Integer stampano)
	{
		this.stampano = stampano;
	}
	
}
