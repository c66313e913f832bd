package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.littleserver.net.XmlCommunicationClient;
import hr.taltalix.pos.communication.CommunicationException;

public class SocketClientTest {

    public static void main(String[] args) throws CommunicationException {
        final String ADDRESS = "127.0.0.1";
        final int PORT = 33061;

        String request = ""
                + "<gatwriter>\n"
                + "   <request id=\"writecard\">\n"
                + "       <serviceid>500</serviceid>\n"
                + "       <uid>1492897704</uid>\n"
                + "   </request>\n"
                + "</gatwriter>";

        System.out.println("Sent:");

        System.out.println("Received:");

        // The last argument names the root tag that the reply is expected to be wrapped in. A
        // CommunicationException ends main with a stack trace.
        String response = XmlCommunicationClient.sendData(ADDRESS, PORT, request, "gatwriter");

        System.out.println(response);
    }

}
