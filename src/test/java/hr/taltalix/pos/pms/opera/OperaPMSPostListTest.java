/*
 * Round-trip tests for the PostList XML message mapped by OperaPMSPostList. Each test passes a
 * literal message to parsePoruka, which reads it into an object with a Simple XML Persister and
 * writes that object back into a StringWriter. The test then compares the written text with an
 * expected literal. Any change to the mapping's attribute names, the order in which attributes are
 * written, the omission of absent attributes or the formatting of values therefore shows up as a
 * string mismatch. The tests share no state, because every helper call builds its own Persister
 * and writer.
 */
package hr.taltalix.pos.pms.opera;

import java.io.StringWriter;
import java.io.Writer;

import junit.framework.Assert;

import org.junit.Test;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The class has no fields, so the tests do not depend on each other and can run in any order.
 */
public class OperaPMSPostListTest {

	/**
	 * Smallest case: one header and one item with all the usual attributes present. The input and
	 * expected text are identical, so the write must reproduce the input exactly, including the
	 * newline after the start tag and the three spaces before the item.
	 */
	@Test
	public void PostListItemSerializeSuccess() {

		// CreditLimit is given as 90.9 and must come back as 90.9, so whatever holds it must print
		// that value without extra digits or added zeros; the other attribute values must likewise
		// come back unchanged.
		String poruka = "<PostList SequenceNumber=\"1236\" HotelId=\"1\" PaymentMethod=\"16\" RevenueCenter=\"1\" "
				+ "WaiterId=\"Waiter1\" WorkstationId=\"POS1\" Date=\"70905\" Time=\"194121\">\n"
				+ "   <PostListItem RoomNumber=\"123\" ReservationId=\"35316\" LastName=\"Fenwick\" FirstName=\"Tobias\""
				+ " Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"90.9\" ProfileId=\"39527\" HotelId=\"1\"/>\n" + "</PostList>";

		// The returned writer holds the serialized text, and toString on it gives everything
		// written so far, which is what the assertion compares.
		Writer pmsXml = parsePoruka(poruka);

		// The expected text carries no XML declaration before the root element, so the
		// serializer's output must start directly with the PostList start tag.
		Assert.assertEquals("Poruke moraju biti iste!",
				"<PostList SequenceNumber=\"1236\" HotelId=\"1\" PaymentMethod=\"16\" RevenueCenter=\"1\" "
						+ "WaiterId=\"Waiter1\" WorkstationId=\"POS1\" Date=\"70905\" Time=\"194121\">\n"
						+ "   <PostListItem RoomNumber=\"123\" ReservationId=\"35316\" LastName=\"Fenwick\" FirstName=\"Tobias\""
						+ " Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"90.9\" ProfileId=\"39527\" HotelId=\"1\"/>\n"
						+ "</PostList>",
				pmsXml.toString());
	}

