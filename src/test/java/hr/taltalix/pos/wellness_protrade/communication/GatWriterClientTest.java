/*
 * JUnit 3 tests of GatWriterClient.parse(response, method, parameter) on hand-built reply strings,
 * with no socket involved. They fix the contract: a malformed reply throws CommunicationException,
 * a positive error code throws GatException with that code and message, error code -1 is not
 * raised, and a missing parameter comes back as null. testNewConnection adds a manual pause that
 * needs a user at a display.
 */
package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.pos.communication.CommunicationException;

import javax.swing.JOptionPane;

import junit.framework.TestCase;

public class GatWriterClientTest extends TestCase {

    private GatWriterClient gatWriterClient;

    @Override
    protected void setUp() throws Exception {
        gatWriterClient = new GatWriterClient();
    }

    /**
     * Passes only when parse throws CommunicationException. The fail inside the try throws an
     * Error that the catches do not trap, so a parse that returns normally fails the test, and so
     * does a GatException.
     */
    private void mustFail(String response, String method, String parameter) {
        try {
            gatWriterClient.parse(response, method, parameter);
            fail("Nedozvoljena situacija!");
        } catch (GatException e) {
            fail(e.getMessage());
        } catch (CommunicationException e) {
            // Komunikacija se nije mogla parsirati, sve OK
        }
    }

    /**
     * With all three arguments null, parse must report a communication failure rather than a
     * NullPointerException.
     */
    public void testNull() {
        mustFail(null, null, null);
    }

    /**
     * Each reply below lacks something the parser needs, and each must be rejected as unparseable
     * rather than as a writer error.
     */
    public void testNoError() {
        String response = null;
        mustFail(response, "GWGetCardNumber", null);

        response = "";
        mustFail(response, "GWGetCardNumber", null);

        // An empty root element and a request element in place of a response both count as
        // malformed.
        response = "<" + GatWriterConnectionProvider.RESPONSE_TAG + "></" + GatWriterConnectionProvider.RESPONSE_TAG + ">";
        mustFail(response, "GWGetCardNumber", null);

        // A request element with the right id is still rejected, because parse looks for a
        // response element.
        response = "<" + GatWriterConnectionProvider.RESPONSE_TAG + ">\n<request id=\"GWGetCardNumber\"></request>\n</" + GatWriterConnectionProvider.RESPONSE_TAG + ">";
        mustFail(response, "GWGetCardNumber", null);

        response = "<" + GatWriterConnectionProvider.RESPONSE_TAG + ">\n<response></response>\n</" + GatWriterConnectionProvider.RESPONSE_TAG + ">";
        mustFail(response, "GWGetCardNumber", null);

        response = "<" + GatWriterConnectionProvider.RESPONSE_TAG + ">\n<response id=\"Mujo\"></response>\n</" + GatWriterConnectionProvider.RESPONSE_TAG + ">";
        mustFail(response, "GWGetCardNumber", null);

        // A response with the right id but no children, or with only one of errorcode and
        // errormessage, is still malformed. Both elements are required.
        response = "<" + GatWriterConnectionProvider.RESPONSE_TAG + ">\n<response id=\"GWGetCardNumber\"></response>\n</" + GatWriterConnectionProvider.RESPONSE_TAG + ">";
        mustFail(response, "GWGetCardNumber", null);
        // errorcode 0 alone, without an errormessage, is rejected.
        response = "<" + GatWriterConnectionProvider.RESPONSE_TAG + ">\n<response id=\"GWGetCardNumber\">\n<errorcode>0</errorcode>\n</response>\n</" + GatWriterConnectionProvider.RESPONSE_TAG + ">";
        mustFail(response, "GWGetCardNumber", null);

        // errormessage alone, without an errorcode, is rejected.
        response = "<" + GatWriterConnectionProvider.RESPONSE_TAG + ">\n<response id=\"GWGetCardNumber\">\n<errormessage>OK.</errormessage>\n</response>\n</" + GatWriterConnectionProvider.RESPONSE_TAG + ">";
        mustFail(response, "GWGetCardNumber", null);

    }

