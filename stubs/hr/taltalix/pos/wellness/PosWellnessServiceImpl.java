/*
 * STAND-IN for the wellness reservation system (the host program behind bean
 * "posWellnessDataService"), which is not in the tree and whose link is not known here. It keeps
 * the reservations it is told about in memory: a reservation is known once registered, confirmed
 * with the till's bill on payment and freed again on storno. Nothing is sent anywhere.
 */
package hr.taltalix.pos.wellness;

import hr.taltalix.pos.data.ServiceException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosWellnessServiceImpl implements PosWellnessService {

	private static final Log LOG = LogFactory.getLog(PosWellnessServiceImpl.class);

	private final Map<Long, Rezervacija> rezervacije = new ConcurrentHashMap<Long, Rezervacija>();
	private final Map<Long, String> potvrde = new ConcurrentHashMap<Long, String>();

	public void dodajRezervaciju(Rezervacija rezervacija) {
		rezervacije.put(rezervacija.getId(), rezervacija);
	}

	public void potvrdiRezervaciju(Long idRezervacije, Long kasaGasId, int godina, Integer redniBrojRacuna) throws ServiceException {
		if (!rezervacije.containsKey(idRezervacije)) {
			throw new ServiceException("Rezervacija " + idRezervacije + " ne postoji");
		}
		potvrde.put(idRezervacije, kasaGasId + "/" + godina + "/" + redniBrojRacuna);
		LOG.info("Rezervacija " + idRezervacije + " placena racunom " + potvrde.get(idRezervacije));
	}

	public void stornirajRezervaciju(Long idRezervacije) throws ServiceException {
		if (null == potvrde.remove(idRezervacije)) {
			throw new ServiceException("Rezervacija " + idRezervacije + " nije placena");
		}
		LOG.info("Rezervacija " + idRezervacije + " stornirana");
	}

	public Rezervacija findRezervacijuById(Long idRezervacije) {
		return rezervacije.get(idRezervacije);
	}
}
