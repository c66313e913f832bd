/*
 * Talks to a hotel property management system over an XML message link. connect builds a client
 * from the till's stored server, port and timeout parameters and checks the link with a LinkStart
 * handshake. The guest lookups turn a name, key card or room number into an inquiry and parse the
 * guest list that comes back, while the two posting methods send a charge request and parse the
 * reply. The client, the connected flag and the injected services are shared state, so connect
 * must run before any lookup or post, and the setters must be called before the paths that use
 * them. Send and parse failures in lookups and posts are rethrown as PmsRequestException, while a
 * failed handshake only yields false.
 */
package hr.taltalix.pos.pms.opera.client;

import hr.taltalix.common.utilities.DateUtilities;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljNaplateService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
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
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.http.ConnectionClosedException;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class OperaPmsHttpServiceImp implements OperaPmsService {

    /**
     * Message texts from the Processor bundle; the error keys supply the prefixes of exception
     * messages.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");

    /**
     * One Persister is shared for reading replies; both getXml methods create their own for
     * writing.
     */
    private final Serializer serializer = new Persister();
    /**
     * Created on the first connect and kept afterwards, since neither connect nor disconnect
     * resets it, so later connects reuse the first server settings.
     */
    VanjskiSustavClient client;
    /**
     * Set from the last handshake in connect and cleared by a successful disconnect; isConnected
     * only reports it and never tests the link.
     */
    boolean connected = false;
    /**
     * Rebuilds subtotals from stored payment details when a post is resent.
     */
    OperaSubtotalDivider operaSubtotalDivider;
    /**
     * Source of the till's server, port and timeout parameters read in createOperaHttpClient.
     */
    ParametriKaseService parametriKaseService;
    /**
     * Loads the stored payment details of a payment when a post is resent.
     */
    DetaljNaplateService detaljNaplateService;

    /**
     * Reads parameters only when no client exists yet, then returns the handshake result instead
     * of throwing when the server refuses or answers badly. A closed connection or a non-numeric
     * port or timeout becomes PmsRequestException with a bundle message prefix.
     */
    @Override
    public boolean connect(Kasa kasa) throws PmsRequestException {
        try {
            if (null == client) {
                client = createOperaHttpClient(kasa);
            }
            connected = isConnectionValid();
        } catch (ConnectionClosedException e) {
            throw new PmsRequestException(BUNDLE.getString("error.zatvorenaKonekcija") + e.getMessage(), e);
        } catch (NumberFormatException ne) {
            throw new PmsRequestException(BUNDLE.getString("error.spajanjeNaServerKriviPort") + ne.getMessage(), ne);
        }
        return connected;
    }

    /**
     * Reads the three parameters for this till. A missing timeout falls back to 5000, while port
     * and timeout text must parse as integers, so timeout text 3000 gives 3000 but text abc throws
     * NumberFormatException, which connect wraps.
     */
    private VanjskiSustavClient createOperaHttpClient(Kasa kasa) throws NumberFormatException {
        ParametarKase port = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.OPERA, ParametarKaseKeyType.PORT);
        ParametarKase server = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.OPERA, ParametarKaseKeyType.SERVER);
        ParametarKase timeout = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.OPERA, ParametarKaseKeyType.TIMEOUT);
        Integer time;
        if (timeout == null) {
            time = new Integer(5000);
        } else {
            time = Integer.valueOf(timeout.getTextValue());
        }
        System.out.println("Opera work mode: " + (server.getTextValue()) + " " + port.getTextValue() + " " + time);
        return new OperaHttpClient(server.getTextValue(), Integer.valueOf(port.getTextValue()), time);
    }

    /**
     * Sends a LinkStart message stamped with the current date as yyMMdd and time as HHmmss, so a
     * call at 9:05:07 in the morning sends Time="090507". Returns true only when the reply
     * contains a PostAnswer element that parses and reports OK; a send error, any other reply or a
     * parse error gives false.
     */
    boolean isConnectionValid() throws PmsRequestException, ConnectionClosedException {
        System.out.println("VALIDATE CONNECTION");
        final Date dateParam = new Date();
        final String date = DateUtilities.getFormatted(dateParam, "yyMMdd");
        final String time = DateUtilities.getFormatted(dateParam, "HHmmss");
        String answerFromServer = null;
        try {
            answerFromServer = client.sendMessage("<LinkStart Date=\"" + date + "\" Time=\"" + time + "\" />");
        } catch (Exception e) {
            System.out.println("Neisprava Konekcija! " + e.getMessage());
            return false;
        }
        if (answerFromServer.contains("<PostAnswer ")) {
            try {
                final OperaPMSPostAnswer alive = serializer.read(OperaPMSPostAnswer.class, answerFromServer);
                return null != alive && alive.isOkResponse();
            } catch (Exception e) {
                System.out.println("Invalid Connection! " + e.getMessage());
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Needs a client created by connect. The flag is cleared only after the client closes without
     * error; on ConnectException it keeps its last value.
     */
    @Override
    public void disconnect() throws PmsRequestException {
        try {
            client.disconnect();
            connected = false;
        } catch (ConnectException e) {
            throw new PmsRequestException("Disconnect error: ", e);
        }
    }

    /**
     * Upper-cases the name and builds a name inquiry keyed by the order sequence number, with the
     * till code as workstation id.
     */
    @Override
    public OperaPMSPostList getGuestsByName(String guestName, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa)
            throws PmsRequestException, ConnectionClosedException {
        final OperaPMSPostInquiry inquiry = OperaPMSPostInquiry.createGuestNameInquiry(guestName.toUpperCase(), racun.getRedniBrojNarudzbe(), vrstaPlacanja, racun.getDatumVrijeme(), ravenueCenter, kasa.getSifra());
        return sendInquiry(inquiry, kasa);
    }

    /**
     * Works like the five-argument form, but the workstation id joins the till code and terminal
     * code with a hyphen, so till K1 and terminal 3 give K1-3.
     */
    @Override
    public OperaPMSPostList getGuestsByName(String guestName, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa, String sifraTerminala)
            throws PmsRequestException, ConnectionClosedException {
        String workstiationId = kasa.getSifra() + "-" + sifraTerminala;
        final OperaPMSPostInquiry inquiry = OperaPMSPostInquiry.createGuestNameInquiry(guestName.toUpperCase(), racun.getRedniBrojNarudzbe(), vrstaPlacanja, racun.getDatumVrijeme(), ravenueCenter, workstiationId);
        return sendInquiry(inquiry, kasa);
    }

    /**
     * Upper-cases the card data and builds a key-card inquiry, with the till code as workstation
     * id.
     */
    @Override
    public OperaPMSPostList getGuestsByKeyCard(String keyCardData, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa)
            throws PmsRequestException, ConnectionClosedException {
        final OperaPMSPostInquiry inquiry = OperaPMSPostInquiry.createKeyCardInquiry(keyCardData.toUpperCase(), racun.getRedniBrojNarudzbe(), vrstaPlacanja, racun.getDatumVrijeme(), ravenueCenter, kasa.getSifra());
        return sendInquiry(inquiry, kasa);
    }

    /**
     * Works like the five-argument key-card lookup, with the hyphenated till and terminal code as
     * workstation id.
     */
    @Override
    public OperaPMSPostList getGuestsByKeyCard(String keyCardData, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa, String sifraTerminala)
            throws PmsRequestException, ConnectionClosedException {
        String workstiationId = kasa.getSifra() + "-" + sifraTerminala;
        final OperaPMSPostInquiry inquiry = OperaPMSPostInquiry.createKeyCardInquiry(keyCardData.toUpperCase(), racun.getRedniBrojNarudzbe(), vrstaPlacanja, racun.getDatumVrijeme(), ravenueCenter, workstiationId);
        return sendInquiry(inquiry, kasa);
    }

    /**
     * Uses the order sequence number, or the receipt sequence number when the order number is
     * null. The revenue centre is appended to the room number before upper-casing, so room 101a
     * with centre 2 is sent as 101A2.
     */
    @Override
    public OperaPMSPostList getGuestsByRoomNumber(String roomNumber, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa)
            throws PmsRequestException, ConnectionClosedException {
        Integer sequenceNo;
        if (null == racun.getRedniBrojNarudzbe()) {
            sequenceNo = racun.getRedniBrojRacuna();
        } else {
            sequenceNo = racun.getRedniBrojNarudzbe();
        }
        String roomNumberZaTrazenje = roomNumber + ravenueCenter;
        final OperaPMSPostInquiry inquiry = OperaPMSPostInquiry.createRoomNumberInquiry(roomNumberZaTrazenje.toUpperCase(), sequenceNo, vrstaPlacanja, racun.getDatumVrijeme(), ravenueCenter, kasa.getSifra());
        return sendInquiry(inquiry, kasa);
    }

    /**
     * Applies the same sequence and room rules as the five-argument form, with the hyphenated till
     * and terminal code as workstation id.
     */
    @Override
    public OperaPMSPostList getGuestsByRoomNumber(String roomNumber, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa, String sifraTerminala)
            throws PmsRequestException, ConnectionClosedException {
        String workstiationId = kasa.getSifra() + "-" + sifraTerminala;
        Integer sequenceNo;
        if (null == racun.getRedniBrojNarudzbe()) {
            sequenceNo = racun.getRedniBrojRacuna();
        } else {
            sequenceNo = racun.getRedniBrojNarudzbe();
        }
        String roomNumberZaTrazenje = roomNumber + ravenueCenter;
        final OperaPMSPostInquiry inquiry = OperaPMSPostInquiry.createRoomNumberInquiry(roomNumberZaTrazenje.toUpperCase(), sequenceNo, vrstaPlacanja, racun.getDatumVrijeme(), ravenueCenter, workstiationId);
        return sendInquiry(inquiry, kasa);
    }

    /**
     * Builds a guest posting from the chosen guest-list item, whose index is sent as text. On a
     * resend the subtotals are rebuilt from the payment details stored for this payment; otherwise
     * the subtotals already held on the payment are used.
     */
    @Override
    public OperaPMSPostAnswer postGuestRacun(String kasaSifra, Racun racun, List<Stavka> stavke, OperaPMSPostListItem listItem, String vrstaNaplateSifra, String postingDescriptionExtraCardData, NaplataRacuna naplataRacuna, boolean ponovnoSlanje)
            throws PmsRequestException, ConnectionClosedException {
        final OperaPMSPostRequest request;
        request = OperaPMSPostRequest.createGuestRequest(kasaSifra, racun, String.valueOf(listItem.getIndex()), listItem, vrstaNaplateSifra, postingDescriptionExtraCardData);
        if (ponovnoSlanje) {
            List<DetaljNaplate> detaljiNaplate = detaljNaplateService.findByNaplataRacuna(naplataRacuna);
            request.setSubtotals(operaSubtotalDivider.getSubtotalsFromDetaljiNaplate(detaljiNaplate));
        } else {
            request.setSubtotals(naplataRacuna.getSubtotals());
        }
        return sendPost(request);
    }

    /**
     * Builds a cash posting and fills its subtotals by the same resend rule as postGuestRacun.
     */
    @Override
    public OperaPMSPostAnswer postCashRequest(String kasaSifra, String hotelId, Racun racun, List<Stavka> stavke, String vrstaNaplateSifra, String postingDescriptionExtraCardData, NaplataRacuna naplataRacuna, Boolean ponovnoSlanje)
            throws PmsRequestException, ConnectionClosedException {
        final OperaPMSPostRequest request;
        request = OperaPMSPostRequest.createCashRequest(kasaSifra, "", racun, vrstaNaplateSifra, postingDescriptionExtraCardData);
        if (ponovnoSlanje) {
            List<DetaljNaplate> detaljiNaplate = detaljNaplateService.findByNaplataRacuna(naplataRacuna);
            request.setSubtotals(operaSubtotalDivider.getSubtotalsFromDetaljiNaplate(detaljiNaplate));
        } else {
            request.setSubtotals(naplataRacuna.getSubtotals());
        }
        final OperaPMSPostAnswer operaPMSPostAnswer = sendPost(request);
        return operaPMSPostAnswer;
    }

    /**
     * Serializes and sends the inquiry. A PostList reply is parsed into the guest list, a
     * PostAnswer reply is parsed and its response text is reported through PmsRequestException,
     * and any other reply also ends in PmsRequestException.
     */
    private OperaPMSPostList sendInquiry(final OperaPMSPostInquiry inquiry, final Kasa kasa) throws ConnectionClosedException, PmsRequestException {
        String answerFromServer = null;
        try {
            answerFromServer = client.sendMessage(getXml(inquiry));
        } catch (Exception e) {
            throw new PmsRequestException(BUNDLE.getString("error.slanjePoruke") + e.getMessage() + "\n " + BUNDLE.getString("error.serverOdgovor") + answerFromServer);
        }
        if (answerFromServer.contains("<PostList")) {
            try {
                String answerFromServerMessage = answerFromServer;
                // This encodes and decodes as UTF-8, so the text stays as it was whatever the
                // platform default charset is.
                String answerFromServerUtf8 = new String(answerFromServerMessage.getBytes("UTF-8"), "UTF-8");
                return serializer.read(OperaPMSPostList.class, answerFromServerUtf8);
            } catch (Exception e) {
                throw new PmsRequestException(e.getMessage(), e);
            }
        } else if (answerFromServer.contains("<PostAnswer")) {
            try {
                final OperaPMSPostAnswer answer = serializer.read(OperaPMSPostAnswer.class, answerFromServer);
                throw new PmsRequestException("Recived answer from server: " + answer.getResponseText());
            } catch (Exception e) {
                throw new PmsRequestException(e.getMessage(), e);
            }
        } else {
            throw new PmsRequestException("Recived unknown from server: " + answerFromServer);
        }
    }

    /**
     * Serializes and sends a posting request; the reply must contain a PostAnswer element, which
     * is parsed and returned.
     */
    private OperaPMSPostAnswer sendPost(final OperaPMSPostRequest request) throws ConnectionClosedException, PmsRequestException {
        // A request whose total amount text is exactly "0" and whose subtotal15 text is empty is
        // never sent; an OK answer built locally is returned instead.
        if (request.getTotalAmount().equals("0") && request.getSubtotal15().equals("")) {
            return createAnswerForBPRequest(request);
        }
        String pmsXml = getXml(request);
        String answerFromServer = null;
        try {
            answerFromServer = client.sendMessage(pmsXml);
        } catch (Exception e) {
            // The reply is still null here whenever sending threw, so the exception message
            // becomes the text appended to the bundle prefix.
            if (null == answerFromServer || answerFromServer.isEmpty()) {
                answerFromServer = e.getMessage();
            }
            throw new PmsRequestException(BUNDLE.getString("error.slanjePoruke") + answerFromServer);
        }
        if (answerFromServer.contains("<PostAnswer")) {
            try {
                return serializer.read(OperaPMSPostAnswer.class, answerFromServer);
            } catch (Exception e) {
                throw new PmsRequestException(e.getMessage(), e);
            }
        } else {
            throw new PmsRequestException("Recived unknown from server: " + answerFromServer);
        }
    }

    /**
     * Builds an OK answer with a fixed response text for a zero-amount request that is not sent to
     * the server.
     */
    private OperaPMSPostAnswer createAnswerForBPRequest(OperaPMSPostRequest request) {
        OperaPMSPostAnswer answer = new OperaPMSPostAnswer();
        answer.setAnswerStatus("OK");
        answer.setResponseText(" 0 kn racun ");
        return answer;
    }

    /**
     * Writes the request to XML with a fresh Persister; serialization errors become
     * PmsRequestException prefixed with XML Error.
     */
    private String getXml(OperaPMSPostRequest request) throws PmsRequestException {
        Serializer serializer = new Persister();
        Writer pmsXml = new StringWriter();
        try {
            serializer.write(request, pmsXml);
        } catch (Exception e) {
            throw new PmsRequestException("XML Error: " + e.getMessage(), e);
        }
        return pmsXml.toString();
    }

    /**
     * Passes the inquiry information through UTF-8 and stores it back on the inquiry before
     * writing, so the caller's inquiry object is changed.
     */
    private String getXml(OperaPMSPostInquiry inquiry) throws PmsRequestException {
        Serializer serializer = new Persister();
        Writer pmsXml = new StringWriter();
        try {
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
     * The subtotal divider and payment-detail service are needed only on resends, the parameter
     * service only on the first connect.
     */
    public void setOperaSubtotalDivider(OperaSubtotalDivider subtotalDivider) {
        this.operaSubtotalDivider = subtotalDivider;
    }

    public void setParametriKaseService(ParametriKaseService parametriKaseService) {
        this.parametriKaseService = parametriKaseService;
    }

    @Override
    public ParametriKaseService getParametriKaseService() {
        return parametriKaseService;
    }

    public void setDetaljNaplateService(DetaljNaplateService detaljNaplateService) {
        this.detaljNaplateService = detaljNaplateService;
    }
}
