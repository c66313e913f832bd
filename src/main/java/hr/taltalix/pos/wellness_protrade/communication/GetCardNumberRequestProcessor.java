/*
 * A request handler in the simulator chain that answers getcardnumber with a successful reply
 * carrying a fixed uid. Requests with any other id go to the next processor.
 */
package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.pos.communication.CommunicationException;

import java.util.Map;

public class GetCardNumberRequestProcessor extends AbstractGatRequestProcessor implements RequestProcessor {

    public GetCardNumberRequestProcessor(RequestProcessor next) {
        super(next);
    }

    /**
     * The request body is not checked, so any getcardnumber request gets the same success reply.
     * Its uid 1234567 is the one value the other processors accept.
     */
    public String processRequest(String request) throws CommunicationException {
        Map<String, String> results = parse(request, "getcardnumber");
        if (null == results) {
            return next.processRequest(request);
        }

        return "" +
                "<gatwriter>\n" +
                "	<response id=\"getcardnumber\">\n" +
                "		<errorcode>0</errorcode>\n" +
                "		<errormessage>OK.</errormessage>\n" +
                "		<uid>1234567</uid>\n" +
                "	</response>\n" +
                "</gatwriter>";
    }

}
