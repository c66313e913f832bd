package hr.taltalix.pos.guestordering;

import hr.taltalix.pos.data.NarudzbaGosta;

/**
 * Narudzbe gostiju povezane s racunima kase.
 */
public interface PosGuestOrderingService {

	NarudzbaGosta findById(Long idNarudzbeGosta);

	/** Narudzba gosta s ucitanim stavkama. */
	NarudzbaGosta findById_2(Long idNarudzbeGosta);
}
