/*
 * STAND-IN for the "III fiscal" service, the intermediate server that holds the till owner's
 * certificate and forwards fiscal requests to the tax authority (HR Porezna uprava, SI FURS, AT RKSV).
 * It answers what IIIFiskalClient sends, on 127.0.0.1 (default port 16001):
 * - GET / : the status text the client's online checks match ("Fiskal Service\tOK", "Fiskal Server\tOK");
 * - POST / with XML: RacunZahtjev (HR bill, or a tip on a fiscalised bill when it carries the bill's
 *   ZastKod), RacunPDZahtjev, PrateciDokumentiZahtjev, QRKodZahtjev, the SI InvoiceRequest and
 *   ProtectedIDRequest. Each valid request gets a new JIR/EOR (a UUID), the protective code (ZKI/ZOI:
 *   MD5 of the bill's identifying fields, as the service would compute it before signing; one the
 *   request carries is kept) and a QR code image (PNG, Base64); the same message id gets the same
 *   answer again. A malformed request or a missing field is refused with SifraGreske s001;
 * - PUT /cash-register/{sifra}/receipt/{id} with the AT receipt JSON: the receipt is signed in a chain
 *   per register (SHA-256 over the previous signature and the receipt) and answered with its id,
 *   register, number, signature, QR data and signature time; GET /cash-register/{sifra}/receipt?...
 *   lists the register's signed receipts of the asked types, newest first. A malformed receipt gets
 *   {"code", "message"}.
 * Nothing goes to a tax authority; nothing is kept after the process ends.
 */
package hr.taltalix.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.DatatypeConverter;

import org.w3c.dom.Element;

public class FiskalniServis extends HttpStandIn {

	public static final int PORT = 16001;

	private final Date pokrenut = new Date();
	private final AtomicInteger brojRacuna = new AtomicInteger();
	/** Answer per message id: a request sent again gets the answer it got. */
	private final Map<String, String> odgovoriPoPoruci = new ConcurrentHashMap<String, String>();
	/** AT: signed receipts per register, oldest first. */
	private final Map<String, List<JsonObject>> atRacuni = new ConcurrentHashMap<String, List<JsonObject>>();

	public static void main(String[] args) throws Exception {
		new FiskalniServis().start(port(args, PORT));
	}

	@Override
	protected Odgovor odgovori(Zahtjev zahtjev) throws Exception {
		if (zahtjev.putanja.startsWith("/cash-register/")) {
			return at(zahtjev);
		}
		if (!"/".equals(zahtjev.putanja)) {
			return new Odgovor(404, "text/plain", "Nepoznata putanja " + zahtjev.putanja);
		}
		if ("GET".equals(zahtjev.metoda)) {
			return new Odgovor(200, "text/plain", "III Fiskal Service\tOK\nFiskal Server\tOK\nPokrenut\t"
					+ new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(pokrenut) + "\nFiskalizirano\t" + brojRacuna.get() + "\n");
		}
		if (!"POST".equals(zahtjev.metoda)) {
			return new Odgovor(405, "text/plain", zahtjev.metoda);
		}
		return new Odgovor(200, "text/xml", xmlZahtjev(zahtjev.tijelo));
	}

	private String xmlZahtjev(String tijelo) {
		Element root;
		try {
			root = xml(tijelo);
		} catch (Exception e) {
			return greska("", "s001", "Poruka nije u skladu s XML shemom: " + e.getMessage());
		}
		String vrsta = null == root.getLocalName() ? root.getNodeName() : root.getLocalName();
		String idPoruke = "InvoiceRequest".equals(vrsta) || "ProtectedIDRequest".equals(vrsta)
				? tekst(root, "Header/MessageID") : tekst(root, "Zaglavlje/IdPoruke");
		String ranije = idPoruke.isEmpty() ? null : odgovoriPoPoruci.get(idPoruke);
		if (null != ranije) {
			return ranije;
		}
		String odgovor;
		try {
			if ("RacunZahtjev".equals(vrsta) || "RacunPDZahtjev".equals(vrsta)) {
				odgovor = racunHR(root, idPoruke, "RacunPDZahtjev".equals(vrsta));
			} else if ("PrateciDokumentiZahtjev".equals(vrsta)) {
				odgovor = prateciDokument(root, idPoruke);
			} else if ("QRKodZahtjev".equals(vrsta)) {
				String jir = obavezno(root, "Jir");
				odgovor = "<Response><IdPoruke/><QRCode>" + qr("jir=" + jir + ";datv=" + obavezno(root, "DatVrijeme") + ";izn="
						+ iznos(root, "Iznos")) + "</QRCode></Response>";
			} else if ("InvoiceRequest".equals(vrsta) || "ProtectedIDRequest".equals(vrsta)) {
				odgovor = racunSI(root, idPoruke, "InvoiceRequest".equals(vrsta));
			} else {
				return greska(idPoruke, "s001", "Nepoznata vrsta zahtjeva: " + vrsta);
			}
		} catch (IllegalArgumentException e) {
			return greska(idPoruke, "s001", e.getMessage());
		}
		if (!idPoruke.isEmpty()) {
			odgovoriPoPoruci.put(idPoruke, odgovor);
		}
		return odgovor;
	}

