/*
 * STAND-IN for the Opera PMS interface (hotel property management system) that the till reaches by
 * XML over HTTP POST (OperaPmsHttpServiceImp / OperaHttpClient), on 127.0.0.1 (default port 16002).
 * It keeps a small register of in-house guests and answers from each request:
 * - LinkStart: a PostAnswer, OK when the date (yyMMdd) and time (HHmmss) are well formed;
 * - PostInquiry: a PostList of the guests whose room (RequestType 4; the till appends the revenue
 *   centre), key card (2) or last name (8) matches the inquiry, at most MaximumReturnedMatches;
 *   a PostAnswer NG when none matches;
 * - PostRequest: a cash posting (RequestType 1) or a room charge for the reservation and room named.
 *   A charge to an unknown reservation, a guest with NoPost, past the credit limit (without
 *   CreditLimitOverride), or a check number already posted is answered NG with the reason; an
 *   accepted charge adds to the guest's balance.
 * Anything else (not XML, an unknown element) is answered with a PostAnswer NG.
 */
package hr.taltalix.standin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

public class OperaServer extends HttpStandIn {

	public static final int PORT = 16002;
	private static final String HOTEL = "H1";

	/** An in-house guest. */
	static class Gost {
		final String soba;
		final int rezervacija;
		final int profil;
		final String prezime;
		final String ime;
		final String kartica;
		final boolean bezTerecenja;
		final BigDecimal limit;
		BigDecimal saldo = BigDecimal.ZERO;

		Gost(String soba, int rezervacija, int profil, String prezime, String ime, boolean bezTerecenja, String limit) {
			this.soba = soba;
			this.rezervacija = rezervacija;
			this.profil = profil;
			this.prezime = prezime;
			this.ime = ime;
			this.kartica = "K" + soba + rezervacija;
			this.bezTerecenja = bezTerecenja;
			this.limit = new BigDecimal(limit);
		}
	}

	private final List<Gost> gosti = new ArrayList<Gost>();
	private final Set<String> proknjizeno = new LinkedHashSet<String>();

	public OperaServer() {
		gosti.add(new Gost("101", 4711, 9001, "HORVAT", "Ivan", false, "500.00"));
		gosti.add(new Gost("102", 4712, 9002, "KOVAČIĆ", "Ana", false, "1000.00"));
		gosti.add(new Gost("103", 4713, 9003, "HORVATIĆ", "Marko", true, "0.00"));
	}

	public static void main(String[] args) throws Exception {
		new OperaServer().start(port(args, PORT));
	}

	@Override
	protected Odgovor odgovori(Zahtjev zahtjev) {
		if (!"POST".equals(zahtjev.metoda)) {
			return new Odgovor(405, "text/xml", odgovor("NG", "Only POST", null, null));
		}
		Element poruka;
		try {
			poruka = xml(zahtjev.tijelo);
		} catch (Exception e) {
			return new Odgovor(200, "text/xml", odgovor("NG", "Invalid XML: " + e.getMessage(), null, null));
		}
		String vrsta = poruka.getNodeName();
		String tekst;
		if ("LinkStart".equals(vrsta)) {
			boolean ispravno = poruka.getAttribute("Date").matches("\\d{6}") && poruka.getAttribute("Time").matches("\\d{6}");
			tekst = odgovor(ispravno ? "OK" : "NG", ispravno ? "Link started" : "Invalid Date or Time", null, poruka);
		} else if ("PostInquiry".equals(vrsta)) {
			tekst = upit(poruka);
		} else if ("PostRequest".equals(vrsta)) {
			tekst = knjizenje(poruka);
		} else {
			tekst = odgovor("NG", "Unknown message " + vrsta, null, null);
		}
		return new Odgovor(200, "text/xml", tekst);
	}

