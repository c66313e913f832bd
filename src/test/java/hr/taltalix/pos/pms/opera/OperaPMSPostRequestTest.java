/*
 * Checks that OperaPMSPostRequest survives a round trip through the Simple XML Persister: each of
 * the first three tests reads a sample PostRequest string into the object, writes it back out and
 * requires the text to match exactly. The samples differ in their match and workstation values,
 * and the third has an empty CreditLimitOverride plus non-zero service charge and tax fields. The
 * fourth test writes a freshly constructed request and only prints the result.
 */
package hr.taltalix.pos.pms.opera;

import java.io.StringWriter;
import java.io.Writer;

import junit.framework.Assert;

import org.junit.Test;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * NAPOMENA: Elementi i atributi se u xml poruci MORAJU staviti istim redoslijedom kako je 
 * poruka parsirana da bi assertequals test ispravno usporedio dvije poruke.
 */
public class OperaPMSPostRequestTest {
	
	@Test
	public void PostRequestSerializeSuccess(){
		String poruka = "<PostRequest RoomNumber=\"464\" ReservationId=\"31045\" ProfileId=\"34886\" LastName=\"Sampleton\" HotelId=\"1\" RequestType=\"4\" InquiryInformation=\"D\" MatchfromPostList=\"4\" SequenceNumber=\"1280\" TotalAmount=\"12750\" CreditLimitOverride=\"Y\" PaymentMethod=\"16\" Covers=\"4\" RevenueCenter=\"1\" ServingTime=\"1\" CheckNumber=\"54586562\" Subtotal1=\"8000\" Subtotal2=\"3500\" Subtotal3=\"0\" Subtotal4=\"0\" Subtotal5=\"0\" Subtotal6=\"0\" Subtotal7=\"0\" Subtotal8=\"0\" Subtotal9=\"0\" Subtotal10=\"0\" Subtotal11=\"0\" Subtotal12=\"0\" Subtotal13=\"0\" Subtotal14=\"0\" Subtotal15=\"0\" Discount1=\"-1500\" Discount2=\"0\" Discount3=\"0\" Discount4=\"0\" Tip=\"550\" ServiceCharge1=\"2200\" ServiceCharge2=\"0\" ServiceCharge3=\"0\" ServiceCharge4=\"0\" Tax1=\"0\" Tax2=\"0\" Tax3=\"0\" Tax4=\"0\" Date=\"70906\" Time=\"224700\" WaiterId=\"Waiter_6\" WorkstationId=\"POS1\" PostingDescription=\"122\"/>";
		
		Writer pmsXml = parsePoruka(poruka);
		
		// Compares the whole XML text, so an attribute that is dropped on read, or renamed or
		// added on write, fails the test.
		Assert.assertEquals("Poruke moraju biti iste!", poruka, pmsXml.toString());
	}
	
	@Test
	public void PostRequestSerialize2Success(){
		// Same as the first sample except for MatchfromPostList and WorkstationId, so both
		// attributes must be carried over from the input and cannot be constant.
		String poruka = "<PostRequest RoomNumber=\"464\" ReservationId=\"31045\" ProfileId=\"34886\" LastName=\"Sampleton\" HotelId=\"1\" RequestType=\"4\" InquiryInformation=\"D\" MatchfromPostList=\"5\" SequenceNumber=\"1280\" TotalAmount=\"12750\" CreditLimitOverride=\"Y\" PaymentMethod=\"16\" Covers=\"4\" RevenueCenter=\"1\" ServingTime=\"1\" CheckNumber=\"54586562\" Subtotal1=\"8000\" Subtotal2=\"3500\" Subtotal3=\"0\" Subtotal4=\"0\" Subtotal5=\"0\" Subtotal6=\"0\" Subtotal7=\"0\" Subtotal8=\"0\" Subtotal9=\"0\" Subtotal10=\"0\" Subtotal11=\"0\" Subtotal12=\"0\" Subtotal13=\"0\" Subtotal14=\"0\" Subtotal15=\"0\" Discount1=\"-1500\" Discount2=\"0\" Discount3=\"0\" Discount4=\"0\" Tip=\"550\" ServiceCharge1=\"2200\" ServiceCharge2=\"0\" ServiceCharge3=\"0\" ServiceCharge4=\"0\" Tax1=\"0\" Tax2=\"0\" Tax3=\"0\" Tax4=\"0\" Date=\"70906\" Time=\"224700\" WaiterId=\"Waiter_6\" WorkstationId=\"POS7\" PostingDescription=\"122\"/>";
		
		Writer pmsXml = parsePoruka(poruka);
		
		Assert.assertEquals("Poruke moraju biti iste!", poruka, pmsXml.toString());
	}

