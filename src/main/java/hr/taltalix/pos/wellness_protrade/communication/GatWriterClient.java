/*
 * Talks to a card reader and writer device over an XML request and response protocol. Each public
 * operation fills a request template with MessageFormat, wraps it in a timestamped Transmission
 * envelope, sends it through the shared connection provider and parses the reply. Every parse
 * overload ends in one routine that checks the reply's root element, matches the response id
 * against the request and reads the error code and message, then pulls the named result elements
 * out as strings. Positive error codes trigger an error beep and a GatException; other failures
 * while reading the reply surface as CommunicationException. Article maps are written to a card as
 * one write request per unit, and for numbers that are not seven characters long the map is also
 * handed to a storage service that holds a reference to this client.
 */
package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.communication.CommunicationException;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.wellness_protrade.model.GatDataStorageSeparators;
import hr.taltalix.pos.wellness_protrade.model.data.persistance.DataStorageService;
import hr.taltalix.pos.wellness_protrade.model.data.persistance.GatDataStorageServiceImpl;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** GAT WRITER KOMUNIKACIJA */
public class GatWriterClient {

	/**
	 * Shared by all instances; the raw reply and the wrapped request are logged only when debug is
	 * enabled.
	 */
	protected static final Log LOG = LogFactory.getLog(GatWriterClient.class);

	/**
	 * Root element of every request template and the only root name parse accepts in a reply,
	 * compared case-insensitively.
	 */
	private static final String REQUEST_TAG = "gatwriter";
	/**
	 * The reply must contain both this element and the ERRORMESSAGE element directly under its
	 * response element, or parse throws a CommunicationException.
	 */
	private static final String ERRORCODE = "errorcode";
	private static final String ERRORMESSAGE = "errormessage";

	/* XML REQUESTI */
    private static final String GET_CARD_NUMBER_XML = "<" + REQUEST_TAG + ">\n" +
                                           "   <request id=\"getcardnumber\">\n" +
                                           "       <mid>MIF</mid>\n" +
                                           "   </request>\n" +
                                           "</" + REQUEST_TAG + ">";

    /**
     * Templates are MessageFormat patterns: {0}, {1} and {2} are replaced by the arguments as
     * given, so every value such as a card number lands in the XML verbatim.
     */
    private static final String CLEAR_CARD_XML    = "<" + REQUEST_TAG + ">\n" +
                                           "   <request id=\"clearcard\">\n" +
                                           "       <uid>{0}</uid>\n" +
                                           "       <mid>MIF</mid>\n" +
                                           "   </request>\n" +
                                           "</" + REQUEST_TAG + ">";

    /**
     * {0} is the article code sent as serviceid and {1} the card number; one request writes one
     * unit of the article.
     */
    private static final String WRITE_CARD_XML    = "<" + REQUEST_TAG + ">\n" +
                                           "   <request id=\"writecard\">\n" +
                                           "       <serviceid>{0}</serviceid>\n" +
                                           "       <mid>MIF</mid>\n" +
                                           "       <uid>{1}</uid>\n" +
                                           "   </request>\n" +
                                           "</" + REQUEST_TAG + ">";

    /**
     * Same request as WRITE_CARD_XML except for the mid value; used only for seven-character
     * numbers.
     */
    private static final String WRITE_CARD_XML_BARCODE    = "<" + REQUEST_TAG + ">\n" +
                                           "   <request id=\"writecard\">\n" +
                                           "       <serviceid>{0}</serviceid>\n" +
                                           "       <mid>B78</mid>\n" +
                                           "       <uid>{1}</uid>\n" +
                                           "   </request>\n" +
                                           "</" + REQUEST_TAG + ">";

    /**
     * {0} card number, {1} data slot id, {2} value; writing an empty value is how the storage
     * slots are cleared.
     */
    private static final String SET_CARD_DATA_XML = "<" + REQUEST_TAG + ">\n" +
                                           "   <request id=\"setcarddata\">\n" +
                                           "       <mid>MIF</mid>\n" +
                                           "       <uid>{0}</uid>\n" +
                                           "       <dataid>{1}</dataid>\n" +
                                           "       <value>{2}</value>\n" +
                                           "   </request>\n" +
                                           "</" + REQUEST_TAG + ">";