	/** HR bill (or a tip on it, or a bill with its accompanying document). */
	private String racunHR(Element root, String idPoruke, boolean sPratecimDokumentom) {
		obavezno(root, "Zaglavlje/IdPoruke");
		String oib = oib(obavezno(root, "Racun/Oib"));
		String datum = obavezno(root, "Racun/DatVrijeme");
		String broj = obavezno(root, "Racun/BrRac/BrOznRac");
		String prostor = obavezno(root, "Racun/BrRac/OznPosPr");
		String uredjaj = obavezno(root, "Racun/BrRac/OznNapUr");
		String iznos = iznos(root, "Racun/IznosUkupno");
		obavezno(root, "Racun/NacinPlac");
		oib(obavezno(root, "Racun/OibOper"));
		// a tip or a bill sent again carries its protective code; a new bill gets one here
		String zki = tekst(root, "Racun/ZastKod");
		if (zki.isEmpty()) {
			zki = md5(oib + datum + broj + prostor + uredjaj + iznos);
		} else if (!zki.matches("[0-9a-fA-F]{32}")) {
			throw new IllegalArgumentException("Neispravan zaštitni kod: " + zki);
		}
		String jir = UUID.randomUUID().toString();
		brojRacuna.incrementAndGet();
		return "<Response><IdPoruke>" + escape(idPoruke) + "</IdPoruke><Jir>" + jir + "</Jir><ZastitniKod>" + zki + "</ZastitniKod>"
				+ (sPratecimDokumentom ? "<ZastitniKodPD>" + zki + "</ZastitniKodPD>" : "")
				+ "<QRCode>" + qr("jir=" + jir + ";datv=" + datum + ";izn=" + iznos) + "</QRCode></Response>";
	}

	private String prateciDokument(Element root, String idPoruke) {
		String oib = oib(obavezno(root, "PrateciDokument/Oib"));
		String datum = obavezno(root, "PrateciDokument/DatVrijeme");
		String broj = obavezno(root, "PrateciDokument/BrPratecegDokumenta/BrOznPD");
		String prostor = obavezno(root, "PrateciDokument/BrPratecegDokumenta/OznPosPr");
		String uredjaj = obavezno(root, "PrateciDokument/BrPratecegDokumenta/OznNapUr");
		String iznos = iznos(root, "PrateciDokument/IznosUkupno");
		String zki = tekst(root, "PrateciDokument/ZastKodPD");
		if (zki.isEmpty()) {
			zki = md5(oib + datum + broj + prostor + uredjaj + iznos);
		}
		return "<Response><IdPoruke>" + escape(idPoruke) + "</IdPoruke><Jir>" + UUID.randomUUID() + "</Jir><ZastitniKodPD>" + zki
				+ "</ZastitniKodPD></Response>";
	}

