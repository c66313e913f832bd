/*
 * STAND-IN for the document server / orders panel service that the till reaches over HTTP with JSON
 * and Basic authentication (OrdersPanelServiceClient, InvoicePreviewServiceImpl), on 127.0.0.1
 * (default port 16004). It keeps the documents it gets in memory, per schema and bill id:
 * - GET /info/ping: up, with the number of documents held;
 * - POST /api/document/preview: a bill's preview is shown (kept); DELETE /api/document/preview/{id}
 *   takes it down (404 when there is none);
 * - POST /api/document/send: a closed bill is taken and mailed when the till gave a mail template;
 *   the answer says so (invoiceSentToMail, mailEnabled); a bill sent before is refused (409);
 * - POST /api/document/resend: a bill the till has not handed over yet (its sync), or one sent
 *   before, is taken and mailed (again);
 * - POST /api/document/shema/{s}/racun/{id}/napojnica: a tip is added to a bill it holds;
 * - POST /api/document/shema/{s}/flexi_status: a Flexi card number is valid when its check digit
 *   (Luhn) is right, active when valid and not spent down by a bill of that schema.
 * A request without Basic authentication gets 401, a bill without idRacuna or shema 400; every refusal
 * carries {"message": reason}, which the client shows.
 */
package hr.taltalix.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DokumentServer extends HttpStandIn {

	public static final int PORT = 16004;

	/** Closed bills per "shema/idRacuna"; previews apart. */
	private final Map<String, JsonObject> poslani = new ConcurrentHashMap<String, JsonObject>();
	private final Map<String, JsonObject> pregledi = new ConcurrentHashMap<String, JsonObject>();

	public static void main(String[] args) throws Exception {
		new DokumentServer().start(port(args, PORT));
	}

	@Override
	protected Odgovor odgovori(Zahtjev zahtjev) {
		String auth = zahtjev.zaglavlje("Authorization");
		if (null == auth || !auth.startsWith("Basic ") || auth.length() < 10) {
			return greska(401, "Nedostaje prijava (Basic)");
		}
		String put = zahtjev.putanja;
		if ("GET".equals(zahtjev.metoda) && "/info/ping".equals(put)) {
			return new Odgovor(200, "application/json", "{\"ping\":\"ok\",\"dokumenata\":" + (poslani.size() + pregledi.size()) + "}");
		}
		if ("DELETE".equals(zahtjev.metoda) && put.startsWith("/api/document/preview/")) {
			String id = put.substring("/api/document/preview/".length());
			for (String kljuc : pregledi.keySet()) {
				if (kljuc.endsWith("/" + id)) {
					pregledi.remove(kljuc);
					return new Odgovor(200, "application/json", "{\"idRacuna\":" + id + ",\"preview\":false}");
				}
			}
			return greska(404, "Nema pregleda računa " + id);
		}
		if (!"POST".equals(zahtjev.metoda)) {
			return greska(405, zahtjev.metoda + " " + put);
		}
		JsonObject tijelo;
		try {
			tijelo = JsonParser.parseString(zahtjev.tijelo).getAsJsonObject();
		} catch (Exception e) {
			return greska(400, "Neispravan JSON: " + e.getMessage());
		}
		if (put.matches("/api/document/shema/[^/]+/flexi_status")) {
			return flexi(put.split("/")[4], tijelo);
		}
		if (put.matches("/api/document/shema/[^/]+/racun/[^/]+/napojnica")) {
			String[] dijelovi = put.split("/");
			JsonObject racun = poslani.get(dijelovi[4] + "/" + dijelovi[6]);
			if (null == racun) {
				return greska(404, "Račun " + dijelovi[6] + " sheme " + dijelovi[4] + " nije primljen");
			}
			if (!tijelo.has("iznos")) {
				return greska(400, "Napojnica bez iznosa");
			}
			racun.add("napojnica", tijelo);
			return new Odgovor(200, "application/json", "{\"idRacuna\":" + dijelovi[6] + ",\"iznosNapojnice\":" + tijelo.get("iznos") + "}");
		}
		if (!tijelo.has("idRacuna") || !tijelo.has("shema")) {
			return greska(400, "Račun bez idRacuna ili sheme");
		}
		String kljuc = tijelo.get("shema").getAsString() + "/" + tijelo.get("idRacuna").getAsString();
		if ("/api/document/preview".equals(put)) {
			pregledi.put(kljuc, tijelo);
			return new Odgovor(200, "application/json", "{\"idRacuna\":" + tijelo.get("idRacuna") + ",\"preview\":true}");
		}
		boolean ponovno = "/api/document/resend".equals(put);
		if (!ponovno && !"/api/document/send".equals(put)) {
			return greska(404, "Nepoznata putanja " + put);
		}
		if (!ponovno && poslani.containsKey(kljuc)) {
			return greska(409, "Račun " + kljuc + " je već poslan");
		}
		poslani.put(kljuc, tijelo);
		pregledi.remove(kljuc);
		boolean mail = tijelo.has("template") && !tijelo.get("template").getAsString().trim().isEmpty();
		LOG.info("Račun " + kljuc + " br. " + tekst(tijelo, "redniBrojRacuna") + ", JIR " + tekst(tijelo, "jir") + ", ukupno "
				+ tekst(tijelo, "totalIznos") + (mail ? ", poslan e-poštom" : ", bez e-pošte"));
		return new Odgovor(200, "application/json", "{\"invoiceSentToMail\":" + mail + ",\"mailEnabled\":" + mail + "}");
	}

	private Odgovor flexi(String shema, JsonObject zahtjev) {
		String kartica = tekst(zahtjev, "cardNumber");
		boolean valjana = kartica.matches("\\d{4,19}");
		int zbroj = 0;
		for (int i = 0; valjana && i < kartica.length(); i++) {
			int znamenka = kartica.charAt(kartica.length() - 1 - i) - '0';
			zbroj += i % 2 == 1 ? (znamenka * 2 > 9 ? znamenka * 2 - 9 : znamenka * 2) : znamenka;
		}
		valjana = valjana && zbroj % 10 == 0;
		boolean aktivna = valjana;
		for (Map.Entry<String, JsonObject> racun : poslani.entrySet()) {
			if (racun.getKey().startsWith(shema + "/") && kartica.equals(tekst(racun.getValue(), "guestCardNumber"))
					&& racun.getValue().has("preostaloFlexi")
					&& racun.getValue().get("preostaloFlexi").getAsBigDecimal().compareTo(BigDecimal.ZERO) <= 0) {
				aktivna = false;
			}
		}
		return new Odgovor(200, "application/json", "{\"valid\":" + valjana + ",\"active\":" + aktivna + "}");
	}

	private static String tekst(JsonObject objekt, String naziv) {
		JsonElement element = objekt.get(naziv);
		return null == element || element.isJsonNull() ? "" : element.getAsString();
	}

	private static Odgovor greska(int status, String poruka) {
		JsonObject greska = new JsonObject();
		greska.addProperty("message", poruka);
		return new Odgovor(status, "application/json", greska.toString());
	}
}