    private static final String GET_CARD_DATA_XML = "<" + REQUEST_TAG + ">\n" +
                                           "   <request id=\"getcarddata\">\n" +
                                           "       <mid>MIF</mid>\n" +
                                           "       <uid>{0}</uid>\n" +
                                           "       <dataid>{1}</dataid>\n" +
                                           "   </request>\n" +
                                           "</" + REQUEST_TAG + ">";

    private static final String IS_STATIONARY_XML = "<" + REQUEST_TAG + ">\n" +
                                           "   <request id=\"isstationary\">\n" +
                                           "       <mid>MIF</mid>\n" +
                                           "       <uid>{0}</uid>\n" +
                                           "   </request>\n" +
                                           "</" + REQUEST_TAG + ">";

    private static final String GET_CARD_STATUS_XML = "<" + REQUEST_TAG + ">\n" +
                                    "   <request id=\"getcardstatus\">\n" +
                                    "       <uid>{0}</uid>\n" +
                                    "       <mid>MIF</mid>\n" +
                                    "   </request>\n" +
                                    "</" + REQUEST_TAG + ">";

    private static final String GET_EXCESS_LIST_XML = "<" + REQUEST_TAG + ">\n" +
                                    "   <request id=\"getexcesslist\">\n" +
                                    "       <uid>{0}</uid>\n" +
                                    "       <mid>MIF</mid>\n" +
                                    "   </request>\n" +
                                    "</" + REQUEST_TAG + ">";

    private static final String CLEAR_EXCESS_LIST_XML = "<" + REQUEST_TAG + ">\n" +
                                    "   <request id=\"clearexcesslist\">\n" +
                                    "       <uid>{0}</uid>\n" +
                                    "       <mid>MIF</mid>\n" +
                                    "   </request>\n" +
                                    "</" + REQUEST_TAG + ">";

    /**
     * {0} is the duration in milliseconds and {1} the LED value; MessageFormat formats these ints
     * by locale, which adds no separator for the values 250 and 500 used here.
     */
    private static final String BEEP_XML = "<" + REQUEST_TAG + ">\n" +
                                    "   <request id=\"beep\">\n" +
                                    "     <ms>{0}</ms>\n" +
                                    "     <led>{1}</led>\n" +
                                    "   </request>\n" +
                                    "</" + REQUEST_TAG + ">";

    /**
     * The amount is already an integer scaled by 100 when it reaches this template; the same holds
     * for DECREASE_DEBT_XML.
     */
    private static final String INCREASE_DEBT_XML = "<" + REQUEST_TAG + ">\n" +
                                    "   <request id=\"increasedebt\">\n" +
                                    "       <uid>{0}</uid>\n" +
                                    "       <amount>{1}</amount>\n" +
                                    "       <mid>MIF</mid>\n" +
                                    "   </request>\n" +
                                    "</" + REQUEST_TAG + ">";

    private static final String DECREASE_DEBT_XML = "<" + REQUEST_TAG + ">\n" +
                                    "   <request id=\"decreasedebt\">\n" +
                                    "       <uid>{0}</uid>\n" +
                                    "       <amount>{1}</amount>\n" +
                                    "       <mid>MIF</mid>\n" +
                                    "   </request>\n" +
                                    "</" + REQUEST_TAG + ">";

    private static final String GET_DEBT_XML = "<" + REQUEST_TAG + ">\n" +
                                    "   <request id=\"getdebt\">\n" +
                                    "       <uid>{0}</uid>\n" +
                                    "       <mid>MIF</mid>\n" +
                                    "   </request>\n" +
                                    "</" + REQUEST_TAG + ">";

    private static final String CLEAR_DEBT_XML = "<" + REQUEST_TAG + ">\n" +
                                    "   <request id=\"cleardebt\">\n" +
                                    "       <uid>{0}</uid>\n" +
                                    "       <mid>MIF</mid>\n" +
                                    "   </request>\n" +
                                    "</" + REQUEST_TAG + ">";

