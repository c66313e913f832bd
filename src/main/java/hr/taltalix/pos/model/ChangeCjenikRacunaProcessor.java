package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Racun;

/**
 * Mijenja cjenik racuna i preracunava stavke.
 */
public interface ChangeCjenikRacunaProcessor extends RacunProcessor {

	void setCjenik(Cjenik cjenik);

	void setNPCard(String npCard);

	void setNapomena(String napomena);

	/** Racun s promijenjenim cjenikom. */
	Racun getRacun();
}
