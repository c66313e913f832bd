/*
 * Implements one link of a chain of remote request handlers, plus shared helpers that subclasses
 * use to build and read JSON. processRequest asks the subclass's isForMe whether it takes the
 * request and, if not, forwards it to the next link set by addNextChainLink; a request that no
 * link accepts ends in a 405 error. The helpers convert string parameters, read typed values from
 * Gson request bodies, map receipt items and price-list articles to JSON or DTOs, and decide
 * whether a tip may be added or a payment changed on a settled receipt.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderspanel.LocalDateAdapter;
import hr.taltalix.orderspanel.LocalDateTimeAdapter;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.ArtiklDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

abstract class AbstractRequestHandlerChainLink implements RequestHandlerChainLink {
	/**
	 * Null means this link is the last in the chain.
	 */
	private RequestHandlerChainLink nextChainLink;
	/**
	 * Resource bundle holding the messages for every RequestProcessingException thrown here.
	 */
	protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Remote");
	/**
	 * Each link builds its own Gson instance when it is constructed, using the settings in
	 * createGson.
	 */
	protected Gson gson = createGson();

	@Override
	public RequestResponse processRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
		if (isForMe(requestMethod, parameters)){
			return actualProcessRequest(remoteKonobar, requestMethod, parameters, requestBodyContent);
		}
		if (hasNextLink()){
			return nextChainLink.processRequest(remoteKonobar, requestMethod, parameters, requestBodyContent);
		}
		throw new RequestProcessingException(405, BUNDLE, "error.remote.nepoznatUpit");
	}
	
    @Override
    public RequestHandlerChainLink addNextChainLink(RequestHandlerChainLink nextChainLink) {
        this.nextChainLink = nextChainLink;
        return nextChainLink;
    }
    
    boolean hasNextLink() {
    	return null != nextChainLink;
    }

    /**
     * Matches case-insensitively, so "get" equals "GET"; method must not be null.
     */
    public boolean isRequestMethod(String method, String requestMethod){
    	return method.compareToIgnoreCase(requestMethod) == 0;
    }
    
    protected abstract boolean isForMe(String requestMethod, Map<String, Object> parameters);
	
	protected abstract RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent);

	public int getParametersSize(Map<String, Object> parameters) {
		if (null == parameters) return 0;
		return parameters.size();
	}
	
	/**
	 * The parameter must be a String or null. Null and non-numeric text, such as "12a", both raise
	 * a NumberFormatException, which is turned into a 400 error that carries the bad value.
	 */
	public Long convertParameterToLong(Object parameter) throws RequestProcessingException {
		try {
			return Long.valueOf((String)parameter);
		} catch (NumberFormatException e) {
			throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMogucePretvoritiUBroj", e, parameter);
		}
	}
    
	/**
	 * Same parsing as convertParameterToLong, but reports a failure as false instead of throwing.
	 */
	Boolean isParameterLong(Object parameter) throws RequestProcessingException {
		try {
			Long.valueOf((String)parameter);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	Integer convertParameterToInteger(Object parameter) throws RequestProcessingException {
		try {
			return Integer.valueOf((String)parameter);
		} catch (NumberFormatException e) {
			throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMogucePretvoritiUBroj", e, parameter);
		}
	}
	
    Boolean convertParameterToBoolean(Object parameter) throws RequestProcessingException {
        // Boolean.valueOf never rejects input: only "true", in any case, gives true, and anything
        // else, including null, gives false.
        try {
            return Boolean.valueOf((String) parameter);
        } catch (IllegalArgumentException e) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMogucePretvoritiUBroj", e, parameter);
        }
    }	
    
	Double convertParameterToDouble(Object parameter) throws RequestProcessingException {
		try {
			return Double.valueOf((String)parameter);
		} catch (NumberFormatException e) {
			throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMogucePretvoritiUBroj", e, parameter);
		}
	}

	/**
	 * A null collection yields an empty array instead of an error. Each item is sent under both
	 * "identifier" and "id". The same cjenikId is written as priceMenuId on every item.
	 */
	protected JSONArray createStavkeArray(Collection<Stavka> stavke, Long cjenikId) {
		JSONArray stavkeArr = new JSONArray();
		if (null == stavke) return stavkeArr;
		for (Stavka stavka: stavke) {
			JSONObject stavkaObj = new JSONObject();
			stavkaObj.put("name", resloveName(stavka.getNaziv(), stavka.getKraciNaziv()));
			stavkaObj.put("identifier", stavka.getId());
			stavkaObj.put("id", stavka.getId());
			stavkaObj.put("quantity", stavka.getKolicina());
			stavkaObj.put("costCenterId", stavka.getMjestoTroskaGasId());
			stavkaObj.put("priceMenuId", cjenikId);
			stavkaObj.put("price", stavka.getJedinicnaCijena());
			stavkaObj.put("ratePdv", stavka.getStopaPdv());
			stavkaObj.put("ratePpot", stavka.getStopaPpot());
			stavkaObj.put("total", stavka.getIznos());
			stavkaObj.put("totalPdv", stavka.getIznosPdv());
			stavkaObj.put("totalPpot", stavka.getIznosPpot());
			stavkaObj.put("comment", stavka.getKomentar());
			stavkaObj.put("ordinalNumber", stavka.getRedniBroj());
			// Items with an IdStavkePriloga value are sent with productType -1; all others send
			// the int value of their product marker, which must then be non-null.
			stavkaObj.put("productType", Objects.nonNull(stavka.getIdStavkePriloga()) ? -1 : stavka.getOznakaProizvoda().intValue());
			stavkaObj.put("changablePrice", stavka.isIzmjenjivaCijena());
			stavkaObj.put("sentToOrder", stavka.isPoslanaNarudzba());
			stavkaObj.put("pansionskaStavka", stavka.isPansionskaStavka());
			stavkaObj.put("hold", stavka.isHold());

			// A course object is added only when slijed has non-blank text; its id is always the
			// constant 1.
			if (null != stavka.getSlijed() && stavka.getSlijed().trim().length() > 0) {
				JSONObject courseObj = new JSONObject();
				courseObj.put("id", 1);
				courseObj.put("courseName", stavka.getSlijed());
				courseObj.put("courseOrdinalNumber", stavka.getRedoslijedSljeda());
				stavkaObj.put("course", courseObj);
			}

			stavkeArr.add(stavkaObj);
		}
		return stavkeArr;
	}
	
	/**
	 * Keeps only articles whose price-list id equals cjenikId, in the collection's iteration
	 * order. cjenikId must not be null, because equals is called on it.
	 */
	protected List<ArtiklDTO> createItemsForCjenikArray(Collection<ArtikalCjenika> artikliCjenika, Long cjenikId){
		List<ArtiklDTO> artiklDTOList = artikliCjenika.stream().filter(artikalCjenika -> cjenikId.equals(artikalCjenika.getCjenikId()))
				.map(artiklCjenika -> createArtiklDTO(artiklCjenika, cjenikId)).collect(Collectors.toList());
		return artiklDTOList;

	}

	/**
	 * The same price-list id fills both costCenterId and priceMenuId. requiredComments is true
	 * when the article has non-blank comment text. hasPrilozi is true whenever the prilozi value
	 * is non-null, even if it is empty.
	 */
	private ArtiklDTO createArtiklDTO(ArtikalCjenika artikalCjenika, Long cjenikId) {
		Artikal artikal = artikalCjenika.getArtikal();
		ArtiklDTO artiklDTO = new ArtiklDTO().withId(artikal.getSifra())
				.withIdentifier(artikal.getSifra())
				.withName(resloveName(artikal.getNaziv(), artikal.getKraciNaziv()))
				.withPrice(artikalCjenika.getCijena())
				.withPdv(artikal.getPoreznaGrupa().getPdv())
				.withPpot(artikal.getPoreznaGrupa().getPpot())
				.withCostCenterId(cjenikId)
				.withPriceMenuId(cjenikId)
				.withProductType(artikal.getOznakaProizvoda())
				.withChangablePrice(artikal.isIzmjenjivaCijena())
				.withRequiredComments(hasKomentarInArtikal(artikalCjenika))
				.withHasPrilozi(Objects.nonNull(artikal.getPrilozi()));
		return artiklDTO;
	}
	
	/**
	 * The short name wins only when its trimmed length is at least 3. For example, "Pi " trims to
	 * "Pi" (length 2), so naziv is returned, while " Pizza " is returned untrimmed with its
	 * spaces.
	 */
	protected String resloveName(String naziv, String kraciNaziv) {
		if (null != kraciNaziv && kraciNaziv.trim().length() >= 3) {
			return kraciNaziv;
		}
		return naziv;
	}
	
	protected JSONObject createResponseMessageJson(int statusCode, String content, String details) {
		JSONObject racunObj = new JSONObject();
		racunObj.put("identifier", 200);
		racunObj.put("content", content);
		racunObj.put("details", details);
		return racunObj;
	}
    
	/**
	 * The single message fills both the content and details fields.
	 */
	protected JSONObject createResponseMessageJson(int statusCode, String message) {
		JSONObject racunObj = new JSONObject();
		racunObj.put("identifier", 200); //identifier je uvijek 200, statusCode se ne koristi
		racunObj.put("content", message);
		racunObj.put("details", message);
		return racunObj;
	}

	/**
	 * Whitespace-only comment text counts as no comment.
	 */
	protected boolean hasKomentarInArtikal(ArtikalCjenika artikalCjenika){
		String komentari = artikalCjenika.getArtikal().getKomentari();
		if (null == komentari  || komentari.trim().length() <= 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Each getParamAs* method returns null for an optional value that is absent. A present value
	 * of the wrong JSON type makes Gson's getAs* conversion throw. required must not be null,
	 * because it is unboxed when passed on.
	 */
	protected BigDecimal getParamAsBigDecimal(JsonObject jsonObject, String paramName, Boolean required){
		JsonElement jsonElement = getJsonElement(jsonObject, paramName, required);
		if (Objects.nonNull(jsonElement)) return jsonElement.getAsBigDecimal();
		return null;
	}
	
	protected Long getParamAsLong(JsonObject jsonObject, String paramName, Boolean required){
		JsonElement jsonElement = getJsonElement(jsonObject, paramName, required);
		if (Objects.nonNull(jsonElement)) return jsonElement.getAsLong();
		return null;
	}
	
	protected String getParamAsString(JsonObject jsonObject, String paramName, Boolean required){
		JsonElement jsonElement = getJsonElement(jsonObject, paramName, required);
		if (Objects.nonNull(jsonElement)) return jsonElement.getAsString();
		return null;
	}
	
	protected Boolean getParamAsBoolean(JsonObject jsonObject, String paramName, Boolean required){
		JsonElement jsonElement = getJsonElement(jsonObject, paramName, required);
		if (Objects.nonNull(jsonElement)) return jsonElement.getAsBoolean();
		return null;
	}

	protected JsonObject getParamAsObject(JsonObject jsonObject, String paramName, Boolean required){
		JsonElement jsonElement = getJsonElement(jsonObject, paramName, required);
		if (Objects.nonNull(jsonElement)) return jsonElement.getAsJsonObject();
		return null;
	}
	
	protected JsonArray getParamAsArray(JsonObject jsonObject, String paramName, Boolean required){
		JsonElement jsonElement = getJsonElement(jsonObject, paramName, required);
		if (Objects.nonNull(jsonElement)) return jsonElement.getAsJsonArray();
		return null;
	}
	
	/**
	 * A missing key and an explicit JSON null are treated the same. For example, {"total":null}
	 * with required=true raises the same 400 error, naming "total", as a body with no total key at
	 * all.
	 */
	private JsonElement getJsonElement(JsonObject jsonObject, String paramName, boolean required){
		if (!jsonObject.has(paramName)) return noValueFound(paramName, required);
		JsonElement jsonElement = jsonObject.get(paramName);
		if (jsonElement.isJsonNull()){
			return noValueFound(paramName, required);
		} else {
			return jsonElement;
		}
	}

	private JsonElement noValueFound(String paramName, Boolean required){
		if (required) {
			throw new RequestProcessingException(400, BUNDLE, "error.remote.nedostajuObavezniPodaci", paramName);
		} else {
			return null;
		}
	}
	
	/**
	 * Copies only the total and the guest count; all other payment fields keep their defaults.
	 */
	protected NaplataRacuna createNaplataRacuna(Racun narudzba){
		NaplataRacuna naplataRacuna = new NaplataRacuna();
		naplataRacuna.setTotal(narudzba.getTotal());
		naplataRacuna.setBrojGostiju(narudzba.getBrojGostiju());
		return naplataRacuna;
	}

	private Gson createGson(){
		// Only fields marked with @Expose are serialized or read. java.util.Date uses the pattern
		// shown, and java.time dates go through their own adapters.
		GsonBuilder gsonBuilder = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
				.registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter())
				.registerTypeAdapter(LocalDate.class, new LocalDateAdapter());
		return gsonBuilder.create();
	}

	protected <T>  String serializeObject(T object){
		return gson.toJson(object);
	}

	protected <T> T deserializeFromString(String json, Class<T> clazz){
		// For a plain, non-generic class the TypeToken type is the class itself, so generic
		// parameters of clazz are not kept.
		return gson.fromJson(json, TypeToken.get(clazz).getType());
	}
	/**
	 * Checks a tip added during normal settlement, not one added afterwards.
	 */
	protected Boolean canAddNapojnica(RacunSNaplatom racunSNaplatom, KasaController kasaController){
		return canAddNapojnica(racunSNaplatom, kasaController, false);
	}

	/**
	 * Checks run in a fixed order and the first failing one returns false: an AT till adding a
	 * later tip to an IRN receipt; an unfiscalised receipt on a till whose fiscal system marker
	 * equals HR; a tip that is already fiscalised; an existing tip link; a prepaid receipt the
	 * configuration does not allow a tip on; and finally the price-list and payment-type limits.
	 */
	protected Boolean canAddNapojnica(RacunSNaplatom racunSNaplatom, KasaController kasaController, boolean isNaknadnoDodavanjeNapojnice){
		if (isAtNaknadnoDodavanjeIRNNapojnice(racunSNaplatom, kasaController, isNaknadnoDodavanjeNapojnice)) return false;
		if (!racunSNaplatom.isFiskaliziran() && kasaController.getKasa()
			.getOznakaFiskalnogSustava().equals(OznakaFiskalnogSustava.HR.toString())) return false;
		if (racunSNaplatom.hasFiskaliziranaNapojnica()) return false;
		// racun je uparen sa napojnicom, prvo obrisati napojnicu
		if (Objects.nonNull(racunSNaplatom.getNapojnicaVeza())) return false;
		if (racunSNaplatom.isPrepaid() && isNedozvoljenaPrepaidNapojnica(kasaController, isNaknadnoDodavanjeNapojnice)) return false;
		return isNaplataForNapojnice(racunSNaplatom, kasaController);
	}

	private boolean isAtNaknadnoDodavanjeIRNNapojnice(RacunSNaplatom racunSNaplatom, KasaController kasaController, boolean isNaknadnoDodavanjeNapojnice) {
		//Ako na kasi je Austrija i korisnik zeli dodati naknadu napojnicu na reducirani(IRN) racun onda je nedozvoljeno
		if (!kasaController.getKasa().isAT()) return false; //ne zanimaju nas druge drzave
		if (!isNaknadnoDodavanjeNapojnice) return false; //zanima nas samo naknadno dodavanje
		return racunSNaplatom.isIrn();
	}

	/**
	 * Payment can be changed only on a receipt with a single payment type that is not IRN, not
	 * prepaid, has no fiscalised tip and contains no Opera loyalty payment, and only when the Obr
	 * rule allows it.
	 */
	protected boolean canChangePayment(RacunSNaplatom racunSNaplatom, KasaController kasaController) {
		if (racunSNaplatom.isViseVrstaNaplate()) {
			return false;
		}
		if (racunSNaplatom.isIrn()){
			return false;
		}
		if (isNedozvoljenaPromjenaVPObr(racunSNaplatom, kasaController)){
			return false;
		}
		if (racunSNaplatom.hasFiskaliziranaNapojnica()) return false;
		if (racunSNaplatom.isPrepaid()) {
			return false;
		};
		if (racunSNaplatom.containsOperaLoyalty()) {
			return false;
		};
		return true;
	}

	private boolean isNedozvoljenaPromjenaVPObr(RacunSNaplatom racunSNaplatom, KasaController kasaController) {
		// Receipts without the Obr flag are never blocked here. Without any PMS enabled, the
		// change is blocked unless the till allows a payment-type change without a reversal.
		if (!racunSNaplatom.isObr()) return false;
		if (!kasaController.isAnyPMSEnabled()) return !kasaController.isPromjenaVPBezStorna();
		// PMS obracun moze samo preko storna
		return true;
	}

	private boolean isNedozvoljenaPrepaidNapojnica(KasaController kasaController, boolean isNaknadnoDodavanjeNapojnice) {
		// A prepaid receipt never takes a tip added afterwards. During normal settlement it takes
		// one only when the till's prepaid-tip setting is on.
		return isNaknadnoDodavanjeNapojnice || !kasaController.isPrepaidNapojnica();
	}

	/**
	 * A tip is refused for a price list that blocks tips. Otherwise it is allowed unless some
	 * payment's method code is on the forbidden list. For example, with the forbidden list ["G"],
	 * payments with codes "K" and "G" give false, while a single "K" gives true. The cjenik lookup
	 * must return non-null.
	 */
	private boolean isNaplataForNapojnice(RacunSNaplatom racunSNaplatom, KasaController kasaController){
		Cjenik cjenik = kasaController.getCjenikByRacunId(racunSNaplatom.getIdRacuna());
		boolean nedozvoljenoDodavanjeNapojniceZaCjenik =  kasaController.isNedozvoljenoDodavanjeNapojniceZaCjenik(cjenik.getId());
		if (nedozvoljenoDodavanjeNapojniceZaCjenik) return false;

		String[] nedozvoljeneVN = kasaController.getNedozvoljeneVrsteNaplateZaNapojnicu();
		if (UtilitiesText.isNullOrEmpty(nedozvoljeneVN)) return true; // nema podesenih nedozvoljenih VN
		List<NaplataRacuna> naplateRacuna = racunSNaplatom.getNaplateRacuna();
		List<String> sifreVn = Arrays.asList(nedozvoljeneVN);
		//vraca true ako medu naplatama nema nijedne nedopustene
		return naplateRacuna.stream().map(NaplataRacuna::getSredstvoPlacanjaSifra)
				.noneMatch(sifreVn::contains);
	}


}
