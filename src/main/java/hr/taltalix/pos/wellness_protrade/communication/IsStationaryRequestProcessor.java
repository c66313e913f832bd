/*
 * A request handler in the simulator chain that answers isstationary. It applies the same uid
 * checks as the other card processors (code 1 when the uid is missing, code 2 when it is not
 * 1234567) and otherwise reports isstationary as 0. Requests with any other id go to the next
 * processor.
 */
package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.pos.communication.CommunicationException;

import java.util.Map;

public class IsStationaryRequestProcessor extends AbstractGatRequestProcessor implements RequestProcessor {


    public IsStationaryRequestProcessor(RequestProcessor next) {
        super(next);
    }

    /**
     * Unlike getcardnumber, this request needs the uid element, since the simulator checks which
     * card is asked about.
     */
    public String processRequest(String request) throws CommunicationException {
        Map<String, String> results = parse(request, "isstationary");
        if (null == results) {
            return next.processRequest(request);
        }

        String uid = results.get("uid");
        // A request without a uid element gets error code 1 and no isstationary value.
        if (null == uid) {
            return "" +
                    "<gatwriter>\n" +
                    "	<response id=\"isstationary\">\n" +
                    "		<errorcode>1</errorcode>\n" +
                    "		<errormessage>NO CARD NUMBER RECEIVED.</errormessage>\n" +
                    "	</response>\n" +
                    "</gatwriter>";
        }

        // Any uid other than the simulator's own card gets error code 2.
        if (!uid.equals("1234567")) {
            return "" +
                    "<gatwriter>\n" +
                    "	<response id=\"isstationary\">\n" +
                    "		<errorcode>2</errorcode>\n" +
                    "		<errormessage>WRONG CARD.</errormessage>\n" +
                    "	</response>\n" +
                    "</gatwriter>";
        }

        // On success the reply always holds 0, whatever the request contains.
        return "" +
                "<gatwriter>\n" +
                "	<response id=\"isstationary\">\n" +
                "		<isstationary>0</isstationary>\n" +
                "		<errorcode>0</errorcode>\n" +
                "		<errormessage>OK.</errormessage>\n" +
                "	</response>\n" +
                "</gatwriter>";
    }

}
