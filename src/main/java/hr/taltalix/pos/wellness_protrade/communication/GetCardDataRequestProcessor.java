package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.pos.communication.CommunicationException;

import java.util.Map;

/**
 * Handler for getcarddata: answers the value kept on the simulated card under the data id (empty
 * when none was set). Code 1 without uid, 2 for another card than 1234567, 3 without data id.
 */
public class GetCardDataRequestProcessor extends AbstractGatRequestProcessor implements RequestProcessor {

	public GetCardDataRequestProcessor(RequestProcessor next) {
		super(next);
	}

	@Override
	public String processRequest(String request) throws CommunicationException {
		Map<String, String> req = parse(request, "getcarddata");
		if (null == req) {
			return next.processRequest(request);
		}
		String greska = SetCardDataRequestProcessor.provjeriKarticu("getcarddata", req);
		if (null != greska) {
			return greska;
		}
		if (null == req.get("dataid")) {
			return SetCardDataRequestProcessor.odgovor("getcarddata", 3, "NO DATA ID RECEIVED.", null, null);
		}
		String value = SetCardDataRequestProcessor.MEMORIJA.get(req.get("uid") + "/" + req.get("dataid"));
		return SetCardDataRequestProcessor.odgovor("getcarddata", 0, "OK.", "value", null == value ? "" : value);
	}
}
