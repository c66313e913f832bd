/*
 * Connects the point-of-sale system to the Opera property system through a VanjskiSustavClient,
 * which it builds from the cash register's OPERA parameters and checks with a LinkStart handshake.
 * Guest lookups by name, key card or room number become OperaPMSPostInquiry objects and go through
 * sendInquiry. Guest and cash postings become OperaPMSPostRequest objects with subtotals attached
 * and go through sendPost. Both paths serialize to XML, send it over the one shared client, and
 * parse the reply with Simple XML. The collaborator services are set through setters, and connect
 * must run before any send because it creates the client.
 */
package hr.taltalix.pos.pms.opera.client;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljNaplateService;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.pms.PmsRequestException;
import hr.taltalix.pos.pms.opera.OperaPMSPostAnswer;
import hr.taltalix.pos.pms.opera.OperaPMSPostInquiry;
import hr.taltalix.pos.pms.opera.OperaPMSPostList;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;
import hr.taltalix.pos.pms.opera.OperaPMSPostRequest;
import hr.taltalix.pos.pms.opera.OperaSubtotalDivider;
import hr.taltalix.pos.pms.opera.VanjskiSustavClient;

import java.io.StringWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.http.ConnectionClosedException;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class OperaPmsHttpServiceImp implements OperaPmsService {

	/**
	 * Resolves the localized message keys passed to PmsRequestException.
	 */
	private final ResourceBundle BUNDLE = UtilitiesText
			.getResourceBundleForName("Processor"); // name of properties file
	/**
	 * Used only for reading server replies; each getXml call writes with its own Persister.
	 */
	private final Serializer serializer = new Persister();
	/**
	 * Created on the first connect and reused afterwards, so every send and disconnect depends on
	 * connect having run.
	 */
	VanjskiSustavClient client;
	/**
	 * Holds the result of the last handshake, not a live check; disconnect sets it to false.
	 */
	boolean connected = false;
	OperaSubtotalDivider operaSubtotalDivider;
	ParametriKaseService parametriKaseService;
	DetaljNaplateService detaljNaplateService;

	@Override
	public boolean connect(Kasa kasa) throws PmsRequestException {
		try {
			if (null == client) {
				client = createOperaHttpClient(kasa);
			}	
		    connected = isConnectionValid();
		} catch (ConnectionClosedException e) {
			throw new PmsRequestException(BUNDLE, "error.zatvorenaKonekcija",
					e.getMessage(), e);
		} catch (NumberFormatException ne) {
			throw new PmsRequestException(BUNDLE,
					"error.spajanjeNaServerKriviPort", ne.getMessage(), ne);
		}
		return connected;
	}

	/**
	 * The server and port parameters are dereferenced without a check, so both must exist for the
	 * register. A missing timeout parameter gives 5000, which is passed on as it is.
	 */
	private VanjskiSustavClient createOperaHttpClient(Kasa kasa)
			throws NumberFormatException {
		ParametarKase port = parametriKaseService.findByKasaTypeAndKey(kasa,
				ParametarKaseType.OPERA, ParametarKaseKeyType.PORT);
		ParametarKase server =
			parametriKaseService.findByKasaTypeAndKey(kasa,
					ParametarKaseType.OPERA, ParametarKaseKeyType.SERVER);
		ParametarKase timeout =
			parametriKaseService.findByKasaTypeAndKey(kasa,
					ParametarKaseType.OPERA, ParametarKaseKeyType.TIMEOUT);
		
		Integer time;
		
		if (timeout == null) {
			time = 5000;
		} else {
			time = timeout.getIntegerValue();
		}
		
		System.out.println("Opera work mode: " + server.getTextValue() + " " +
				port.getTextValue() + " " + time);
		
		return new OperaHttpClient(server.getTextValue(),
				port.getIntegerValue(), time);
	}

	/**
	 * Any send failure, a reply without the "<PostAnswer " tag, or a reply that cannot be parsed
	 * yields false instead of an exception. Only a parsed answer reporting OK yields true.
	 */
	boolean isConnectionValid() throws PmsRequestException, ConnectionClosedException {
		System.out.println("VALIDATE CONNECTION");
		Date dateParam = new Date();
		// Date as two-digit year, month and day, and time as hours, minutes and seconds, both
		// taken from the same Date so they describe one instant.
		String date = UtilitiesDate.getFormatted(dateParam, "yyMMdd");
		String time = UtilitiesDate.getFormatted(dateParam, "HHmmss");
		String answerFromServer = null;
		try {
			answerFromServer =
					client.sendMessage("<LinkStart Date=\"" + date + "\" Time=\"" + time + "\" />");
		} catch (Exception e) {
			System.out.println("Neisprava Konekcija! " + e.getMessage());
			return false;
		}
			// The trailing space matches the tag only when it is followed by attributes.
			if (answerFromServer.contains("<PostAnswer ")) {
				try {
					OperaPMSPostAnswer alive = (OperaPMSPostAnswer) serializer
							.read(OperaPMSPostAnswer.class, answerFromServer);
					
					return  null != alive && alive.isOkResponse();
				} catch (Exception e) {
					System.out.println("Invalid Connection! " + e.getMessage());
					return false;
				}
			}
		
		return false;
	}

	@Override
	public void disconnect() throws PmsRequestException {
		// If close throws, the exception is wrapped and connected stays true, because the reset
		// comes after the call.
		try {
			client.disconnect();
			connected = false;

		} catch (ConnectException e) {
			throw new PmsRequestException("Disconnect error: ", e);
		}
	}

	@Override
	public OperaPMSPostList getGuestsByName(String guestName,
			String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa)
			throws PmsRequestException, ConnectionClosedException {
		OperaPMSPostInquiry inquiry = OperaPMSPostInquiry
				.createGuestNameInquiry(guestName.toUpperCase(),
						racun.getRedniBrojNarudzbe(), vrstaPlacanja,
						racun.getDatumVrijeme(), ravenueCenter, kasa.getSifra());
		return sendInquiry(inquiry, kasa);
	}

	@Override
	public OperaPMSPostList getGuestsByName(String guestName,
			String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa,
			String sifraTerminala) throws PmsRequestException,
			ConnectionClosedException {
		// The terminal variants add the terminal code to the workstation id, for example register
		// "K1" and terminal "3" give "K1-3".
		String workstiationId = kasa.getSifra() + "-" + sifraTerminala;
		OperaPMSPostInquiry inquiry = OperaPMSPostInquiry
				.createGuestNameInquiry(guestName.toUpperCase(),
						racun.getRedniBrojNarudzbe(), vrstaPlacanja,
						racun.getDatumVrijeme(), ravenueCenter, workstiationId);
		return sendInquiry(inquiry, kasa);
	}

	@Override
	public OperaPMSPostList getGuestsByKeyCard(String keyCardData,
			String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa)
			throws PmsRequestException, ConnectionClosedException {
		OperaPMSPostInquiry inquiry = OperaPMSPostInquiry.createKeyCardInquiry(
				keyCardData.toUpperCase(), racun.getRedniBrojNarudzbe(),
				vrstaPlacanja, racun.getDatumVrijeme(), ravenueCenter,
				kasa.getSifra());
		return sendInquiry(inquiry, kasa);
	}

	@Override
	public OperaPMSPostList getGuestsByKeyCard(String keyCardData,
			String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa,
			String sifraTerminala) throws PmsRequestException,
			ConnectionClosedException {
		String workstiationId = kasa.getSifra() + "-" + sifraTerminala;
		OperaPMSPostInquiry inquiry = OperaPMSPostInquiry.createKeyCardInquiry(
				keyCardData.toUpperCase(), racun.getRedniBrojNarudzbe(),
				vrstaPlacanja, racun.getDatumVrijeme(), ravenueCenter,
				workstiationId);
		return sendInquiry(inquiry, kasa);
	}

	@Override
	public OperaPMSPostList getGuestsByRoomNumber(String roomNumber,
			String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa)
			throws PmsRequestException, ConnectionClosedException {
		// Falls back to the receipt number when the receipt has no order number, so the inquiry
		// always carries a sequence number if either one is set.
		Integer sequenceNo;
		if (null == racun.getRedniBrojNarudzbe()) {
			sequenceNo = racun.getRedniBrojRacuna();
		} else {
			sequenceNo = racun.getRedniBrojNarudzbe();
		}
		// The revenue center code is appended to the room number before upper-casing, for example
		// "101" and "r2" give "101R2".
		String roomNumberZaTrazenje = roomNumber + ravenueCenter;

		OperaPMSPostInquiry inquiry = OperaPMSPostInquiry
				.createRoomNumberInquiry(roomNumberZaTrazenje.toUpperCase(),
						sequenceNo, vrstaPlacanja, racun.getDatumVrijeme(),
						ravenueCenter, kasa.getSifra());
		return sendInquiry(inquiry, kasa);
	}

	@Override
	public OperaPMSPostList getGuestsByRoomNumber(String roomNumber,
			String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa,
			String sifraTerminala) throws PmsRequestException,
			ConnectionClosedException {
		String workstiationId = kasa.getSifra() + "-" + sifraTerminala;
		Integer sequenceNo;
		if (null == racun.getRedniBrojNarudzbe()) {
			sequenceNo = racun.getRedniBrojRacuna();
		} else {
			sequenceNo = racun.getRedniBrojNarudzbe();
		}
		String roomNumberZaTrazenje = roomNumber + ravenueCenter;

		OperaPMSPostInquiry inquiry = OperaPMSPostInquiry
				.createRoomNumberInquiry(roomNumberZaTrazenje.toUpperCase(),
						sequenceNo, vrstaPlacanja, racun.getDatumVrijeme(),
						ravenueCenter, workstiationId);
		return sendInquiry(inquiry, kasa);
	}

	@Override
	public OperaPMSPostAnswer postGuestRacun(String kasaSifra, Racun racun,
			List<Stavka> stavke, OperaPMSPostListItem listItem,
			String vrstaNaplateSifra,
			String postingDescriptionExtraCardData, NaplataRacuna naplataRacuna, 
			boolean ponovnoSlanje
			)
			throws PmsRequestException, ConnectionClosedException {

		OperaPMSPostRequest request = OperaPMSPostRequest.createGuestRequest(
				kasaSifra, racun, String.valueOf(listItem.getIndex()),
				listItem, vrstaNaplateSifra, postingDescriptionExtraCardData,
				naplataRacuna, ponovnoSlanje
				);
		
		// On a resend, subtotals are rebuilt from the stored DetaljNaplate records of this
		// payment; otherwise the payment's own subtotals are used.
		if (ponovnoSlanje) {
			List<DetaljNaplate> detaljiNaplate =
					detaljNaplateService.findByNaplataRacuna(naplataRacuna);
			request.setSubtotals(operaSubtotalDivider
					.getSubtotalsFromDetaljiNaplate(detaljiNaplate));
		} else {
			request.setSubtotals(naplataRacuna.getSubtotals());
		}
		
		return sendPost(request);
	}

	@Override
	public OperaPMSPostAnswer postCashRequest(String kasaSifra,
			String hotelId,
			Racun racun,
			List<Stavka> stavke,
			String vrstaNaplateSifra,
			String postingDescriptionExtraCardData,
			NaplataRacuna naplataRacuna,
			Boolean ponovnoSlanje) throws PmsRequestException, ConnectionClosedException {
		
		// The request is marked as a tip when the amount is not included in the total.
		boolean isSlanjeNapojnice = ! naplataRacuna.isIznosUkljucenUTotal();		
		
		OperaPMSPostRequest request = OperaPMSPostRequest
				.createCashRequest(kasaSifra,
						"",
						racun,
						vrstaNaplateSifra,
						postingDescriptionExtraCardData,
						isSlanjeNapojnice);
		
		// Unboxes the Boolean, so callers must pass a non-null value.
		if (ponovnoSlanje) {
			List<DetaljNaplate> detaljiNaplate =
					detaljNaplateService.findByNaplataRacuna(naplataRacuna);
			request.setSubtotals(operaSubtotalDivider
					.getSubtotalsFromDetaljiNaplate(detaljiNaplate));
		} else {
			request.setSubtotals(naplataRacuna.getSubtotals());
		}
		
		OperaPMSPostAnswer operaPMSPostAnswer = sendPost(request);
		
		return operaPMSPostAnswer;
	}

	/**
	 * Returns a PostList, or turns every other outcome into PmsRequestException. These outcomes
	 * are a send failure (localized), a PostAnswer (the server's response text), and any other
	 * reply (reported as unknown).
	 */
	private OperaPMSPostList sendInquiry(OperaPMSPostInquiry inquiry, Kasa kasa)
			throws ConnectionClosedException, PmsRequestException {
		String answerFromServer = null;

		try {
			answerFromServer = client.sendMessage(getXml(inquiry));
		} catch (Exception e) {
			throw new PmsRequestException(BUNDLE,
					"error.slanjePorukeServerOdgovor", e.getMessage(),
					answerFromServer);
		}
		if (answerFromServer.contains("<PostList")) {
			try {
				String answerFromServerMessage = answerFromServer;
				String answerFromServerUtf8 = new String(answerFromServerMessage.getBytes("UTF-8"), "UTF-8");
				OperaPMSPostList postList = serializer.read(OperaPMSPostList.class,
						answerFromServerUtf8);
				
				// Gives the parsed list the request type and inquiry information it was found
				// with, so later steps such as getDetaljiNaplateList can read them from each item.
				postList.prepareForSerialisation(inquiry.getRequestType(),
						inquiry.getInquiryInformation());
				return postList;

			} catch (Exception e) {
				throw new PmsRequestException(e.getMessage(), e);
			}

		} else if (answerFromServer.contains("<PostAnswer")) {
			try {
				OperaPMSPostAnswer answer = serializer.read(
						OperaPMSPostAnswer.class, answerFromServer);
				// This exception is thrown inside the try, so the catch below rewraps it with the
				// same message.
				throw new PmsRequestException(BUNDLE,
						"message.odgovorSaServera", answer.getResponseText());
			} catch (Exception e) {
				throw new PmsRequestException(e.getMessage(), e);
			}
		}
		throw new PmsRequestException(BUNDLE,
				"message.primljenoNepoznatoSaServera", answerFromServer);

	}

	/**
	 * Sends nothing when the total is "0" and subtotal 15 is empty, and answers locally instead.
	 * Otherwise only a PostAnswer reply is accepted; anything else raises the unknown-reply error.
	 */
	private OperaPMSPostAnswer sendPost(OperaPMSPostRequest request)
			throws ConnectionClosedException, PmsRequestException {
		if (request.getTotalAmount().equals("0")
				&& request.getSubtotal15().isEmpty()) {
			return createAnswerForBPRequest(request);
		}

		String pmsXml = getXml(request);
		String answerFromServer = null;
		try {
			answerFromServer = client.sendMessage(pmsXml);

		} catch (Exception e) {
			// When sending fails, the exception message becomes the error detail.
			if (null == answerFromServer || answerFromServer.isEmpty()) {
				answerFromServer = e.getMessage();
			}
			throw new PmsRequestException(BUNDLE, "error.slanjePoruke",
					answerFromServer);
		}

		if (answerFromServer.contains("<PostAnswer")) {
			try {
				return serializer.read(OperaPMSPostAnswer.class,
						answerFromServer);

			} catch (Exception e) {
				throw new PmsRequestException(e.getMessage(), e);
			}

		}
		throw new PmsRequestException(BUNDLE,
				"message.primljenoNepoznatoSaServera", answerFromServer);

	}

	/**
	 * Builds an OK answer with a fixed zero-amount response text, so callers handle a skipped post
	 * the same way as a real one.
	 */
	private OperaPMSPostAnswer createAnswerForBPRequest(
			OperaPMSPostRequest request) {
		OperaPMSPostAnswer answer = new OperaPMSPostAnswer();
		answer.setAnswerStatus("OK");
		answer.setResponseText(" 0 kn" + " racun ");
		return answer;
	}

	/**
	 * Serialization errors are wrapped with an "XML Error" prefix.
	 */
	private String getXml(OperaPMSPostRequest request)
			throws PmsRequestException {
		Serializer serializer = new Persister();
		Writer pmsXml = new StringWriter();
		try {
			serializer.write(request, pmsXml);
		} catch (Exception e) {
			throw new PmsRequestException("XML Error: " + e.getMessage(), e);
		}

		return pmsXml.toString();
	}

	private String getXml(OperaPMSPostInquiry inquiry)
			throws PmsRequestException {
		Serializer serializer = new Persister();
		Writer pmsXml = new StringWriter();
		try {
			// Writes the re-encoded inquiry information back onto the inquiry, so the caller's
			// object is changed before it is serialized.
			String inquiryMessage = inquiry.getInquiryInformation();
			String inquiryUtf8 = new String(inquiryMessage.getBytes("UTF-8"), "UTF-8");
			inquiry.setInquiryInformation(inquiryUtf8);
			serializer.write(inquiry, pmsXml);
		} catch (Exception e) {
			throw new PmsRequestException("XML Error: " + e.getMessage(), e);
		}

		return pmsXml.toString();
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	/**
	 * The injected services must be set before connect or any posting, because those paths use
	 * them without a null check.
	 */
	public void setOperaSubtotalDivider(OperaSubtotalDivider subtotalDivider) {
		operaSubtotalDivider = subtotalDivider;

	}

	public void setParametriKaseService(
			ParametriKaseService parametriKaseService) {
		this.parametriKaseService = parametriKaseService;
	}

	@Override
	public ParametriKaseService getParametriKaseService() {
		return this.parametriKaseService;
	}

	public void setDetaljNaplateService(
			DetaljNaplateService detaljNaplateService) {
		this.detaljNaplateService = detaljNaplateService;
	}

	@Override
	public List<DetaljNaplate> getDetaljiNaplateList(
			OperaPMSPostListItem odabraniGost, OrganizacijskaJedinica odabraniOj, boolean useCjenikGosta) {

		List<DetaljNaplate> detaljNaplateList = new ArrayList<DetaljNaplate>();
		detaljNaplateList.add(new DetaljNaplate(
				DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_NAZIV.getName(), odabraniOj.getNaziv()));
		detaljNaplateList.add(new DetaljNaplate(DetaljiNaplateEnum.REQUEST_TYPE
				.getName(), odabraniGost.getRequestType()));
		detaljNaplateList.add(new DetaljNaplate(
				DetaljiNaplateEnum.INQUIRY_INFORMATION.getName(), odabraniGost
						.getInquiryinformation()));
		detaljNaplateList.add(new DetaljNaplate(DetaljiNaplateEnum.ROOM_NUMBER
				.getName(), odabraniGost.getRoomNumber()));
		detaljNaplateList.add(new DetaljNaplate(
				DetaljiNaplateEnum.RESERVATION_ID.getName(), String
						.valueOf(odabraniGost.getReservationId())));
		detaljNaplateList.add(new DetaljNaplate(DetaljiNaplateEnum.IME
				.getName(), odabraniGost.getFirstName()));
		detaljNaplateList.add(new DetaljNaplate(DetaljiNaplateEnum.PREZIME
				.getName(), odabraniGost.getLastName()));

		// Null names give "null null".
		String imeIprezimeGost = odabraniGost.getFirstName() + " "
				+ odabraniGost.getLastName();

		detaljNaplateList.add(new DetaljNaplate(
				DetaljiNaplateEnum.IME_I_PREZIME.getName(), imeIprezimeGost));
		detaljNaplateList.add(new DetaljNaplate(
				DetaljiNaplateEnum.PROFILE_ID.getName(), String
						.valueOf(odabraniGost.getProfileId())));
		detaljNaplateList.add(new DetaljNaplate(DetaljiNaplateEnum.HOTEL_ID
				.getName(), odabraniGost.getHotelId()));
		detaljNaplateList.add(new DetaljNaplate(
				DetaljiNaplateEnum.POST_LIST_INDEX.getName(), String
						.valueOf(odabraniGost.getIndex())));
		detaljNaplateList.add(new DetaljNaplate(DetaljiNaplateEnum.NO_POST
				.getName(), odabraniGost.getNoPost()));
		detaljNaplateList.add(new DetaljNaplate(
				DetaljiNaplateEnum.CREDIT_LIMIT.getName(), String
						.valueOf(odabraniGost.getCreditLimit())));
		detaljNaplateList.add(new DetaljNaplate(
				DetaljiNaplateEnum.PAYMENT_METHOD.getName(), String
						.valueOf(odabraniGost.getPaymentMethod())));
		detaljNaplateList.add(new DetaljNaplate(
				DetaljiNaplateEnum.RAVENUE_CENTER.getName(), String.valueOf(odabraniOj.getSifra())));
		// The buyer-name slot holds the room number and the buyer-address slot holds the guest's
		// full name.
		detaljNaplateList.add(new DetaljNaplate(
				DetaljiNaplateEnum.KUPAC_NAZIV.getName(), odabraniGost
						.getRoomNumber()));
		detaljNaplateList.add(new DetaljNaplate(
				DetaljiNaplateEnum.KUPAC_ADRESA.getName(), imeIprezimeGost));
		// The guest's price-list reference is kept only when useCjenikGosta is set; otherwise an
		// empty string is stored.
		detaljNaplateList.add(new DetaljNaplate(
				DetaljiNaplateEnum.REFERENCE_1.getName(),
				useCjenikGosta ? odabraniGost.getReference1() : ""));
		
		detaljNaplateList.add(new DetaljNaplate(
				DetaljiNaplateEnum.REFERENCE_2.getName(), String
				.valueOf(odabraniGost.getReference2())));
		
		detaljNaplateList.add(new DetaljNaplate(
				DetaljiNaplateEnum.REFERENCE_3.getName(), String
				.valueOf(odabraniGost.getReference3())));
		
		return detaljNaplateList;
	}

}
