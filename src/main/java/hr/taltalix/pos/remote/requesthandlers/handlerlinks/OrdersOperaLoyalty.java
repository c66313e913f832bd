/*
 * Handles a POST on an order's loyalty_payments path. It loads the order named by the second path
 * parameter and reads card track data and an optional discount from the JSON body. It applies the
 * discount, then runs the Opera loyalty function with the card's track 2 as the loyalty number. It
 * then pays the whole order with the till's default payment type through the NAPLATA function and
 * answers with the receipt JSON. A loyalty cancel instead yields a body coded 402 with the order's
 * totals and loyalty data, and any other failure becomes a 400.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.pos.calc.RacunIznosCalculator;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.loyalty.OperaLoyaltyCancelException;
import hr.taltalix.pos.model.functionarguments.OperaLoyaltyFunctionArguments;
import hr.taltalix.pos.model.functionarguments.builders.OperaLoyaltyFunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.NaplataFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NaplataFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.CardDataDTO;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

public class OrdersOperaLoyalty extends OrderRequestHandlerChainLink {

	/**
	 * Both collaborators are looked up by bean name in the Spring context and cast, so beans with
	 * exactly these names and compatible types must exist or construction fails.
	 */
	public OrdersOperaLoyalty(ApplicationContext applicationContext) {
		this.racunIznosCalculator = (RacunIznosCalculator) applicationContext.getBean("racunIznosCalculator");
		this.parserProvider = (ParserProvider)applicationContext.getBean("parserProvider");
	}

	@Override
	protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
		// The size and method checks short-circuit before key "3" is read, so only POSTs with
		// exactly three parameters reach the equals comparison.
		return getParametersSize(parameters)==3 && isRequestMethod(requestMethod, "POST")
				&& parameters.get("3").equals("loyalty_payments");

	}
	
	@Override
	protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent)
			throws RequestProcessingException {
		// The order is resolved before the try block, so the cancel branch below can still read
		// it, and failures here are not rewrapped by the generic catch.
		Long idNarudzbe = convertParameterToLong(parameters.get("2"));
		Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
		try {
			JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
			
			// The card wrapper is requested as required, while the discount object below is
			// requested as optional.
			JsonObject trackDataStringWrapper = getParamAsObject(jsonObject, "trackDataStringWrapper", true);
			CardDataDTO cardDataDTO = parseCardData(trackDataStringWrapper);
			
			JsonObject discountObject = getParamAsObject(jsonObject, "discount", false);
			
			// The discount is applied before loyalty and payment, so the reassigned order and the
			// totals later copied into the payment record already include it.
			if (narudzbaHasPopust(discountObject)) {
				//Postavi popust
				narudzba = addPopustToNarudzba(discountObject, remoteKonobar, narudzba);
			}
			
			// The card's track 2 data is used as the loyalty number; an
			// OperaLoyaltyCancelException raised here skips payment and goes to the cancel branch.
			OperaLoyaltyFunctionArguments functionArguments = OperaLoyaltyFunctionArgumentsBuilder.getInstance().withLoyaltyNumber(cardDataDTO.getTrack2()).createArguments();
			remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.OPERA_LOYALTY, functionArguments);

			RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();
			Cjenik cjenik = findCjenik(remoteKonobar, narudzba.getCjenikId());
			NaplataRacuna naplataRacuna = createNaplataRacuna(remoteKonobar.getAndroidDevId(), narudzba);
			
			final VrstaNaplate defaultVrstaNaplate = remoteKonobar.getKasaController().getDefaultVrstaNaplate();
			if (null == defaultVrstaNaplate) {
				throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciVrstuNaplate");
			}
			final NaplataDataHolder naplataDataHolder = NaplataDataHolder.create(naplataRacuna, defaultVrstaNaplate);
			
			// A single holder means the whole order is settled with the default payment type, in
			// line with the sequence number 1 set on the payment record.
			final List<NaplataDataHolder> naplataDataHolderList = Collections.singletonList(naplataDataHolder);
			final NaplataFunkcijaArguments naplataFunctionArguments = NaplataFunkcijaArgumentsBuilder.getInstance().withRacunPrinter(racunPrinter)
					.withRacun(narudzba).withCjenik(cjenik).withNaplataDataHolderList(naplataDataHolderList)
					.withNaplataRacuna(naplataRacuna).createArguments();
			remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.NAPLATA, naplataFunctionArguments);
			// The order is re-read by the same id as closed with its payment, which confirms that
			// NAPLATA actually closed it before a success is returned.
			final RacunSNaplatom racunNaplata = remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().findZatvoreniSNaplatomByRacunId(idNarudzbe);
			if (Objects.isNull(racunNaplata)) {
				throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMogucePronaciRcNakonIzvrsavanja");
			}
			
			JSONObject racunObj = createRacunResponseJSON(racunPrinter, hasQrCode(remoteKonobar.getKasaController().getKasa()));
			
			return new DefaultRequestResponse(200, racunObj.toString());
		}
		catch (OperaLoyaltyCancelException e) {
			JSONObject racunObj = new JSONObject();
			racunObj.put("identifier", 402);
			racunObj.put("content", narudzba.getTotal());
			racunObj.put("tempTotal", narudzba.getTotal());
			racunObj.put("loyaltyData", getLoyaltyData(narudzba));
			return new DefaultRequestResponse(200, racunObj.toString());
		}
		catch (Exception e) {
			// Every other failure, such as a malformed body or a missing default payment type, is
			// turned into a 400 whose message is built from the cause.
			throw new RequestProcessingException(400, constructNaplataExceptionMessage(e), e);
		}
	}
	
	/**
	 * Builds the payment record from the order's total and discount figures. Any existing device
	 * id detail is removed before the new one is added, and a null device id is stored as the text
	 * "null" by String.valueOf.
	 */
	private NaplataRacuna createNaplataRacuna(String androidDevId, Racun narudzba) {
		NaplataRacuna naplataRacuna = new NaplataRacuna();
		
		//AndroidDeviceId
		naplataRacuna.removeDetalj(DetaljiNaplateEnum.ANDROID_DEV_ID.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(androidDevId)));
		
		naplataRacuna.setTotal(narudzba.getTotal());
		naplataRacuna.setIznosPopust(narudzba.getIznosPopust());
		naplataRacuna.setStopaPopust(narudzba.getStopaPopust());
		naplataRacuna.setRedniBroj(1);
		return naplataRacuna;
	}

	/**
	 * These are the order's loyalty fields, returned under loyaltyData only in the cancel
	 * response.
	 */
	private JSONObject getLoyaltyData(Racun narudzba) {
		JSONObject loyaltyObj = new JSONObject();
		loyaltyObj.put("loyaltyBroj", narudzba.getLoyaltyBroj());
		loyaltyObj.put("loyaltyInvoice", narudzba.getLoyaltyInvoice());
		loyaltyObj.put("loyaltyIznosPopust", narudzba.getLoyaltyIznosPopust());
		loyaltyObj.put("loyaltyStopaPopust", narudzba.getLoyaltyStopaPopust());
		return loyaltyObj;
	}
	
}