    /* ID METODE */
    private static final String GET_CARD_NUMBER_METHOD = "getcardnumber";
    /**
     * Expected values of the reply's response id attribute; parse compares them
     * case-insensitively.
     */
    private static final String CLEAR_CARD_METHOD = "clearcard";
    private static final String WRITE_CARD_METHOD = "writecard";
    private static final String SET_CARD_DATA_METHOD = "setcarddata";
    private static final String GET_CARD_DATA_METHOD = "getcarddata";
    private static final String GET_CARD_STATUS_METHOD = "getcardstatus";
    private static final String IS_STATIONARY_METHOD = "isstationary";
    /**
     * The mixed case here still matches a reply id of getexcesslist because the comparison ignores
     * case.
     */
    private static final String GET_EXCESS_LIST_METHOD = "getexcessList";
    private static final String CLEAR_EXCESS_LIST_METHOD = "clearexcessList";
    private static final String INCREASE_DEBT_METHOD = "increasedebt";
    private static final String DECREASE_DEBT_METHOD = "decreasedebt";
    private static final String CLEAR_DEBT_METHOD = "cleardebt";
    private static final String GET_DEBT_METHOD = "getdebt";

    /**
     * Names of the result elements parse reads from directly under the reply's response element.
     */
    private static final String UID = "uid";
    private static final String VALUE = "value";
    private static final String STATUS = "status";
    private static final String IS_STATIONARY = "isstationary";
    private static final String RESPONSE = "response";
    private static final String EXCESS_LIST = "excesslist";
    /**
     * Two separate data slots on the card: one for the article list and one for the cost list.
     */
    private static final String ARTIKLI_STORAGE_DATA_ID = "artikli";
    private static final String ARTIKLI_STORAGE_TROSAK_DATA_ID = "art_trosak";

    
    /**
     * One provider for the whole class; every request asks it for a connection right before
     * sending.
     */
    private static final GatWriterConnectionProvider CONNECTION_PROVIDER = GatWriterConnectionProvider.getInstance();

    /**
     * Built in the constructor and given this client, so the storage service and this client refer
     * to each other.
     */
    private final DataStorageService wellnessDataStorageService;

    
    public GatWriterClient() {
    	wellnessDataStorageService = new GatDataStorageServiceImpl(this);
	}

	/**
	 * No card argument is sent; returns the text of the reply's uid element, or null when the
	 * reply has none.
	 */
	public String getCardNumber() throws CommunicationException, GatException {
        String retXml = CONNECTION_PROVIDER.getConnection().sendAndRetreive(wrapTransmission(GET_CARD_NUMBER_XML));
        return parse(retXml, GET_CARD_NUMBER_METHOD, UID);
    }

    public void clearCard(String cardNumber) throws CommunicationException, GatException {
        String retXml = CONNECTION_PROVIDER.getConnection().sendAndRetreive(wrapTransmission(MessageFormat.format(CLEAR_CARD_XML, cardNumber)));
        parse(retXml, CLEAR_CARD_METHOD);
    }

    /**
     * A seven-character number takes the barcode path and nothing is saved to storage; any other
     * number is written unit by unit and then the map is saved. An empty map sends no requests and
     * saves nothing.
     */
    public void writeArtikliMap(String cardNumber, Map<Artikal, Integer> artikli) throws CommunicationException, GatException {
    	Map<Artikal, Integer> artikliTrosakMap = new HashMap<Artikal, Integer>();
    	
    	// seven-character numbers are barcodes
    	if (cardNumber.length() == 7) {
    		// Each article's quantity becomes that many separate requests; if one fails, units
    		// already written stay on the card and the loop stops.
    		for (Artikal artikal : artikli.keySet()) {
    			String sifra = artikal.getSifra();
    			try {
    				// The Integer quantity is unboxed here, so a null quantity throws
    				// NullPointerException rather than being skipped.
    				writeBarcodeArtikal(cardNumber, sifra, artikli.get(artikal));
    			} catch (NumberFormatException ex){
    				// A NumberFormatException during the write is turned into a
    				// CommunicationException naming the article code.
    				throw new CommunicationException(MessageFormat.format("Šifra artikla {0} mora biti broj!", sifra));
    			}
			}
    	}else {
    		for (Artikal artikal : artikli.keySet()) {
    			String sifra = artikal.getSifra();
                
    			try {
    				writeArtikal(cardNumber, sifra, artikli.get(artikal));
    				// Only marks that the write finished; the stored values are never read.
    				artikliTrosakMap.put(artikal, 1);
    			} catch (NumberFormatException ex){
    				throw new CommunicationException(MessageFormat.format("Šifra artikla {0} mora biti broj!", sifra));
    			}
			}
    		
    		// Reached only when every write succeeded, since an exception above leaves the method;
    		// the full input map with its quantities is what gets saved.
    		if(artikliTrosakMap.size() > 0) {
    			wellnessDataStorageService.saveArtikliTrosak(cardNumber, artikli);
    		}
    	}
    }

