package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Stavka;

import java.util.List;

/**
 * Sprema racun i, ako su zadane, njegove stavke.
 */
public interface SaveRacunProcessor extends RacunProcessor {

	void setStavke(List<Stavka> stavke);

}
