package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.pos.communication.CommunicationException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handler for setcarddata: keeps the value under its data id in the simulated card's memory, where
 * getcarddata finds it; an empty value clears it. Code 1 without uid, 2 for another card than
 * 1234567, 3 without data id or value.
 */
public class SetCardDataRequestProcessor extends AbstractGatRequestProcessor implements RequestProcessor {

	/** The simulated card's memory: "uid/dataid" -> value, and "uid/debt" -> debt in hundredths. */
	static final Map<String, String> MEMORIJA = new ConcurrentHashMap<String, String>();

	public SetCardDataRequestProcessor(RequestProcessor next) {
		super(next);
	}

	@Override
	public String processRequest(String request) throws CommunicationException {
		Map<String, String> req = parse(request, "setcarddata");
		if (null == req) {
			return next.processRequest(request);
		}
		String greska = provjeriKarticu("setcarddata", req);
		if (null != greska) {
			return greska;
		}
		if (null == req.get("dataid") || null == req.get("value")) {
			return odgovor("setcarddata", 3, "NO DATA ID OR VALUE RECEIVED.", null, null);
		}
		MEMORIJA.put(req.get("uid") + "/" + req.get("dataid"), req.get("value"));
		return odgovor("setcarddata", 0, "OK.", null, null);
	}

	/** The error reply for a request without a card or for another card; null for the simulated card. */
	static String provjeriKarticu(String id, Map<String, String> req) {
		if (null == req.get("uid")) {
			return odgovor(id, 1, "NO CARD NUMBER RECEIVED.", null, null);
		}
		if (!"1234567".equals(req.get("uid"))) {
			return odgovor(id, 2, "WRONG CARD.", null, null);
		}
		return null;
	}

	/** A reply with its code and message and, when named, one value. */
	static String odgovor(String id, int kod, String poruka, String polje, String vrijednost) {
		StringBuilder sb = new StringBuilder("<gatwriter>\n\t<response id=\"").append(id).append("\">\n");
		if (null != polje) {
			sb.append("\t\t<").append(polje).append('>').append(vrijednost.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(polje).append(">\n");
		}
		sb.append("\t\t<").append(ERRORCODE).append('>').append(kod).append("</").append(ERRORCODE).append(">\n");
		sb.append("\t\t<").append(ERRORMESSAGE).append('>').append(poruka).append("</").append(ERRORMESSAGE).append(">\n");
		return sb.append("\t</response>\n</gatwriter>").toString();
	}
}
