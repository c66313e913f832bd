/*
 * Implements the register's link to an HTTP property-management server. It looks up guest
 * reservations by name, key card or room, and sends cash or guest invoices to be closed or
 * reopened. The client used by every send is created only in connect, from the register's stored
 * parameters, so connect has to run first. The parameter service, article service and XML
 * serializer are injected through setters and must be set before use. Each request carries a
 * function name and a numeric transaction id built from the year, and each XML reply is sorted by
 * substring matching into a reservation list, an error response or an OK response.
 */
package hr.taltalix.pos.pms.protel.client;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.dataSerilaizers.XmlSerializer;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.pms.PmsRequestException;
import hr.taltalix.pos.pms.protel.ProtelPMSCloseInvoice;
import hr.taltalix.pos.pms.protel.ProtelPMSReservation;
import hr.taltalix.pos.pms.protel.ProtelPMSReservationList;
import hr.taltalix.pos.pms.protel.ProtelPMSResponse;
import hr.taltalix.pos.pms.protel.ProtelPMSRevenueStavkaItem;
import hr.taltalix.pos.pms.protel.ProtelVanjskiSustavClient;
import hr.taltalix.pos.pms.protel.factory.ProtelPMSInvoiceFactory;
import hr.taltalix.pos.pms.protel.factory.ProtelPmsRevenueStavkaFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.http.ConnectionClosedException;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ProtelPmsHttpServiceImp implements ProtelPmsService {
	
	/**
	 * Supplies the localized message prefixes that are put in front of the underlying error text
	 * in thrown PmsRequestExceptions.
	 */
	static final private ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");
	
	/**
	 * Simple XML Persister that only parses replies; outgoing invoices are serialized by the
	 * injected xmlSerializer instead.
	 */
	private final Serializer serializer = new Persister();
	private ProtelVanjskiSustavClient client;
	/**
	 * Set only by connect and reported by isConnected; nothing in this class resets it.
	 */
	private boolean connected = false;
	private ParametriKaseService  parametriKaseService;
	private ArtikalCjenikaService arikalCjenikaService;

	/**
	 * Function names passed to the client with each invoice message; cash and guest invoices share
	 * them and differ only in how the invoice object is built.
	 */
	private final String CLOSE_INVOICE_FUNCTION = "CloseInvoice";
	private final String REOPEN_INVOICE_FUNCTION = "ReOpenInvoice";
	
	private XmlSerializer xmlSerializer;
	
	

	/**
	 * The client is built once and reused by later calls, so changed register parameters take
	 * effect only on a new instance. A NumberFormatException from parsing the port or timeout
	 * becomes a PmsRequestException with a bundle message.
	 */
	@Override
	public boolean connect(Kasa kasa) throws PmsRequestException { 
		try {
			if(null == client){
				client = createProtelHttpClient(kasa);
			}
			connected = isConnectionValid();
		} catch(ConnectionClosedException e) {
			throw new PmsRequestException(BUNDLE.getString("error.zatvorenaKonekcija")+e.getMessage(), e);
		}catch(NumberFormatException ne) {
			throw new PmsRequestException(BUNDLE.getString("error.spajanjeNaServerKriviPort")+ne.getMessage(), ne);
		}
	
		return connected;
	}

	/**
	 * Reads port, server and timeout for the register under the PROTEL parameter type. A missing
	 * timeout falls back to 5000, while a stored value such as "3000" is parsed to 3000. A missing
	 * server or port throws before any client is built, and a non-numeric port or timeout throws
	 * NumberFormatException, which connect converts.
	 */
	private ProtelVanjskiSustavClient createProtelHttpClient(Kasa kasa) 
			throws NumberFormatException{
		ParametarKase port = parametriKaseService.findByKasaTypeAndKey(kasa,
				ParametarKaseType.PROTEL, ParametarKaseKeyType.PORT);
		ParametarKase server = parametriKaseService.findByKasaTypeAndKey(kasa,
				ParametarKaseType.PROTEL, ParametarKaseKeyType.SERVER);
		ParametarKase timeout = parametriKaseService.findByKasaTypeAndKey(kasa,
				ParametarKaseType.PROTEL, ParametarKaseKeyType.TIMEOUT);
		Integer time;
		if(timeout == null){
			time = new Integer(5000);
		} else {
			time = Integer.valueOf(timeout.getValue());
		}
		//@TODO provjeriti jel moze biti server null ako baza nije definirana
		if(server == null || port == null){
			throw new PmsRequestException("Protel server or port parameter is not defined for register "+kasa.getSifra());
		}
		System.out.println("Work mode: "+server.getValue()+" "+port.getValue()+" "+time);
		return new ProtelHttpClient(server.getValue(),Integer.valueOf(port.getValue()),time);
	}
	
	
	/**
	 * Answers true without contacting the server, so connect marks the service connected as soon
	 * as a client exists.
	 */
	boolean isConnectionValid() throws PmsRequestException, ConnectionClosedException
	{
		 return true;
	}

	/**
	 * Has an empty body, so it leaves both the client and the connected flag as they are.
	 */
	@Override
	@Deprecated
	public void disconnect() throws PmsRequestException {
	}

	/**
	 * Each lookup escapes the search text before wrapping it. For example, O'Neil & Co is sent as
	 * O&apos;Neil &amp; Co inside Search. The transaction id comes from the register's year, while
	 * the payment, revenue-centre and receipt arguments are not used.
	 */
	@Override
	public ProtelPMSReservationList getGuestsByName(String guestName, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa)
			throws PmsRequestException, ConnectionClosedException {
		String sifraKase = kasa.getSifra();
		String transaction = createtInquiryUID(kasa.getGodina());
		return sendInquiry("<Body><Search>"+escapeXml(guestName)+"</Search></Body>", sifraKase, transaction, "FindReservationByName");
	}

	@Override
	public ProtelPMSReservationList getGuestsByKeyCard(String keyCardData, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa)
			throws PmsRequestException, ConnectionClosedException {
		String sifraKase = kasa.getSifra();
		String transaction = createtInquiryUID(kasa.getGodina());
		return sendInquiry("<Body><Key>"+escapeXml(keyCardData)+"</Key></Body>", sifraKase, transaction, "FindReservationByKey");
	}

	@Override
	public ProtelPMSReservationList getGuestsByRoomNumber(
			String roomNumber, String vrstaPlacanja, String ravenueCenter,
			Racun racun, Kasa kasa) throws PmsRequestException,
			ConnectionClosedException {
		String sifraKase = kasa.getSifra();
		String transaction = createtInquiryUID(kasa.getGodina());
		return sendInquiry("<Body><Room>"+escapeXml(roomNumber)+"</Room></Body>", sifraKase, transaction, "FindReservationByRoom");
	}

	/**
	 * A close uses the "0" transaction marker and a reopen uses "1". For the same receipt, the
	 * close and reopen messages therefore never share an id.
	 */
	@Override
	public ProtelPMSResponse closeCashInvoice(Kasa kasa,
			Racun racun, List<Stavka> stavke, String vrstaNaplateSifra)
			throws PmsRequestException, ConnectionClosedException {
		//kreiraj pms xml
		List<ProtelPMSRevenueStavkaItem> protelStavke = createStavke(stavke);
		ProtelPMSCloseInvoice invoice = ProtelPMSInvoiceFactory.getFactory().buildProtelCloseCashInvoice(racun, kasa, vrstaNaplateSifra, protelStavke);
		String transaction = createtCloseInvoiceUID(racun.getGodina(),racun.getRedniBrojRacuna());
		//posalji poruku serveru
		return sendInvoice(invoice, transaction, CLOSE_INVOICE_FUNCTION);
	}

	@Override
	public ProtelPMSResponse closeGuestInvoice(Kasa kasa, Racun racun,
			List<Stavka> stavke, ProtelPMSReservation reservation) throws PmsRequestException,
			ConnectionClosedException {
		//kreiraj pms xml
		List<ProtelPMSRevenueStavkaItem> protelStavke = createStavke(stavke);
		ProtelPMSCloseInvoice invoice = ProtelPMSInvoiceFactory.getFactory().buildProtelCloseGuestInvoice(racun, kasa, reservation, protelStavke);
		String transaction = createtCloseInvoiceUID(racun.getGodina(),racun.getRedniBrojRacuna());
		//posalji poruku serveru
		return sendInvoice(invoice, transaction, CLOSE_INVOICE_FUNCTION);
	}

	/**
	 * Builds the same invoice object as closeGuestInvoice; only the reopen id and the
	 * ReOpenInvoice function differ.
	 */
	@Override
	public ProtelPMSResponse openGuestInvoice(Kasa kasa, Racun racun,
			List<Stavka> stavke, ProtelPMSReservation listItem)
			throws PmsRequestException, ConnectionClosedException {
		//kreiraj pms xml
		List<ProtelPMSRevenueStavkaItem> protelStavke = createStavke(stavke);
		ProtelPMSCloseInvoice invoice = ProtelPMSInvoiceFactory.getFactory().buildProtelCloseGuestInvoice(racun, kasa, listItem, protelStavke);
		String transaction = createtOpenInvoiceUID(racun.getGodina(),racun.getRedniBrojRacuna());
		//posalji poruku serveru
		return sendInvoice(invoice, transaction, REOPEN_INVOICE_FUNCTION);
	}

	@Override
	public ProtelPMSResponse openCashInvoice(Kasa kasa, Racun racun,
			List<Stavka> stavke, String vrstaNaplateSifra) throws PmsRequestException,
			ConnectionClosedException {
		//kreiraj pms xml
		List<ProtelPMSRevenueStavkaItem> protelStavke = createStavke(stavke);
		ProtelPMSCloseInvoice invoice = ProtelPMSInvoiceFactory.getFactory().buildProtelCloseCashInvoice(racun, kasa, vrstaNaplateSifra, protelStavke);
		String transaction = createtOpenInvoiceUID(racun.getGodina(),racun.getRedniBrojRacuna());
		//posalji poruku serveru
		return sendInvoice(invoice, transaction, REOPEN_INVOICE_FUNCTION);
	}
	
	
	/**
	 * Fetches the article for each item to get its tax group, so there is one article lookup per
	 * item. Output order matches input order, and an empty list gives an empty result.
	 */
	private List<ProtelPMSRevenueStavkaItem> createStavke(List<Stavka> stavke) {
		List<ProtelPMSRevenueStavkaItem> protelStavke = new ArrayList<ProtelPMSRevenueStavkaItem>();
		for (Stavka stavka : stavke) {
			Artikal artikal = arikalCjenikaService.findArtikalByArtikalCjenikaId(stavka.getArtikalCjenikaId());
			protelStavke.add(ProtelPmsRevenueStavkaFactory.getFactory().buildProtelPMSStavkaItem(artikal.getPoreznaGrupa(),stavka));
		}
		return protelStavke;
	}

	// escapes user text before it is placed inside an XML element
	private static String escapeXml(String value) {
		// A null value is returned unchanged rather than escaped.
		if (value == null) {
			return null;
		}
		// Ampersands are replaced first so that the entities added by the later replacements are
		// not escaped a second time. For example, "<" becomes "&lt;" and not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Any failure inside the client is rethrown as PmsRequestException. The "<Reservation" check
	 * comes before the error check, so a reply containing both is parsed as a reservation list. In
	 * the error branch, the exception thrown inside the try is caught by its own catch and
	 * rethrown with the same message.
	 */
	private ProtelPMSReservationList sendInquiry(String inquiry, String sifraKase, String transaction, String function) 
			throws ConnectionClosedException, PmsRequestException {
		String answerFromServer = null;
		try {
			answerFromServer = client.sendMessage(inquiry,sifraKase,transaction,function);
		} catch(Exception e) {
			throw new PmsRequestException(BUNDLE.getString("error.slanjePoruke") + e.getMessage()+"\n "+BUNDLE.getString("error.serverOdgovor")+answerFromServer);
		}
		if ((answerFromServer.contains("<Reservation"))) {
			try{
				String answerFromServerMessage = answerFromServer;
				return serializer.read(ProtelPMSReservationList.class,answerFromServerMessage);
			} catch(Exception e){
				throw new PmsRequestException(e.getMessage(),e);
			}
		} else if(answerFromServer.contains("Errortext")) {
			try {
				ProtelPMSResponse response = serializer.read(ProtelPMSResponse.class,answerFromServer);
				response.setOkResponse(false);
				throw new PmsRequestException("Recived answer from server: " + response.getResponseText());
			} catch(Exception e){
				throw new PmsRequestException(e.getMessage(),e);
			}
		} else {
			throw new PmsRequestException("Recived unknown from server: "+answerFromServer);
		}
	}
	
	/**
	 * The invoice's outlet is sent in the slot where lookups send the register code. Unlike
	 * sendInquiry, an error reply is returned as a response marked not OK instead of being thrown.
	 * Errortext is tested before "OK", so an error text that happens to contain "OK" is still
	 * treated as an error.
	 */
	private ProtelPMSResponse sendInvoice(final ProtelPMSCloseInvoice request, String transaction, String function) 
			throws ConnectionClosedException, PmsRequestException {
		String pmsXml = getXml(request);
		String answerFromServer = null;
		try{
			answerFromServer = client.sendMessage(pmsXml, request.getOutlet().toString(), transaction, function);
		} catch(Exception e){
			throw new PmsRequestException(BUNDLE.getString("error.slanjePoruke")+answerFromServer);
		}
		if(answerFromServer.contains("Errortext")) {
			try {
				ProtelPMSResponse response = serializer.read(ProtelPMSResponse.class, answerFromServer);
				response.setOkResponse(false);
				return response;
			} catch(Exception e){
				throw new PmsRequestException(e.getMessage(),e);
			}
		} else if(answerFromServer.contains("OK")) {
			ProtelPMSResponse response = ProtelPMSResponse.createPOSOKAnswer();
			return response;
		} else {
			throw new PmsRequestException("Recived unknown from server: "+answerFromServer);
		}
	}
	
	/**
	 * Delegates to the injected serializer; it fails if setXmlSerializer was never called.
	 */
	private String getXml(ProtelPMSCloseInvoice request) throws PmsRequestException {
		return xmlSerializer.serializeToString(request, ProtelPMSCloseInvoice.class);
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public ParametriKaseService getParametriKaseService() {
		return parametriKaseService;
	}
	
	// two-digit year + "2" + trailing digits of the current time in millis
	private static String createtInquiryUID(Integer godina) {
		StringBuilder sb = new StringBuilder();
		// Takes the third and fourth characters of godina, so godina needs at least four digits. A
		// 13-digit millisecond count keeps its last six digits, which gives a nine-character id
		// under the limit of ten.
		sb.append(godina.toString().substring(2, 4));
		sb.append(2);
		long timeInMillis = Calendar.getInstance().getTimeInMillis();
		sb.append(String.valueOf(timeInMillis).substring(7));
		// The limit allows at most nine characters; a longer millisecond count would push the id
		// past it.
		if(sb.toString().length() >= 10) throw new PmsRequestException("Inquiry transaction Id too large "+sb.toString());
		return sb.toString().substring(0);
	}
	
	// two-digit year + "0" + receipt number
	private String createtCloseInvoiceUID(Integer godina, Integer rbr) {
		StringBuilder sb = new StringBuilder();
		sb.append(godina.toString().substring(2, 4));
		sb.append("0");
		sb.append(rbr);
		if(sb.toString().length() >= 11) throw new PmsRequestException("Close invoice transaction Id too large "+sb.toString());
		return sb.toString();
	}
	
	// two-digit year + "1" + receipt number
	private String createtOpenInvoiceUID(Integer godina, Integer rbr) {
		StringBuilder sb = new StringBuilder();
		sb.append(godina.toString().substring(2, 4));
		sb.append("1");
		sb.append(rbr);
		if(sb.toString().length() >= 11) throw new PmsRequestException("Open invoice transaction Id too large "+sb.toString());
		return sb.toString();
		
	}
	
	/**
	 * Used by createProtelHttpClient, so it must be set before connect.
	 */
	public void setParametriKaseService(
			ParametriKaseService parametriKaseService) {
		this.parametriKaseService = parametriKaseService;
	}
	
	/**
	 * Used by createStavke for every invoice item, so it must be set before any invoice is sent.
	 */
	public void setArtikalCjenikaService(
			ArtikalCjenikaService artikalCjenikaService) {
		this.arikalCjenikaService = artikalCjenikaService;
	}	

	
	/**
	 * Used by getXml to serialize every outgoing invoice.
	 */
	public void setXmlSerializer(XmlSerializer xmlSerializer) {
		this.xmlSerializer = xmlSerializer;
	}
}
