/*
 * Drives the GAT card writer service with XML requests. Each public operation fills a request
 * template with MessageFormat and wraps it in a timestamped Transmission envelope. It sends the
 * request over the connection held by the static provider, then passes the reply to parse. parse
 * checks the reply's root, response id and error fields and pulls out any requested data elements.
 * It turns positive error codes into GatException after an error beep. Article maps written to a
 * non-barcode card are also saved through a data storage service that is built with a reference to
 * this client.
 */
package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.littleserver.net.XmlCommunicationClient;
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

public class GatWriterClient {

    protected static final Log LOG = LogFactory.getLog(GatWriterClient.class);

    /**
     * Expected root element name of every reply; parse compares it ignoring case.
     */
    private static final String REQUEST_TAG = "gatwriter";

    private static final String ERRORCODE   = "errorcode";
    private static final String ERRORMESSAGE= "errormessage";
    private static final String GET_CARD_NUMBER_XML =
            "<gatwriter>\n" +
                    "   <request id=\"getcardnumber\">\n" +
                    "       <mid>MIF</mid>\n" +
                    "   </request>\n" + "</gatwriter>";
    private static final String CLEAR_CARD_XML =
            "<gatwriter>\n" +
                    "   <request id=\"clearcard\">\n" +
                    "       <uid>{0}</uid>\n" +
                    "       <mid>MIF</mid>\n" +
                    "   </request>\n" + "</gatwriter>";

    /**
     * MessageFormat fills the {n} placeholders in argument order. Here {0} is the service id and
     * {1} the uid, even though uid comes later in the XML.
     */
    private static final String WRITE_CARD_XML =
            "<gatwriter>\n" +
                    "   <request id=\"writecard\">\n" +
                    "       <serviceid>{0}</serviceid>\n" +
                    "       <mid>MIF</mid>\n" +
                    "       <uid>{1}</uid>\n" +
                    "   </request>\n" + "</gatwriter>";

    /**
     * Identical to WRITE_CARD_XML except for the mid value; writeArtikliMap picks this one for
     * seven-character uids.
     */
    private static final String WRITE_CARD_XML_BARCODE =
            "<gatwriter>\n" +
                    "   <request id=\"writecard\">\n" +
                    "       <serviceid>{0}</serviceid>\n" +
                    "       <mid>B78</mid>\n" +
                    "       <uid>{1}</uid>\n" +
                    "   </request>\n" + "</gatwriter>";

    private static final String SET_CARD_DATA_XML =
            "<gatwriter>\n" +
                    "   <request id=\"setcarddata\">\n" +
                    "       <mid>MIF</mid>\n" +
                    "       <uid>{0}</uid>\n" +
                    "       <dataid>{1}</dataid>\n" +
                    "       <value>{2}</value>\n" +
                    "   </request>\n" + "</gatwriter>";


    private static final String GET_CARD_DATA_XML =
            "<gatwriter>\n" +
                    "   <request id=\"getcarddata\">\n" +
                    "       <mid>MIF</mid>\n" +
                    "       <uid>{0}</uid>\n" +
                    "       <dataid>{1}</dataid>\n" +
                    "   </request>\n" + "</gatwriter>";

    private static final String IS_STATIONARY_XML =
            "<gatwriter>\n" +
                    "   <request id=\"isstationary\">\n" +
                    "       <mid>MIF</mid>\n" +
                    "       <uid>{0}</uid>\n" +
                    "   </request>\n" + "</gatwriter>";

    private static final String GET_CARD_STATUS_XML =
            "<gatwriter>\n" +
                    "   <request id=\"getcardstatus\">\n" +
                    "       <uid>{0}</uid>\n" +
                    "       <mid>MIF</mid>\n" +
                    "   </request>\n" + "</gatwriter>";

