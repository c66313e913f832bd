/*
 * Adds to RacunProcessor one boolean setter, forceMaxPrepaidIznosStavke, for implementations to
 * store and use.
 */
package hr.taltalix.pos.model;

public interface RacunRecalculatorProcessor extends RacunProcessor {

	public void setForceMaxPrepaidIznosStavke(boolean forceMaxPrepaidIznosStavke);

}
