/*
 * Declares a RacunProcessor that takes a sifraVrsteNaplate through a setter and exposes an
 * IIIFiskalResponse through getOdgovor.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.pos.model.RacunProcessor;

public interface IIIFiskalizacijaRacunaProcessor extends RacunProcessor{

	public void setSifraVrsteNaplate(String sifraVrsteNaplate);

	public IIIFiskalResponse getOdgovor();

}