    private static final String GET_EXCESS_LIST_XML =
            "<gatwriter>\n" +
                    "   <request id=\"getexcesslist\">\n" +
                    "       <uid>{0}</uid>\n" +
                    "       <mid>MIF</mid>\n" +
                    "   </request>\n" + "</gatwriter>";

    private static final String CLEAR_EXCESS_LIST_XML =
            "<gatwriter>\n" +
                    "   <request id=\"clearexcesslist\">\n" +
                    "       <uid>{0}</uid>\n" +
                    "       <mid>MIF</mid>\n" +
                    "   </request>\n" + "</gatwriter>";

    /**
     * The only template without a mid element; ms and led are filled from beep's int arguments,
     * for example 500 and 2 for beepError.
     */
    private static final String BEEP_XML =
            "<gatwriter>\n" +
                    "   <request id=\"beep\">\n" +
                    "     <ms>{0}</ms>\n" +
                    "     <led>{1}</led>\n" +
                    "   </request>\n" + "</gatwriter>";

    private static final String INCREASE_DEBT_XML =
            "<gatwriter>\n" +
                    "   <request id=\"increasedebt\">\n" +
                    "       <uid>{0}</uid>\n" +
                    "       <amount>{1}</amount>\n" +
                    "       <mid>MIF</mid>\n" +
                    "   </request>\n" + "</gatwriter>";

    private static final String DECREASE_DEBT_XML =
            "<gatwriter>\n" +
                    "   <request id=\"decreasedebt\">\n" +
                    "       <uid>{0}</uid>\n" +
                    "       <amount>{1}</amount>\n" +
                    "       <mid>MIF</mid>\n" +
                    "   </request>\n" + "</gatwriter>";

    private static final String GET_DEBT_XML =
            "<gatwriter>\n" +
                    "   <request id=\"getdebt\">\n" +
                    "       <uid>{0}</uid>\n" +
                    "       <mid>MIF</mid>\n" +
                    "   </request>\n" + "</gatwriter>";

    private static final String CLEAR_DEBT_XML =
            "<gatwriter>\n" +
                    "   <request id=\"cleardebt\">\n" +
                    "       <uid>{0}</uid>\n" +
                    "       <mid>MIF</mid>\n" +
                    "   </request>\n" + "</gatwriter>";

    /**
     * These are the expected response ids, which parse compares to the reply's id attribute
     * ignoring case. The mixed-case excess list ids therefore still match lowercase replies.
     */
    private static final String GET_CARD_NUMBER_METHOD = "getcardnumber";
    private static final String CLEAR_CARD_METHOD = "clearcard";
    private static final String WRITE_CARD_METHOD = "writecard";
    private static final String SET_CARD_DATA_METHOD = "setcarddata";
    private static final String GET_CARD_DATA_METHOD = "getcarddata";
    private static final String GET_CARD_STATUS_METHOD = "getcardstatus";
    private static final String IS_STATIONARY_METHOD = "isstationary";
    private static final String GET_EXCESS_LIST_METHOD = "getexcessList";
    private static final String CLEAR_EXCESS_LIST_METHOD = "clearexcessList";
    private static final String INCREASE_DEBT_METHOD = "increasedebt";
    private static final String DECREASE_DEBT_METHOD = "decreasedebt";
    private static final String CLEAR_DEBT_METHOD = "cleardebt";
    private static final String GET_DEBT_METHOD = "getdebt";

    /**
     * Element names read from a reply's response element. The last two are dataid values naming
     * storage slots addressed through setcarddata and getcarddata.
     */
    private static final String UID = "uid";
    private static final String VALUE = "value";
    private static final String STATUS = "status";
    private static final String IS_STATIONARY = "isstationary";
    private static final String RESPONSE = "response";
    private static final String EXCESS_LIST = "excesslist";
    private static final String ARTIKLI_STORAGE_DATA_ID = "artikli";
    private static final String ARTIKLI_STORAGE_TROSAK_DATA_ID = "art_trosak";

