/*
 * Pays an open order with a hotel guest's flexi board card. The request is a POST matching three
 * path parameters with "flexi_payments" in slot 3. The handler checks that flexi is enabled and
 * that the order is an uncancelled order. It also checks that the order's price list has a payment
 * type under the till's flexi code. The card number from the body is checked on the document
 * preview service, and only a valid, active card leads to a single payment recorded with the
 * device id and card number. After the payment, the closed bill is looked up and the receipt
 * answer is returned.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.invoice_preview.FlexiCardCheckRequest;
import hr.taltalix.pos.invoice_preview.FlexiCardStatus;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.orderspanel.InvoicePreviewService;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * POST /orders/{id}/flexi_payments: naplata otvorene narudzbe na flexi pansion hotelskog gosta.
 * Flexi je ukljucen kad kasa radi s Operom i ima sifru flexi pansionskog proizvoda (OPERA
 * SIFRA_FLEXI_PROIZVODA, isto sto uredjaj cita kao flexiPaymentEnabled). Tijelo nosi broj gostove
 * kartice ("cardNumber"); servis dokumenata potvrduje da je kartica valjana i aktivna, a narudzba
 * se naplacuje vrstom naplate cjenika narudzbe sa sifrom OPERA SIFRA_FLEXI_IRN.
 */
public class OrdersFlexiPansionPayment extends OrderRequestHandlerChainLink implements ApplicationContextAware {

	/**
	 * Filled in setApplicationContext; read only for the flexi-enabled check.
	 */
	private KagApplication application;
	/**
	 * Filled in setApplicationContext; used to check the guest card.
	 */
	private InvoicePreviewService invoicePreviewService;

	@Override
	protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
		return getParametersSize(parameters) == 3 && isRequestMethod(requestMethod, "POST") && "flexi_payments".equals(parameters.get("3"));
	}

	@Override
	protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
		if (!application.isFlexiEnabled()) {
			throw new RequestProcessingException(400, BUNDLE, "message.remote.vanjskiSustavNijeUkljucen");
		}
		setOtvoreniVlastitiRacuniMode(remoteKonobar);
		Long idNarudzbe = convertParameterToLong(parameters.get("2"));
		Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
		if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
			throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
		}
		Cjenik cjenik = findCjenik(remoteKonobar, narudzba.getCjenikId());
		KasaController kasaController = remoteKonobar.getKasaController();
		// The payment type is looked up by the till's flexi code within the order's price list, so
		// a price list without that code refuses the payment.
		VrstaNaplate vrstaNaplate = kasaController.getVrstaNaplateBySifraForCjenik(kasaController.getSifraNaplateZaFlexiProizvod(), cjenik);
		if (null == vrstaNaplate) {
			throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciVrstuNaplate");
		}

		JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
		String brojKartice = getParamAsString(jsonObject, "cardNumber", true);
		// The printer is taken once, so the same one is passed to the payment and used to build
		// the answer.
		RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();
		try {
			// the card is checked on the document server (INVOICE_PREVIEW); without it no card is valid
			FlexiCardStatus status = invoicePreviewService.isServiceEnabled()
					? invoicePreviewService.checkFlexiCardStatus(new FlexiCardCheckRequest(brojKartice)) : null;
			// A null, invalid or inactive status all give the same 400 answer.
			if (null == status || !status.isValid() || !status.isActive()) {
				throw new RequestProcessingException(400, BUNDLE, "message.karticaNijeValjana");
			}
			NaplataRacuna naplataRacuna = createNaplataRacuna(narudzba);
			// The whole order is paid in one payment, so this is the first and only entry.
			naplataRacuna.setRedniBroj(1);
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(remoteKonobar.getAndroidDevId())));
			// The card number is stored with the payment as a detail next to the device id.
			naplataRacuna.addDetalj(new DetaljNaplate("FlexiBrojKartice", brojKartice));
			List<NaplataDataHolder> naplate = new ArrayList<NaplataDataHolder>();
			naplate.add(NaplataDataHolder.create(naplataRacuna, vrstaNaplate));
			// The printer, order and price list are passed to the payment function together with
			// the single payment.
			remoteKonobar.executeNaplata(RemoteFunkcijaSifra.NAPLATA, naplate, new Object[] { racunPrinter, narudzba, cjenik });
		} catch (UserException e) {
			// constructNaplataExceptionMessage turns the payment error into the answer message.
			throw new RequestProcessingException(400, constructNaplataExceptionMessage(e), e);
		}
		// Checks that the payment really closed the order. Without a closed bill with payment for
		// this id, the answer is 400 even though the payment call returned.
		if (null == remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().findZatvoreniSNaplatomByRacunId(idNarudzbe)) {
			throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMogucePronaciNarNakonIzvrsavanja");
		}
		return new DefaultRequestResponse(200, createRacunResponseJSON(racunPrinter, hasQrCode(kasaController.getKasa())).toString());
	}

	/**
	 * Both fields are filled here when the context hands itself to this bean, and they stay null
	 * until this runs.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.application = (KagApplication) applicationContext.getBean("kagApplication");
		this.invoicePreviewService = (InvoicePreviewService) applicationContext.getBean("invoicePreviewService");
	}
}
