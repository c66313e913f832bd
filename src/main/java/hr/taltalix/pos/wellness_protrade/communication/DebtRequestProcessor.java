package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.pos.communication.CommunicationException;

import java.util.Map;

/**
 * Handler for the simulated card's debt (increasedebt, decreasedebt, cleardebt, getdebt), which the
 * wellness card functions clear and lower: amounts in hundredths. Code 1 without uid, 2 for another
 * card than 1234567, 3 for an amount that is not a whole number or would take the debt below zero.
 */
public class DebtRequestProcessor extends AbstractGatRequestProcessor implements RequestProcessor {

	private static final String[] IDS = {"increasedebt", "decreasedebt", "cleardebt", "getdebt"};

	public DebtRequestProcessor(RequestProcessor next) {
		super(next);
	}

	@Override
	public String processRequest(String request) throws CommunicationException {
		for (String id : IDS) {
			Map<String, String> req = parse(request, id);
			if (null != req) {
				return debt(id, req);
			}
		}
		return next.processRequest(request);
	}

	private static synchronized String debt(String id, Map<String, String> req) {
		String greska = SetCardDataRequestProcessor.provjeriKarticu(id, req);
		if (null != greska) {
			return greska;
		}
		String kljuc = req.get("uid") + "/debt";
		String zapisano = SetCardDataRequestProcessor.MEMORIJA.get(kljuc);
		long dug = null == zapisano ? 0 : Long.parseLong(zapisano);
		if ("getdebt".equals(id)) {
			return SetCardDataRequestProcessor.odgovor(id, 0, "OK.", "amount", String.valueOf(dug));
		}
		if ("cleardebt".equals(id)) {
			dug = 0;
		} else {
			long iznos;
			try {
				iznos = Long.parseLong(req.get("amount"));
			} catch (NumberFormatException e) {
				return SetCardDataRequestProcessor.odgovor(id, 3, "INVALID AMOUNT.", null, null);
			}
			dug += "increasedebt".equals(id) ? iznos : -iznos;
			if (dug < 0) {
				return SetCardDataRequestProcessor.odgovor(id, 3, "DEBT TOO LOW.", null, null);
			}
		}
		SetCardDataRequestProcessor.MEMORIJA.put(kljuc, String.valueOf(dug));
		return SetCardDataRequestProcessor.odgovor(id, 0, "OK.", null, null);
	}
}