    /**
     * For kolicina 3 this sends three identical requests and checks each reply; zero or a negative
     * count sends nothing.
     */
    private void writeBarcodeArtikal(String barcodeNumber, String artikalSifra, int kolicina) throws CommunicationException, GatException {
        for (int i=0; i < kolicina;i++){
        	String retXml = CONNECTION_PROVIDER.getConnection().sendAndRetreive(wrapTransmission(MessageFormat.format(WRITE_CARD_XML_BARCODE, artikalSifra, barcodeNumber)));
            parse(retXml, WRITE_CARD_METHOD);
        }
    }
    
    private void writeArtikal(String cardNumber, String artikalSifra, int kolicina) throws CommunicationException, GatException {
        for (int i=0; i < kolicina;i++){
        	String retXml = CONNECTION_PROVIDER.getConnection().sendAndRetreive(wrapTransmission(MessageFormat.format(WRITE_CARD_XML, artikalSifra, cardNumber)));
            parse(retXml, WRITE_CARD_METHOD);
        }
    }

    /**
     * True only when the reply's isstationary text is exactly "1"; any other value, such as "0",
     * gives false.
     */
    public boolean isStationary(String cardNumber) throws GatException, CommunicationException {
        String retXml = CONNECTION_PROVIDER.getConnection().sendAndRetreive(wrapTransmission(MessageFormat.format(IS_STATIONARY_XML, cardNumber)));
        return parse(retXml, IS_STATIONARY_METHOD, IS_STATIONARY).equals("1");
    }

    /**
     * When the excesslist element holds nested elements, the result is the separator-joined string
     * built by encodeInnerChildrenData; otherwise it is the element's plain text.
     */
    public String getExcessList(String cardNumber) throws GatException, CommunicationException {
        String retXml = CONNECTION_PROVIDER.getConnection().sendAndRetreive(wrapTransmission(MessageFormat.format(GET_EXCESS_LIST_XML, cardNumber)));
        return parse(retXml, GET_EXCESS_LIST_METHOD, EXCESS_LIST);
    }

    public void clearExcessList(String cardNumber) throws GatException, CommunicationException {
        String retXml = CONNECTION_PROVIDER.getConnection().sendAndRetreive(wrapTransmission(MessageFormat.format(CLEAR_EXCESS_LIST_XML, cardNumber)));
        parse(retXml, CLEAR_EXCESS_LIST_METHOD);
    }

    /**
     * Private; reached only through the storage helpers below, which choose the slot id.
     */
    private void setCardData(String cardNumber, String dataId, String cardData) throws CommunicationException, GatException {
        String retXml = CONNECTION_PROVIDER.getConnection().sendAndRetreive(wrapTransmission(MessageFormat.format(SET_CARD_DATA_XML, cardNumber, dataId, cardData)));
        parse(retXml, SET_CARD_DATA_METHOD);
    }

    /**
     * Returns the value element's text, or the encoded nested content, the same way parse handles
     * every result element.
     */
    private String getCardData(String cardNumber, String dataId) throws CommunicationException, GatException {
        String retXml = CONNECTION_PROVIDER.getConnection().sendAndRetreive(wrapTransmission(MessageFormat.format(GET_CARD_DATA_XML, cardNumber, dataId)));
        return parse(retXml, GET_CARD_DATA_METHOD, VALUE);
    }

    public void writeArtikliToStorage(String cardNumber, String data) throws CommunicationException, GatException {
        setCardData(cardNumber, ARTIKLI_STORAGE_DATA_ID, data);
    }

    public String getArtikliFromStorage(String cardNumber) throws CommunicationException, GatException {
        return getCardData(cardNumber, ARTIKLI_STORAGE_DATA_ID);
    }

