/*
 * Handles a POST that pays an open order by pay card, using the magnetic-stripe track 2 and guest
 * code from the JSON body. actualProcessRequest checks the order and calls processCardData, which
 * parses the card, sets up a PayCardNaplataProcessor bean from the Spring context and finishes it.
 * The result is tagged with the device id, wrapped in a single NaplataDataHolder and executed as a
 * NAPLATA function through RemoteKonobar. Spring must call setApplicationContext before any
 * request, because processCardData reads the bean from that context.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.paycardplugin.model.PayCardNaplataProcessor;
import hr.taltalix.paycardplugin.model.PaycardParser;
import hr.taltalix.paycardplugin.model.PinProvider;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.funkcije.print.PosTPrinterProvider;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class OrdersPayCardPayment extends OrderRequestHandlerChainLink implements RequestHandlerChainLinkBean, ApplicationContextAware {

	private String requestBodyContent;
	private PosTPrinterProvider posTPrinterProvider;
	private ApplicationContext applicationContext;

	/**
	 * Matches only a POST with exactly three path parameters whose third is "paycard_payments";
	 * the second parameter carries the order id.
	 */
	@Override
	protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
		return getParametersSize(parameters) == 3 && isRequestMethod(requestMethod, "POST") && parameters.get("3").equals("paycard_payments");
	}

	@Override
	protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) throws RequestProcessingException {

		// Card payment is refused with 400 when the register reports any PMS enabled, before the
		// order is even looked up.
		if (remoteKonobar.getKasaController().isAnyPMSEnabled()) {
			throw new RequestProcessingException(HttpServletResponse.SC_BAD_REQUEST, BUNDLE.getString("error.paycardNaplata"));
		}

		Long idNarudzbe = convertParameterToLong(parameters.get("2"));

		Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
		Cjenik cjenik = findCjenik(remoteKonobar, narudzba.getCjenikId());

		// Only a live order may be paid: a closed receipt or a cancelled order gives 400.
		if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
			throw new RequestProcessingException(HttpServletResponse.SC_BAD_REQUEST, BUNDLE.getString("message.remote.nijeOdabranaNitiJednaNarudzba"));
		}

		// The printer is read once and passed both to the payment and to the response builder, so
		// both use the same printer.
		RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();

		// Every failure in this block, including the 400 RequestProcessingException thrown by
		// processCardData, is caught below and rethrown as 400 with a message from
		// constructNaplataExceptionMessage.
		try {
			JSONParser parser = new JSONParser();
			Map jsonObject = (Map) parser.parse(requestBodyContent);

			String track2 = (String) jsonObject.get("msrTrack2");
			String guestCode = (String) jsonObject.get("guestCode");

			PayCardNaplataProcessor processor = processCardData(track2, guestCode, remoteKonobar, narudzba, remoteKonobar.getKasaController());

			NaplataRacuna naplataRacuna = processor.getNaplataRacuna();
			VrstaNaplate vrstaNaplate = processor.getDummyVrstaNaplate();

			// Runs before the holder is created so the device id detail goes into the payment that
			// is executed.
			collectDetaljiNaplate(naplataRacuna, remoteKonobar.getAndroidDevId());

			NaplataDataHolder naplataDataHolder = NaplataDataHolder.create(naplataRacuna, vrstaNaplate);

			List<NaplataDataHolder> naplataDataHolderList = new ArrayList<>();
			naplataDataHolderList.add(naplataDataHolder);

			remoteKonobar.executeNaplata(RemoteFunkcijaSifra.NAPLATA, naplataDataHolderList, new Object[] { racunPrinter, narudzba, cjenik }); // Izvršava samu naplatu
		} catch (Exception e) {
			throw new RequestProcessingException(HttpServletResponse.SC_BAD_REQUEST, constructNaplataExceptionMessage(e), e);
		}

		// The order is reloaded by the same id after the payment. This object is only checked for
		// null; the response JSON is built from racunPrinter.
		Racun racun = remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().findById(idNarudzbe);

		if (null == racun) {
			throw new RequestProcessingException(HttpServletResponse.SC_BAD_REQUEST, BUNDLE.getString("error.remote.nijeMogucePronaciRcNakonIzvrsavanja"));
		}

		// Do sada je Naplata uspješno provedena. Sada se vraća rezultat naplate.
		JSONObject racunObj = createRacunResponseJSON(racunPrinter, hasQrCode((remoteKonobar.getKasaController().getKasa())));

		return new DefaultRequestResponse(HttpServletResponse.SC_OK, racunObj.toString());
	}

	/**
	 * Removing first leaves exactly one ANDROID_DEV_ID detail even if one was already present. A
	 * null device id is stored as the text "null" by String.valueOf.
	 */
	private void collectDetaljiNaplate(NaplataRacuna naplataRacuna, String androidDevId) {
		naplataRacuna.removeDetalj(DetaljiNaplateEnum.ANDROID_DEV_ID.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(androidDevId)));
	}

	/**
	 * Parses the track data, then gives the processor the card number, guest code, register, order
	 * total and PIN provider. It attaches a new NaplataRacuna with the same total and guest count
	 * and calls finish() only after all inputs are set. A parse or finish failure becomes a 400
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
		// The processor is fetched by bean name on every call, so its scope and wiring come from
		// the Spring configuration.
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
	 * Returns an empty PIN array, so no PIN is supplied on this remote path.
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
	 * Spring calls this at startup; processCardData fails without it because it reads the
	 * processor bean from this context.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}
