package hr.taltalix.pos.model;

import hr.taltalix.pos.data.NaplataDataHolder;

import java.util.List;

/**
 * Preracunava subvencije racuna prema odabranim naplatama i adresi.
 */
public interface RacunSubvencijaRecalculatorProcessor extends RacunProcessor {

	void setNaplataDataHolders(List<NaplataDataHolder> naplataDataHolders, boolean throwException);

	void setAdresaId(Long adresaId);

	String getError();

	/** Prepaid kartica racuna kojom se subvencija racuna. */
	void setPrepaidCard(String brojKartice);
}
