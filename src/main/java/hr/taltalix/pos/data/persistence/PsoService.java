/*
 * A contract for guest orders. It offers lookups by till id and date, by order id, and for one
 * order's items. It also has calls that write a time block, a payment confirmation and a takeover
 * date, and two catalogues, one of connection types and one of record types.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.StavkaNarudzbeGosta;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Pristup narudzbama gostiju (PSO) u MISH sustavu.
 */
public interface PsoService {

	List<NarudzbaGosta> findAllNarudzbeGosta(Long kasaGasId, Date datum);

	NarudzbaGosta findNarudzbaGostaById(long gasId);

	List<StavkaNarudzbeGosta> findStavkeNarudzbeGosta(long gasIdNarudzbeGosta);

	Date saveVrijemeOnemogucavanjaPSO(long gasIdKase, int vrijeme);

	long posaljiPotvrduNaplate(Long idNarudzbeGosta, String potvrdaPsoNarudzbe);

	void updateDatumPreuzimanja(Long idNarudzbeGosta);

	void deleteZabranuNarucivanjaPSONarudzbi(long gasId);

	Collection<ConnectionType> getConnectionType();

	Collection<RecType> getRecType();
}
