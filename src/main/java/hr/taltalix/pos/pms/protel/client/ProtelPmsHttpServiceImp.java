/*
 * Talks to the Protel property-management system over HTTP for a POS register. connect builds the
 * client once from the register's PROTEL parameters, and every later call sends XML through that
 * client. The three guest lookups wrap one escaped search term in a Body element and parse the
 * reply into a reservation list. The four invoice calls turn a bill and its items into an invoice
 * XML with a payment item spliced in. They send it as CloseInvoice or ReOpenInvoice under a UID
 * built from the year and the bill number.
 */
package hr.taltalix.pos.pms.protel.client;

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
import hr.taltalix.pos.pms.protel.ProtelPMSPaymentItem;
import hr.taltalix.pos.pms.protel.ProtelPMSReservation;
import hr.taltalix.pos.pms.protel.ProtelPMSReservationList;
import hr.taltalix.pos.pms.protel.ProtelPMSResponse;
import hr.taltalix.pos.pms.protel.ProtelPMSRevenueStavkaItem;
import hr.taltalix.pos.pms.protel.ProtelVanjskiSustavClient;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.ConnectionClosedException;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ProtelPmsHttpServiceImp implements ProtelPmsService {

    /**
     * Reads every server reply. getXml uses its own Persister for writing.
     */
    private final Serializer serializer = new Persister();

    /**
     * Null until connect runs. sendInquiry and sendInvoice call it directly, so connect must come
     * first.
     */
    private ProtelVanjskiSustavClient client;
    /**
     * Set only by connect. Because isConnectionValid always returns true, it becomes true once a
     * client exists.
     */
    private boolean connected = false;
    private ParametriKaseService parametriKaseService;
    private ArtikalCjenikaService arikalCjenikaService;

    @Override
    public boolean connect(Kasa kasa) throws PmsRequestException {
        try {
            // The client is built on the first connect and reused afterwards, so parameter changes
            // made later are not picked up by this instance.
            if (null == client) {
                client = createProtelHttpClient(kasa);
            }
            connected = isConnectionValid();
        } catch (ConnectionClosedException e) {
            throw new PmsRequestException("Zatvorena konekcija: " + e.getMessage(), e);
        } catch (NumberFormatException e) {
            throw new PmsRequestException("Nije se mogu\u0107e spojiti na server: PORT nije broj " + e.getMessage(), e);
        }
        return connected;
    }

    private ProtelVanjskiSustavClient createProtelHttpClient(Kasa kasa) throws NumberFormatException {
        ParametarKase port = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.PROTEL, ParametarKaseKeyType.PORT);
        ParametarKase server = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.PROTEL, ParametarKaseKeyType.SERVER);
        ParametarKase timeout = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.PROTEL, ParametarKaseKeyType.TIMEOUT);

        // A missing TIMEOUT parameter falls back to 5000. A non-numeric timeout or port throws
        // NumberFormatException, which connect turns into a PmsRequestException.
        Integer timeoutInt = timeout == null ? new Integer(5000) : Integer.valueOf(timeout.getTextValue());
        System.out.println("Work mode: " + server.getTextValue() + " " + port.getTextValue() + " " + timeoutInt);
        return new ProtelHttpClient(server.getTextValue(), Integer.valueOf(port.getTextValue()), timeoutInt);
    }

    boolean isConnectionValid() throws PmsRequestException, ConnectionClosedException {
        // provjera veze se ne provodi, veza se uvijek smatra valjanom
        return true;
    }

    @Override
    @Deprecated
    public void disconnect() throws PmsRequestException {
    }

    @Override
    public ProtelPMSReservationList getGuestsByName(String name, String startDate, String endDate, Racun racun, Kasa kasa) throws PmsRequestException, ConnectionClosedException {
        // The search term is escaped so that characters such as < or & typed by a user cannot
        // break the XML body. The inquiry methods use only the term and kasa; the date, racun
        // parameters play no part.
        String body = "<Body><Search>" + escapeXml(name) + "</Search></Body>";

        String outletNumber = kasa.getSifra();
        // Each inquiry gets a time-based UID, so repeated lookups get different ids.
        String UID = createtInquiryUID(kasa.getGodina());
        String protelAction = "FindReservationByName";

        return sendInquiry(body, outletNumber, UID, protelAction);
    }

    @Override
    public ProtelPMSReservationList getGuestsByKeyCard(String key, String startDate, String endDate, Racun racun, Kasa kasa) throws PmsRequestException, ConnectionClosedException {
        String body = "<Body><Key>" + escapeXml(key) + "</Key></Body>";

        String outletNumber = kasa.getSifra();
        String UID = createtInquiryUID(kasa.getGodina());
        String protelAction = "FindReservationByKey";

        return sendInquiry(body, outletNumber, UID, protelAction);
    }

    @Override
    public ProtelPMSReservationList getGuestsByRoomNumber(String room, String startDate, String endDate, Racun racun, Kasa kasa) throws PmsRequestException, ConnectionClosedException {
        String body = "<Body><Room>" + escapeXml(room) + "</Room></Body>";

        String outletNumber = kasa.getSifra();
        String UID = createtInquiryUID(kasa.getGodina());
        String protelAction = "FindReservationByRoom";

        return sendInquiry(body, outletNumber, UID, protelAction);
    }

    @Override
    public ProtelPMSResponse closeCashInvoice(String outlet, Racun racun, List<Stavka> stavke, String sifra) throws PmsRequestException, ConnectionClosedException {
        // For a cash bill, sifra must be a numeric payment-method code; it goes into the Payment
        // element.
        ProtelPMSPaymentItem protelPayment = createVrstaPlacanjaCash(racun.getTotal(), sifra);
        // Marker 0 in the UID tells closings apart from reopenings of the same bill, which use
        // marker 1.
        String UID = createtCloseInvoiceUID(racun.getGodina(), racun.getRedniBrojRacuna());

        List<ProtelPMSRevenueStavkaItem> protelStavke = createStavke(stavke);

        // outlet is parsed with Integer.valueOf, so a non-numeric outlet throws
        // NumberFormatException before anything is sent.
        ProtelPMSCloseInvoice invoice = ProtelPMSCloseInvoice.createInvoice(
                racun.getRedniBrojRacuna(),
                Integer.valueOf(outlet),
                racun.getKonobarId(),
                racun.getDatumVrijeme(),
                protelStavke,
                protelPayment);

        return sendInvoice(invoice, UID, "CloseInvoice");
    }

    @Override
    public ProtelPMSResponse closeGuestInvoice(String outlet, Racun racun, List<Stavka> stavke, ProtelPMSReservation rezervacija) throws PmsRequestException, ConnectionClosedException {
        // For a guest bill, the reservation number must be all digits for new BigInteger. It goes
        // into ResNo instead of Payment.
        ProtelPMSPaymentItem protelPayment = createVrstaPlacanjaGuest(racun.getTotal(), rezervacija.getResNo());
        String UID = createtCloseInvoiceUID(racun.getGodina(), racun.getRedniBrojRacuna());

        List<ProtelPMSRevenueStavkaItem> protelStavke = createStavke(stavke);

        ProtelPMSCloseInvoice invoice = ProtelPMSCloseInvoice.createInvoice(
                racun.getRedniBrojRacuna(),
                Integer.valueOf(outlet),
                racun.getKonobarId(),
                racun.getDatumVrijeme(),
                protelStavke,
                protelPayment);
        return sendInvoice(invoice, UID, "CloseInvoice");

    }

    @Override
    public ProtelPMSResponse openGuestInvoice(String outlet, Racun stornoRacun, List<Stavka> stavke, ProtelPMSReservation rezervacija) throws PmsRequestException, ConnectionClosedException {
        ProtelPMSPaymentItem protelPayment = createVrstaPlacanjaGuest(stornoRacun.getTotal(),
                rezervacija.getResNo());
        // Reopening takes the same bill number with marker 1, so for the same bill its UID differs
        // from the closing UID only in that digit.
        String UID = createtOpenInvoiceUID(stornoRacun.getGodina(), stornoRacun.getRedniBrojRacuna());

        List<ProtelPMSRevenueStavkaItem> protelStavke = createStavke(stavke);

        ProtelPMSCloseInvoice invoice = ProtelPMSCloseInvoice.createInvoice(
                stornoRacun.getRedniBrojRacuna(),
                Integer.valueOf(outlet),
                stornoRacun.getKonobarId(),
                stornoRacun.getDatumVrijeme(),
                protelStavke,
                protelPayment);
        // The payload has the same shape as a closing; only the action name and the UID marker
        // differ.
        return sendInvoice(invoice, UID, "ReOpenInvoice");
    }

    @Override
    public ProtelPMSResponse openCashInvoice(String outlet, Racun racun, List<Stavka> stavke, String sifra) throws PmsRequestException, ConnectionClosedException {
        ProtelPMSPaymentItem protelPayment = createVrstaPlacanjaCash(racun.getTotal(), sifra);
        String UID = createtOpenInvoiceUID(racun.getGodina(), racun.getRedniBrojRacuna());
        List<ProtelPMSRevenueStavkaItem> protelStavke = createStavke(stavke);

        ProtelPMSCloseInvoice invoice = ProtelPMSCloseInvoice.createInvoice(
                racun.getRedniBrojRacuna(),
                Integer.valueOf(outlet),
                racun.getKonobarId(),
                racun.getDatumVrijeme(),
                protelStavke,
                protelPayment);
        return sendInvoice(invoice, UID, "ReOpenInvoice");
    }

    private ProtelPMSPaymentItem createVrstaPlacanjaGuest(BigDecimal ukupno, String guestResNum) {
        return new ProtelPMSPaymentItem(ukupno, new BigInteger(guestResNum));
    }

    private ProtelPMSPaymentItem createVrstaPlacanjaCash(BigDecimal ukupno, String payment) {
        return new ProtelPMSPaymentItem(ukupno, Integer.valueOf(payment));
    }

    private List<ProtelPMSRevenueStavkaItem> createStavke(List<Stavka> stavkaList) {
        List<ProtelPMSRevenueStavkaItem> stavke = new ArrayList<>();
        Long poreznaGrupa;

        for (Stavka stavka : stavkaList) {
            // Each item needs a lookup of its price-list article to get the tax-group code, so
            // this makes one service call per item.
            poreznaGrupa = Long.valueOf(arikalCjenikaService.findArtikalByArtikalCjenikaId(stavka.getArtikalCjenikaId()).getPoreznaGrupa().getSifra());
            String ppotStr = String.valueOf(stavka.getStopaPpot().intValue());
            String pdvStr = String.valueOf(stavka.getStopaPdv().intValue());
            // The tax code joins the VAT rate with the other tax rate as digit strings, after each
            // is cut to a whole number. For example, VAT 25 and the other rate 3 give "25" + "3" =
            // 253. A zero second rate gives 250.
            int taxCode = Integer.valueOf(pdvStr.concat(ppotStr));
            stavke.add(new ProtelPMSRevenueStavkaItem(poreznaGrupa, stavka.getIznos().toString(), taxCode, stavka.getNaziv()));
        }

        return stavke;
    }

    private ProtelPMSReservationList sendInquiry(String body, String outletNumber, String UID, String protelAction) throws ConnectionClosedException, PmsRequestException {
        String response = null;
        try {
            // The outlet number and UID travel alongside the body, and protelAction names the
            // operation on the server.
            response = client.sendMessage(body, outletNumber, UID, protelAction);
        } catch (Exception e) {
            throw new PmsRequestException("Greška pri slanju poruke: " + e.getMessage() + "\n Server odgovor:" + response);
        }
        // Any reply that contains a Reservation element counts as a hit and is read into the list.
        // A reply with no reservations must therefore carry Errortext or end in the unknown-reply
        // exception.
        if (response.contains("<Reservation")) {
            try {
                return serializer.read(ProtelPMSReservationList.class, response);
            } catch (Exception e) {
                throw new PmsRequestException(e.getMessage(), e);
            }
        } else if (response.contains("Errortext")) {
            try {
                ProtelPMSResponse readOKReponse = serializer.read(ProtelPMSResponse.class, response);
                readOKReponse.setOkResponse(false);
                throw new PmsRequestException("Recived answer from server: " + readOKReponse.getResponseText());
            } catch (Exception e) {
                throw new PmsRequestException(e.getMessage(), e);
            }
        } else {
            throw new PmsRequestException("Recived unknown from server: " + response);
        }
    }

    private ProtelPMSResponse sendInvoice(ProtelPMSCloseInvoice invoice, String UID, String protelAction) throws ConnectionClosedException, PmsRequestException {
        String invoiceXML = getXml(invoice);
        String response = null;
        try {
            response = client.sendMessage(invoiceXML, invoice.getOutlet().toString(), UID, protelAction);
        } catch (Exception e) {
            throw new PmsRequestException("Greška pri slanju poruke: " + response);
        }
        // Errortext is checked before OK, so an error reply that happens to contain the letters OK
        // is still returned as a failed response. Unlike inquiries, invoice errors come back as a
        // response object with okResponse false, not as an exception.
        if (response.contains("Errortext")) {
            try {
                ProtelPMSResponse readReponse = serializer.read(ProtelPMSResponse.class, response);
                readReponse.setOkResponse(false);
                return readReponse;
            } catch (Exception e) {
                throw new PmsRequestException(e.getMessage(), e);
            }
        } else if (response.contains("OK")) {
            return ProtelPMSResponse.createPOSOKAnswer();
        } else {
            throw new PmsRequestException("Recived unknown from server: " + response);
        }
    }

    private String getXml(ProtelPMSCloseInvoice invoice) throws PmsRequestException {

        // The invoice and its payment item are serialized separately, and the payment XML is then
        // put in place of the empty <$VP$> element. If the main XML does not contain that exact
        // empty element, replace leaves it unchanged and no payment item appears.
        Serializer serializer = new Persister();
        StringWriter sw = null;
        StringWriter swVrstaPlacanja = null;
        sw = new StringWriter();
        swVrstaPlacanja = new StringWriter();
        try {
            serializer.write(invoice, sw);
        } catch (Exception e) {
            throw new PmsRequestException(e.getMessage(), e);
        }
        String mainXML = sw.toString();
        try {
            serializer.write(invoice.getVrstaPlacanja(), swVrstaPlacanja);
        } catch (Exception e) {
            throw new PmsRequestException(e.getMessage(), e);
        }
        // prazni placeholder <$VP$> zamjenjuje se XML-om vrste plaćanja
        return mainXML.replace("<$VP$></$VP$>", swVrstaPlacanja.toString());
    }

    public boolean isConnected() {
        return this.connected;
    }

    // escapiranje korisničkog unosa prije umetanja u XML tijelo upita
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // & must be replaced first. Otherwise the entities added by the later replaces would be
        // escaped again, so < would end up as &amp;lt;. A null value is returned unchanged.
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * A four-digit year such as 2345 gives "45", then the inquiry marker 2, then the millisecond
     * clock from its eighth digit on. A 13-digit clock value leaves 6 digits, so the UID has 9
     * characters and passes the check.
     */
    private static String createtInquiryUID(Integer godina) {
        StringBuilder sb = new StringBuilder();
        // UID = zadnje dvije znamenke godine + vrsta upita + završne znamenke trenutnog vremena u milisekundama
        sb.append(godina.toString().substring(2, 4));
        sb.append(2);
        sb.append(String.valueOf(Calendar.getInstance().getTimeInMillis()).substring(7));
        // Once the clock reaches 14 digits, the tail becomes 7 digits and the UID reaches 10
        // characters. Every inquiry then fails here.
        if (sb.toString().length() >= 10) { // UID mora imati manje od 10 znamenki
            throw new PmsRequestException("Inquiry transaction Id too large " + sb.toString());
        }
        return sb.toString().substring(0);
    }

    /**
     * UID = zadnje dvije znamenke godine + "0" + redni broj računa.
     */
    private String createtCloseInvoiceUID(Integer godina, Integer redniBrojRacuna) {

        StringBuilder sb = new StringBuilder();
        // substring(2, 4) needs at least four characters, so years with fewer digits throw
        // StringIndexOutOfBoundsException. For example, year 2345 and bill 123 give "45" + "0" +
        // "123" = "450123".
        sb.append(godina.toString().substring(2, 4));
        sb.append("0"); // oznaka zatvaranja računa
        sb.append(redniBrojRacuna);
        // With three fixed characters, a bill number of up to 7 digits fits. A bill number of 8
        // digits, such as 10000000, makes 11 characters and is rejected.
        if (sb.toString().length() >= 11) { // UID mora imati manje od 11 znamenki
            throw new PmsRequestException("Close invoice transaction Id too large " + sb.toString());
        }
        return sb.toString();

    }

    /**
     * UID = zadnje dvije znamenke godine + "1" + redni broj računa.
     */
    private String createtOpenInvoiceUID(Integer godina, Integer redniBrojRacuna) {
        // Same layout as the closing UID but with marker 1. For example, 2345 and bill 123 give
        // "451123".
        StringBuilder sb = new StringBuilder();
        sb.append(godina.toString().substring(2, 4));
        sb.append("1"); // oznaka ponovnog otvaranja računa
        sb.append(redniBrojRacuna);
        if (sb.toString().length() >= 11) { // UID mora imati manje od 11 znamenki
            throw new PmsRequestException("Open invoice transaction Id too large " + sb.toString());
        }
        return sb.toString();

    }


    /**
     * This service and the article service must both be injected before connect or any invoice
     * call. createHttpClient and createStavke use them without checking for null.
     */
    public void setParametriKaseService(ParametriKaseService parametriKaseService) {
        this.parametriKaseService = parametriKaseService;
    }

    public void setArtikalCjenikaService(ArtikalCjenikaService arikalCjenikaService) {
        this.arikalCjenikaService = arikalCjenikaService;
    }

}