    /**
     * Obtained when the class loads and shared by all instances; the provider reads host and port
     * only when it is first created.
     */
    private static final GatWriterConnectionProvider CONNECTION_PROVIDER = GatWriterConnectionProvider.getInstance();
    
    private final DataStorageService wellnessDataStorageService;
    
    public GatWriterClient() {
        super();
        this.wellnessDataStorageService = new GatDataStorageServiceImpl(this);
    }
	
	public String getCardNumber() throws CommunicationException, GatException {

		// The only card request without a uid. The reply's uid element text is returned, or null
		// if that element is absent.
		String message = wrapTransmission(GET_CARD_NUMBER_XML);
		XmlCommunicationClient connection = CONNECTION_PROVIDER.getConnection();
		String response = connection.sendAndRetreive(message);
		return parse(response, GET_CARD_NUMBER_METHOD, UID);
	}

	public String getCardInfo(String uid) {
		return "";
	}

	public void clearCard(String uid) throws CommunicationException, GatException {
		String message = wrapTransmission( MessageFormat.format( CLEAR_CARD_XML, uid ));
		XmlCommunicationClient connection = CONNECTION_PROVIDER.getConnection();
		String response = connection.sendAndRetreive(message);
		// parse is called only for its checks; a positive error code throws GatException after a
		// beep.
		parse(response, CLEAR_CARD_METHOD);
	}

	public void writeArtikliMap(String uid, Map<Artikal, Integer> artikliMap) throws CommunicationException, GatException {
        Map<Artikal,Integer> uploaded = new HashMap<Artikal, Integer>();
        // A uid of exactly seven characters selects the barcode template (mid B78), and any other
        // length uses MIF. For example, "1234567" takes the barcode path, and nothing is saved to
        // storage.
        if (uid.length()==7) {
            //barcode
            for (Artikal a : artikliMap.keySet()) {
                String serviceId = a.getSifra();
                try  {
                    // artikliMap.get is unboxed to int, so a null quantity throws
                    // NullPointerException, which the catch below does not handle.
                    writeBarcodeArtikal(uid, serviceId, artikliMap.get(a));
                } catch (NumberFormatException ex) {
                    // The article code is included in the new message; articles already written
                    // before the failure are not undone here.
                    throw  new CommunicationException("Šifra artikla "+serviceId+" mora biti broj!");
                }
            }
        } else {
            for (Artikal a : artikliMap.keySet()) {
                String serviceId = a.getSifra();
                try  {
                    writeArtikal(uid, serviceId, artikliMap.get(a));
                    // Only the size of uploaded is used afterwards, as a marker that at least one
                    // article went through.
                    uploaded.put(a,1);
                } catch (NumberFormatException ex) {
                    throw  new CommunicationException("Šifra artikla "+serviceId+" mora biti broj!");
                }
            }

            // This point is reached only after every article was written, because any failure
            // leaves the loop by exception. An empty artikliMap skips the save, and the whole
            // artikliMap is saved rather than uploaded.
            if (uploaded.size()>0) {
                wellnessDataStorageService.saveArtikliTrosak(uid,artikliMap);
            }
        }

	}

    private void writeBarcodeArtikal(String uid, String serviceId, int quantity) throws CommunicationException, GatException {
        // One writecard request per unit: a quantity of 3 sends three requests and parses three
        // replies; zero or a negative quantity sends nothing.
        for (int i=0; i<quantity; i++) {
            String message = wrapTransmission( MessageFormat.format( WRITE_CARD_XML_BARCODE, serviceId, uid ));
            XmlCommunicationClient connection = CONNECTION_PROVIDER.getConnection();
            String response = connection.sendAndRetreive(message);
            parse(response, WRITE_CARD_METHOD);
        }
    }

