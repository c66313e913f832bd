/*
 * Sends an HTTPS GET to /ping and compares the response body with JSON built locally from the
 * local IP address and the application and database versions. The server is created with a null
 * security controller, started before each test and stopped after it. The test is marked @Ignore.
 */
package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.common.application.ApplicationInformations;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.remote.RemoteApplicationServer;

import java.net.InetAddress;
import java.net.UnknownHostException;

import junit.framework.Assert;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;

public class PingRequestTest extends DRASTest {

	private RemoteApplicationServer server;
	private static final String URL = "https://localhost:8091/ping";
	private Kasa kasa;
	@Before
	public void setUp() throws Exception {
		kasa = new Kasa();
		kasa.setSifra("12345");
		server = createServer(kasa, null);
		server.startServer();
	}
	
	@After
	public void after() throws Exception {
		server.stop();
	}
	
	@Ignore
	@Test
	public void PingRequestSuccess() throws Exception {
		HttpClient client = getClient();
		HttpGet request = new HttpGet(URL);
		HttpResponse response = client.execute(request);
		
		//HttpResponse Odgovor
		int statusCode = response.getStatusLine().getStatusCode();
		// The response is compared as raw text, not parsed as JSON.
		String result = getResultText(response); 
		
		Assert.assertTrue("Server mora biti pokrenut", server.isStarted());
		Assert.assertEquals("Status code mora biti 200", 200, statusCode);
		// Exact string equality against JSONObject.toString, so the server must produce the same
		// keys, values and key order that json-simple produces here.
		Assert.assertEquals("Mora biti lokalna ip adresa " + getLocalIp() + " i sifra kase " + kasa.getSifra(),
							createPingResponse(getLocalIp(), ApplicationInformations.getBuildlessVersion(), ApplicationInformations.getDbaseVersion()),
							result);
	}
	
	/**
	 * Returns the local host address, or Unknown if the host cannot be resolved; in that case
	 * Unknown becomes the expected ipAddress.
	 */
	private String getLocalIp() {
		InetAddress inetAddress = null;
        
        try {
            inetAddress = InetAddress.getLocalHost();
            return inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return "Unknown";
        
	}
	
	/**
	 * Builds the expected ping body from the given address and version strings, using the keys
	 * ipAddress, applicationVersion and databaseVersion.
	 */
	private String createPingResponse(String localIp, String buildlessVersion,
			String dbaseVersion) {
		//{"ipAddress": "ip", "applicationVersion": "buildless verzija", "databaseVersion": "dbase verzija"}
		JSONObject obj = new JSONObject();
		obj.put("ipAddress", localIp);
		obj.put("applicationVersion", buildlessVersion);
		obj.put("databaseVersion", dbaseVersion);
		
		return obj.toString();
	}



}
