/*
 * STAND-IN for the remote-device licensing server (LicensingApiClient, reached through the
 * POST_LICENCA_URL parameter), on 127.0.0.1 (default port 16005). It is up and answers its ping, and
 * it refuses every licence and activation, always: it has no licences and signs none. Each refusal
 * names what was asked (device, OIB) in {"error": reason}, which the client shows; a request without
 * Basic authentication (401), with a body that is not JSON or without the device id (400) is refused
 * for that reason instead.
 */
package hr.taltalix.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class LicencniServer extends HttpStandIn {

	public static final int PORT = 16005;
	private static final String API = "/api/licensing/pos";

	public static void main(String[] args) throws Exception {
		new LicencniServer().start(port(args, PORT));
	}

	@Override
	protected Odgovor odgovori(Zahtjev zahtjev) {
		String auth = zahtjev.zaglavlje("Authorization");
		if (null == auth || !auth.startsWith("Basic ")) {
			return greska(401, "Basic authentication required");
		}
		if ("GET".equals(zahtjev.metoda) && (API + "/info/ping").equals(zahtjev.putanja)) {
			return new Odgovor(200, "application/json", "{\"status\":\"UP\"}");
		}
		if ("GET".equals(zahtjev.metoda) && (API + "/by-device").equals(zahtjev.putanja)) {
			String uredjaj = null == zahtjev.upit || !zahtjev.upit.startsWith("deviceId=") ? "" : zahtjev.upit.substring(9);
			if (uredjaj.isEmpty()) {
				return greska(400, "deviceId missing");
			}
			return greska(404, "no licence for device " + decode(uredjaj));
		}
		boolean bootstrap = (API + "/bootstrap").equals(zahtjev.putanja);
		if (!"POST".equals(zahtjev.metoda) || !bootstrap && !(API + "/initiate-activation").equals(zahtjev.putanja)) {
			return greska(404, "unknown request " + zahtjev.metoda + " " + zahtjev.putanja);
		}
		JsonObject tijelo;
		try {
			tijelo = JsonParser.parseString(zahtjev.tijelo).getAsJsonObject();
		} catch (Exception e) {
			return greska(400, "body is not JSON");
		}
		if (!tijelo.has("deviceId") || tijelo.get("deviceId").getAsString().trim().isEmpty()) {
			return greska(400, "deviceId missing");
		}
		String uredjaj = tijelo.get("deviceId").getAsString();
		String oib = tijelo.has("oib") ? tijelo.get("oib").getAsString() : "?";
		return greska(403, bootstrap ? "licence refused for device " + uredjaj + " (OIB " + oib + ")"
				: "activation refused for device " + uredjaj + " (OIB " + oib + ")");
	}

	private static String decode(String tekst) {
		try {
			return java.net.URLDecoder.decode(tekst, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Odgovor greska(int status, String poruka) {
		JsonObject greska = new JsonObject();
		greska.addProperty("error", poruka);
		return new Odgovor(status, "application/json", greska.toString());
	}
}