    private void writeArtikal(String uid, String serviceId, int quantity) throws CommunicationException, GatException {
        // Same per-unit loop as writeBarcodeArtikal, using the MIF template.
        for (int i=0; i<quantity; i++) {
            String message = wrapTransmission( MessageFormat.format( WRITE_CARD_XML, serviceId, uid ));
            XmlCommunicationClient connection = CONNECTION_PROVIDER.getConnection();
            String response = connection.sendAndRetreive(message);
            parse(response, WRITE_CARD_METHOD);
        }
    }

	public boolean isStationary(String uid) throws GatException, CommunicationException {

		String message = wrapTransmission( MessageFormat.format( IS_STATIONARY_XML, uid ));
		XmlCommunicationClient connection = CONNECTION_PROVIDER.getConnection();
		String response = connection.sendAndRetreive(message);
		// Only the exact text "1" counts as stationary; "0", "true" or "" all give false.
		return parse(response, IS_STATIONARY_METHOD, IS_STATIONARY ).equals("1");
	}

	public String getExcessList(String uid) throws GatException, CommunicationException {
		String message = wrapTransmission( MessageFormat.format( GET_EXCESS_LIST_XML, uid ));
		XmlCommunicationClient connection = CONNECTION_PROVIDER.getConnection();
		String response = connection.sendAndRetreive(message);
		
		// Returns the excesslist text, or its rows joined by encodeInnerChildrenData when the
		// element holds nested elements.
		return parse( response, GET_EXCESS_LIST_METHOD, EXCESS_LIST );
	}

	public void clearExcessList(String uid) throws GatException, CommunicationException {
		String message = wrapTransmission( MessageFormat.format( CLEAR_EXCESS_LIST_XML, uid ));
		XmlCommunicationClient connection = CONNECTION_PROVIDER.getConnection();
		String response = connection.sendAndRetreive(message);
		parse( response, CLEAR_EXCESS_LIST_METHOD);
	}

		/**
		 * Shared by the artikli and art_trosak storage methods below; value is inserted into the
		 * XML as given.
		 */
		private void setCardData(String uid, String dataId, String value) throws CommunicationException, GatException {

			String message = wrapTransmission(MessageFormat.format(SET_CARD_DATA_XML, uid, dataId, value));
			XmlCommunicationClient connection = CONNECTION_PROVIDER.getConnection();
			String response = connection.sendAndRetreive(message);
			parse(response, SET_CARD_DATA_METHOD);
		}

		private String getCardData(String uid, String dataId) throws CommunicationException, GatException {
			String message = wrapTransmission( MessageFormat.format( GET_CARD_DATA_XML, uid, dataId ));
			XmlCommunicationClient connection = CONNECTION_PROVIDER.getConnection();
			String response = connection.sendAndRetreive(message);
			// An empty value element comes back as "", a missing one as null.
			return parse(response, GET_CARD_DATA_METHOD, VALUE);
        }

		public void writeArtikliToStorage(String uid, String artikli) throws CommunicationException, GatException {
			setCardData(uid, ARTIKLI_STORAGE_DATA_ID, artikli);
		}

		public String getArtikliFromStorage(String uid) throws CommunicationException, GatException {
			return getCardData(uid, ARTIKLI_STORAGE_DATA_ID);
		}

		public void clearArtikliFromStorage(String uid) throws CommunicationException, GatException {
			// Clearing writes an empty value, so a later getArtikliFromStorage returns "" rather
			// than null.
			setCardData(uid, ARTIKLI_STORAGE_DATA_ID, "");
		}

        public void writeArtikliToStorageTrosak(String uid, String artikli) throws CommunicationException, GatException {
            setCardData(uid, ARTIKLI_STORAGE_TROSAK_DATA_ID, artikli);
        }

        public String getArtikliFromStorageTrosak(String uid) throws CommunicationException, GatException {
            return getCardData(uid, ARTIKLI_STORAGE_TROSAK_DATA_ID);
        }

        public void clearArtikliFromStorageTrosak(String uid) throws CommunicationException, GatException {
            setCardData(uid, ARTIKLI_STORAGE_TROSAK_DATA_ID, "");
        }

