/*
 * Connects this point-of-sale code to a Protel property management system: it looks up guest
 * reservations by name, key card or room, and closes or reopens cash and guest invoices. connect
 * must run first, because it builds the shared client from the register parameters, and every send
 * goes through that client. Lookups send a hand-built XML body, while invoices are built by the
 * factories from the bill's items and serialized with xmlSerializer. Replies are sorted by plain
 * substring checks into a reservation list, an error response or a success. Each request carries a
 * transaction id made of the two-digit year, an action digit (0 close, 1 reopen, 2 inquiry) and
 * the invoice number or the tail of a timestamp.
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
	 * Message bundle for the keys passed to each PmsRequestException thrown here.
	 */
	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");

	/**
	 * Parses server replies only; outgoing invoices are written by xmlSerializer instead.
	 */
	private final Serializer serializer = new Persister();

	/**
	 * Stays null until connect runs; every send method dereferences it.
	 */
	private ProtelVanjskiSustavClient client;
	/**
	 * Set only by connect; isConnectionValid returns true, so this becomes true once the client
	 * has been built.
	 */
	private boolean connected = false;
	private ParametriKaseService parametriKaseService;
	private ArtikalCjenikaService arikalCjenikaService;
	
	/**
	 * Function names passed to client.sendMessage; the reopen calls send the same invoice body
	 * under REOPEN_INVOICE_FUNCTION.
	 */
	private final String CLOSE_INVOICE_FUNCTION = "CloseInvoice";
	private final String REOPEN_INVOICE_FUNCTION = "ReOpenInvoice";
	
	private XmlSerializer xmlSerializer;
	
	@Override
	public boolean connect(Kasa kasa) throws PmsRequestException {
		try {
			if (null == client) {
				client = createProtelHttpClient(kasa);
			}
			connected = isConnectionValid();
		}
		catch (ConnectionClosedException e){
			throw new PmsRequestException(BUNDLE, "error.zatvorenaKonekcija", e.getMessage(), e);
		}
		catch (NumberFormatException ne) {
			throw new PmsRequestException(BUNDLE, "error.spajanjeNaServerKriviPort", ne.getMessage(), ne);
		}
		return connected;
	}

	/**
	 * Reads all three values from the PROTEL register parameters, so setParametriKaseService must
	 * have been called first; the kasa argument is not used.
	 */
	private ProtelVanjskiSustavClient createProtelHttpClient(Kasa kasa) throws NumberFormatException {
		ParametarKase port =  parametriKaseService.findByTypeAndKey(ParametarKaseType.PROTEL, ParametarKaseKeyType.PORT);
		ParametarKase server =  parametriKaseService.findByTypeAndKey(ParametarKaseType.PROTEL, ParametarKaseKeyType.SERVER);

		ParametarKase timeout =  parametriKaseService.findByTypeAndKey(ParametarKaseType.PROTEL, ParametarKaseKeyType.TIMEOUT);
		Integer time = null;

		// A missing timeout parameter falls back to 5000, while a present one is taken as its
		// integer value.
		if (timeout == null) {
			time = 5000;
		}
		else {
			time = timeout.getIntegerValue();
		}

		System.out.println("Work mode: " + server.getTextValue() + " " + port.getTextValue() + " " + time);
		return new ProtelHttpClient(server.getTextValue(), port.getIntegerValue() , time);
	}

	/**
	 * Returns true without contacting the server.
	 */
	boolean isConnectionValid() throws PmsRequestException, ConnectionClosedException {
		return true;
	}

    @Override
    @Deprecated
    public void disconnect() throws PmsRequestException {
        //nepotrebno
    }

    @Override
	public ProtelPMSReservationList getGuestsByName(String guestName, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa) 
			throws PmsRequestException, ConnectionClosedException {
    	// The register code becomes the outlet field of the request, and the transaction id gets
    	// action digit 2 from the register's year.
    	String sifraKase = kasa.getSifra();
    	String transaction = createtInquiryUID(kasa.getGodina());

		// Only the searched value is escaped; the tags around it are fixed text.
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
	public ProtelPMSReservationList getGuestsByRoomNumber(String roomNumber, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa) 
			throws PmsRequestException, ConnectionClosedException {
		String sifraKase = kasa.getSifra();
		String transaction = createtInquiryUID(kasa.getGodina());

		return sendInquiry("<Body><Room>"+escapeXml(roomNumber)+"</Room></Body>", sifraKase, transaction, "FindReservationByRoom");
	}

	//znakovi koji bi pokvarili XML upita
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// & is replaced first so the &amp;, &lt; and &gt; produced here are not escaped a second
		// time. A null value passes through, and the callers' string concatenation then inserts
		// the text null.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public ProtelPMSResponse closeCashInvoice(Kasa kasa, Racun racun, List<Stavka> stavke, String vrstaNaplateSifra) 
			throws PmsRequestException, ConnectionClosedException {
		// Each item is turned into a revenue line carrying its article's tax group before the
		// factory builds the invoice.
		List<ProtelPMSRevenueStavkaItem> protelStavke = createStavke(stavke);
		ProtelPMSCloseInvoice invoice = ProtelPMSInvoiceFactory.getFactory().buildProtelCloseCashInvoice(racun, kasa, vrstaNaplateSifra, protelStavke);
		// The id depends only on the invoice year and number, so closing the same invoice again
		// sends the same transaction id.
		String transaction = createtCloseInvoiceUID(racun.getGodina(), racun.getRedniBrojRacuna());
		return sendInvoice(invoice, transaction, CLOSE_INVOICE_FUNCTION);
	}

	@Override
	public ProtelPMSResponse closeGuestInvoice(Kasa kasa, Racun racun, List<Stavka> stavke, ProtelPMSReservation reservation) 
			throws PmsRequestException, ConnectionClosedException {
		List<ProtelPMSRevenueStavkaItem> protelStavke = createStavke(stavke);
		ProtelPMSCloseInvoice invoice = ProtelPMSInvoiceFactory.getFactory().buildProtelCloseGuestInvoice(racun, kasa, reservation, protelStavke);
		String transaction = createtCloseInvoiceUID(racun.getGodina(), racun.getRedniBrojRacuna());
		return sendInvoice(invoice, transaction, CLOSE_INVOICE_FUNCTION);
	}
	
	@Override
	public ProtelPMSResponse openGuestInvoice(Kasa kasa, Racun racun, List<Stavka> stavke, ProtelPMSReservation listItem) 
			throws PmsRequestException, ConnectionClosedException {
		List<ProtelPMSRevenueStavkaItem> protelStavke = createStavke(stavke);
		// Reopening builds the same close-guest-invoice body; only the transaction action digit
		// and the function name differ from closeGuestInvoice.
		ProtelPMSCloseInvoice invoice = ProtelPMSInvoiceFactory.getFactory().buildProtelCloseGuestInvoice(racun, kasa, listItem, protelStavke);
		String transaction = createtOpenInvoiceUID(racun.getGodina(), racun.getRedniBrojRacuna());
		return sendInvoice(invoice, transaction, REOPEN_INVOICE_FUNCTION);
	}
    
    @Override
    public ProtelPMSResponse openCashInvoice(Kasa kasa, Racun racun, List<Stavka> stavke, String vrstaNaplateSifra) 
    		throws PmsRequestException, ConnectionClosedException {
    	List<ProtelPMSRevenueStavkaItem> protelStavke = createStavke(stavke);
		ProtelPMSCloseInvoice invoice = ProtelPMSInvoiceFactory.getFactory().buildProtelCloseCashInvoice(racun, kasa, vrstaNaplateSifra, protelStavke);
		String transaction = createtOpenInvoiceUID(racun.getGodina(), racun.getRedniBrojRacuna());
		return sendInvoice(invoice, transaction, REOPEN_INVOICE_FUNCTION);
    }
    
    

	/**
	 * Keeps the input order and gives an empty list for no items. Each item's article is looked up
	 * by its price-list article id to obtain its tax group.
	 */
	private List<ProtelPMSRevenueStavkaItem> createStavke(List<Stavka> stavke) {
		List<ProtelPMSRevenueStavkaItem> protelStavke = new ArrayList<ProtelPMSRevenueStavkaItem>();
		for (Stavka stavka : stavke) {
			Artikal artikal = arikalCjenikaService.findArtikalByArtikalCjenikaId(stavka.getArtikalCjenikaId());
			protelStavke.add(ProtelPmsRevenueStavkaFactory.getFactory().buildProtelPMSStavkaItem(artikal.getPoreznaGrupa(), stavka));
		}
		return protelStavke;
	}

	/**
	 * answerFromServer is still null when the send itself fails, so that error carries the
	 * exception message instead of a reply.
	 */
	private ProtelPMSReservationList sendInquiry(String inquiry, String sifraKase, String transaction, String function) throws ConnectionClosedException, PmsRequestException {
		String answerFromServer = null;
		try {
			answerFromServer = client.sendMessage(inquiry, sifraKase, transaction, function);
		}
		catch (Exception e) {			
			throw new PmsRequestException(BUNDLE, "error.slanjePorukeServerOdgovor",  e.getMessage(), answerFromServer);
		}
		
		// The reservation check comes first, so a reply holding both a reservation and Errortext
		// is parsed as a reservation list.
		if (answerFromServer.contains("<Reservation")) {
			try {
				String answerFromServerMessage = answerFromServer;
				return serializer.read(ProtelPMSReservationList.class, answerFromServerMessage);
			} catch (Exception e) {
				throw new PmsRequestException(e.getMessage(), e);
			}
		}
		else if (answerFromServer.contains("Errortext")) {
			try {
				ProtelPMSResponse response = serializer.read(ProtelPMSResponse.class, answerFromServer);
				response.setOkResponse(false);
				// This exception is caught by the catch just below and rethrown as a new
				// PmsRequestException carrying its message.
				throw new PmsRequestException(BUNDLE, "message.odgovorSaServera", response.getResponseText());
			} catch (Exception e) {
				throw new PmsRequestException(e.getMessage(), e);
			}
		}
		else {
			throw new PmsRequestException(BUNDLE, "message.primljenoNepoznatoSaServera",  answerFromServer);
		}
	}

	
	/**
	 * The outlet stored in the invoice is used as the register code, and a server error comes back
	 * as a response flagged not OK instead of being thrown.
	 */
	private ProtelPMSResponse sendInvoice(ProtelPMSCloseInvoice request, String transaction, String function) throws ConnectionClosedException, PmsRequestException {
		String pmsXml = getXml(request);		
		
		String answerFromServer = null;
		try {
			answerFromServer = client.sendMessage(pmsXml, request.getOutlet().toString(), transaction, function);
		}
		catch (Exception e) {			
			// answerFromServer is always null here, so the message carries no reply text or
			// exception detail.
			throw new PmsRequestException(BUNDLE, "error.slanjePoruke",  answerFromServer);
		}
		// Errortext is checked before OK, so an error reply that happens to contain OK is not
		// taken as a success.
		if (answerFromServer.contains("Errortext")) {
			try {
				ProtelPMSResponse response = serializer.read(ProtelPMSResponse.class, answerFromServer);
				response.setOkResponse(false);			
				return response;
			} catch (Exception e) {
				throw new PmsRequestException(e.getMessage(), e);
			}
		}
		else if (answerFromServer.contains("OK")) {
			ProtelPMSResponse response = ProtelPMSResponse.createPOSOKAnswer();
			return response;
		}
		else {
			throw new PmsRequestException(BUNDLE, "message.recivedUnknownFromServer",  answerFromServer);
		}	
	}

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

	
	//[Godina (2)][Type of Action (1)][zadnje znamenke timestampa]
	private String createtInquiryUID(Integer godina) {
		StringBuilder sb = new StringBuilder();
		//Godina, 
		sb.append(godina.toString().substring(2, 4));
		//Type of Action
		sb.append(2);
		//Timestamp
		long timeInMillis = Calendar.getInstance().getTimeInMillis();
		// A 13-digit millisecond value leaves six digits from index 7.
		sb.append(String.valueOf(timeInMillis).substring(7));
		
		// The id must stay within nine characters. PmsRequestException is thrown without a throws
		// clause here, so it is unchecked.
		if (sb.toString().length() >=10) {
			throw new PmsRequestException(BUNDLE, "message.inquiryTransactionIdTooLarge", sb.toString());
		}
		return sb.toString().substring(0);
	}
	
	//[Godina (2)][Type of Action (1)][Redni broj racuna]
	private String createtCloseInvoiceUID(Integer godina, Integer rbr) {
		StringBuilder sb = new StringBuilder();
		//Godina, 
		sb.append(godina.toString().substring(2, 4));
		//Type of Action
		sb.append("0");
		//Redni broj racuna
		sb.append(rbr);
		
		if (sb.toString().length() >=11) {
			throw new PmsRequestException(BUNDLE, "message.closeInvoiceTransactionIdTooLarge", sb.toString());
		}
		return sb.toString();
	}
	
	//[Godina (2)][Type of Action (1)][Redni broj racuna]
	private String createtOpenInvoiceUID(Integer godina, Integer rbr) {
		StringBuilder sb = new StringBuilder();
		//Godina, 
		sb.append(godina.toString().substring(2, 4));
		//Type of Action
		sb.append("1");
		//Redni broj racuna
		sb.append(rbr);
		
		if (sb.toString().length() >=11) {
			throw new PmsRequestException(BUNDLE, "message.openInvoiceTransactionIdTooLarge", sb.toString());
		}
		return sb.toString();
	}
	
	
	/**
	 * Must be set before connect, which reads the server, port and timeout through it.
	 */
	public void setParametriKaseService(ParametriKaseService parametriKaseService) {
		this.parametriKaseService = parametriKaseService;
	}

	/**
	 * Used by createStavke, so it must be set before any invoice is closed or reopened.
	 */
	public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
		this.arikalCjenikaService = artikalCjenikaService;
	}
	
	/**
	 * Used by getXml, so it must be set before any invoice is sent.
	 */
	public void setXmlSerializer(XmlSerializer xmlSerializer) {
		this.xmlSerializer = xmlSerializer;
	}
}
