package hr.taltalix.pos.guestordering;

import hr.taltalix.pos.data.NarudzbaGosta;

/**
 * Slanje storna narudzbe gosta natrag u PSO.
 */
public interface PsoStornoService {

	void initialize();

	void sendPSOStorno(NarudzbaGosta narudzbaGosta);
}