        public void increaseDebt(String uid, BigDecimal amount) throws GatException, CommunicationException {
            // Amounts are sent in hundredths, so 12.34 becomes 1234. intValue drops any further
            // digits, so 12.345 also becomes 1234.
            BigDecimal multiply = amount.multiply(new BigDecimal(100));
            int amountInt = multiply.intValue();

            // String.valueOf keeps MessageFormat from applying locale number formatting, so 123456
            // is sent as "123456" without a grouping separator.
            String xml = MessageFormat.format( INCREASE_DEBT_XML, uid, String.valueOf(amountInt) );

            System.out.println(xml);

            String message = wrapTransmission( xml );

            XmlCommunicationClient connection = CONNECTION_PROVIDER.getConnection();
            String response = connection.sendAndRetreive(message);
            parse(response, INCREASE_DEBT_METHOD );
        }

        public void decreaseDebt(String uid, BigDecimal amount) throws GatException, CommunicationException {
            // Same hundredths conversion as increaseDebt, for example 5.5 becomes 550.
            BigDecimal multiply = amount.multiply(new BigDecimal(100));
            int amountInt = multiply.intValue();

            String xml = MessageFormat.format( DECREASE_DEBT_XML, uid, String.valueOf(amountInt) );

            System.out.println(xml);

            String message = wrapTransmission( xml );

            XmlCommunicationClient connection = CONNECTION_PROVIDER.getConnection();
            String response = connection.sendAndRetreive(message);
            parse(response, DECREASE_DEBT_METHOD );
        }


        public void clearDebt(String uid) throws GatException, CommunicationException {
            String message = wrapTransmission( MessageFormat.format( CLEAR_DEBT_XML, uid ));
            XmlCommunicationClient connection = CONNECTION_PROVIDER.getConnection();
            String response = connection.sendAndRetreive(message);
            parse(response, CLEAR_DEBT_METHOD );
        }

        public String getDebt(String uid) throws GatException, CommunicationException {
            String message = wrapTransmission( MessageFormat.format( GET_DEBT_XML, uid ));
            XmlCommunicationClient connection = CONNECTION_PROVIDER.getConnection();
            String response = connection.sendAndRetreive(message);
            // The reply's amount element is returned as raw text with no numeric conversion.
            return parse(response, GET_DEBT_METHOD, "amount" );
        }

    private void beep(int length, int times) throws GatException, CommunicationException {
        String body = MessageFormat.format(BEEP_XML, length, times);
        String message = wrapTransmission( body );
        XmlCommunicationClient connection = CONNECTION_PROVIDER.getConnection();
        // The reply is read but not parsed, so a beep's own error code is not checked. This also
        // keeps parse, which calls beepError on device errors, from calling itself again.
        connection.sendAndRetreive(message);
    }

    public void beepOk() throws CommunicationException, GatException {
        // Fills ms with 250 and led with 1.
        beep(250, 1);
    }

    public void beepError() throws CommunicationException, GatException {
        // Fills ms with 500 and led with 2; parse calls this before throwing GatException.
        beep(500, 2);
    }

        public boolean isCardActive(String uid) throws CommunicationException, GatException {
		String status = getCardStatus(uid);
		// A status of exactly "1" means active; any other text means inactive.
		if (status.equals("1"))
			return true;
		else
			return false;
	}

	private String getCardStatus(String cardID) throws CommunicationException, GatException {
		String message = wrapTransmission( MessageFormat.format( GET_CARD_STATUS_XML, cardID ));
		XmlCommunicationClient connection = CONNECTION_PROVIDER.getConnection();
		String response = connection.sendAndRetreive(message);
		return parse(response, GET_CARD_STATUS_METHOD, STATUS );
	}

//
// RESPONSE PARSER
//
	protected String parse(String message, String requestId) throws CommunicationException, GatException {
		// Requests no data, so the result is always null; callers use this overload only for its
		// validation and error handling.
		return parse(message, requestId, (String)null);
	}