	/**
	 * Sixteen items exercise the list mapping with values that vary from item to item. Room 122
	 * has an empty FirstName and no Title, and only rooms 134 and 231 carry Vip. Some guests
	 * repeat under different rooms and reservations, some limits are negative, and one Title
	 * contains a double space.
	 */
	@Test
	public void PostListItemSerializeSuccess2() {
		// Each absent attribute must stay absent after the round trip, and the present-but-empty
		// FirstName must stay present, so the mapping has to keep an empty string apart from a
		// missing value. The double space in Mr.  Mrs. must also survive unchanged.
		String poruka = "<PostList SequenceNumber=\"1235\" HotelId=\"1\" PaymentMethod=\"16\" RevenueCenter=\"1\" WaiterId=\"Waiter1\" WorkstationId=\"POS1\" Date=\"70905\" Time=\"194121\">\n"
				+ "   <PostListItem RoomNumber=\"106\" ReservationId=\"33750\" LastName=\"Orlov\" FirstName=\"Brückner\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-56.35\" ProfileId=\"6552\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"111\" ReservationId=\"33341\" LastName=\"Holloway\" FirstName=\"Anton and Greta\" Title=\"Mr. Mrs.\" NoPost=\"0\" CreditLimit=\"-1271.0\" ProfileId=\"38974\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"117\" ReservationId=\"33945\" LastName=\"Brückner\" FirstName=\"Ilse\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"10.0\" ProfileId=\"37856\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"122\" ReservationId=\"35739\" LastName=\"Varga\" FirstName=\"\" NoPost=\"0\" CreditLimit=\"322.0\" ProfileId=\"39759\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"134\" ReservationId=\"35031\" LastName=\"Lindqvist\" FirstName=\"Renate\" Title=\"Mrs.\" Vip=\"001\" NoPost=\"0\" CreditLimit=\"200.0\" ProfileId=\"39243\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"231\" ReservationId=\"34836\" LastName=\"Zhou\" FirstName=\"Jinhai\" Title=\"Mr.\" Vip=\"001\" NoPost=\"0\" CreditLimit=\"-180.6\" ProfileId=\"12674\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"306\" ReservationId=\"31353\" LastName=\"Stadler\" FirstName=\"Rupert\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-974.0\" ProfileId=\"37655\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"350\" ReservationId=\"33900\" LastName=\"Kessel\" FirstName=\"Ute\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"-504.0\" ProfileId=\"8023\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"370\" ReservationId=\"34470\" LastName=\"Dornfeld\" FirstName=\"Nora\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"100.0\" ProfileId=\"38795\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"387\" ReservationId=\"23116\" LastName=\"Wendt\" FirstName=\"Jens\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-671.8\" ProfileId=\"9372\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"398\" ReservationId=\"35030\" LastName=\"Pavlicek\" FirstName=\"Helga\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"296.0\" ProfileId=\"39242\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"399\" ReservationId=\"27241\" LastName=\"Stadler\" FirstName=\"Rupert\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"100.0\" ProfileId=\"37655\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"417\" ReservationId=\"33464\" LastName=\"Brückner\" FirstName=\"Ilse\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"87.8\" ProfileId=\"37856\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"418\" ReservationId=\"33705\" LastName=\"Stadler\" FirstName=\"Rupert\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-756.3\" ProfileId=\"37655\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"465\" ReservationId=\"31046\" LastName=\"Grunow\" FirstName=\"Edith\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"-314.8\" ProfileId=\"34887\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"585\" ReservationId=\"33342\" LastName=\"Holloway\" FirstName=\"Petra and Konrad\" Title=\"Mr.  Mrs.\" NoPost=\"0\" CreditLimit=\"-2486.7\" ProfileId=\"37324\" HotelId=\"1\"/>\n"
				+ "</PostList>";

		// The expected text lists the items in the same order as the input (rooms 106 up to 585),
		// so the list must keep the order in which the items were read.
		Writer pmsXml = parsePoruka(poruka);

		// Negative limits such as -2486.7 and values with a trailing zero such as -1271.0 must
		// keep their exact text, and the last item is followed by a newline right before the
		// closing tag, as in the input.
		Assert.assertEquals("Poruke moraju biti iste!",
				"<PostList SequenceNumber=\"1235\" HotelId=\"1\" PaymentMethod=\"16\" RevenueCenter=\"1\" WaiterId=\"Waiter1\" WorkstationId=\"POS1\" Date=\"70905\" Time=\"194121\">\n"
						+ "   <PostListItem RoomNumber=\"106\" ReservationId=\"33750\" LastName=\"Orlov\" FirstName=\"Brückner\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-56.35\" ProfileId=\"6552\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"111\" ReservationId=\"33341\" LastName=\"Holloway\" FirstName=\"Anton and Greta\" Title=\"Mr. Mrs.\" NoPost=\"0\" CreditLimit=\"-1271.0\" ProfileId=\"38974\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"117\" ReservationId=\"33945\" LastName=\"Brückner\" FirstName=\"Ilse\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"10.0\" ProfileId=\"37856\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"122\" ReservationId=\"35739\" LastName=\"Varga\" FirstName=\"\" NoPost=\"0\" CreditLimit=\"322.0\" ProfileId=\"39759\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"134\" ReservationId=\"35031\" LastName=\"Lindqvist\" FirstName=\"Renate\" Title=\"Mrs.\" Vip=\"001\" NoPost=\"0\" CreditLimit=\"200.0\" ProfileId=\"39243\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"231\" ReservationId=\"34836\" LastName=\"Zhou\" FirstName=\"Jinhai\" Title=\"Mr.\" Vip=\"001\" NoPost=\"0\" CreditLimit=\"-180.6\" ProfileId=\"12674\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"306\" ReservationId=\"31353\" LastName=\"Stadler\" FirstName=\"Rupert\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-974.0\" ProfileId=\"37655\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"350\" ReservationId=\"33900\" LastName=\"Kessel\" FirstName=\"Ute\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"-504.0\" ProfileId=\"8023\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"370\" ReservationId=\"34470\" LastName=\"Dornfeld\" FirstName=\"Nora\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"100.0\" ProfileId=\"38795\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"387\" ReservationId=\"23116\" LastName=\"Wendt\" FirstName=\"Jens\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-671.8\" ProfileId=\"9372\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"398\" ReservationId=\"35030\" LastName=\"Pavlicek\" FirstName=\"Helga\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"296.0\" ProfileId=\"39242\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"399\" ReservationId=\"27241\" LastName=\"Stadler\" FirstName=\"Rupert\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"100.0\" ProfileId=\"37655\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"417\" ReservationId=\"33464\" LastName=\"Brückner\" FirstName=\"Ilse\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"87.8\" ProfileId=\"37856\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"418\" ReservationId=\"33705\" LastName=\"Stadler\" FirstName=\"Rupert\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-756.3\" ProfileId=\"37655\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"465\" ReservationId=\"31046\" LastName=\"Grunow\" FirstName=\"Edith\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"-314.8\" ProfileId=\"34887\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"585\" ReservationId=\"33342\" LastName=\"Holloway\" FirstName=\"Petra and Konrad\" Title=\"Mr.  Mrs.\" NoPost=\"0\" CreditLimit=\"-2486.7\" ProfileId=\"37324\" HotelId=\"1\"/>\n</PostList>",
				pmsXml.toString());
	}

