/*
 * STAND-IN for the Protel PMS interface (hotel property management system) that the till reaches by
 * XML over HTTP POST to /{function}, with the headers Outlet and Transaction (ProtelPmsHttpServiceImp /
 * ProtelHttpClient), on 127.0.0.1 (default port 16003). From each request:
 * - CloseInvoice: the invoice's revenue items must add up to its payment, the Outlet header must be
 *   the body's outlet and the Transaction the year's two digits, 0 and the invoice number; a cash
 *   payment names its payment code, a room charge a reservation of the register below. Accepted:
 *   header "Success: 0" and no body; refused: <Body><Errortext>reason</Errortext></Body>;
 * - ReOpenInvoice (Transaction yy1<invoice>): reopens an invoice closed before;
 * - FindReservationByName / ByRoom / ByKey: <Body><Reservation>...</Reservation></Body> of the
 *   matching in-house guests, or an Errortext.
 * Text is read in the charset the request names (the body of "Sendvič" must arrive whole).
 */
package hr.taltalix.standin;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class ProtelServer extends HttpStandIn {

	public static final int PORT = 16003;

	/** In-house guests: reservation number -> room, last name, first name, key card. */
	private static final String[][] GOSTI = {
			{"30011", "201", "MÜLLER", "Hans", "KEY201"},
			{"30012", "202", "NOVAK", "Petra", "KEY202"}};

	/** Closed invoices per outlet/invoice: their text, for the log. */
	private final Map<String, String> zatvoreni = new LinkedHashMap<String, String>();

	public static void main(String[] args) throws Exception {
		new ProtelServer().start(port(args, PORT));
	}

	@Override
	protected Odgovor odgovori(Zahtjev zahtjev) {
		String funkcija = zahtjev.putanja.substring(1);
		if (!"POST".equals(zahtjev.metoda)) {
			return greska("Only POST");
		}
		String outlet = zahtjev.zaglavlje("Outlet");
		String transakcija = zahtjev.zaglavlje("Transaction");
		if (null == outlet || null == transakcija || !transakcija.matches("\\d{3,10}")) {
			return greska("Missing or invalid Outlet/Transaction header");
		}
		Element body;
		try {
			body = xml(zahtjev.tijelo);
		} catch (Exception e) {
			return greska("Invalid XML: " + e.getMessage());
		}
		String godina = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).substring(2);
		if (funkcija.startsWith("FindReservationBy")) {
			return rezervacije(funkcija.substring("FindReservationBy".length()), body);
		}
		boolean zatvaranje = "CloseInvoice".equals(funkcija);
		if (!zatvaranje && !"ReOpenInvoice".equals(funkcija)) {
			return new Odgovor(404, "text/xml", "<Body><Errortext>Unknown function " + escape(funkcija) + "</Errortext></Body>");
		}
		String racun = tekst(body, "Invoice");
		if (!outlet.equals(tekst(body, "Outlet"))) {
			return greska("Outlet header " + outlet + " is not the invoice's outlet " + tekst(body, "Outlet"));
		}
		if (racun.isEmpty() || !transakcija.substring(2).equals((zatvaranje ? "0" : "1") + racun)) {
			return greska("Transaction " + transakcija + " does not belong to invoice " + racun);
		}
		BigDecimal prihod = BigDecimal.ZERO;
		BigDecimal placeno = null;
		StringBuilder stavke = new StringBuilder();
		try {
			for (Element item : djeca(body, "Item")) {
				BigDecimal iznos = new BigDecimal(tekst(item, "TotalAmount"));
				if ("Revenue".equals(tekst(item, "Type"))) {
					Long.parseLong(tekst(item, "Productgroup"));
					Integer.parseInt(tekst(item, "TaxClassification"));
					prihod = prihod.add(iznos);
					stavke.append(tekst(item, "Text")).append(' ').append(iznos).append("; ");
				} else if ("Payment".equals(tekst(item, "Type"))) {
					String gost = tekst(item, "ResNo");
					if (tekst(item, "Payment").isEmpty() && !postoji(gost)) {
						return greska("No payment code or unknown reservation " + gost);
					}
					placeno = iznos;
				}
			}
		} catch (NumberFormatException e) {
			return greska("Invalid number in invoice " + racun + ": " + e.getMessage());
		}
		if (null == placeno || placeno.compareTo(prihod) != 0) {
			return greska("Invoice " + racun + ": revenue " + prihod + " is not the payment " + placeno);
		}
		String kljuc = outlet + "/" + godina + "/" + racun;
		synchronized (zatvoreni) {
			if (zatvaranje == zatvoreni.containsKey(kljuc)) {
				return greska("Invoice " + racun + (zatvaranje ? " already closed" : " is not closed"));
			}
			if (zatvaranje) {
				zatvoreni.put(kljuc, stavke.toString());
			} else {
				zatvoreni.remove(kljuc);
			}
		}
		LOG.info(funkcija + " " + kljuc + ": " + stavke);
		return new Odgovor(200, null, null, "Success", "0");
	}

	private Odgovor rezervacije(String po, Element body) {
		String trazi = tekst(body, "Name".equals(po) ? "Search" : "Room".equals(po) ? "Room" : "Key").toUpperCase();
		StringBuilder sb = new StringBuilder("<Body>");
		for (String[] gost : GOSTI) {
			boolean odgovara = "Name".equals(po) ? gost[2].startsWith(trazi) && !trazi.isEmpty()
					: "Room".equals(po) ? gost[1].equals(trazi) : gost[4].equals(trazi);
			if (odgovara) {
				sb.append("<Reservation><ResNo>").append(gost[0]).append("</ResNo><Room>").append(gost[1]).append("</Room><LastName>")
						.append(escape(gost[2])).append("</LastName><FirstName>").append(gost[3]).append("</FirstName></Reservation>");
			}
		}
		if (sb.length() == "<Body>".length()) {
			return greska("No reservation found for " + trazi);
		}
		return new Odgovor(200, "text/xml", sb.append("</Body>").toString());
	}

	/** The invoices closed so far ("outlet/yy/invoice" -> their items' text and amount). */
	public Map<String, String> getZatvoreni() {
		return zatvoreni;
	}

	private static boolean postoji(String rezervacija) {
		for (String[] gost : GOSTI) {
			if (gost[0].equals(rezervacija)) {
				return true;
			}
		}
		return false;
	}

	private static Odgovor greska(String tekst) {
		return new Odgovor(200, "text/xml", "<Body><Errortext>" + escape(tekst) + "</Errortext></Body>");
	}
}
