/*
 * Covers the start and stop lifecycle of HttpsRemoteApplicationServer for a kasa with code 12345
 * and a null security controller. Every test is marked @Ignore, so JUnit skips all of them.
 */
package hr.taltalix.pos.remote;

import hr.taltalix.pos.data.Kasa;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;

public class HttpsRemoteApplicationServerCreationTest {
	
	private Kasa kasa;
	
	@Before
	public void setUp() throws Exception {
		kasa = new Kasa();
		kasa.setSifra("12345");
	}

	@Test
	@Ignore
	public void AutomaticStartServerSuccess() throws Exception {
		RemoteApplicationServer server = new HttpsRemoteApplicationServer(kasa, null);
		server.startServer();
		Assert.assertTrue("Server mora biti pokrenut", server.isStarted());
		server.stop();
	}
	
	@Test
	@Ignore
	public void AutomaticStartStopServerSucess() throws Exception {
		RemoteApplicationServer server = new HttpsRemoteApplicationServer(kasa, null);
		server.startServer();
		server.stop();
		Assert.assertFalse("Server mora biti ugašen", server.isStarted());
	}
	
	/**
	 * Passes only if starting a second server for the same kasa throws
	 * RemoteApplicationServerError; the finally block stops the first server either way.
	 */
	@Test(expected  =  RemoteApplicationServerError.class)
	@Ignore
	public void AutomaticStartServerFail() throws Exception {
		RemoteApplicationServer server = null;
		try{
			server = new HttpsRemoteApplicationServer(kasa, null);
			server.startServer();
			
			HttpsRemoteApplicationServer server2 = new HttpsRemoteApplicationServer(kasa, null);
			server2.startServer();
		} finally {
			server.stop();
		}
		// Reached only when neither start threw.
		Assert.fail("Mora javiti grešku da je već pokrenut!");
	}
}
