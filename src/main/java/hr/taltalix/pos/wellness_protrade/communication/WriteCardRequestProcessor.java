/*
 * A request handler in the simulator chain that answers writecard. A missing uid gets error code
 * 1, a missing serviceid gets error code 2, a uid other than 1234567 also gets error code 2, and
 * otherwise the reply is a plain success. Requests with any other id go to the next processor.
 */
package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.pos.communication.CommunicationException;

import java.util.Map;

public class WriteCardRequestProcessor extends AbstractGatRequestProcessor implements RequestProcessor {

    public WriteCardRequestProcessor(RequestProcessor next) {
        super(next);
    }

    /**
     * The checks run in a fixed order (uid present, serviceid present, card match), and the first
     * failing check decides the reply.
     */
    public String processRequest(String request) throws CommunicationException {
        Map<String, String> results = parse(request, "writecard");
        if (null == results) {
            return next.processRequest(request);
        }

        String uid = results.get("uid");
        // The serviceid value is only checked for presence. Any value is accepted.
        String serviceId = results.get("serviceid");

        // For example, a request with only a serviceid stops here with code 1.
        if (null == uid) {
            return "" +
                    "<gatwriter>\n" +
                    "	<response id=\"writecard\">\n" +
                    "		<errorcode>1</errorcode>\n" +
                    "		<errormessage>NO CARD NUMBER RECEIVED.</errormessage>\n" +
                    "	</response>\n" +
                    "</gatwriter>";
        }

        // For example, a request with uid 1234567 but no serviceid stops here with code 2.
        if (null == serviceId) {
            return "" +
                    "<gatwriter>\n" +
                    "	<response id=\"writecard\">\n" +
                    "		<errorcode>2</errorcode>\n" +
                    "		<errormessage>NO SERVICE ID RECEIVED.</errormessage>\n" +
                    "	</response>\n" +
                    "</gatwriter>";
        }

        // A request with both fields but another uid, such as 1492897704, also gets code 2, with
        // the message WRONG CARD.
        if (!uid.equals("1234567")) {
            return "" +
                    "<gatwriter>\n" +
                    "	<response id=\"writecard\">\n" +
                    "		<errorcode>2</errorcode>\n" +
                    "		<errormessage>WRONG CARD.</errormessage>\n" +
                    "	</response>\n" +
                    "</gatwriter>";
        }

        // The success reply holds only errorcode 0 and its message. Nothing is echoed back.
        return "" +
                "<gatwriter>\n" +
                "	<response id=\"writecard\">\n" +
                "		<errorcode>0</errorcode>\n" +
                "		<errormessage>OK.</errormessage>\n" +
                "	</response>\n" +
                "</gatwriter>";
    }

}
