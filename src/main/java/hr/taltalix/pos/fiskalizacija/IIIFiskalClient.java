/*
 * Sends fiscalization requests to a local fiscal service over HTTP and turns its replies into
 * response objects. XML documents and QR code requests are POSTed to the service root and read
 * back through the XmlSerializer. AT receipts go out as JSON by PUT, and monthly or yearly closing
 * reports are fetched by GET and parsed with Gson. Every call resolves its target through getHost,
 * which may load server and port from the class Preferences, then runs through execute with a
 * fresh client that is closed afterwards. Status checks match the service's plain-text reply
 * against two patterns.
 */
package hr.taltalix.pos.fiskalizacija;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.dataSerilaizers.XmlSerializer;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.fiskalizacija.at.util.AtFiskalPorezAdapter;
import hr.taltalix.pos.fiskalizacija.hr.IIIFiskalQRKodRequest;
import hr.taltalix.pos.fiskalizacija.hr.IIIFiskalniRacun;
import hr.taltalix.pos.fiskalizacija.hr.IIIPrateciDokumentFiskalnogRacuna;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

public class IIIFiskalClient {

	/**
	 * Must stay declared above NO_SERVER: instance field initializers run top to bottom, and
	 * NO_SERVER reads its text from this bundle.
	 */
	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
	
	private static final Log LOGGER = LogFactory.getLog(IIIFiskalClient.class);
	/**
	 * Marker text used as the server value when none is stored; getHost compares against it to
	 * tell an unset server from a real one.
	 */
	private final String NO_SERVER = BUNDLE.getString("message.nemaServera");
	/**
	 * The reply must contain the service name, a tab, then OK. The surrounding .* let that sit
	 * anywhere in the reply, which entityToString joins into one line, so the dots never have to
	 * cross a line break.
	 */
	public static final String III_FISKAL_ONLINE = ".*Fiskal Service\tOK.*";
	public static final String POREZNA_FISKAL_ONLINE = ".*Fiskal Server\tOK.*";

	private String server;
	private int port;
	private XmlSerializer xmlSerializer;
	/**
	 * Holds the last XML built by posaljiFiskalniRacun. It is set before sending, so
	 * getPoslanZahtjev still returns it when the send fails.
	 */
	private String poslanZahtjev = "";
	/**
	 * Shared by every instance; readPrefs reads the keys server and port from it.
	 */
	public static final Preferences PREFERENCES = UtilitiesConfiguration.getClassPreferences(IIIFiskalClient.class);
	
	
	/**
	 * Loads server and port from Preferences at once; with nothing stored, the server is the
	 * NO_SERVER marker and the port is 0.
	 */
	public IIIFiskalClient() {
		super();
		readPrefs();
	}
	
	/**
	 * Skips Preferences, though getHost will still read them later if the given server equals the
	 * NO_SERVER marker.
	 */
	public IIIFiskalClient(String server, int port) {
		super();
		this.server = server;
		this.port = port;
	}
	
	/**
	 * Makes a single GET to the service root and builds a localized two-part report, each part OK
	 * or unavailable depending on which pattern the one reply matches. I/O failures become
	 * IIIFiskalException.
	 */
	public String getServicesStatus() throws IIIFiskalException {
		try {
			String status = execute(new HttpGet(""), getHost(), getClient());
			String response = BUNDLE.getString("message.brI3fiskalService");
			if(status.matches(IIIFiskalClient.III_FISKAL_ONLINE)) {
				response += BUNDLE.getString("message.ok");
			} else {
				response += BUNDLE.getString("message.nedostupan");
			}
			response += BUNDLE.getString("message.brFiskalServerPU");
			if(status.matches(IIIFiskalClient.POREZNA_FISKAL_ONLINE)) {
				response += BUNDLE.getString("message.ok");
			} else {
				response += BUNDLE.getString("message.nedostupan");
			}
			return response; 
		}catch(IOException e) {
			throw new IIIFiskalException(e.getMessage(), e);
		}
	}
	
	/**
	 * True only when one status reply matches both patterns; a reply with just one service OK
	 * gives false.
	 */
	public boolean isAllServicesOnline() throws IIIFiskalException {
		try {
			String status = execute(new HttpGet(""), getHost(), getClient());
			return status.matches(IIIFiskalClient.III_FISKAL_ONLINE) && status.matches(IIIFiskalClient.POREZNA_FISKAL_ONLINE);
		}catch(IOException e) {
			throw new IIIFiskalException(e.getMessage(), e);
		}
	}
	
