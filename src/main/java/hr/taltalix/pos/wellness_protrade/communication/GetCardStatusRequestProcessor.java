/*
 * Answers getcardstatus requests in the simulated chain and hands any other request to the next
 * processor, reusing SetCardDataRequestProcessor's card check and reply builder.
 */
package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.pos.communication.CommunicationException;

import java.util.Map;

/**
 * Handler for getcardstatus: the simulated card 1234567 is active (status 1). Code 1 without uid,
 * 2 for another card.
 */
public class GetCardStatusRequestProcessor extends AbstractGatRequestProcessor implements RequestProcessor {

	public GetCardStatusRequestProcessor(RequestProcessor next) {
		super(next);
	}

	@Override
	public String processRequest(String request) throws CommunicationException {
		Map<String, String> req = parse(request, "getcardstatus");
		// A null parse result means the request is not getcardstatus, so it goes unchanged to the
		// next processor.
		if (null == req) {
			return next.processRequest(request);
		}
		String greska = SetCardDataRequestProcessor.provjeriKarticu("getcardstatus", req);
		// The card check yields null only for uid 1234567. Otherwise its code 1 or 2 reply is
		// returned instead of the status.
		return null != greska ? greska : SetCardDataRequestProcessor.odgovor("getcardstatus", 0, "OK.", "status", "1");
	}
}
