/*
 * Carries the cash register (Kasa) into a Racun conversion. The converter reads it through
 * getKasa, so setKasa must be called before converting.
 */
package hr.taltalix.posgas.model.converters;

import hr.taltalix.pos.data.Kasa;

import org.springframework.binding.convert.ConversionContext;

public class GasRacunConversionContext implements ConversionContext {

	private Kasa kasa;

	public void setKasa(Kasa kasa) {
		this.kasa = kasa;
	}
	
	public Kasa getKasa() {
		return kasa;
	}
	
}
