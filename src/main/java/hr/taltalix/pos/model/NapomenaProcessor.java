package hr.taltalix.pos.model;

/**
 * Postavlja napomenu racuna; po potrebi je sprema i medu napomene kase.
 */
public interface NapomenaProcessor extends RacunProcessor {

	void setNapomena(String napomena);

	void setSaveTodatabase(boolean saveTodatabase);

	void setSpremiUNapomeneKase(boolean spremiUNapomeneKase);
}
