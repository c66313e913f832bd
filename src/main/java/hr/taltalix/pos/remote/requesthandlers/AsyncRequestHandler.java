package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.remote.RemoteSecurityController;
import hr.taltalix.pos.remote.requesthandlers.basic.HttpAnyRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.MdpSyncHandler;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrderCheckPaid;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrderLockAsPaid;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.ReceiptsStornoCompleted;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.RequestHandlerChainLink;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.Tables;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * /async/*: zahtjevi placanja i stolova koje kasa prima bez prijave konobara (web ili terminal
 * sesije). Izvrsavaju se u ime asinkronog konobara kase (parametar DALJINSKO.SIFRA_ASYNC_KONOBARA).
 * Prefiks "async" se mice s putanje, pa /async/orders/lock dolazi do linkova kao /orders/lock.
 * Lanac: zakljucavanje narudzbe kao placene, provjera placanja, stolovi, zavrseni storno i ponovno
 * slanje digitalnih racuna servisu dokumenata (GET /async/{x}/mdp_sync).
 */
public class AsyncRequestHandler extends HttpAnyRequestHandler {

	private final KasaController kasaController;
	private final RequestHandlerChainLink firstLink;

	public AsyncRequestHandler(RemoteSecurityController securityController, ApplicationContext applicationContext, KasaController kasaController) {
		super(securityController);
		this.kasaController = kasaController;
		firstLink = new OrderLockAsPaid(applicationContext);
		firstLink.addNextChainLink(new OrderCheckPaid(applicationContext))
				.addNextChainLink(new Tables(applicationContext, kasaController.getKasa()))
				.addNextChainLink(new ReceiptsStornoCompleted(applicationContext))
				.addNextChainLink(new MdpSyncHandler(applicationContext, kasaController.getKasa()));
	}

	@Override
	public RequestResponse processRequest(String method, String payload, Map<String, Object> urlParams, RemoteKonobar remoteKonobar)
			throws RequestProcessingException {
		RemoteKonobar asyncKonobar = getSecurityController().loginAsync(kasaController.getSifraKonobaraForAsync());
		return firstLink.processRequest(asyncKonobar, method, withoutPrefix(urlParams), payload);
	}

	/**
	 * Dijelovi putanje pomaknu se za jedno mjesto ("2" postaje "1"...), ostali parametri ostaju.
	 */
	private static Map<String, Object> withoutPrefix(Map<String, Object> urlParams) {
		Map<String, Object> result = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry : urlParams.entrySet()) {
			int position;
			try {
				position = Integer.parseInt(entry.getKey());
			} catch (NumberFormatException e) {
				result.put(entry.getKey(), entry.getValue());
				continue;
			}
			if (position > 1) {
				result.put(String.valueOf(position - 1), entry.getValue());
			}
		}
		return result;
	}
}
