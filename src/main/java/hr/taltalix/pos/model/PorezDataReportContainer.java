/*
 * Holds one tax line as raw values and returns each field as text ready for printing. Null text
 * comes back as an empty string, and amounts come back as currency with two decimals, so the
 * report builder can print any field without null checks.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;

import java.math.BigDecimal;

/**
 * Jedan redak rekapitulacije poreza za ispis: naziv, stopa (tekst), osnovica i iznos.
 */
public class PorezDataReportContainer {

	private String naziv;
	private String stopa;
	private BigDecimal osnovica;
	private BigDecimal iznos;

	public String getNaziv() {
		return null == naziv ? "" : naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getStopa() {
		return null == stopa ? "" : stopa;
	}

	public void setStopa(String stopa) {
		this.stopa = stopa;
	}

	/**
	 * Formatting happens on every read. The stored BigDecimal is left as it was set.
	 */
	public String getOsnovica() {
		return null == osnovica ? "" : TextFormatter.getCurrency(osnovica, 2);
	}

	public void setOsnovica(BigDecimal osnovica) {
		this.osnovica = osnovica;
	}

	public String getIznos() {
		return null == iznos ? "" : TextFormatter.getCurrency(iznos, 2);
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}
}
