/*
 * JUnit tests for the Simple XML mapping of OperaPMSPostAnswer. Each test either reads a fixed
 * PostAnswer string and writes it back, builds an answer through its constructor and writes it, or
 * writes a constructed answer and reads it back. Written output is compared with the expected
 * string character for character, read-back objects are compared with equals, and isErrorResponse
 * is expected to be true for AnswerStatus NG, UR and DM and false for OK. Each test makes its own
 * Persister and StringWriter, so no state is shared between tests.
 */
package hr.taltalix.pos.pms.opera;

import java.io.StringWriter;
import java.io.Writer;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class OperaPMSPostAnswerTest {
    /**
     * Runs before each test but prepares nothing, because every test creates its own serializer
     * and writer.
     */
    @Before
    public void setUp() throws Exception {

    }

    @Test
    //zatraženi gost (ili soba) nemaju CheckIn zapis u PMS-u ili koji imaju je korisniku s neodgovfarajućim prodajnim mjestom (RevenueCenter)
    public void PostAnswerForAllGuestsWriongInquirySerializeSuccess() {
        // zahtijev za u PMS nije uspješno obavljen. Nemože se potvrditi Check In te se posting na tu sobu ili gosta nesmije obaviti
        final String poruka = "<PostAnswer AnswerStatus=\"NG\" ResponseText=\"Room not found\" SequenceNumber=\"1239\" HotelId=\"1\" Date=\"70905\" Time=\"194121\" PaymentMethod=\"16\" RevenueCenter=\"1\" WaiterId=\"Waiter1\" WorkstationId=\"POS1\"/>";

        final Serializer serializer = new Persister();
        final Writer pmsXml = new StringWriter();
        OperaPMSPostAnswer parsedObject = null;
        // Read and write exceptions are only printed; if the read fails, parsedObject stays null
        // and the test then fails at a later step rather than here.
        try {
            parsedObject = serializer.read(OperaPMSPostAnswer.class, poruka);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            serializer.write(parsedObject, pmsXml);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The written XML must equal the input text exactly, so any change in the attribute order,
        // quoting or formatting of the serialized answer makes this assertion fail.
        Assert.assertEquals("Poruke moraju biti iste!", "<PostAnswer AnswerStatus=\"NG\" ResponseText=\"Room not found\" SequenceNumber=\"1239\" HotelId=\"1\" Date=\"70905\" Time=\"194121\" PaymentMethod=\"16\" RevenueCenter=\"1\" WaiterId=\"Waiter1\" WorkstationId=\"POS1\"/>", pmsXml.toString());
        // An answer with AnswerStatus NG is expected to count as an error.
        Assert.assertTrue("Mora biti greška", parsedObject.isErrorResponse());
    }

    @Test
    //zatraženi gost (ili soba) nemaju CheckIn zapis u PMS-u ili koji imaju je korisniku s neodgovfarajućim prodajnim mjestom (RevenueCenter)
    public void PostAnswerForAllGuestsWriongInquirySerializeSuccess2() {

        // zahtijev za u PMS nije uspješno obavljen. Nemože se potvrditi Check In te se posting na tu sobu ili gosta nesmije obaviti
        final String poruka = "<PostAnswer AnswerStatus=\"NG\" ResponseText=\"Room not found\" SequenceNumber=\"1239\" HotelId=\"1\" Date=\"70905\" Time=\"194121\" PaymentMethod=\"16\" RevenueCenter=\"1\" WaiterId=\"Waiter1\" WorkstationId=\"POS1\"/>";

        // The positional arguments are expected to produce exactly the attributes in the string
        // checked below, in that order, with SequenceNumber, PaymentMethod and RevenueCenter given
        // as numbers.
        final OperaPMSPostAnswer pmsMessage = new OperaPMSPostAnswer("NG", "Room not found", 1239, "1", "70905", "194121", 16, 1, "Waiter1", "POS1");
        final Writer pmsXml = new StringWriter();
        final Serializer serializer = new Persister();

        String parsedObject;
        try {
            serializer.write(pmsMessage, pmsXml);
        } catch (Exception e) {
            e.printStackTrace();
        }

        parsedObject = pmsXml.toString();

        // Checks the write direction only; no read happens in this test.
        Assert.assertEquals("Poruke moraju biti iste!", "<PostAnswer AnswerStatus=\"NG\" ResponseText=\"Room not found\" SequenceNumber=\"1239\" HotelId=\"1\" Date=\"70905\" Time=\"194121\" PaymentMethod=\"16\" RevenueCenter=\"1\" WaiterId=\"Waiter1\" WorkstationId=\"POS1\"/>", parsedObject);

    }

    @Test
    //zatraženi gost (ili soba) nemaju CheckIn zapis u PMS-u ili koji imaju je korisniku s neodgovfarajućim prodajnim mjestom (RevenueCenter)
    public void PostAnswerForAllGuestsWriongInquiryDeSerializeSuccess() {

        // zahtijev za u PMS nije uspješno obavljen. Nemože se potvrditi Check In te se posting na tu sobu ili gosta nesmije obaviti
        final OperaPMSPostAnswer pmsMessage = new OperaPMSPostAnswer("NG", "Room not found", 1239, "1", "70905", "194121", 16, 1, "Waiter1", "POS1");
        final Writer pmsXml = new StringWriter();
        final Serializer serializer = new Persister();
        OperaPMSPostAnswer parsedObject =  null;

        try {
            serializer.write(pmsMessage, pmsXml);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            parsedObject = serializer.read(OperaPMSPostAnswer.class, pmsXml.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This relies on OperaPMSPostAnswer.equals, so every attribute has to survive the write
        // and read round trip for the two objects to be equal.
        Assert.assertEquals("Poruke moraju biti iste!", pmsMessage, parsedObject);
        Assert.assertTrue("Mora biti greška", parsedObject.isErrorResponse());

    }

    /**
     * Unlike the NG answers, this one carries RoomNumber, ReservationId, LastName and CheckNumber,
     * and the test expects them to be read and written back unchanged.
     */
    @Test
    public void PostAnswerForGuestSerializePozitiveResponseSuccess() {

        // Transakcija uspješno evidentirana
        final String poruka = "<PostAnswer RoomNumber=\"464\" ReservationId=\"31045\" LastName=\"Testovic\" AnswerStatus=\"OK\" ResponseText=\"Posting successful\" CheckNumber=\"54586562\" SequenceNumber=\"1280\" HotelId=\"1\" Date=\"70906\" Time=\"224700\" PaymentMethod=\"16\" RevenueCenter=\"1\" WaiterId=\"Waiter_6\" WorkstationId=\"POS1\"/>";

        final Serializer serializer = new Persister();
        final Writer pmsXml = new StringWriter();
        OperaPMSPostAnswer parsedObject = null;
        try {
            parsedObject = serializer.read(OperaPMSPostAnswer.class, poruka);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            serializer.write(parsedObject, pmsXml);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The round trip must keep the extra guest attributes in the same position, ahead of
        // AnswerStatus.
        Assert.assertEquals("Poruke moraju biti iste!", "<PostAnswer RoomNumber=\"464\" ReservationId=\"31045\" LastName=\"Testovic\" AnswerStatus=\"OK\" ResponseText=\"Posting successful\" CheckNumber=\"54586562\" SequenceNumber=\"1280\" HotelId=\"1\" Date=\"70906\" Time=\"224700\" PaymentMethod=\"16\" RevenueCenter=\"1\" WaiterId=\"Waiter_6\" WorkstationId=\"POS1\"/>", pmsXml.toString());
        // An answer with AnswerStatus OK is expected not to count as an error.
        Assert.assertFalse("Nije greška", parsedObject.isErrorResponse());
    }

    /**
     * Same guest attributes as the positive case, but with AnswerStatus UR and a different
     * WorkstationId.
     */
    @Test
    //otkazan zahtjev za transakciju
    public void PostAnswerForGuestSerializeNegativeResponseSuccess() {

        // Transakcija nije uspješno obavljena
        final String poruka = "<PostAnswer RoomNumber=\"464\" ReservationId=\"31045\" LastName=\"Testovic\" AnswerStatus=\"UR\" ResponseText=\"Unprocessible request\" CheckNumber=\"54586562\" SequenceNumber=\"1280\" HotelId=\"1\" Date=\"70906\" Time=\"224700\" PaymentMethod=\"16\" RevenueCenter=\"1\" WaiterId=\"Waiter_6\" WorkstationId=\"POS7\"/>";

        final Serializer serializer = new Persister();
        final Writer pmsXml = new StringWriter();
        OperaPMSPostAnswer parsedObject = null;
        try {
            parsedObject = serializer.read(OperaPMSPostAnswer.class, poruka);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            serializer.write(parsedObject, pmsXml);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Assert.assertEquals("Poruke moraju biti iste!", "<PostAnswer RoomNumber=\"464\" ReservationId=\"31045\" LastName=\"Testovic\" AnswerStatus=\"UR\" ResponseText=\"Unprocessible request\" CheckNumber=\"54586562\" SequenceNumber=\"1280\" HotelId=\"1\" Date=\"70906\" Time=\"224700\" PaymentMethod=\"16\" RevenueCenter=\"1\" WaiterId=\"Waiter_6\" WorkstationId=\"POS7\"/>", pmsXml.toString());
        // An answer with AnswerStatus UR is expected to count as an error, even though it has the
        // same guest data as the OK answer.
        Assert.assertTrue("Mora biti greška", parsedObject.isErrorResponse());

    }

    /**
     * Covers AnswerStatus DM, whose Time value has only five digits; the round trip must keep it
     * exactly as given.
     */
    @Test
    //transakcija u PMS odbijena jer se tijekom slanja poruka nadoljepostavilo da ukupan iznos nije dobro poslan
    public void PostAnswerForGuestSerializeDeniedResponseSuccess() {

        final String poruka = "<PostAnswer RoomNumber=\"498\" ReservationId=\"33265\" LastName=\"Primjeric\" AnswerStatus=\"DM\" ResponseText=\"Difference mismatch\" CheckNumber=\"12345678\" SequenceNumber=\"1237\" HotelId=\"1\" Date=\"70906\" Time=\"82942\" PaymentMethod=\"16\" RevenueCenter=\"1\" WaiterId=\"Waiter_1\" WorkstationId=\"POS1\"/>";

        final Serializer serializer = new Persister();
        final Writer pmsXml = new StringWriter();
        OperaPMSPostAnswer parsedObject = null;
        try {
            parsedObject = serializer.read(OperaPMSPostAnswer.class, poruka);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            serializer.write(parsedObject, pmsXml);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The five-digit Time has to come back unchanged, which shows that the attribute is
        // carried as text and not reformatted.
        Assert.assertEquals("Poruke moraju biti iste!", "<PostAnswer RoomNumber=\"498\" ReservationId=\"33265\" LastName=\"Primjeric\" AnswerStatus=\"DM\" ResponseText=\"Difference mismatch\" CheckNumber=\"12345678\" SequenceNumber=\"1237\" HotelId=\"1\" Date=\"70906\" Time=\"82942\" PaymentMethod=\"16\" RevenueCenter=\"1\" WaiterId=\"Waiter_1\" WorkstationId=\"POS1\"/>", pmsXml.toString());
        // An answer with AnswerStatus DM is expected to count as an error.
        Assert.assertTrue("Mora biti greška", parsedObject.isErrorResponse());

    }

    /**
     * Same shape as the positive guest answer, but with PaymentMethod 35 and a LastName that
     * contains spaces.
     */
    @Test
    public void PostAnswerForCashCreditCardTransactionSerializeResponseSuccess() {

        // Transakcija uspješno evidentirana
        final String poruka = "<PostAnswer RoomNumber=\"9400\" ReservationId=\"28633\" LastName=\"POS Cash Account\" AnswerStatus=\"OK\" ResponseText=\"Request successful\" CheckNumber=\"54586562\" SequenceNumber=\"1290\" HotelId=\"1\" Date=\"70906\" Time=\"224700\" PaymentMethod=\"35\" RevenueCenter=\"1\" WaiterId=\"Waiter_6\" WorkstationId=\"POS1\"/>";

        final Serializer serializer = new Persister();
        final Writer pmsXml = new StringWriter();
        OperaPMSPostAnswer parsedObject = null;
        try {
            parsedObject = serializer.read(OperaPMSPostAnswer.class, poruka);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            serializer.write(parsedObject, pmsXml);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The LastName with spaces must come back exactly as it was given.
        Assert.assertEquals("Poruke moraju biti iste!", "<PostAnswer RoomNumber=\"9400\" ReservationId=\"28633\" LastName=\"POS Cash Account\" AnswerStatus=\"OK\" ResponseText=\"Request successful\" CheckNumber=\"54586562\" SequenceNumber=\"1290\" HotelId=\"1\" Date=\"70906\" Time=\"224700\" PaymentMethod=\"35\" RevenueCenter=\"1\" WaiterId=\"Waiter_6\" WorkstationId=\"POS1\"/>", pmsXml.toString());
        // The answer is expected not to count as an error, which shows that the error check does
        // not change with PaymentMethod.
        Assert.assertFalse("Nije greška", parsedObject.isErrorResponse());

    }

}
