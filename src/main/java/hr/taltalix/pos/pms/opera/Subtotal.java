/*
 * Holds one subtotal's total and splits it into a part for the first payment and a remainder for
 * the second, so the two parts sum to the total. The constructor computes the split once.
 * addAmount folds another subtotal into this one. correctAmount later overrides the first part and
 * recomputes the second part from the total.
 */
package hr.taltalix.pos.pms.opera;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Klasa sadrzi sve informacije o jednom subtotalu
 */
public class Subtotal {
	
	private Integer code;
	private BigDecimal ukupanIznos;
	private BigDecimal iznosPrveNaplate;
	private BigDecimal iznosDrugeNaplate;
	private BigDecimal udio; //udio za prvu naplatu, ostatak ide drugoj naplati
	private String name;

	public Subtotal(Integer code, BigDecimal iznos, BigDecimal udio, String name){
		this.code = code;
		this.udio = udio;
		this.ukupanIznos = iznos;						
		// The first part is rounded half-up to cents and the second part is the unrounded
		// remainder, e.g. a total of 10.00 with share 0.333 gives 3.33 and 6.67.
		this.iznosPrveNaplate = calculateIznosPrveNaplate(iznos, udio);
		this.iznosDrugeNaplate = calculateIznosDrugeNaplate(iznos, iznosPrveNaplate);
		this.name = name;
	}
	
	private BigDecimal calculateIznosPrveNaplate(BigDecimal iznos, BigDecimal udio){
		return iznos.multiply(udio).setScale(2, RoundingMode.HALF_UP);
	}
	
	private BigDecimal calculateIznosDrugeNaplate(BigDecimal iznos, BigDecimal iznosPrveNaplate){
		return iznos.subtract(iznosPrveNaplate);
	}
	
	public Integer getCode() {
		return code;
	}

	public BigDecimal getIznosPrveNaplate() {
		return iznosPrveNaplate;
	}

	public BigDecimal getIznosDrugeNaplate() {
		return iznosDrugeNaplate;
	}
	
	public BigDecimal getUkupanIznos() {
		return ukupanIznos;
	}

	public String getName() {
		return name;
	}

	/**
	 * The total as printed on the receipt, with two decimals.
	 */
	public String getUkupniIznosPrint() {
		return ukupanIznos.setScale(2, RoundingMode.HALF_UP).toString();
	}
	
	/**
	 * Mutates and returns this, so the argument's three amounts are added in place and no new
	 * object is made.
	 */
	public Subtotal addAmount(Subtotal tempSubtotal) {
		iznosPrveNaplate = iznosPrveNaplate.add(tempSubtotal.getIznosPrveNaplate());
		iznosDrugeNaplate = iznosDrugeNaplate.add(tempSubtotal.getIznosDrugeNaplate());
		ukupanIznos = ukupanIznos.add(tempSubtotal.getUkupanIznos());
		
		return this;
	}
	
	@Override
	public String toString() {
		return this.code + ": " + this.iznosPrveNaplate + " > " + this.iznosDrugeNaplate;
	}

	public void correctAmount(BigDecimal prvaNaplata, BigDecimal restSubtotalsTotal) {
		// The first part becomes what the first payment has left after the other subtotals, e.g.
		// 50.00 minus 30.00 gives 20.00; with a total of 25.00 the second part is then 5.00.
		this.iznosPrveNaplate = prvaNaplata.subtract(restSubtotalsTotal);
		this.iznosDrugeNaplate = ukupanIznos.subtract(iznosPrveNaplate);
	}
	
	public BigDecimal getIznosForNaplata(Integer naplataRbr) {
		// 1 selects the first part and any other number the second; a null argument throws
		// NullPointerException.
		return naplataRbr.equals(Integer.valueOf(1)) ? iznosPrveNaplate : iznosDrugeNaplate;
	}
}