    protected String parse(String message, String requestId, String dataId) throws CommunicationException, GatException {
		// Wraps a single data id in a one-element array and unwraps the first result; a null
		// dataId means no data is requested.
		String[] resp = parse(message, requestId, (null != dataId) ? new String[] {dataId} : null);

		return (null == resp) ? null : resp[0];
	}

    protected String[] parse(String message, String requestId, String[] dataIds) throws CommunicationException, GatException {

		if (LOG.isDebugEnabled()) {
			LOG.debug("Response: \n " + message);
		}
		StringReader xmlInput = null;
		try {
			DOMParser parser = new DOMParser();
			// external entities and DTDs are not resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			xmlInput = new StringReader(message);

			parser.parse(new InputSource(xmlInput));

			Document parsedDocument = parser.getDocument();

			Element rootElement = parsedDocument.getDocumentElement();
			// Replies must have gatwriter as their root, in any case, whereas requests go out
			// wrapped in a Transmission element.
			if (null == rootElement || !rootElement.getNodeName().equalsIgnoreCase(REQUEST_TAG)) {
				throw new CommunicationException("Neispravan odgovor!");
			}

			// getElementsByTagName searches all descendants with an exact-case match.
			// getChildByName then takes the first entry, which is the first response element in
			// document order.
			NodeList responses = rootElement.getElementsByTagName(RESPONSE);

			if (responses.getLength() < 1) {
				throw new CommunicationException("Nije odgovor!");
			}
			Node response = getChildByName(responses, RESPONSE);

			Node idAttribute = response.getAttributes().getNamedItem("id");
			if ( null == idAttribute ) {
				throw new CommunicationException("No id!");
			}

			// Rejects a reply meant for another request, for example a getdebt reply arriving for
			// a cleardebt call.
			if ( ! idAttribute.getNodeValue().equalsIgnoreCase(requestId) ) {
				throw new CommunicationException("Invalid response!");
			}

			NodeList responseData = response.getChildNodes();
			Node errorCodeNode = getChildByName( responseData, ERRORCODE);
			if (null == errorCodeNode) {
				throw new CommunicationException("No error code!");
			}

			// The first child of errorcode must be numeric text. A missing or non-numeric value
			// throws inside the try and reaches the caller as CommunicationException.
			int errorCode = Integer.valueOf(errorCodeNode.getChildNodes().item(0).getNodeValue());

			Node errorMessageNode = getChildByName( responseData, ERRORMESSAGE);
			if (null == errorMessageNode) {
				throw new CommunicationException("No error message!");
			}

			String errorMessage = errorMessageNode.getChildNodes().item(0).getNodeValue();

			String[] results = null;

			// Data is extracted before the error code is checked, so for a positive code the
			// results are built and then discarded.
			if (null != dataIds) {
				results = new String[dataIds.length];

				for (int i = 0; i < dataIds.length; i++) {
					String dataId = dataIds[i];

					results[i] = null;

					if (null == dataId) {
						// ne valja
						continue;
					}

					// Only direct children of response are searched, ignoring case; a missing
					// element leaves null in that slot.
					Node dataNode = getChildByName(response.getChildNodes(), dataId);
					if (null != dataNode) {
						// Nested content is detected only when the data element's first child is
						// itself an element with children. If whitespace comes before that
						// element, the first child is a text node and its text is returned
						// instead.
						if (null != dataNode.getFirstChild() && dataNode.getFirstChild().hasChildNodes()) {
							// nema vrijednost, imas djecu koju treba obaviti

							results[i] = encodeInnerChildrenData(dataNode.getChildNodes());
                            continue;
						} else {
							Node dataChild = dataNode.getChildNodes().item(0);

							if (null != dataChild) {
								results[i] = dataChild.getNodeValue();
							} else {
								// An empty element gives "" rather than null, so callers can tell
								// an empty value from a missing one.
								results[i] = "";
							}
						}
					}
				}
			}

			// Positive codes are device errors: beep, then GatException (a failed beep is only
			// logged). Zero, and negative codes other than -21, are returned as success.
			if (errorCode > 0) {
                try {
                    beepError();
                } catch (CommunicationException beepEx) {
                    LOG.warn("Beep failed", beepEx);
                }
				throw new GatException(errorCode, errorMessage);
			} else if (errorCode ==-21){
                //ne postoji artikal u GAT
                throw new UserException("Ne postoji artikal u GAT! \n " + errorCode + ": " + errorMessage);
            }

			return results;
		} catch (GatException ex) {
			// GatException passes through unchanged; any other exception is wrapped in a new
			// CommunicationException whose message starts with "Greška u podacima!".
			throw ex;
		} catch (Exception ex) {
			throw new CommunicationException("Greška u podacima!\n" + ex.getMessage(), ex);
		} finally {
			if (null != xmlInput) {
				xmlInput.close();
			}
		}
	}

