/*
 * Handles a POST that changes how an already closed receipt was paid, switching it to a pay card.
 * It reads the track 2 and guest code from the JSON body. processCardData configures and finishes
 * a PayCardNaplataProcessor bean for the receipt's total. The result is then executed through
 * RemoteKonobar as PROMJENA_SREDSTVA_NAPLATE, with the printer, receipt and price list as
 * arguments. Unlike order payment, no device id detail is added. Afterwards the racuni
 * controller's latest receipt is checked, and the reply is JSON built from the selected printer.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.paycardplugin.model.PayCardNaplataProcessor;
import hr.taltalix.paycardplugin.model.PaycardParser;
import hr.taltalix.paycardplugin.model.PinProvider;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.funkcije.print.PosTPrinterProvider;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ReceiptPaymentChangePayCardPayment extends OrderRequestHandlerChainLink implements RequestHandlerChainLinkBean, ApplicationContextAware {

	private String requestBodyContent;
	private PosTPrinterProvider posTPrinterProvider;
	private ApplicationContext applicationContext;

	/**
	 * Matches only a POST with exactly four path parameters, the third "change_payment" and the
	 * fourth "paycard_payments"; the second carries the receipt id.
	 */
	@Override
	protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
		return getParametersSize(parameters) == 4 && isRequestMethod(requestMethod, "POST") && parameters.get("3").equals("change_payment") && parameters.get("4").equals("paycard_payments");
	}

	@Override
	protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) throws RequestProcessingException {
		// The payment method cannot be changed to a pay card while the register reports any PMS
		// enabled.
		if (remoteKonobar.getKasaController().isAnyPMSEnabled()) {
			throw new RequestProcessingException(HttpServletResponse.SC_BAD_REQUEST, BUNDLE.getString("error.paycardNaplata"));
		}
		Long idRacuna = convertParameterToLong(parameters.get("2"));
		Racun racun = findRacun(remoteKonobar, idRacuna);

		// The reverse of the order check: an order or a cancelled receipt gives 400, so only a
		// closed, valid receipt gets here.
		if (racun.isNarudzba() || racun.isStorniran()) {
			throw new RequestProcessingException(HttpServletResponse.SC_BAD_REQUEST, BUNDLE.getString("message.remote.nijeOdabranNitiJedanRacun"));
		}

		Cjenik cjenik = findCjenik(remoteKonobar, racun.getCjenikId());

		RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();

		// Any failure, including the 400 RequestProcessingException from processCardData, is
		// rethrown as 400. The localized prefix is joined to the cause's message by one space.
		try {
			JSONParser parser = new JSONParser();
			Map jsonObject = (Map) parser.parse(requestBodyContent);

			String track2 = (String) jsonObject.get("msrTrack2");
			String guestCode = (String) jsonObject.get("guestCode");

			PayCardNaplataProcessor processor = processCardData(track2, guestCode, remoteKonobar, racun, remoteKonobar.getKasaController());
			NaplataDataHolder naplataDataHolder = NaplataDataHolder.create(processor.getNaplataRacuna(), processor.getDummyVrstaNaplate());
			// One holder is enough, since the whole receipt total moves to the card; singletonList
			// gives an immutable list.
			List<NaplataDataHolder> naplataDataHolderList = Collections.singletonList(naplataDataHolder);

			remoteKonobar.executeNaplata(RemoteFunkcijaSifra.PROMJENA_SREDSTVA_NAPLATE, naplataDataHolderList, new Object[] { racunPrinter, racun, cjenik });// Izvršava samu naplatu
		} catch (Exception e) {
			throw new RequestProcessingException(HttpServletResponse.SC_BAD_REQUEST, BUNDLE.getString("error.remote.nijeMoguceIzvrsitiNaplatu") + " " + e.getMessage(), e);
		}

		// Switching the controller's mode comes before getLastRacun, so the last receipt is read
		// with the controller in that mode.
		remoteKonobar.getRemoteRacuniController().getRacuniController().setZatvoreniRacuniMode();
		// The receipt returned here is only checked for null; the response JSON is built from
		// racunPrinter.
		Racun noviRacun = remoteKonobar.getRemoteRacuniController().getRacuniController().getLastRacun();

		if (null == noviRacun) {
			throw new RequestProcessingException(HttpServletResponse.SC_BAD_REQUEST, BUNDLE.getString("error.remote.nijeMogucePronaciRcNakonIzvrsavanja"));
		}

		if (null == racun) {
			throw new RequestProcessingException(HttpServletResponse.SC_BAD_REQUEST, BUNDLE.getString("error.remote.nijeMogucePronaciRcNakonIzvrsavanja"));
		}

		// Do sada je Naplata uspješno provedena. Sada se vraća rezultat naplate.

		JSONObject racunObj = createRacunResponseJSON(racunPrinter, hasQrCode((remoteKonobar.getKasaController().getKasa())));

		return new DefaultRequestResponse(HttpServletResponse.SC_OK, racunObj.toString());
	}

	/**
	 * Parses the card data and gives the processor the card number, guest code, register, receipt
	 * total and an empty-PIN provider. A new NaplataRacuna carries the receipt's total and guest
	 * count. finish() runs last, and any parse or finish error becomes a 400
	 * RequestProcessingException with the original message.
	 */
	protected PayCardNaplataProcessor processCardData(String cardData, String nfcGuestCode, RemoteKonobar remoteKonobar, Racun narudzba, KasaController kasaController) {
		PaycardParser parser = new PaycardParser();
		try {
			parser.parse(cardData);
		} catch (ParseException e) {
			throw new RequestProcessingException(HttpServletResponse.SC_BAD_REQUEST, e.getMessage(), e);
		} catch (Exception e) {
			throw new RequestProcessingException(HttpServletResponse.SC_BAD_REQUEST, e.getMessage(), e);

		}
		// The processor is fetched by bean name on each call, so its scope and dependencies come
		// from the Spring configuration.
		PayCardNaplataProcessor processor = (PayCardNaplataProcessor) applicationContext.getBean("payCardNaplataProcessor");
		processor.setCardNumber(parser.getParsed());
		processor.nfcGuestCode(nfcGuestCode);
		processor.setKasa(kasaController.getKasa());
		processor.setTotal(narudzba.getTotal());
		processor.setPinProvider(getPinProvider());

		NaplataRacuna naplataRacuna = new NaplataRacuna();
		naplataRacuna.setTotal(narudzba.getTotal());
		naplataRacuna.setBrojGostiju(narudzba.getBrojGostiju());
		processor.setNaplataRacuna(naplataRacuna);
		processor.setRacun(narudzba);
		try {
			processor.finish();
			return processor;
		} catch (Exception e) {
			throw new RequestProcessingException(HttpServletResponse.SC_BAD_REQUEST, e.getMessage(), e);
		}
	}

	/**
	 * The PIN is always an empty char array, so no PIN is entered on this path.
	 */
	public PinProvider getPinProvider() {
		return new PinProvider() {
			@Override
			public char[] getPin() {
				return new char[0];
			}
		};
	}

	public void setPosTPrinterProvider(PosTPrinterProvider posTPrinterProvider) {
		this.posTPrinterProvider = posTPrinterProvider;
	}

	/**
	 * Spring sets the context at startup; processCardData needs it to look up the
	 * payCardNaplataProcessor bean.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}
