/*
 * JUnit 3 test of the inherited parse method on a getcardnumber processor. parse returns null when
 * the request id differs, an empty map when the request has no child elements, and otherwise a map
 * from each child tag name to its text.
 */
package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.pos.communication.CommunicationException;

import java.util.Map;

import junit.framework.TestCase;

public class GetCardNumberRequestProcessorTest extends TestCase {

    private GetCardNumberRequestProcessor processor;

    @Override
    protected void setUp() throws Exception {
        // The next link is null, which is safe here only because the test calls parse alone and
        // never processRequest.
        processor = new GetCardNumberRequestProcessor(null);
    }

    public void testParse() {
        try {
            String request = "" +
                    "<gatwriter>\n" +
                    "	<request id=\"getcardnumber\">\n" +
                    "	</request>\n" +
                    "</gatwriter>";
            // The request id is getcardnumber but the expected id is mujo, so parse returns null,
            // which is the signal processRequest uses to delegate.
            Map<String, String> response = processor.parse(request, "mujo");
            assertNull(response);

            request = "" +
                    "<gatwriter>\n" +
                    "	<request id=\"getcardnumber\">\n" +
                    "	</request>\n" +
                    "</gatwriter>";
            // Matching id with no children gives a non-null empty map. This is how
            // GetCardNumberRequestProcessor tells an empty request from a foreign one.
            response = processor.parse(request, "getcardnumber");
            assertNotNull(response);
            assertEquals(0, response.size());

            request = "" +
                    "<gatwriter>\n" +
                    "	<request id=\"getcardnumber\">\n" +
                    "	<uid>lala</uid>\n" +
                    "	<mujo>haso</mujo>\n" +
                    "	</request>\n" +
                    "</gatwriter>";
            // Every child is collected whatever its name, so the unknown mujo element appears next
            // to uid and the map size is 2.
            response = processor.parse(request, "getcardnumber");
            assertNotNull(response);
            assertEquals(2, response.size());
            assertEquals("lala", response.get("uid"));
            assertEquals("haso", response.get("mujo"));

        } catch (CommunicationException e) {
            e.printStackTrace();
            fail(e.getMessage());
        }
    }
}
