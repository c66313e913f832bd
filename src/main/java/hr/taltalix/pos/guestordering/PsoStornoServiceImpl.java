/*
 * The two methods share one piece of state, stornoPutanja, which stays null until initialize
 * succeeds, so sendPSOStorno can call initialize itself on first use. Both collaborators come from
 * setters and must be set before either method runs.
 */
package hr.taltalix.pos.guestordering;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderspanel.OrdersPanelServiceClient;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Salje storno placene narudzbe gosta natrag u PSO. Adresa PSO servisa (SERVER, PORT, TIMEOUT) i
 * putanja za storno (URL) su parametri kase POS_STORNO; initialize ih ucitava u HTTP klijent, a
 * sendPSOStorno salje narudzbu (id, redni broj, izvor, iznos) POST zahtjevom na tu putanju.
 */
public class PsoStornoServiceImpl implements PsoStornoService {

	private static final Log LOGGER = LogFactory.getLog(PsoStornoServiceImpl.class);

	private OrdersPanelServiceClient psoServiceClient;
	private ParametriKaseService parametriKaseService;
	private String stornoPutanja;

	@Override
	public void initialize() {
		// An empty default makes a missing parameter fail the check below instead of reaching the
		// client.
		String server = parametriKaseService.findByTypeAndKey(ParametarKaseType.POS_STORNO, ParametarKaseKeyType.SERVER).getValueOrDefault("");
		String port = parametriKaseService.findByTypeAndKey(ParametarKaseType.POS_STORNO, ParametarKaseKeyType.PORT).getValueOrDefault("");
		// The timeout falls back to 3000 when not set and is not part of the check below.
		Integer timeout = parametriKaseService.findByTypeAndKey(ParametarKaseType.POS_STORNO, ParametarKaseKeyType.TIMEOUT).getIntegerValueOrDefault(3000);
		String putanja = parametriKaseService.findByTypeAndKey(ParametarKaseType.POS_STORNO, ParametarKaseKeyType.URL).getValueOrDefault("");
		if (UtilitiesText.isNullOrEmpty(server) || UtilitiesText.isNullOrEmpty(port) || UtilitiesText.isNullOrEmpty(putanja)) {
			throw new UserException("Nije upisana adresa PSO servisa za storno");
		}
		psoServiceClient.setClientParameters(server, port, timeout);
		// Adds a leading slash only when it is missing: "storno" becomes "/storno", and "/storno"
		// stays as it is.
		stornoPutanja = putanja.startsWith("/") ? putanja : "/" + putanja;
		LOGGER.info("PSO storno: " + server + ":" + port + stornoPutanja);
	}

	@Override
	public void sendPSOStorno(NarudzbaGosta narudzbaGosta) {
		// Checked before initialize, so a null order never triggers loading the parameters.
		if (null == narudzbaGosta) {
			throw new IllegalArgumentException("narudzbaGosta == null");
		}
		// Initializes again when the path was never loaded or the client reports it is not
		// initialized. A UserException from initialize then propagates and nothing is sent, and
		// the next call tries again.
		if (null == stornoPutanja || !psoServiceClient.isInitialized()) {
			initialize();
		}
		// LinkedHashMap keeps the keys in insertion order: nar_id, rbr, izvor, total.
		Map<String, Object> storno = new LinkedHashMap<String, Object>();
		storno.put("nar_id", narudzbaGosta.getGasId());
		storno.put("rbr", narudzbaGosta.getRbr());
		storno.put("izvor", narudzbaGosta.getChannel());
		storno.put("total", narudzbaGosta.getTotal());
		LOGGER.info("Slanje storna PSO narudzbe " + narudzbaGosta.getGasId() + " (" + narudzbaGosta.getRbr() + ")");
		psoServiceClient.providePostResponse(stornoPutanja, storno);
	}

	public void setPsoServiceClient(OrdersPanelServiceClient psoServiceClient) {
		this.psoServiceClient = psoServiceClient;
	}

	public void setParametriKaseService(ParametriKaseService parametriKaseService) {
		this.parametriKaseService = parametriKaseService;
	}
}
