/*
 * One row of a summary per kasa: the naplaceno and nenaplaceno amounts and the count of open
 * invoices. Each string getter right-aligns its value in a fixed width: 16 columns for kasa plus
 * naplaceno, 13 for nenaplaceno and 8 for the count. The getters ending in Value return the raw
 * numbers for totalling elsewhere.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

public class TemplateZbirniBlagajnickiDetalj80 
{
	private String kasa;
	private BigDecimal naplaceno;
	private BigDecimal nenaplaceno;
	private int brojOtvorenihRacuna;
	
	public TemplateZbirniBlagajnickiDetalj80()
	{
		
	}
	
	public TemplateZbirniBlagajnickiDetalj80(String kasa,BigDecimal naplaceno,BigDecimal nenaplaceno, int brojOtvorenihRacuna)
	{
		this.kasa=kasa;
		this.naplaceno=naplaceno;
		this.nenaplaceno=nenaplaceno;
		this.brojOtvorenihRacuna=brojOtvorenihRacuna;
	}

	public String getKasa()
	{
		return kasa;
	}

	public void setKasa(String kasa)
	{
		this.kasa = kasa;
	}

	public String getNaplaceno()
	{
		String naplacenoStr = TextFormatter.getCurrency(this.naplaceno, 2);
		// kasa shares the 16 columns with the amount, so a 2-character kasa and a 6-character
		// amount leave a pad of 8; kasa must be set before this call, because its length is read.
		naplacenoStr = UtilitiesText.getEmptyString(16-this.kasa.length()-naplacenoStr.length()).concat(naplacenoStr);
		return naplacenoStr;
	}
	
	public BigDecimal getNaplacenoValue()
	{
		return this.naplaceno;
	}

	public void setNaplaceno(BigDecimal naplaceno)
	{
		this.naplaceno = naplaceno;
	}

	public String getNenaplaceno()
	{
		String nenaplacenoString = TextFormatter.getCurrency(this.nenaplaceno, 2);
		// Width 13 regardless of kasa: a 7-character amount gets a 6-character pad.
		nenaplacenoString = UtilitiesText.getEmptyString(13-nenaplacenoString.length()).concat(nenaplacenoString);
		return nenaplacenoString;
	}
	
	public BigDecimal getNenaplacenoValue()
	{
		return this.nenaplaceno;
	}

	public void setNenaplaceno(BigDecimal nenaplaceno)
	{
		this.nenaplaceno = nenaplaceno;
	}

	public String getBrojOtvorenihRacuna()
	{
		String brOtvorenihRacuna = String.valueOf(this.brojOtvorenihRacuna);
		// Count padded to 8 columns: 12 open invoices gives a 6-character pad.
		brOtvorenihRacuna = UtilitiesText.getEmptyString(8-brOtvorenihRacuna.length()).concat(brOtvorenihRacuna);
		return brOtvorenihRacuna;
	}
	
	public int getBrojOtvorenihRacunaValue()
	{
		return this.brojOtvorenihRacuna;
	}

	public void setBrojOtvorenihRacuna(int brojOtvorenihRacuna)
	{
		this.brojOtvorenihRacuna = brojOtvorenihRacuna;
	}
}