	/**
	 * From room 306 on, the input items follow each other with only three spaces between them and
	 * no newline, and the closing tag follows the last item directly. The parser must accept this
	 * and treat those spaces as whitespace between elements rather than as content of the list.
	 */
	@Test
	public void PostListItemSerializeNoNewLineSuccess2() {
		// The header HotelId holds 1|2 while every item's HotelId is 1. The header value must
		// therefore be carried as plain text and kept separate from the items' values.
		String poruka = "<PostList SequenceNumber=\"1235\" HotelId=\"1|2\" PaymentMethod=\"16\" RevenueCenter=\"1\" WaiterId=\"Waiter1\" WorkstationId=\"POS1\" Date=\"70905\" Time=\"194121\">\n"
				+ "   <PostListItem RoomNumber=\"106\" ReservationId=\"33750\" LastName=\"Orlov\" FirstName=\"Brückner\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-56.35\" ProfileId=\"6552\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"111\" ReservationId=\"33341\" LastName=\"Holloway\" FirstName=\"Anton and Greta\" Title=\"Mr. Mrs.\" NoPost=\"0\" CreditLimit=\"-1271.0\" ProfileId=\"38974\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"117\" ReservationId=\"33945\" LastName=\"Brückner\" FirstName=\"Ilse\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"10.0\" ProfileId=\"37856\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"122\" ReservationId=\"35739\" LastName=\"Varga\" FirstName=\"\" NoPost=\"0\" CreditLimit=\"322.0\" ProfileId=\"39759\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"134\" ReservationId=\"35031\" LastName=\"Lindqvist\" FirstName=\"Renate\" Title=\"Mrs.\" Vip=\"001\" NoPost=\"0\" CreditLimit=\"200.0\" ProfileId=\"39243\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"231\" ReservationId=\"34836\" LastName=\"Zhou\" FirstName=\"Jinhai\" Title=\"Mr.\" Vip=\"001\" NoPost=\"0\" CreditLimit=\"-180.6\" ProfileId=\"12674\" HotelId=\"1\"/>\n"
				+ "   <PostListItem RoomNumber=\"306\" ReservationId=\"31353\" LastName=\"Stadler\" FirstName=\"Rupert\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-974.0\" ProfileId=\"37655\" HotelId=\"1\"/>"
				+ "   <PostListItem RoomNumber=\"350\" ReservationId=\"33900\" LastName=\"Kessel\" FirstName=\"Ute\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"-504.0\" ProfileId=\"8023\" HotelId=\"1\"/>"
				+ "   <PostListItem RoomNumber=\"370\" ReservationId=\"34470\" LastName=\"Dornfeld\" FirstName=\"Nora\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"100.0\" ProfileId=\"38795\" HotelId=\"1\"/>"
				+ "   <PostListItem RoomNumber=\"387\" ReservationId=\"23116\" LastName=\"Wendt\" FirstName=\"Jens\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-671.8\" ProfileId=\"9372\" HotelId=\"1\"/>"
				+ "   <PostListItem RoomNumber=\"398\" ReservationId=\"35030\" LastName=\"Pavlicek\" FirstName=\"Helga\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"296.0\" ProfileId=\"39242\" HotelId=\"1\"/>"
				+ "   <PostListItem RoomNumber=\"399\" ReservationId=\"27241\" LastName=\"Stadler\" FirstName=\"Rupert\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"100.0\" ProfileId=\"37655\" HotelId=\"1\"/>"
				+ "   <PostListItem RoomNumber=\"417\" ReservationId=\"33464\" LastName=\"Brückner\" FirstName=\"Ilse\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"87.8\" ProfileId=\"37856\" HotelId=\"1\"/>"
				+ "   <PostListItem RoomNumber=\"418\" ReservationId=\"33705\" LastName=\"Stadler\" FirstName=\"Rupert\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-756.3\" ProfileId=\"37655\" HotelId=\"1\"/>"
				+ "   <PostListItem RoomNumber=\"465\" ReservationId=\"31046\" LastName=\"Grunow\" FirstName=\"Edith\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"-314.8\" ProfileId=\"34887\" HotelId=\"1\"/>"
				+ "   <PostListItem RoomNumber=\"585\" ReservationId=\"33342\" LastName=\"Holloway\" FirstName=\"Petra and Konrad\" Title=\"Mr.  Mrs.\" NoPost=\"0\" CreditLimit=\"-2486.7\" ProfileId=\"37324\" HotelId=\"1\"/>"
				+ "</PostList>";

		// Output layout comes from the serializer and not from the input's whitespace, which is
		// why the run-together input items come back separated.
		Writer pmsXml = parsePoruka(poruka);

		// The expected text is the input with every item on its own line, as the serializer
		// writes it, and keeps the pipe in the header HotelId.
		Assert.assertEquals("Poruke moraju biti iste!",
				"<PostList SequenceNumber=\"1235\" HotelId=\"1|2\" PaymentMethod=\"16\" RevenueCenter=\"1\" WaiterId=\"Waiter1\" WorkstationId=\"POS1\" Date=\"70905\" Time=\"194121\">\n"
						+ "   <PostListItem RoomNumber=\"106\" ReservationId=\"33750\" LastName=\"Orlov\" FirstName=\"Brückner\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-56.35\" ProfileId=\"6552\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"111\" ReservationId=\"33341\" LastName=\"Holloway\" FirstName=\"Anton and Greta\" Title=\"Mr. Mrs.\" NoPost=\"0\" CreditLimit=\"-1271.0\" ProfileId=\"38974\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"117\" ReservationId=\"33945\" LastName=\"Brückner\" FirstName=\"Ilse\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"10.0\" ProfileId=\"37856\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"122\" ReservationId=\"35739\" LastName=\"Varga\" FirstName=\"\" NoPost=\"0\" CreditLimit=\"322.0\" ProfileId=\"39759\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"134\" ReservationId=\"35031\" LastName=\"Lindqvist\" FirstName=\"Renate\" Title=\"Mrs.\" Vip=\"001\" NoPost=\"0\" CreditLimit=\"200.0\" ProfileId=\"39243\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"231\" ReservationId=\"34836\" LastName=\"Zhou\" FirstName=\"Jinhai\" Title=\"Mr.\" Vip=\"001\" NoPost=\"0\" CreditLimit=\"-180.6\" ProfileId=\"12674\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"306\" ReservationId=\"31353\" LastName=\"Stadler\" FirstName=\"Rupert\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-974.0\" ProfileId=\"37655\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"350\" ReservationId=\"33900\" LastName=\"Kessel\" FirstName=\"Ute\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"-504.0\" ProfileId=\"8023\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"370\" ReservationId=\"34470\" LastName=\"Dornfeld\" FirstName=\"Nora\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"100.0\" ProfileId=\"38795\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"387\" ReservationId=\"23116\" LastName=\"Wendt\" FirstName=\"Jens\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-671.8\" ProfileId=\"9372\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"398\" ReservationId=\"35030\" LastName=\"Pavlicek\" FirstName=\"Helga\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"296.0\" ProfileId=\"39242\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"399\" ReservationId=\"27241\" LastName=\"Stadler\" FirstName=\"Rupert\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"100.0\" ProfileId=\"37655\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"417\" ReservationId=\"33464\" LastName=\"Brückner\" FirstName=\"Ilse\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"87.8\" ProfileId=\"37856\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"418\" ReservationId=\"33705\" LastName=\"Stadler\" FirstName=\"Rupert\" Title=\"Mr.\" NoPost=\"0\" CreditLimit=\"-756.3\" ProfileId=\"37655\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"465\" ReservationId=\"31046\" LastName=\"Grunow\" FirstName=\"Edith\" Title=\"Mrs.\" NoPost=\"0\" CreditLimit=\"-314.8\" ProfileId=\"34887\" HotelId=\"1\"/>\n"
						+ "   <PostListItem RoomNumber=\"585\" ReservationId=\"33342\" LastName=\"Holloway\" FirstName=\"Petra and Konrad\" Title=\"Mr.  Mrs.\" NoPost=\"0\" CreditLimit=\"-2486.7\" ProfileId=\"37324\" HotelId=\"1\"/>\n"
						+ "</PostList>",
				pmsXml.toString());
	}

