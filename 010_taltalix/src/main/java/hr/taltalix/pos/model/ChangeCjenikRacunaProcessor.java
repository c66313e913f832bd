package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Cjenik;

/**
 * Mijenja cjenik racuna i preracunava stavke.
 */
public interface ChangeCjenikRacunaProcessor extends RacunProcessor {

	void setCjenik(Cjenik cjenik);

	void setNPCard(String npCard);

	void setNapomena(String napomena);
}