	/** SI invoice: EOR, ZOI and the QR data (ZOI in decimal, tax number, time, check digit). */
	private String racunSI(Element root, String idPoruke, boolean eor) {
		obavezno(root, "Header/MessageID");
		String porezniBroj = obavezno(root, "Invoice/TaxNumber");
		if (!porezniBroj.matches("\\d{8}")) {
			throw new IllegalArgumentException("Neispravan davčna številka: " + porezniBroj);
		}
		String datum = obavezno(root, "Invoice/IssueDateTime");
		String prostor = obavezno(root, "Invoice/InvoiceIdentifier/BusinessPremiseID");
		String uredjaj = obavezno(root, "Invoice/InvoiceIdentifier/ElectronicDeviceID");
		String broj = obavezno(root, "Invoice/InvoiceIdentifier/InvoiceNumber");
		String iznos = iznos(root, "Invoice/InvoiceAmount");
		String zoi = tekst(root, "Invoice/ProtectedID");
		if (zoi.isEmpty()) {
			zoi = md5(porezniBroj + datum + broj + prostor + uredjaj + iznos);
		}
		if (!eor) {
			return "<Response><IdPoruke>" + escape(idPoruke) + "</IdPoruke><ZastitniKod>" + zoi + "</ZastitniKod></Response>";
		}
		StringBuilder qr = new StringBuilder(String.format("%39s", new BigInteger(zoi, 16).toString()).replace(' ', '0'));
		qr.append(porezniBroj).append(datum.replaceAll("\\D", "").substring(2, Math.min(14, datum.replaceAll("\\D", "").length())));
		int zbroj = 0;
		for (char c : qr.toString().toCharArray()) {
			zbroj += c - '0';
		}
		qr.append(zbroj % 10);
		brojRacuna.incrementAndGet();
		return "<Response><IdPoruke>" + escape(idPoruke) + "</IdPoruke><Jir>" + UUID.randomUUID() + "</Jir><ZastitniKod>" + zoi
				+ "</ZastitniKod><QRCode>" + qr(qr.toString()) + "</QRCode></Response>";
	}

	/** AT: PUT a receipt to sign, GET the register's signed receipts. */
	private Odgovor at(Zahtjev zahtjev) {
		String[] dijelovi = zahtjev.putanja.substring("/cash-register/".length()).split("/");
		String kasa = dijelovi[0];
		if (dijelovi.length == 2 && "receipt".equals(dijelovi[1]) && "GET".equals(zahtjev.metoda)) {
			List<String> tipovi = new ArrayList<String>();
			int limit = Integer.MAX_VALUE;
			for (String par : null == zahtjev.upit ? new String[0] : zahtjev.upit.split("&")) {
				String[] kv = par.split("=", 2);
				String kljuc = urlDecode(kv[0]);
				if ("receipt_types[]".equals(kljuc) && kv.length == 2) {
					tipovi.add(urlDecode(kv[1]));
				} else if ("limit".equals(kljuc) && kv.length == 2) {
					limit = Integer.parseInt(kv[1]);
				}
			}
			JsonArray data = new JsonArray();
			List<JsonObject> racuni = atRacuni.containsKey(kasa) ? atRacuni.get(kasa) : new ArrayList<JsonObject>();
			for (int i = racuni.size() - 1; i >= 0 && data.size() < limit; i--) {
				if (tipovi.isEmpty() || tipovi.contains(racuni.get(i).get("receipt_type").getAsString())) {
					data.add(racuni.get(i));
				}
			}
			JsonObject odgovor = new JsonObject();
			odgovor.add("data", data);
			return new Odgovor(200, "application/json", odgovor.toString());
		}
		if (dijelovi.length != 3 || !"receipt".equals(dijelovi[1]) || !"PUT".equals(zahtjev.metoda)) {
			return atGreska(404, "NOT_FOUND", zahtjev.metoda + " " + zahtjev.putanja);
		}
		String id = dijelovi[2];
		JsonObject racun;
		try {
			racun = JsonParser.parseString(zahtjev.tijelo).getAsJsonObject();
		} catch (Exception e) {
			return atGreska(400, "INVALID_JSON", "Neispravan JSON: " + e.getMessage());
		}
		synchronized (atRacuni) {
			List<JsonObject> racuni = atRacuni.get(kasa);
			if (null == racuni) {
				racuni = new ArrayList<JsonObject>();
				atRacuni.put(kasa, racuni);
			}
			for (JsonObject potpisan : racuni) {
				if (potpisan.get("_id").getAsString().equals(id)) {
					return new Odgovor(200, "application/json", potpisan.toString());
				}
			}
			JsonObject podaci = racun.has("schema") && racun.get("schema").isJsonObject()
					? racun.getAsJsonObject("schema").getAsJsonObject("standard_v1") : null;
			if (!racun.has("receipt_type") || null == podaci || !podaci.has("receipt_number") || !podaci.has("receipt_date")
					|| !podaci.has("amounts_per_vat_rate")) {
				return atGreska(422, "INVALID_RECEIPT", "Nedostaje receipt_type, receipt_number, receipt_date ili amounts_per_vat_rate");
			}
			// per VAT rate: STANDARD, REDUCED_1, REDUCED_2, SPECIAL, ZERO
			String[] stope = {"STANDARD", "REDUCED_1", "REDUCED_2", "SPECIAL", "ZERO"};
			BigDecimal[] iznosi = new BigDecimal[stope.length];
			for (JsonElement porez : podaci.getAsJsonArray("amounts_per_vat_rate")) {
				String stopa = porez.getAsJsonObject().has("vat_rate") ? porez.getAsJsonObject().get("vat_rate").getAsString() : "";
				int i = java.util.Arrays.asList(stope).indexOf(stopa);
				if (i < 0) {
					return atGreska(422, "INVALID_VAT_RATE", "Nepoznata stopa PDV-a: " + stopa);
				}
				BigDecimal bruto = new BigDecimal(porez.getAsJsonObject().get("net_amount").getAsString())
						.add(new BigDecimal(porez.getAsJsonObject().get("vat_amount").getAsString()));
				iznosi[i] = null == iznosi[i] ? bruto : iznosi[i].add(bruto);
			}
			String broj = podaci.get("receipt_number").getAsString();
			String datum = podaci.get("receipt_date").getAsString();
			StringBuilder qr = new StringBuilder("_R1-AT1_").append(kasa).append('_').append(broj).append('_').append(datum.replace("Z", ""));
			for (BigDecimal iznos : iznosi) {
				qr.append('_').append((null == iznos ? BigDecimal.ZERO : iznos).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString().replace('.', ','));
			}
			String prethodni = racuni.isEmpty() ? kasa : racuni.get(racuni.size() - 1).get("signature").getAsString();
			String potpis = DatatypeConverter.printBase64Binary(sha256(prethodni + qr));
			qr.append('_').append(potpis);
			JsonObject potpisan = new JsonObject();
			potpisan.addProperty("_id", id);
			potpisan.addProperty("cash_register_id", kasa);
			potpisan.addProperty("receipt_number", broj);
			potpisan.addProperty("receipt_type", racun.get("receipt_type").getAsString());
			potpisan.addProperty("signature", potpis);
			potpisan.addProperty("qr_code_data", qr.toString());
			potpisan.addProperty("time_signature", System.currentTimeMillis() / 1000);
			potpisan.add("amounts_per_vat_rate", podaci.get("amounts_per_vat_rate"));
			racuni.add(potpisan);
			brojRacuna.incrementAndGet();
			return new Odgovor(200, "application/json", potpisan.toString());
		}
	}

