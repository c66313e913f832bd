/*
 * Routes every receipts request from a logged-in waiter through a fixed chain of handler links
 * built once in the constructor. The handler itself only checks the login, then hands the method,
 * URL parameters and body to the first link. All links share the application context passed in,
 * and the storno link also gets the till. An optional last link for paycard payment changes is
 * taken from the context by bean name, so it exists only in setups that define the paycard
 * processor bean.
 */
package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.remote.RemoteSecurityController;
import hr.taltalix.pos.remote.requesthandlers.basic.HttpAnyRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.InfoPrinters;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.ReceiptGetById;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.ReceiptPaymentChangeCardPayment;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.ReceiptsGetById;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.ReceiptsGetPreviewById;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.ReceiptsListAll;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.ReceiptsStorno;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.ReceiptsStornoCompleted;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.RequestHandlerChainLink;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.StornoReceiptTerminalConfirmation;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * /receipts*: zatvoreni racuni. Lanac: printeri (GET /receipts/printers), popis, pregled i
 * zavrseni storno, racun po id-u, storno, promjena kartice placanja, potvrda terminala storna i
 * racun po id-u s autorizacijskim kodom. Posebniji linkovi su ispred opcenitijih; promjena
 * placanja paycard karticom dodaje se samo kad postoji paycard dodatak.
 */
public class ReceiptsRequestHandler extends HttpAnyRequestHandler {

	private final RequestHandlerChainLink firstLink;

	public ReceiptsRequestHandler(RemoteSecurityController securityController, ApplicationContext applicationContext, Kasa kasa) {
		super(securityController);
		firstLink = new InfoPrinters(applicationContext);
		// Each addNextChainLink result is kept as the point where the next link is appended, so
		// the links are chained in the order written here. Reordering these lines changes which
		// link gets a request that more than one link could accept.
		RequestHandlerChainLink nextLink = firstLink.addNextChainLink(new ReceiptsListAll(applicationContext));
		nextLink = nextLink.addNextChainLink(new ReceiptsGetPreviewById(applicationContext));
		nextLink = nextLink.addNextChainLink(new ReceiptsStornoCompleted(applicationContext));
		nextLink = nextLink.addNextChainLink(new ReceiptsGetById(applicationContext));
		nextLink = nextLink.addNextChainLink(new ReceiptsStorno(applicationContext, kasa));
		nextLink = nextLink.addNextChainLink(new ReceiptPaymentChangeCardPayment(applicationContext));
		nextLink = nextLink.addNextChainLink(new StornoReceiptTerminalConfirmation());
		nextLink = nextLink.addNextChainLink(new ReceiptGetById(applicationContext));
		// The presence of one bean enables the link stored under another name. The result of this
		// last append is not kept because nothing follows it.
		if (applicationContext.containsBean("payCardNaplataProcessor")) {
			nextLink.addNextChainLink((RequestHandlerChainLink) applicationContext.getBean("receiptPaymentChangePayCardPaymentPost"));
		}
	}

	@Override
	public RequestResponse processRequest(String method, String payload, Map<String, Object> urlParams, RemoteKonobar remoteKonobar)
			throws RequestProcessingException {
		if (!remoteKonobar.isLoggedIn()) {
			throw new RequestProcessingException(401, "Konobar nije prijavljen");
		}
		// The argument order differs from this method's own: waiter first, then method, parameters
		// and body.
		return firstLink.processRequest(remoteKonobar, method, urlParams, payload);
	}
}
