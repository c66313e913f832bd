package hr.taltalix.pos.wellness;

import hr.taltalix.pos.data.ServiceException;

/**
 * Reservations of the wellness system that are charged on the till's bills (Spring bean
 * "posWellnessDataService").
 */
public interface PosWellnessService {

	/**
	 * Tells the wellness system the reservation is paid with the given bill of the till.
	 */
	void potvrdiRezervaciju(Long idRezervacije, Long kasaGasId, int godina, Integer redniBrojRacuna) throws ServiceException;

	/**
	 * Tells the wellness system the reservation's payment is cancelled.
	 */
	void stornirajRezervaciju(Long idRezervacije) throws ServiceException;

	Rezervacija findRezervacijuById(Long idRezervacije);
}