    /**
     * Clearing writes an empty value into the slot rather than sending a separate delete request.
     */
    public void clearArtikliFromStorage(String cardNumber) throws CommunicationException, GatException {
        setCardData(cardNumber, ARTIKLI_STORAGE_DATA_ID, "");
    }
    
    public void writeArtikliToStorageTrosak(String cardNumber, String data) throws CommunicationException, GatException {
        setCardData(cardNumber, ARTIKLI_STORAGE_TROSAK_DATA_ID, data);
    }

    public String getArtikliFromStorageTrosak(String cardNumber) throws CommunicationException, GatException {
        return getCardData(cardNumber, ARTIKLI_STORAGE_TROSAK_DATA_ID);
    }

    public void clearArtikliFromStorageTrosak(String cardNumber) throws CommunicationException, GatException {
        setCardData(cardNumber, ARTIKLI_STORAGE_TROSAK_DATA_ID, "");
    }

    /**
     * Scales by 100 and truncates: 12.345 becomes 1234.5 and then 1234, so any fraction beyond two
     * decimals is dropped. Values outside the int range keep only their low 32 bits, as
     * BigDecimal.intValue does.
     */
    public void increaseDebt(String cardNumber, BigDecimal cijenaSvihStavaka) throws GatException, CommunicationException {
    	int cijena = cijenaSvihStavaka.multiply(new BigDecimal(100)).intValue();
    	// String.valueOf keeps the number plain; passing the int directly would let MessageFormat
    	// add locale grouping, turning 123456 into "123,456" in an English locale.
    	String message = MessageFormat.format(INCREASE_DEBT_XML, cardNumber, String.valueOf(cijena));
    	// Printed to standard output on every call, independent of the debug log.
    	System.out.println(message);
    	String xml = wrapTransmission(message);
    	String retXml = CONNECTION_PROVIDER.getConnection().sendAndRetreive(xml);
        parse(retXml, INCREASE_DEBT_METHOD);
    }

    /**
     * Same scaling and truncation as increaseDebt, with the decrease request.
     */
    public void decreaseDebt(String cardNumber, BigDecimal cijenaSvihStavaka) throws GatException, CommunicationException {
    	int cijena = cijenaSvihStavaka.multiply(new BigDecimal(100)).intValue();
    	String message = MessageFormat.format(DECREASE_DEBT_XML, cardNumber, String.valueOf(cijena));
    	System.out.println(message);
    	String xml = wrapTransmission(message);
    	String retXml = CONNECTION_PROVIDER.getConnection().sendAndRetreive(xml);
        parse(retXml, DECREASE_DEBT_METHOD);
    }

    public void clearDebt(String cardNumber) throws GatException, CommunicationException {
        String retXml = CONNECTION_PROVIDER.getConnection().sendAndRetreive(wrapTransmission(MessageFormat.format(CLEAR_DEBT_XML, cardNumber)));
        parse(retXml, CLEAR_DEBT_METHOD);
    }

    /**
     * Returns the amount element's text unchanged, so the caller gets the device's scaled integer
     * form, not a BigDecimal.
     */
    public String getDebt(String cardNumber) throws GatException, CommunicationException {
        String retXml = CONNECTION_PROVIDER.getConnection().sendAndRetreive(wrapTransmission(MessageFormat.format(GET_DEBT_XML, cardNumber)));
        return parse(retXml, GET_DEBT_METHOD, "amount");
    }

    /**
     * The reply is received but never parsed, so only exceptions raised while sending reach the
     * caller.
     */
    private void beep(int miliseconds, int ledLight) throws GatException, CommunicationException {
        CONNECTION_PROVIDER.getConnection().sendAndRetreive(wrapTransmission(MessageFormat.format(BEEP_XML, miliseconds, ledLight)));
    }

    /**
     * Short beep with LED value 1; beepError uses a longer 500 ms beep with LED value 2 and is
     * also called by parse for device errors.
     */
    public void beepOk() throws CommunicationException, GatException {
        this.beep(250, 1);
    }

    public void beepError() throws CommunicationException, GatException {
        this.beep(500, 2);
    }

