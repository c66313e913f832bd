/*
 * Answers a POST that looks up hotel guests by a pay card swipe so an order can be charged to a
 * guest. The request is checked for an enabled PMS, its JSON body is read for the card track,
 * payment method and order, the register's default organisational unit is added, and the Opera PMS
 * client is connected before the key-card guest search runs. Each found guest is wrapped as an
 * OperaGuest and serialized as the response. Lookup and connection failures are turned into 400
 * responses with message keys from the NaplataPanel bundle.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.pms.opera.OperaPMSPostList;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;
import hr.taltalix.pos.pms.opera.client.OperaPmsService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.CardDataDTO;
import hr.taltalix.pos.remote.requesthandlers.model.OperaGuest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpStatus;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

public class InfoOrganisationalUnitsOperaPayCard extends OrderRequestHandlerChainLink {
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("NaplataPanel");
    /**
     * Register this handler serves; it supplies the PMS settings check, the default organisational
     * unit, the connection target and is passed on to the guest search.
     */
    private Kasa kasa;
    private OperaPmsService operaPmsService;
    private VrstaNaplateService vrstaNaplateService;
    private RacunService racunService;
    private ParametriKaseService parametriKaseService;

	/**
	 * Services are fetched by bean name, so the names must match the Spring configuration;
	 * parserProvider is an inherited field filled here as well.
	 */
	public InfoOrganisationalUnitsOperaPayCard(ApplicationContext applicationContext, Kasa kasa) {
        this.operaPmsService = (OperaPmsService) applicationContext.getBean("operaPmsService");
        this.vrstaNaplateService = (VrstaNaplateService) applicationContext.getBean("vrstaNaplateService");
        this.racunService = (RacunService) applicationContext.getBean("racunService");
		this.parserProvider = (ParserProvider) applicationContext.getBean("parserProvider");
		this.parametriKaseService = (ParametriKaseService) applicationContext.getBean("parametriKaseService");
		this.kasa = kasa;
	}
	
	@Override
	protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
		return getParametersSize(parameters) == 5 && 
				isRequestMethod(requestMethod, "POST") &&
				parameters.get("2").equals("organizational_units") &&
				parameters.get("4").equals("opera_guests") &&
				parameters.get("5").equals("paycard_searches");
	}

	@Override
	protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar,
			String requestMethod, Map<String, Object> parameters,
			String requestBodyContent) throws RequestProcessingException {
        // Runs before the body is parsed, so a register without any PMS is refused even when the
        // body is malformed.
        if (!parametriKaseService.hasAnyPMSEnabled(kasa)) {
            throw new RequestProcessingException(HttpStatus.SC_BAD_REQUEST, BUNDLE, "message.vanjskiSustavNijeUkljucen");
        }
		try {
			JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
			// The pay card arrives as a nested object, and only its track 2 string is passed to
			// the search.
			JsonObject trackDataStringWrapper = getParamAsObject(jsonObject, "paycardId", true);
			CardDataDTO cardDataDTO = parseCardData(trackDataStringWrapper);
			String paycardData = cardDataDTO.getTrack2();
            Long vrstaNaplateId = getParamAsLong(jsonObject, "paymentMethodId", true);
			Long idNarudzbe = getParamAsLong(jsonObject, "orderId", true);
            // The organisational unit comes from the register, not from the request; a null value
            // is rejected later in findGuests.
            String oj = kasa.getDefaultOrganizacijskaJedinica();
			VrstaNaplate vrstaNaplate = vrstaNaplateService.findById(vrstaNaplateId);
			Racun narudzba = racunService.findById(idNarudzbe);
			if (null == narudzba)
				throw new RequestProcessingException(HttpStatus.SC_BAD_REQUEST, BUNDLE, "message.nijeOdabranaNiJednaNarudzba");
			// The connection must be opened before findGuests, which calls the same service.
			operaPmsService.connect(kasa);
			// The remote device id is passed to the search as the terminal code.
			String sifraTerminala = remoteKonobar.getAndroidDevId();
			OperaPMSPostList gosti = findGuests(oj, vrstaNaplate, paycardData, narudzba, sifraTerminala);
			// Each PMS list item becomes one OperaGuest in the same order, so an empty list never
			// reaches this point because findGuests throws first.
			List<OperaGuest> operaGuests = gosti.getListItems().stream().map(OperaGuest::new).collect(Collectors.toList());
			return new DefaultRequestResponse(HttpStatus.SC_OK, serializeData(operaGuests));
		} catch (ServiceException e) {
			throw new RequestProcessingException(HttpStatus.SC_BAD_REQUEST, BUNDLE, "message.remote.nijePronadjenSO", e);
		} catch (ConnectException connectException) {
			throw new RequestProcessingException(HttpStatus.SC_BAD_REQUEST, BUNDLE, "message.remote.nijeSeMoguceSpojitiNaOperu", connectException);
		} catch (IOException exception) {
			throw new RequestProcessingException(HttpStatus.SC_BAD_REQUEST, BUNDLE, "message.remote.greskaKodSerijalizacijeGosta", exception);
		} catch (NoSuchElementException noSuchElementException) {
			throw new RequestProcessingException(HttpStatus.SC_BAD_REQUEST, BUNDLE, "message.nijePronadjenNitiJedanGost", noSuchElementException);
		}
	}

	private static JSONArray operaGostToJSONArray(OperaPMSPostListItem o) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(o);
		oos.close();

		byte[] encodedBytes = Base64.encodeBase64(baos.toByteArray());
		JSONArray infoArr = new JSONArray();
		for (int i = 0; i < encodedBytes.length; i++) {
			byte aByte = encodedBytes[i];
			infoArr.add(aByte);
		}
		return infoArr;
	}

	/**
	 * Checks run in a fixed order: a missing organisational unit is reported before empty card
	 * data, and both before any PMS call. UserException is thrown straight out and is not among
	 * the exceptions caught by actualProcessRequest.
	 */
	private OperaPMSPostList findGuests(String odabraniOj, VrstaNaplate vrstaNaplate, String paycardData, Racun racun, String sifraTerminala) {
        boolean hasPaycardData = !paycardData.equals("");
		try {
			if (null == odabraniOj)
				throw new UserException(BUNDLE, "message.morateOdabratiSO");
			if (!hasPaycardData) {
                 throw new UserException(BUNDLE, "message.morateUnjetiPaycardPodatke");
			}
			OperaPMSPostList gosti = operaPmsService.getGuestsByKeyCard(paycardData, vrstaNaplate.getSifra(), odabraniOj, racun, kasa, sifraTerminala);
			// An empty result is an error rather than an empty response; the count passed to the
			// message is always 0 here.
			if (gosti.getListItems().size() == 0) {
                throw new UserException(BUNDLE, "message.nemaTrazenihOperaGostiju", gosti.getListItems().size());
            }
			return gosti;
		} catch (ConnectionClosedException e) {
			throw new RequestProcessingException(HttpStatus.SC_BAD_REQUEST, e.getMessage(), e);
		}
	}

    private static JSONObject getMockGost(Long vrstaNaplateId, Long idNarudzbe) throws IOException {		OperaPMSPostListItem gost = new OperaPMSPostListItem();
		gost.setRoomNumber("12345");
		gost.setReservationId(54321);
		gost.setLastName("LastName");
		gost.setFirstName("FirstName");
		gost.setTitle("LeTitle");
		gost.setVip("NeNegoSimpa");
		gost.setNoPost("SiPost");
		gost.setCreditLimit(1000d);
		gost.setProfileId(12345679);
		gost.setHotelId("11");
		gost.setPaymentMethod("CASH");
		gost.setReference1("");
		gost.setReference2("11");
		gost.setIndex(11);
		gost.setRequestType("4");
		gost.setInquiryinformation("LASTNAME INQUIRA ŠĐŽĆČšđžćč");
		JSONObject soObj = new JSONObject();
		soObj.put("id", gost.getReservationId());
		soObj.put("identifier", gost.getReservationId());
		soObj.put("roomNumber", gost.getRoomNumber());
		soObj.put("guestName",	gost.getFirstName() + " " + gost.getLastName());
		soObj.put("orderId", idNarudzbe);
		soObj.put("paymentMethodId", vrstaNaplateId);
		soObj.put("additionalInformation", operaGostToJSONArray(gost));
		return soObj;
	}
	
}
