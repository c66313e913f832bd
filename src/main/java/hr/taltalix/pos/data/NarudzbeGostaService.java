package hr.taltalix.pos.data;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Narudzbe gostiju (PSO) za kasu; bean "narudzbeGostaDataService".
 */
public interface NarudzbeGostaService {

	List<NarudzbaGosta> findAllNarudzbeGosta(Long kasaGasId, Date datum);

	/**
	 * Narudzbe koje se mogu preuzeti; uz ukljucenu provjeru samo one kojima je vrijeme dostave
	 * unutar tolerancije (minute).
	 */
	Collection<NarudzbaGosta> findAvailableNarudzbeGosta(Long kasaGasId, Date datum, boolean provjeraEnabled, Integer tolerance);

	NarudzbaGosta findNarudzbaGostaById(Long gasId);

	List<StavkaNarudzbeGosta> findStavkeNarudzbeGosta(Long gasIdNarudzbeGosta);

	void updateDatumPreuzimanjaNarudzbe(Long idNarudzbeGosta);

	long potvrdaNaplatePSO(Long idNarudzbeGosta, String potvrdaPsoNarudzbe);
}
