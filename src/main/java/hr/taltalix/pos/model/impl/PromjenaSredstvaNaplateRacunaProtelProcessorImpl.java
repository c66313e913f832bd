package hr.taltalix.pos.model.impl;

/**
 * Promjena sredstva naplate uz Protel PMS (bean "promjenaSredstvaNaplateRacunaProtelProcessor"):
 * uvijek sa stornom, jer Protelu storno i novi racun salju procesori storna i naplate, a promjena
 * bez storna u PMS ne bi otisla.
 */
public abstract class PromjenaSredstvaNaplateRacunaProtelProcessorImpl extends PromjenaSredstvaNaplateRacunaProcessorImpl {

	@Override
	public void setPromjenaBezStorna(boolean promjenaBezStorna) {
		super.setPromjenaBezStorna(false);
	}
}
