/*
 * Sends JSON login bodies by HTTPS POST to /login on a server built by DRASTest with a mock
 * security controller. Before each test the server is created and started, and after each test it
 * is stopped. Each test checks the status code and Content-Type, and the success case also checks
 * the Authorization header. All tests are marked @Ignore.
 */
package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.remote.RemoteApplicationServer;

import junit.framework.Assert;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;

public class LoginRequestTest extends DRASTest {

	private RemoteApplicationServer server;
	/**
	 * The port is fixed here, so the server from createServer must listen on 8091.
	 */
	private static final String URL = "https://localhost:8091/login";
	private Kasa kasa;
	
	@Before
	public void setUp() throws Exception {
		kasa = new Kasa();
		kasa.setSifra("12345");
		// The expected results rely on the mock accepting kasa 12345 with password 0001 and
		// refusing the other combinations used below.
		server = createServer(kasa, createMockSecurityController());
		server.startServer();
	}
	
	@After
	public void after() throws Exception {
		server.stop();
	}
	
	@Ignore
	@Test
	public void LoginRequestSuccess() throws Exception {
		HttpClient client = getClient();
		HttpPost request = new HttpPost(URL);
		request.setEntity(new StringEntity(createLoginRequest("12345", "0001")));
		
		HttpResponse response = client.execute(request);
		
		//HttpResponse Odgovor
		int statusCode = response.getStatusLine().getStatusCode();
		// getFirstHeader returns null when the header is absent, so a missing header ends the test
		// with a NullPointerException instead of an assertion.
		String basicAuth = response.getFirstHeader("Authorization").getValue(); 
		// The whole header value is decoded with no prefix stripped, so the header must hold only
		// the Base64 text; for example, MTIzNDU6MDAwMQ== decodes to 12345:0001.
		byte[] decoded = Base64.decodeBase64(basicAuth.getBytes()); 
		String decodedString = new String(decoded);
		String contentType = response.getFirstHeader("Content-Type").getValue();
		
		Assert.assertTrue("Server mora biti pokrenut", server.isStarted());
		Assert.assertEquals("Status code mora biti 200", 200, statusCode);
		Assert.assertEquals("Basic auth mora biti 12345:0001", "12345:0001", decodedString);
		Assert.assertEquals("Content-Type mora biti", "application/json", contentType);
	}
	
	@Ignore
	@Test
	public void LoginRequestWrongPassword() throws Exception {
		HttpClient client = getClient();
		HttpPost request = new HttpPost(URL);
		// Right kasa, wrong password 0006; a 401 status is expected.
		request.setEntity(new StringEntity(createLoginRequest("12345", "0006")));
		HttpResponse response = client.execute(request);
		//HttpResponse Odgovor
		int statusCode = response.getStatusLine().getStatusCode();
		// The body is read but discarded; only the status and Content-Type are asserted.
		getResultText(response); 
		String contentType = response.getFirstHeader("Content-Type").getValue();
		
		Assert.assertTrue("Server mora biti pokrenut", server.isStarted());
		Assert.assertEquals("Status code mora biti 401", 401, statusCode);
		Assert.assertEquals("Content-Type mora biti", "application/json", contentType);
	}
	
	@Ignore
	@Test
	public void LoginRequestWrongKasa() throws Exception {
		HttpClient client = getClient();
		HttpPost request = new HttpPost(URL);
		// An unknown kasa code is expected to yield 400, unlike the 401 for a wrong password.
		request.setEntity(new StringEntity(createLoginRequest("krivaSifraKase", "0006")));
		HttpResponse response = client.execute(request);
		//HttpResponse Odgovor
		int statusCode = response.getStatusLine().getStatusCode();
		getResultText(response); 
		String contentType = response.getFirstHeader("Content-Type").getValue();
		
		Assert.assertTrue("Server mora biti pokrenut", server.isStarted());
		Assert.assertEquals("Status code mora biti 401", 400, statusCode);
		Assert.assertEquals("Content-Type mora biti", "application/json", contentType);
	}
	
	@Ignore
	@Test
	public void LoginRequestVecPrijavljen() throws Exception {
		
		HttpClient client = getClient();
		HttpPost request = new HttpPost(URL);
		// Password 1111 for kasa 12345 is expected to be refused with 401.
		request.setEntity(new StringEntity(createLoginRequest("12345", "1111")));
		
		HttpResponse response = client.execute(request);
		
		//HttpResponse Odgovor
		int statusCode = response.getStatusLine().getStatusCode();
		getResultText(response); 
		String contentType = response.getFirstHeader("Content-Type").getValue();
		
		Assert.assertTrue("Server mora biti pokrenut", server.isStarted());
		Assert.assertEquals("Status code mora biti 401", 401, statusCode);
		Assert.assertEquals("Content-Type mora biti", "application/json", contentType);
	}
	
	@Ignore
	@Test
	public void LoginRequestMalformedJson() throws Exception {
		HttpClient client = getClient();
		HttpPost request = new HttpPost(URL);
		// The key usernamee replaces username, so the body has no username field and a 400 status
		// is expected.
		request.setEntity(new StringEntity("{ \n" +
											"    \"usernamee\": \"user\",\n" +
											"    \"password\": \"pass\"\n" +
										"}"));
		
		HttpResponse response = client.execute(request);
		
		//HttpResponse Odgovor
		int statusCode = response.getStatusLine().getStatusCode();
		getResultText(response); 
		String contentType = response.getFirstHeader("Content-Type").getValue();
		
		Assert.assertTrue("Server mora biti pokrenut", server.isStarted());
		Assert.assertEquals("Status code mora biti 401", 400, statusCode);
		Assert.assertEquals("Content-Type mora biti", "application/json", contentType);
	}
	
	/**
	 * Builds a json-simple object with the username and password keys; its key order follows the
	 * underlying HashMap, not insertion order.
	 */
	private String createLoginRequest(String username, String password) {
		//{"username": "user", "password": "pass"}
		JSONObject obj = new JSONObject();
		obj.put("username", username);
		obj.put("password", password);
		
		return obj.toString();
	}
}