	@Test
	public void PostRequestSerialize3Success(){
		// CreditLimitOverride is an empty string here, so the write must keep the empty attribute
		// for the text to match.
		String poruka = "<PostRequest RoomNumber=\"498\" ReservationId=\"33265\" ProfileId=\"37241\" LastName=\"Exampler\" HotelId=\"1\" RequestType=\"14\" InquiryInformation=\"A\" MatchfromPostList=\"4\" SequenceNumber=\"1237\" TotalAmount=\"4600\" CreditLimitOverride=\"\" PaymentMethod=\"16\" Covers=\"1\" RevenueCenter=\"1\" ServingTime=\"1\" CheckNumber=\"12345678\" Subtotal1=\"1000\" Subtotal2=\"1000\" Subtotal3=\"1000\" Subtotal4=\"1000\" Subtotal5=\"0\" Subtotal6=\"0\" Subtotal7=\"0\" Subtotal8=\"0\" Subtotal9=\"0\" Subtotal10=\"0\" Subtotal11=\"0\" Subtotal12=\"0\" Subtotal13=\"0\" Subtotal14=\"0\" Subtotal15=\"0\" Discount1=\"0\" Discount2=\"0\" Discount3=\"0\" Discount4=\"0\" Tip=\"200\" ServiceCharge1=\"100\" ServiceCharge2=\"100\" ServiceCharge3=\"100\" ServiceCharge4=\"100\" Tax1=\"160\" Tax2=\"160\" Tax3=\"160\" Tax4=\"160\" Date=\"70906\" Time=\"82942\" WaiterId=\"Waiter_1\" WorkstationId=\"POS1\" PostingDescription=\"122\"/>";

		Writer pmsXml = parsePoruka(poruka);
		
		Assert.assertEquals("Poruke moraju biti iste!", poruka, pmsXml.toString());
	}
	
	@Test
	public void PostRequestSerialize4Success(){
		// serijalizacija praznog objekta, rezultat se samo ispisuje
		Serializer serializer = new Persister();
		Writer pmsXml = new StringWriter();
		OperaPMSPostRequest parsedObject = new OperaPMSPostRequest();
			
		try {
			// There is no assertion: an Exception from the write is caught and printed, so the
			// test passes whatever the output is.
			serializer.write(parsedObject, pmsXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.out.println(pmsXml.toString());			
	}
	
	/**
	 * Shared by the first three tests. Both the read and the write catch and print their
	 * exceptions and do not fail the test, so a mapping problem surfaces only as a mismatched
	 * string in assertEquals.
	 */
	private Writer parsePoruka(String poruka) {
		Serializer serializer = new Persister();
		Writer pmsXml = new StringWriter();
		OperaPMSPostRequest parsedObject = null;
			
		try {			
			// Builds the object from the XML using the class's Simple mapping; if the read fails,
			// parsedObject stays null and is still passed to write.
			parsedObject = serializer.read(OperaPMSPostRequest.class, poruka);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		try {
			serializer.write(parsedObject, pmsXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return pmsXml;
	}
}