    /**
     * True only when the status text is exactly "1".
     */
    public boolean isCardActive(String cardNumber) throws CommunicationException, GatException {
        String status = getCardStatus(cardNumber);
        if(status.equals("1")){
            return true;
        }else{
            return false;
        }
    }
    
    private String getCardStatus(String cardNumber) throws CommunicationException, GatException {
        String retXml = CONNECTION_PROVIDER.getConnection().sendAndRetreive(wrapTransmission(MessageFormat.format(GET_CARD_STATUS_XML, cardNumber)));
        return parse(retXml, GET_CARD_STATUS_METHOD, STATUS);
    }

    /**
     * No result element is requested, so the reply is only checked for validity and errors, and
     * the return is null.
     */
    protected String parse(String xml, String requestId) throws CommunicationException, GatException {
        return parse(xml, requestId, (String) null);
    }

    /**
     * Wraps the single name in an array and unwraps the first result; a null name yields null.
     */
    protected String parse(String xml, String requestId, String parameter) throws CommunicationException, GatException {
        String[] strings = parse(xml, requestId, null != parameter ? new String[]{parameter} : null);
        return null == strings ? null : strings[0];
    }

    /**
     * Expects a reply whose root is gatwriter, containing a response element whose id matches
     * requestId and which has errorcode and errormessage children. Returns one string per
     * requested name, null for a name that is null or not found, and null overall when parameters
     * is null.
     */
    protected String[] parse(String xml, String requestId, String[] parameters) throws CommunicationException, GatException {
        if(LOG.isDebugEnabled()){
            LOG.debug("Response: \n " + xml);
        }

        StringReader reader = null;
        try {
            // A new parser is created for each reply, so no parser state is shared between calls.
            DOMParser parser = new DOMParser();
            // no external entities or DTDs are loaded from the response
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            reader = new StringReader(xml);
            parser.parse(new InputSource(reader));
            Document document = parser.getDocument();

            Element root = document.getDocumentElement();

            if (null == root || !root.getNodeName().equalsIgnoreCase(REQUEST_TAG)) {
                throw new CommunicationException("Neispravan odgovor!");
            }

            // getElementsByTagName searches all descendants, so the response element need not be a
            // direct child of the root.
            NodeList elements = root.getElementsByTagName(RESPONSE);
            if (elements.getLength() < 1) {
                throw new CommunicationException("Nije odgovor!");
            }

            // Every node in the list already has the tag name response, so this returns the first
            // one found.
            Node responseNode = getChildByName(elements, RESPONSE);

            Node idNode = responseNode.getAttributes().getNamedItem("id");

            if (null == idNode){
                throw new CommunicationException("No id!");
            }

            // Guards against reading a reply meant for a different request; the comparison ignores
            // case.
            if (!idNode.getNodeValue().equalsIgnoreCase(requestId)){
                throw new CommunicationException("Invalid response!");
            }

            Node errorCodeNode = getChildByName(responseNode.getChildNodes(), ERRORCODE);
            if (null == errorCodeNode){
                throw new CommunicationException("No error code!");
            }
            
            // The code is the text of errorcode's first child; a missing or non-numeric text
            // throws here and the general catch turns it into a CommunicationException.
            int errorCode = Integer.valueOf(errorCodeNode.getChildNodes().item(0).getNodeValue());
            Node errorMessageNode = getChildByName(responseNode.getChildNodes(), ERRORMESSAGE);
            if (null == errorMessageNode) {
                throw new CommunicationException("No error message!");
            }
            // An errormessage element with no content leaves item(0) null, which ends in the same
            // general CommunicationException.
            String errorMessage = errorMessageNode.getChildNodes().item(0).getNodeValue();

            String[] result = null;
            // Result values are extracted before the error check, but on a positive error code
            // they are discarded by the throw.
            if(null != parameters){
                result = new String[parameters.length];
                for (int i = 0; i < parameters.length; i++) {
                    String parameter = parameters[i];
                    result[i] = null;
                    if(null != parameter){
                        Node parameterNode = getChildByName(responseNode.getChildNodes(), parameter);
                        if (null != parameterNode){
                        	// A first child that itself has children means nested elements, which
                        	// are flattened into one separator-joined string; otherwise the first
                        	// child's text is taken, and an empty element gives "".
                        	if(null != parameterNode.getFirstChild() && parameterNode.getFirstChild().hasChildNodes()) {
                				result[i] = encodeInnerChildrenData(parameterNode.getChildNodes());
                				continue;
                        	} else {
                        		Node node = parameterNode.getChildNodes().item(0);
                        		if (null != node) {
                        			result[i] = node.getNodeValue();
                        		} else {
                        			result[i] = "";
                        		}
                        	}
                        }
                    }
                }
            }

            // Positive codes are device errors. The error beep is sent before throwing; a beep
            // that fails to send is only logged, so the GatException keeps the device's error.
            if (errorCode > 0){
            	try {
            		this.beepError(); // Zvučni signal u slučaju greške !
            	} catch (CommunicationException beepEx) {
            		LOG.warn("Beep failed", beepEx);
            	}
                throw new GatException(errorCode, errorMessage);
            }
            
            // Code -21 is treated as a missing article. It is raised inside the try, so the catch
            // clauses below decide how it reaches the caller. Zero and any other negative code
            // fall through and the results are returned.
            if(errorCode == -21){
            	throw new UserException("Ne postoji artikal u GAT! \n " + errorCode + ": " + errorMessage);
            }
            return result;

        } catch (GatException e) {
        	// Rethrown unchanged ahead of the general catch so the device's error code and message
        	// reach the caller intact.
        	throw e;
        } catch (Exception e) {
            // Any other exception, including parse and null-access failures, becomes a
            // CommunicationException that keeps the original as its cause.
            throw new CommunicationException("Greška u podacima!\n" + e.getMessage(), e);
        } finally {
            if (null != reader) {
                reader.close();
            }
        }
    }
    