	/**
	 * This check and isPoreznaFiskalOnline each send their own GET, so asking both costs two round
	 * trips where isAllServicesOnline needs one.
	 */
	public boolean isIIIFiskalOnline() throws IIIFiskalException {
		try {
			return execute(new HttpGet(""), getHost(), getClient()).matches(IIIFiskalClient.III_FISKAL_ONLINE);
		}catch(IOException e) {
			throw new IIIFiskalException(e.getMessage(), e);
		}
	}
	
	public boolean isPoreznaFiskalOnline() throws IIIFiskalException {
		try {
			return execute(new HttpGet(""), getHost(), getClient()).matches(IIIFiskalClient.POREZNA_FISKAL_ONLINE);
		}catch(IOException e) {
			throw new IIIFiskalException(e.getMessage(), e);
		}
	}

	/**
	 * Serializes the document with the configured XmlSerializer and posts it to the service root.
	 * Any failure, including an unset serializer, is rethrown as IIIFiskalException, and the
	 * elapsed milliseconds are logged.
	 */
	public IIIFiskalResponse posaljiFiskalniRacun(FiskalniDokument fiskalniDokument) throws IIIFiskalException  {
		try {
			Date pocetakFiskalizacije = new Date();
			poslanZahtjev = xmlSerializer.serializeToString(
					fiskalniDokument, fiskalniDokument.getClass());
			System.out.println(poslanZahtjev);
			LOGGER.info("Fiskalizacija - Start");
			IIIFiskalResponse iiiFiskalResponse = sendXML(poslanZahtjev);
			Long trajanjeFiskalizacije = UtilitiesDate.getDateDiffInUnit(new Date(), pocetakFiskalizacije, TimeUnit.MILLISECONDS);
			LOGGER.info("Trajanje fiskalizacije -> " + trajanjeFiskalizacije);
			LOGGER.info("Fiskalizacija - End");
			return iiiFiskalResponse;
		} catch (Exception e) {
			throw new IIIFiskalException(e.getMessage(), e);
		}
	}
	
	/**
	 * A null or empty external id is replaced by a random UUID and the method calls itself once;
	 * that id is never empty, so the recursion stops there. The id becomes the last segment of the
	 * PUT URI.
	 */
	public IIIAtFiskalResponse posaljiAtFiskalniRacun(String externalReceiptId, String sifraKase, AtFiskalniRacun fiskalniRacun){  
		if(UtilitiesText.isNullOrEmpty(externalReceiptId)){
			return posaljiAtFiskalniRacun(UUID.randomUUID().toString(), sifraKase, fiskalniRacun);
		}
		try {
			Date pocetakFiskalizacije = new Date();
			LOGGER.info("AT Fiskalizacija - Start");
			IIIAtFiskalResponse iiiAtFiskalResponse = sendRacun(externalReceiptId, sifraKase, fiskalniRacun);
			Long trajanjeFiskalizacije = UtilitiesDate.getDateDiffInUnit(new Date(), pocetakFiskalizacije, TimeUnit.MILLISECONDS);
			LOGGER.info("Trajanje AT Fiskalizacije -> " + trajanjeFiskalizacije);
			LOGGER.info("AT Fiskalizacija - END -> " + trajanjeFiskalizacije);
			return iiiAtFiskalResponse;
		} catch (Exception e) {
			throw new IIIFiskalException(e.getMessage(), e);
		}
	}

	/**
	 * Asks for the newest monthly or yearly closing receipt of the given cash register and parses
	 * the reply as a report. Exceptions here are not wrapped.
	 */
	public IIIAtFiskalResponse getAtMjesecniRacun(String sifraKase) throws Exception {
		String fiskalURI = getFiskalURI(sifraKase);
		LOGGER.info("URI: "+fiskalURI);
		HttpGet httpGet = new HttpGet(fiskalURI);
		httpGet.setHeader("Accept", "application/json");
		httpGet.setHeader("Content-type", "application/json");
		logJsonData("RESPONSE", "");
		String jsonResponse = execute(httpGet, getHost(), getClient());
		return parseJsonResponse(jsonResponse, true);
	}
	
	
	
	/**
	 * Builds an absolute URI whose receipt_types%5B%5D is the percent-encoded form of
	 * receipt_types[]. For register K1 on host:8080 it requests /cash-register/K1/receipt with
	 * both closing types, newest first, limit one.
	 */
	private String getFiskalURI(String sifraKase) {
		String fiskalURI = "http://" 
			+ server
			+ ":"
			+ port
			+ "/cash-register/"
			+ sifraKase
			+ "/receipt?"
			+ "receipt_types%5B%5D=MONTHLY_CLOSE&"
			+ "receipt_types%5B%5D=YEARLY_CLOSE"
			+ "&order=DESC"
			+ "&limit=1";
		return fiskalURI;
	}
	