	/**
	 * Reads a PostList message into OperaPMSPostList and writes it straight back. It returns the
	 * writer instead of a String, so callers call toString on it. A new Persister with default
	 * settings is created for each call, and those settings govern the indentation of the written
	 * text. An exception from either step is printed and not rethrown, so the method still returns
	 * the writer and the caller's assertion decides the test outcome.
	 */
	private Writer parsePoruka(String poruka) {
		Serializer serializer = new Persister();

		// StringWriter keeps characters in memory, so non-ASCII characters in names pass through
		// without any byte-encoding step in between.
		Writer pmsXml = new StringWriter();

		// Starts as null so that the write below still has a value to pass if reading fails.
		OperaPMSPostList parsedObject = null;
		try {
			// Maps the message onto a new OperaPMSPostList instance using the mapping declared on
			// that class; this overload takes the whole message as one string.
			parsedObject = serializer.read(OperaPMSPostList.class, poruka);
		} catch (Exception e) {
			// The stack trace goes to standard error. The method carries on, so a read failure
			// surfaces later as a text mismatch in the calling test rather than as this exception.
			e.printStackTrace();
		}

		// Writing sits in its own try block, so a write failure is reported separately and the
		// writer, holding whatever was written before the failure, is still returned.
		try {
			// Writes the root element and its items with the serializer's default format. As the
			// expected strings show, this puts each item on its own line, indented by three
			// spaces, followed by a newline before the closing tag.
			serializer.write(parsedObject, pmsXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The writer is returned without being closed; closing a StringWriter has no effect, and
		// its toString returns the buffered text either way.
		return pmsXml;
	}
}
