package hr.taltalix.pos.orderman;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

/**
 * 
 * Javine metode kroz koje pozadina utjece na rasporad i format linija u racunu.
 */
public class TemplateStavka60
{
	/**
	 * Receipt line for the 32-character layout.
	 */
	private String grupa;
	private String naziv;
	private BigDecimal kolicina;
	private  String cijena;
	private BigDecimal iznos;
	private BigDecimal stopaPopust;

	public void setGrupa( String grupa )
	{
		this.grupa = grupa;
	}

	public void setNaziv( String naziv )
	{
		this.naziv = naziv;
	}

	public void setKolicina( BigDecimal kolicina )
	{
		this.kolicina = kolicina;
	}

	public void setCijena( String cijena )
	{
		this.cijena = cijena;
	}

	public void setIznos( BigDecimal iznos )
	{
		this.iznos = iznos;
	}

	public String getGrupa()
	{
		return grupa;
	}

	public String getNaziv()
	{
		return naziv;
	}

	public void setStopaPopust( BigDecimal stopaPopust )
	{
		this.stopaPopust = stopaPopust;
	}

	public String getKolicina()
	{

		// Quantity is formatted with two decimals through the currency formatter.
		return TextFormatter.getCurrency(kolicina,2);
	}

	public String getCijena() // getter bez convertanja.
	{
		// Quantity plus price take 17 characters. Example: "1.00" and "12.50" leave 8 spaces. A
		// null price throws.
		return UtilitiesText.getEmptyString( 17 - ( getKolicina().length() + cijena.length() ) ).concat( cijena );
	}

	public String getIznos()
	{
		String tmp = TextFormatter.getCurrency( iznos, 2 );

		// Padding shrinks by the amount length only, since quantity plus price already take 17.
		// Example: an amount of 5 characters leaves 8 spaces.
		return UtilitiesText.getEmptyString( 13 - tmp.length() ).concat( tmp );
	}

	public String getStopaPopust()
	{
		String tmp = TextFormatter.getCurrency( stopaPopust, 2 );

		// Right-aligned to 31, then "%" makes 32, the full line width.
		return UtilitiesText.getEmptyString( 31 - tmp.length() ).concat( tmp ).concat( "%" );
	}
}// class