	/**
	 * Sends the receipt as a JSON PUT to its own receipt URI and parses the reply as a single
	 * receipt, not as a report list.
	 */
	private IIIAtFiskalResponse sendRacun(String externalReceiptID, String sifraKase, AtFiskalniRacun fiskalniRacun)
			throws Exception {
		String fiskalURI = getFiskalURI(externalReceiptID, sifraKase);
		HttpPut httpPut = new HttpPut(fiskalURI);
		httpPut.setHeader("Accept", "application/json");
		httpPut.setHeader("Content-type", "application/json");
		httpPut.setEntity(getJsonStringEntity(fiskalniRacun));
		logJsonData("RESPONSE", "");
		String jsonResponse = execute(httpPut, getHost(), getClient());
		return parseJsonResponse(jsonResponse, false);
	}

	private String getFiskalURI(String receiptID, String sifraKase) {
		String fiskalURI = "http://" + server
				+ ":" + port;
		fiskalURI = fiskalURI	+ "/cash-register/" + sifraKase + "/receipt/"
				+ receiptID;
		logJsonData("URI", fiskalURI);
		return fiskalURI;
	}

	private void logJsonData(String typeOfData, String json) {
		System.out.println(typeOfData+": " + json);
		LOGGER.info(typeOfData + ": " + json);
	}

	/**
	 * The quoted T and Z in the date pattern are fixed text. The JSON is logged and sent as a
	 * UTF-8 entity.
	 */
	private StringEntity getJsonStringEntity(
			AtFiskalniRacun fiskalniRacun) {
		Gson gson = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").create();
		String json = gson.toJson(fiskalniRacun);
		
		logJsonData("BODY", json);
		StringEntity entity = new StringEntity(json, "UTF-8");
		return entity;
	}

	/**
	 * The request has an empty URI, and the host comes only from getHost, so the XML goes to the
	 * service root.
	 */
	private IIIFiskalResponse sendXML(String xml) throws Exception {
		HttpPost httpPost = new HttpPost("");
		httpPost.setEntity(new StringEntity(xml, "UTF-8"));
		String xmlResponse = execute(httpPost, getHost(), getClient());
		return parseResponse(xmlResponse);
	}
	
	/**
	 * Returns the QR code only when a reply exists, is not an error and carries a non-empty code.
	 * Every other outcome throws IIIFiskalException with the error.generiranjeKoda text.
	 */
	public String generateQRKodImage(IIIFiskalQRKodRequest request) throws Exception {
		String xml = xmlSerializer.serializeToString(request, IIIFiskalQRKodRequest.class);
		System.out.println(xml);
		IIIFiskalResponse iiiFiskalResponse = sendXML(xml);
		if(null != iiiFiskalResponse && !iiiFiskalResponse.isErrorResponse() && !UtilitiesText.isNullOrEmpty(iiiFiskalResponse.getQrCode())){
			return iiiFiskalResponse.getQrCode();
		}
		throw new IIIFiskalException(BUNDLE, "error.generiranjeKoda");
	}
	
	/**
	 * Posts XML that is already built and leaves poslanZahtjev unchanged; errors are wrapped as in
	 * posaljiFiskalniRacun.
	 */
	public IIIFiskalResponse posaljiFiskalniRacunXml(String fiskalniRacunXml) {
		try {
			HttpPost httpPost = new HttpPost("");
			System.out.println(fiskalniRacunXml);
			httpPost.setEntity(new StringEntity(fiskalniRacunXml, "UTF-8"));
			String xmlResponse = execute(httpPost, getHost(), getClient());
			return parseResponse(xmlResponse);
		} catch (Exception e) {
			throw new IIIFiskalException(e.getMessage(), e);
		}
	}
	
	/**
	 * Closes both the response and the client whatever happens, so each client serves one request
	 * only. Unknown host and refused connection become IIIFiskalException naming server and port;
	 * other IOExceptions pass to the caller.
	 */
	private String execute(HttpRequest request, HttpHost target, DefaultHttpClient httpclient) throws IOException {
		CloseableHttpResponse response;
		try {
			try {
				response = httpclient.execute(target, request, new BasicHttpContext());
			} catch (UnknownHostException | ConnectException e) {
				throw new IIIFiskalException(BUNDLE, "message.fiskalniServisNedostupanNijeMoguceSpojitiSeNaIIIFiskalService", server, port, e.getMessage());
			}
			try {
				HttpEntity entity = ((HttpResponse) response).getEntity();
				return entityToString(entity);
			} finally {
				response.close();
			}
		} finally {
			httpclient.close();
		}
	}