	private static Odgovor atGreska(int status, String kod, String poruka) {
		JsonObject greska = new JsonObject();
		greska.addProperty("code", kod);
		greska.addProperty("message", poruka);
		return new Odgovor(status, "application/json", new Gson().toJson(greska));
	}

	private static String greska(String idPoruke, String sifra, String poruka) {
		return "<Response><IdPoruke>" + escape(idPoruke) + "</IdPoruke><SifraGreske>" + sifra + "</SifraGreske><PorukaGreske>"
				+ escape(poruka) + "</PorukaGreske></Response>";
	}

	private static String obavezno(Element root, String putanja) {
		String vrijednost = tekst(root, putanja);
		if (vrijednost.isEmpty()) {
			throw new IllegalArgumentException("Nedostaje " + putanja);
		}
		return vrijednost;
	}

	private static String iznos(Element root, String putanja) {
		String iznos = obavezno(root, putanja);
		if (!iznos.matches("-?\\d+\\.\\d{2}")) {
			throw new IllegalArgumentException("Neispravan iznos " + putanja + ": " + iznos);
		}
		return iznos;
	}

	/** OIB: 11 digits with the ISO 7064 (MOD 11,10) check digit. */
	private static String oib(String oib) {
		boolean ispravan = oib.matches("\\d{11}");
		if (ispravan) {
			int a = 10;
			for (int i = 0; i < 10; i++) {
				a = (a + oib.charAt(i) - '0') % 10;
				a = (a == 0 ? 10 : a) * 2 % 11;
			}
			ispravan = (11 - a) % 10 == oib.charAt(10) - '0';
		}
		if (!ispravan) {
			throw new IllegalArgumentException("Neispravan OIB: " + oib);
		}
		return oib;
	}

	private static String md5(String tekst) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(tekst.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] sha256(String tekst) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(tekst.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** QR code of the text as a PNG, Base64. */
	private static String qr(String tekst) {
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(tekst, BarcodeFormat.QR_CODE, 150, 150), "PNG", png);
			return DatatypeConverter.printBase64Binary(png.toByteArray());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String urlDecode(String tekst) {
		try {
			return URLDecoder.decode(tekst, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
