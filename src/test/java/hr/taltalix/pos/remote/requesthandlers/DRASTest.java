/*
 * Gives HTTPS server tests three overridable factories (the till's server built around a given
 * security controller, that controller, and a client that can reach the server) plus a helper that
 * reads a response body as text.
 */
package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.remote.HttpsRemoteApplicationServer;
import hr.taltalix.pos.remote.RASPOSMockSecurityController;
import hr.taltalix.pos.remote.RASSecurityController;
import hr.taltalix.pos.remote.RemoteApplicationServer;
import hr.taltalix.pos.remote.RemoteSecurityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Osnova testova HTTPS posluzitelja za udaljene uredjaje: posluzitelj kase (vrata 8091), sigurnosni
 * kontroler nad laznim kontrolerom kase (lozinke 0001-0003 prolaze, 1111-3333 su vec prijavljene)
 * i HTTP klijent koji vjeruje samopotpisanom certifikatu posluzitelja.
 */
public abstract class DRASTest {

	/**
	 * A subclass can override this to run the same requests against another
	 * RemoteApplicationServer.
	 */
	protected RemoteApplicationServer createServer(Kasa kasa, RemoteSecurityController securityController) {
		return new HttpsRemoteApplicationServer(kasa, securityController);
	}

	protected RemoteSecurityController createMockSecurityController() {
		// Each call builds a new controller wrapped around a new mock till controller.
		return new RASSecurityController("12345", new RASPOSMockSecurityController());
	}

	protected HttpClient getClient() throws Exception {
		// The SSL context accepts the server's self-signed certificate, and NoopHostnameVerifier
		// skips the host name check, so the client connects even when the certificate does not
		// name the host it is reached at.
		return HttpClients.custom()
				.setSSLContext(new SSLContextBuilder().loadTrustMaterial(null, new TrustSelfSignedStrategy()).build())
				.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE)
				.build();
	}

	protected String getResultText(HttpResponse response) throws IOException {
		// UTF-8 applies only when the response declares no charset of its own; reading consumes
		// the entity, so call this once per response.
		return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
	}
}