	private IIIFiskalResponse parseResponse(String xmlResponse)	throws Exception {
		return xmlSerializer.deserializeFromString(xmlResponse, IIIFiskalResponse.class);
	}
	
	/**
	 * Reports carry dates as Unix timestamps and are wrapped in a list response, from which only
	 * the latest report is returned. Both need the tax adapter for FiskalniPorez.
	 */
	private IIIAtFiskalResponse parseJsonResponse(String jsonResponse, boolean isIzvjestaj){
		if(isIzvjestaj){
			return parseIzvjestajJsonResponse(jsonResponse);
		}else
			return parseRacunJsonResponse(jsonResponse);			
	}
	
	/**
	 * Receipt replies are parsed directly; only FiskalniPorez needs the custom adapter.
	 */
	private IIIAtFiskalResponse parseRacunJsonResponse(String jsonResponse) {
		Gson gson = new GsonBuilder().registerTypeAdapter(FiskalniPorez.class, new AtFiskalPorezAdapter()).create();
		IIIAtFiskalResponse response = gson.fromJson(jsonResponse, IIIAtFiskalResponse.class);
		return response;
	}
	
	private IIIAtFiskalResponse parseIzvjestajJsonResponse(String jsonResponse) {
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new UnixTimestampAdapter())
				.registerTypeAdapter(FiskalniPorez.class, new AtFiskalPorezAdapter()).create();
		IIIAtFiskalMjesecniIzvjestajResponse response = gson.fromJson(jsonResponse, IIIAtFiskalMjesecniIzvjestajResponse.class);
		IIIAtFiskalResponse posljednjiFiskalniIzvjestaj = response.getPosljednjiFiskalniIzvjestaj();
		return posljednjiFiskalniIzvjestaj;
	}

	public HttpHost getHost() {
		// Preferences are re-read only while the server is still the marker, so a value given to
		// the constructor or to setServer is never overwritten. The server must not be null here.
		// If the port was never stored, it defaults to 0. With no server set at all, the marker
		// text is reported as the client's error rather than used as a host name.
		if(server.equals(NO_SERVER)) {
			readPrefs();
		}
		if(server.equals(NO_SERVER)) {
			throw new IIIFiskalException(NO_SERVER);
		}
		return new HttpHost(server, port, "http");
	}
	/**
	 * Overwrites both fields, so a port set earlier by setPort is lost when getHost has to reload.
	 */
	private void readPrefs() {
		server = PREFERENCES.get("server", NO_SERVER);
		port = PREFERENCES.getInt("port", 0);
	}

	/**
	 * Must return a new client on every call because execute closes the one it is given.
	 */
	public DefaultHttpClient getClient() {
		return new DefaultHttpClient();
	}
	
	/**
	 * readLine drops line breaks, so a reply of two lines, Fiskal Service\tOK and Fiskal
	 * Server\tOK, comes back as one string. The text is read as UTF-8 and logged.
	 */
	private String entityToString(HttpEntity entity) throws IOException {
		String line = "";
		StringBuilder responseSb = new StringBuilder();
		InputStream inputStream = entity.getContent();
		BufferedReader rd = new BufferedReader(new InputStreamReader(
				inputStream, "UTF-8"));
		while ((line = rd.readLine()) != null) {
			responseSb.append(line);
		}
		rd.close();
		System.out.println(responseSb);
		LOGGER.info(responseSb);
		return responseSb.toString();
	}


	/**
	 * isPredracun picks the target class: a predracun is read as IIIPrateciDokumentFiskalnogRacuna
	 * and anything else as IIIFiskalniRacun, both returned as FiskalniRacun.
	 */
	public FiskalniRacun deserializeRacunZahtjev(Racun racun, String zahtjev) {
		if(racun.isPredracun()) {
			FiskalniRacun fiskalniRacun = xmlSerializer.deserializeFromString(zahtjev, IIIPrateciDokumentFiskalnogRacuna.class);
			return fiskalniRacun;
		}else {
			FiskalniRacun fiskalniRacun = xmlSerializer.deserializeFromString(zahtjev, IIIFiskalniRacun.class);
			return fiskalniRacun;
		}
	}
	
	public void setServer(String server) {
		this.server = server;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}

	/**
	 * With no stored preferences this gives the marker text followed by :0.
	 */
	public String getFiskalServerString() {
		return server + ":" + port;
	}

	/**
	 * Must be called before any XML send, QR request or deserializeRacunZahtjev, since those use
	 * the serializer with no null check.
	 */
	public void setXmlSerializer(XmlSerializer xmlSerializer) {
		this.xmlSerializer = xmlSerializer;
	}

	public String getPoslanZahtjev() {
		return poslanZahtjev;
	}
}