    /**
     * Checks that a -1 code is let through while a code of 1 is raised.
     */
    public void testError() {
        try {
            String response = "<" + GatWriterConnectionProvider.RESPONSE_TAG + ">\n" +
                    "   <response id=\"GWGetCardNumber\">\n" +
                    "       <errorcode>-1</errorcode>\n" +
                    "       <errormessage>NEKI WARNING</errormessage>\n" +
                    "   </response>\n" +
                    "</" + GatWriterConnectionProvider.RESPONSE_TAG + ">";

            // Error code -1 with a message does not throw. The missing uid just comes back as
            // null.
            String uid = gatWriterClient.parse(response, "GWGetCardNumber", "uid");
            assertNull(uid);
        } catch (GatException e) {
            e.printStackTrace();
            fail(e.getMessage());
        } catch (CommunicationException e) {
            e.printStackTrace();
            fail(e.getMessage());
        }

        try {
            String response = "<" + GatWriterConnectionProvider.RESPONSE_TAG + ">\n" +
                    "   <response id=\"GWGetCardNumber\">\n" +
                    "       <errorcode>1</errorcode>\n" +
                    "       <errormessage>ERROR</errormessage>\n" +
                    "   </response>\n" +
                    "</" + GatWriterConnectionProvider.RESPONSE_TAG + ">";

            // Error code 1 must throw GatException, with getCode giving 1 and getMessage giving
            // the errormessage text ERROR.
            gatWriterClient.parse(response, "GWGetCardNumber", "uid");
            fail("Nedozvoljena situacija!");
        } catch (GatException e) {
            assertEquals(1, e.getCode());
            assertEquals("ERROR", e.getMessage());
        } catch (CommunicationException e) {
            e.printStackTrace();
            fail(e.getMessage());
        }
    }

    /**
     * Covers the successful reply: no uid gives null, a wrong parameter name gives null, and the
     * right name gives the text of the element.
     */
    public void testGWGetCardNumber() {
        try {
            String response = "<" + GatWriterConnectionProvider.RESPONSE_TAG + ">\n" +
                    "   <response id=\"GWGetCardNumber\">\n" +
                    "       <errorcode>0</errorcode>\n" +
                    "       <errormessage>OK.</errormessage>\n" +
                    "   </response>\n" +
                    "</" + GatWriterConnectionProvider.RESPONSE_TAG + ">";

            String uid = gatWriterClient.parse(response, "GWGetCardNumber", "uid");
            assertNull(uid);

            // This reply repeats errorcode 0, and parse must tolerate the duplicate.
            response = "<" + GatWriterConnectionProvider.RESPONSE_TAG + ">\n" +
                    "<response id=\"GWGetCardNumber\">\n" +
                    "<uid>1486958475</uid>\n" +
                    "<errorcode>0</errorcode>\n" +
                    "<errorcode>0</errorcode>\n" +
                    "<errormessage>OK.</errormessage>\n" +
                    "</response>\n" +
                    "</" + GatWriterConnectionProvider.RESPONSE_TAG + ">";
            // Asking for the misspelled element ujd returns null even though uid is present, so
            // lookup is by the exact tag name.
            uid = gatWriterClient.parse(response, "GWGetCardNumber", "ujd");
            assertNull(uid);

            response = "<" + GatWriterConnectionProvider.RESPONSE_TAG + ">\n" +
                    "<response id=\"GWGetCardNumber\">\n" +
                    "<uid>1486958475</uid>\n" +
                    "<errorcode>0</errorcode>\n" +
                    "<errorcode>0</errorcode>\n" +
                    "<errormessage>OK.</errormessage>\n" +
                    "</response>\n" +
                    "</" + GatWriterConnectionProvider.RESPONSE_TAG + ">";
            // With errorcode 0 and a uid element, parse returns the element's text as a string.
            uid = gatWriterClient.parse(response, "GWGetCardNumber", "uid");
            assertEquals("1486958475", uid);

        } catch (GatException e) {
            e.printStackTrace();
            fail(e.getMessage());
        } catch (CommunicationException e) {
            e.printStackTrace();
            fail(e.getMessage());
        }
    }

    /**
     * Shows a modal dialog between two runs of testGWGetCardNumber, so the test blocks until a
     * user dismisses it and cannot run without a display.
     */
    public void testNewConnection() {
        testGWGetCardNumber();
        JOptionPane.showMessageDialog(null, "Please restart server!");
        testGWGetCardNumber();
    }

}
