/*
 * Checks that PostInquiry messages survive a Simple XML round trip. Each test passes an
 * attribute-only XML string to parsePoruka, which reads it into OperaPMSPostInquiry with a
 * Persister and writes the object back. The output must match the input character for character.
 * The test therefore also relies on the serializer writing attributes in the input order, with the
 * same quoting and a self-closing tag.
 */
package hr.taltalix.pos.pms.opera;

import java.io.StringWriter;
import java.io.Writer;

import junit.framework.Assert;

import org.junit.Test;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class OperaPMSPostInquiryTest {
    @Test
    public void PostInquiryFindGuestsSerializeSuccess() {

        // The Unicode escapes put non-ASCII letters into InquiryInformation, so this test also
        // checks that they are written back as the same characters and not as escapes.
        String poruka = "<PostInquiry InquiryInformation=\"M\u010d\u0107\u0161\" MaximumReturnedMatches=\"16\" SequenceNumber=\"1235\" RequestType=\"8\" PaymentMethod=\"16\" Date=\"70905\" Time=\"194121\" RevenueCenter=\"1\" WaiterId=\"Waiter1\" WorkstationId=\"POS1\"/>";

        Writer pmsXml = parsePoruka(poruka);
        Assert.assertEquals("Poruke moraju biti iste!", poruka, pmsXml.toString());

    }

    @Test
    public void PostInquiryWrongFindGuestsSerializeSuccess() {
        // As in every test here, only the exact round trip is asserted, not how the inquiry would
        // be answered.
        String poruka = "<PostInquiry InquiryInformation=\"M\" MaximumReturnedMatches=\"16\" SequenceNumber=\"1239\" RequestType=\"4\" PaymentMethod=\"16\" Date=\"70905\" Time=\"194121\" RevenueCenter=\"1\" WaiterId=\"Waiter1\" WorkstationId=\"POS1\"/>";

        Writer pmsXml = parsePoruka(poruka);
        Assert.assertEquals("Poruke moraju biti iste!", poruka, pmsXml.toString());

    }

    @Test
    public void PostInquiryFindRoom123SerializeSuccess() {

        String poruka = "<PostInquiry InquiryInformation=\"123\" MaximumReturnedMatches=\"16\" SequenceNumber=\"1236\" RequestType=\"4\" PaymentMethod=\"16\" Date=\"70905\" Time=\"194121\" RevenueCenter=\"1\" WaiterId=\"Waiter1\" WorkstationId=\"POS1\"/>";

        Writer pmsXml = parsePoruka(poruka);
        Assert.assertEquals("Poruke moraju biti iste!", poruka, pmsXml.toString());

    }

    @Test
    public void PostInquiryFindRoom217SerializeSuccess() {

        // Matches the room 123 test in every attribute, SequenceNumber 1236 included, except
        // InquiryInformation.
        String poruka = "<PostInquiry InquiryInformation=\"217\" MaximumReturnedMatches=\"16\" SequenceNumber=\"1236\" RequestType=\"4\" PaymentMethod=\"16\" Date=\"70905\" Time=\"194121\" RevenueCenter=\"1\" WaiterId=\"Waiter1\" WorkstationId=\"POS1\"/>";

        Writer pmsXml = parsePoruka(poruka);
        Assert.assertEquals("Poruke moraju biti iste!", poruka, pmsXml.toString());

    }

    @Test
    public void PostInquiryNotCheckedRoomSerializeSuccess() {

        String poruka = "<PostInquiry InquiryInformation=\"444\" MaximumReturnedMatches=\"16\" SequenceNumber=\"1243\" RequestType=\"4\" PaymentMethod=\"16\" Date=\"70905\" Time=\"194121\" RevenueCenter=\"1\" WaiterId=\"Waiter1\" WorkstationId=\"POS5\"/>";

        Writer pmsXml = parsePoruka(poruka);
        Assert.assertEquals("Poruke moraju biti iste!", poruka, pmsXml.toString());

    }

    @Test
    public void PostInquiryTrack2KeyCardSerializeSuccess() {

        // The sixteen-digit InquiryInformation must come back unchanged, which holds only if its
        // mapped field represents every digit exactly.
        String poruka = "<PostInquiry InquiryInformation=\"1040022102035774\" MaximumReturnedMatches=\"16\" SequenceNumber=\"1236\" RequestType=\"2\" PaymentMethod=\"16\" Date=\"70905\" Time=\"194121\" RevenueCenter=\"1\" WaiterId=\"Waiter1\" WorkstationId=\"POS1\"/>";

        Writer pmsXml = parsePoruka(poruka);
        Assert.assertEquals("Poruke moraju biti iste!", poruka, pmsXml.toString());

    }

    @Test
    public void PostInquiryCorrectPostingSerializeSuccess() {

        String poruka = "<PostInquiry InquiryInformation=\"D\" MaximumReturnedMatches=\"16\" SequenceNumber=\"1280\" RequestType=\"14\" PaymentMethod=\"16\" Date=\"70905\" Time=\"194121\" RevenueCenter=\"1\" WaiterId=\"Waiter1\" WorkstationId=\"POS1\"/>";

        Writer pmsXml = parsePoruka(poruka);
        Assert.assertEquals("Poruke moraju biti iste!", poruka, pmsXml.toString());

    }


    /**
     * Both steps catch and print their exceptions without rethrowing. A failed read or write
     * therefore shows up as an assertion mismatch on the writer's contents, not as a test error.
     */
    private Writer parsePoruka(String poruka) {
        Serializer serializer = new Persister();
        Writer pmsXml = new StringWriter();

        OperaPMSPostInquiry parsedObject = null;
        try {
            // The Persister reads the string directly. A StringWriter then collects the written
            // XML, and its toString gives the text for the comparison.
            parsedObject = serializer.read(OperaPMSPostInquiry.class, poruka);
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            serializer.write(parsedObject, pmsXml);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return pmsXml;
    }


}
