/*
 * Holds one tip as it was entered: how it was given, the number typed, the resulting amount and
 * how it is paid. NapojnicaCalculator fills the first three through the three-argument
 * constructor.
 */
package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.TipNapojnice;
import hr.taltalix.pos.data.VrstaNaplate;

import java.math.BigDecimal;

/**
 * Unesena napojnica: tip unosa (iznos ili postotak), uneseni broj, izracunati iznos napojnice i
 * vrsta naplate kojom se placa.
 */
public class Napojnica {

	private TipNapojnice tip;
	/**
	 * The typed number, which is an amount or a percentage depending on tip.
	 */
	private BigDecimal uneseniIznos;
	private BigDecimal iznosNapojnice;
	/**
	 * The three-argument constructor does not set this, so it stays null until setVrstaNaplate is
	 * called.
	 */
	private VrstaNaplate vrstaNaplate;

	public Napojnica() {
	}

	public Napojnica(TipNapojnice tip, BigDecimal uneseniIznos, BigDecimal iznosNapojnice) {
		this.tip = tip;
		this.uneseniIznos = uneseniIznos;
		this.iznosNapojnice = iznosNapojnice;
	}

	public TipNapojnice getTip() {
		return tip;
	}

	public void setTip(TipNapojnice tip) {
		this.tip = tip;
	}

	public BigDecimal getUneseniIznos() {
		return uneseniIznos;
	}

	public void setUneseniIznos(BigDecimal uneseniIznos) {
		this.uneseniIznos = uneseniIznos;
	}

	public BigDecimal getIznosNapojnice() {
		return iznosNapojnice;
	}

	public void setIznosNapojnice(BigDecimal iznosNapojnice) {
		this.iznosNapojnice = iznosNapojnice;
	}

	public VrstaNaplate getVrstaNaplate() {
		return vrstaNaplate;
	}

	public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
		this.vrstaNaplate = vrstaNaplate;
	}
}
