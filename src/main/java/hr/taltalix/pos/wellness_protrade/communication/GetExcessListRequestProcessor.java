/*
 * A request handler in the simulator chain that answers getexcesslist. A missing uid gets error
 * code 1, a uid other than 1234567 gets error code 2, and otherwise the reply holds a fixed
 * two-line excess list. Requests with any other id go to the next processor.
 */
package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.pos.communication.CommunicationException;

import java.util.Map;

public class GetExcessListRequestProcessor extends AbstractGatRequestProcessor implements RequestProcessor {

    public GetExcessListRequestProcessor(RequestProcessor next) {
        super(next);
    }

    public String processRequest(String request) throws CommunicationException {
        // A null result means the request id is not getexcesslist, so the request is passed down
        // the chain unchanged.
        Map<String, String> results = parse(request, "getexcesslist");
        if (null == results) {
            return next.processRequest(request);
        }

        String uid = results.get("uid");

        // The uid check comes before the card comparison, so a request without a uid gets code 1,
        // not "WRONG CARD".
        if (null == uid) {
            return "" +
                    "<gatwriter>\n" +
                    "	<response id=\"getexcesslist\">\n" +
                    "		<errorcode>1</errorcode>\n" +
                    "		<errormessage>NO CARD NUMBER RECEIVED.</errormessage>\n" +
                    "	</response>\n" +
                    "</gatwriter>";
        }

        // The comparison is exact and case-sensitive, so only 1234567 gets past it.
        if (!uid.equals("1234567")) {
            return "" +
                    "<gatwriter>\n" +
                    "	<response id=\"getexcesslist\">\n" +
                    "		<errorcode>2</errorcode>\n" +
                    "		<errormessage>WRONG CARD.</errormessage>\n" +
                    "	</response>\n" +
                    "</gatwriter>";
        }

        // The excess list spans a line break inside the element, so a client parser must keep the
        // newline to separate the two entries.
        return "" +
                "<gatwriter>\n" +
                "	<response id=\"getexcesslist\">\n" +
                "		<excesslist>EXC#32142#1#900#$\n" +
                "EXC#33454#2#600#$</excesslist>\n" +
                "		<errorcode>0</errorcode>\n" +
                "		<errormessage>OK.</errormessage>\n" +
                "	</response>\n" +
                "</gatwriter>";
    }

}
