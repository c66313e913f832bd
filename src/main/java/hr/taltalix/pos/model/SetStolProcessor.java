package hr.taltalix.pos.model;

import hr.taltalix.pos.data.BasicStol;

import java.util.Date;

/**
 * Postavlja racun na zadani stol u ime konobara (bean "setStolProcessor").
 */
public interface SetStolProcessor extends RacunProcessor {

	/** Radni datum kase na koji se racun vodi */
	void setDatum(Date datum);

	void setStol(BasicStol stol);
}