	private synchronized String upit(Element upit) {
		String trazi = upit.getAttribute("InquiryInformation").trim().toUpperCase();
		String vrsta = upit.getAttribute("RequestType");
		String centar = upit.getAttribute("RevenueCenter");
		int najvise;
		try {
			najvise = Integer.parseInt(upit.getAttribute("MaximumReturnedMatches"));
		} catch (NumberFormatException e) {
			return odgovor("NG", "Invalid MaximumReturnedMatches", null, upit);
		}
		if (trazi.isEmpty()) {
			return odgovor("NG", "No InquiryInformation", null, upit);
		}
		StringBuilder lista = new StringBuilder();
		int nadjeno = 0;
		for (Gost gost : gosti) {
			boolean odgovara = "4".equals(vrsta) ? trazi.equals(gost.soba + centar) || trazi.equals(gost.soba)
					: "2".equals(vrsta) ? trazi.equals(gost.kartica)
					: "8".equals(vrsta) && gost.prezime.startsWith(trazi);
			if (odgovara && nadjeno < najvise) {
				nadjeno++;
				// the room number carries the revenue centre, which Reference2 repeats
				lista.append("<PostListItem RoomNumber=\"").append(gost.soba).append(escape(centar)).append("\" ReservationId=\"")
						.append(gost.rezervacija).append("\" LastName=\"").append(escape(gost.prezime)).append("\" FirstName=\"")
						.append(escape(gost.ime)).append("\" NoPost=\"").append(gost.bezTerecenja ? "Y" : "N").append("\" CreditLimit=\"")
						.append(gost.limit.subtract(gost.saldo)).append("\" ProfileId=\"").append(gost.profil).append("\" HotelId=\"")
						.append(HOTEL).append("\" Reference2=\"").append(escape(centar)).append("\"/>");
			}
		}
		if (nadjeno == 0) {
			return odgovor("NG", "No guest found for " + trazi, null, upit);
		}
		return "<PostList SequenceNumber=\"" + escape(upit.getAttribute("SequenceNumber")) + "\" HotelId=\"" + HOTEL
				+ "\" PaymentMethod=\"" + escape(upit.getAttribute("PaymentMethod")) + "\" RevenueCenter=\"" + escape(centar)
				+ "\" WorkstationId=\"" + escape(upit.getAttribute("WorkstationId")) + "\" Date=\"" + sada("yyMMdd") + "\" Time=\""
				+ sada("HHmmss") + "\">" + lista + "</PostList>";
	}

	private synchronized String knjizenje(Element zahtjev) {
		String racun = zahtjev.getAttribute("CheckNumber") + "/" + zahtjev.getAttribute("WorkstationId");
		BigDecimal iznos;
		try {
			// amounts come in hundredths: "1250" is 12.50
			iznos = new BigDecimal(zahtjev.getAttribute("TotalAmount")).movePointLeft(2);
		} catch (NumberFormatException e) {
			return odgovor("NG", "Invalid TotalAmount " + zahtjev.getAttribute("TotalAmount"), null, zahtjev);
		}
		if (zahtjev.getAttribute("CheckNumber").isEmpty()) {
			return odgovor("NG", "No CheckNumber", null, zahtjev);
		}
		if (proknjizeno.contains(racun)) {
			return odgovor("NG", "Check " + zahtjev.getAttribute("CheckNumber") + " already posted", null, zahtjev);
		}
		Gost gost = null;
		if (!"1".equals(zahtjev.getAttribute("RequestType"))) {
			for (Gost g : gosti) {
				if (String.valueOf(g.rezervacija).equals(zahtjev.getAttribute("ReservationId"))
						&& zahtjev.getAttribute("RoomNumber").startsWith(g.soba)) {
					gost = g;
				}
			}
			if (null == gost) {
				return odgovor("NG", "No reservation " + zahtjev.getAttribute("ReservationId") + " in room "
						+ zahtjev.getAttribute("RoomNumber"), null, zahtjev);
			}
			if (gost.bezTerecenja) {
				return odgovor("NG", "No post allowed", gost, zahtjev);
			}
			if (!"Y".equals(zahtjev.getAttribute("CreditLimitOverride")) && gost.saldo.add(iznos).compareTo(gost.limit) > 0) {
				return odgovor("NG", "Credit limit exceeded", gost, zahtjev);
			}
			gost.saldo = gost.saldo.add(iznos);
		}
		proknjizeno.add(racun);
		return odgovor("OK", "Posted " + iznos + (null == gost ? "" : " to room " + gost.soba), gost, zahtjev);
	}

	private static String odgovor(String status, String tekst, Gost gost, Element zahtjev) {
		StringBuilder sb = new StringBuilder("<PostAnswer AnswerStatus=\"").append(status).append("\" ResponseText=\"").append(escape(tekst))
				.append("\"");
		if (null != gost) {
			sb.append(" RoomNumber=\"").append(gost.soba).append("\" ReservationId=\"").append(gost.rezervacija).append("\" LastName=\"")
					.append(escape(gost.prezime)).append("\"");
		}
		if (null != zahtjev) {
			for (String atribut : new String[] {"CheckNumber", "SequenceNumber", "PaymentMethod", "RevenueCenter", "WorkstationId"}) {
				if (!zahtjev.getAttribute(atribut).isEmpty()) {
					sb.append(' ').append(atribut).append("=\"").append(escape(zahtjev.getAttribute(atribut))).append("\"");
				}
			}
		}
		return sb.append(" HotelId=\"").append(HOTEL).append("\" Date=\"").append(sada("yyMMdd")).append("\" Time=\"")
				.append(sada("HHmmss")).append("\"/>").toString();
	}

	private static String sada(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}
}
