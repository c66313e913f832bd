/*
 * Holds one item row of a receipt: group, name, quantity, price, amount and discount rate. It
 * returns the printable columns right-aligned at fixed widths so the items line up. The price
 * arrives as ready-made text and is only padded, while the quantity and amount are formatted here
 * with two decimals.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

public class TemplateStavkaSlip {
    
    private String grupa;
    private String naziv;
    private BigDecimal kolicina;
    private String cijena;
    private BigDecimal iznos;

    private BigDecimal stopaPopust;
    
    public TemplateStavkaSlip() {

    }
    
    public TemplateStavkaSlip(final String grupa, final String naziv, final BigDecimal kolicina, final String cijena,
	    final BigDecimal iznos, 
		final BigDecimal stopaPopust) {
	this.grupa = grupa;
	this.naziv = naziv;
	this.kolicina = kolicina;
	this.cijena = cijena;
	this.iznos = iznos;
	
	this.stopaPopust = stopaPopust;
    }
    
    public String getGrupa() {
	return grupa;
    }
    
    public String getNaziv() {
	return naziv;
    }
    
    /**
     * Quantity is formatted like money with two decimals. For example, 1.5 becomes a 4-character
     * text with 4 leading blanks to fill 8 columns. A text of 8 or more characters is returned
     * unpadded.
     */
    public String getKolicina() {
	final String s = TextFormatter.getCurrency(kolicina, 2);
	final int len = s.length();
	return len < 8 ? UtilitiesText.getEmptyString(8).substring(len).concat(s) : s;
    }
    
    public String getCijena() {
	// The price is right-aligned in 13 columns with no length check, unlike the quantity.
	return UtilitiesText.getEmptyString(13).substring(cijena.length()).concat(cijena);
    }
    
    public String getIznos() {
	// The amount is right-aligned in 15 columns.
	final String s = TextFormatter.getCurrency(iznos, 2);
	return UtilitiesText.getEmptyString(15).substring(s.length()).concat(s);
    }
    
    public void setGrupa(final String grupa) {
	this.grupa = grupa;
    }
    
    public void setNaziv(final String naziv) {
	this.naziv = naziv;
    }
    
    public void setKolicina(final BigDecimal kolicina) {
	this.kolicina = kolicina;
    }
    
    public void setCijena(final String cijena) {
	this.cijena = cijena;
    }
    
    public void setIznos(final BigDecimal iznos) {
	this.iznos = iznos;
    }

	/**
	 * The discount rate is returned as a raw number, not as padded text like the other columns.
	 */
	public BigDecimal getStopaPopust() {
		return stopaPopust;
	}

	public void setStopaPopust(BigDecimal stopaPopust) {
		this.stopaPopust = stopaPopust;
	}
}