	/**
	 * Flattens a data element's nested elements into text. Each child becomes one row ending with
	 * LINE_SEPARATOR, and the texts of its sub-elements are joined by VALUE_SEPARATOR. For
	 * <a><r><x>1</x><y>2</y></r></a> the result is 1, VALUE_SEPARATOR, 2, LINE_SEPARATOR.
	 */
	private String encodeInnerChildrenData(NodeList childNodes) {
		StringBuilder innerGraph = new StringBuilder();

		for (int i = 0; i < childNodes.getLength(); i++) {
			Node item = childNodes.item(i);

			NodeList subItems = item.getChildNodes();

			for (int k = 0; k < subItems.getLength(); k++) {
				Node subItem = subItems.item(k);

				if (0 != k) {
					innerGraph.append(GatDataStorageSeparators.VALUE_SEPARATOR.getSeparator());
				}
				// Every sub-item, including any whitespace text node, needs a first child.
				// Otherwise getFirstChild is null, and parse reports the resulting
				// NullPointerException as CommunicationException.
				innerGraph.append(subItem.getFirstChild().getNodeValue());
			}
			// Appended after every child, including the last, so a child with no sub-items yields
			// an empty row.
			innerGraph.append(GatDataStorageSeparators.LINE_SEPARATOR.getSeparator());
		}

		return innerGraph.toString();
	}

	/**
	 * Searches only the given list, ignoring case, and returns the first match or null; a null or
	 * empty tag throws IllegalArgumentException.
	 */
	private Node getChildByName(NodeList parent, String tag) {
		if (null == tag || tag.length() == 0) {
			throw new IllegalArgumentException("name == empty");
		}
		if (null == parent) {
			return null;
		}

		for (int i = 0; i < parent.getLength(); i++) {
			Node child = parent.item(i);

			if (child.getNodeName().equalsIgnoreCase(tag)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Every request gets a fresh timestamp. Date and time text come from UtilitiesDate, while
	 * DATEFORMAT is a fixed literal that is not derived from that formatting.
	 */
	private String wrapTransmission(String message) {
		Date now = new Date();
		String date = UtilitiesDate.format(now);
		String time = UtilitiesDate.formatTime(now);

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		sb.append("<Transmission");
		sb.append(" DATE=\"");
		sb.append(date);
		sb.append("\" ");
		sb.append("DATEFORMAT=\"DD.MM.YYYY\"");
		sb.append(" TIME=\"");
		sb.append(time);
		sb.append("\" SOURCE=\"PTI\"");
		sb.append("> \n");

		sb.append(message);

		sb.append("\n");
		sb.append("</Transmission>");

		if (LOG.isDebugEnabled())
			LOG.debug("Wrapped message: \n " + sb.toString());

		return sb.toString();
	}
}