	/**
	 * For each child of the result element, joins the text of that child's own children with
	 * VALUE_SEPARATOR and ends the row with LINE_SEPARATOR. For example, a row holding a and b
	 * elements with texts 1 and 2 gives 1, the value separator, 2, then the line separator.
	 */
	private String encodeInnerChildrenData(NodeList childNodes) {
		StringBuilder resultString = new StringBuilder();
		for (int nc = 0; nc < childNodes.getLength(); nc++) {
			NodeList nodes = childNodes.item(nc).getChildNodes(); 
			for (int j = 0; j < nodes.getLength(); j++) {
				Node n = nodes.item(j);
				if(0 != j) {
					resultString.append(GatDataStorageSeparators.VALUE_SEPARATOR.getSeparator());
				}
				// Each grandchild must have a first child with text; if one does not, the
				// NullPointerException becomes a CommunicationException in parse.
				resultString.append(n.getFirstChild().getNodeValue());
			}
			resultString.append(GatDataStorageSeparators.LINE_SEPARATOR.getSeparator());
		}
		return resultString.toString();
	}

    /**
     * Looks only at the given nodes, not their descendants, and returns the first whose name
     * matches ignoring case, or null. An empty name throws IllegalArgumentException.
     */
    private Node getChildByName(NodeList list, String name) {
        if (null == name || name.length() == 0) {
            throw new IllegalArgumentException("name == empty");
        }
        if (null == list) {
            return null;
        }

        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node.getNodeName().equalsIgnoreCase(name)) {
                return node;
            }
        }
        return null;
    }

    /**
     * The timestamp is taken at wrap time, so each request carries its own send time. The request
     * body is placed inside the Transmission element after an XML declaration that states UTF-8.
     */
    private String wrapTransmission(String message) {
        Date today = new Date();
        String date = UtilitiesDate.format(today);
        String time = UtilitiesDate.formatTime(today);

        StringBuilder tr = new StringBuilder();

        tr.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append("<Transmission DATE=\"")
                .append(date).append("\" DATEFORMAT=\"DD.MM.YYYY\" TIME=\"")
                .append(time).append("\" SOURCE=\"PTI\"> \n")
                .append(message).append("\n</Transmission>");

        if(LOG.isDebugEnabled()){
            LOG.debug("Wrapped message: \n " + tr.toString());
        }
        return tr.toString();
    }

    /**
     * Returns an empty string for every card without contacting the device.
     */
    public String getCardInfo(String cardNumber) {
        return "";
    }

}
