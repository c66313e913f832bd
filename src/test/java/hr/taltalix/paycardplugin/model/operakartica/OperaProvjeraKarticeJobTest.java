package hr.taltalix.paycardplugin.model.operakartica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.pms.LocalHttpPeer;
import hr.taltalix.pos.pms.opera.OperaPMSCardItem;
import hr.taltalix.pos.pms.opera.client.OperaPMSCardServiceClient;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;

/**
 * The card check asks the Opera card service (a local HTTP peer) set in the till's OPERA
 * parameters and hands back the card's state.
 */
public class OperaProvjeraKarticeJobTest {

	private LocalHttpPeer opera;
	private final Kasa kasa = new Kasa();

	@After
	public void tearDown() {
		if (opera != null) {
			opera.close();
		}
	}

	private OperaProvjeraKarticeProcessorImpl processor(Function<LocalHttpPeer.Request, LocalHttpPeer.Answer> answers)
			throws Exception {
		tearDown();
		opera = new LocalHttpPeer(answers);
		kasa.setId(3L);
		kasa.setSifra("POS3");
		kasa.setDefaultOrganizacijskaJedinica("HOTEL1");
		ParametriKaseService parametri = mock(ParametriKaseService.class);
		when(parametri.findByKasaTypeAndKey(eq(kasa), eq(ParametarKaseType.OPERA), eq(ParametarKaseKeyType.SERVER_STANJA_KARTICE)))
				.thenReturn(new ParametarKase(3L, ParametarKaseType.OPERA, ParametarKaseKeyType.SERVER_STANJA_KARTICE,
						"http://127.0.0.1:" + opera.getPort()));
		when(parametri.findByKasaTypeAndKey(eq(kasa), eq(ParametarKaseType.OPERA), eq(ParametarKaseKeyType.TIMEOUT)))
				.thenReturn(new ParametarKase(3L, ParametarKaseType.OPERA, ParametarKaseKeyType.TIMEOUT, "3000"));
		OperaProvjeraKarticeProcessorImpl processor = new OperaProvjeraKarticeProcessorImpl();
		processor.setParametriKaseService(parametri);
		processor.setOperaPmsCardServiceClient(new OperaPMSCardServiceClient());
		processor.setKasa(kasa);
		return processor;
	}

	@Test
	public void cardStateComesFromTheOperaCardService() throws Exception {
		OperaProvjeraKarticeProcessorImpl processor = processor(r -> new LocalHttpPeer.Answer(200,
				"{\"firstName\":\"Ivo\",\"lastName\":\"Ivic\",\"room\":\"214\",\"balance\":37.5,\"status\":\"OK\"}",
				"Content-Type", "application/json"));
		processor.setBrojKartice("K-9");

		processor.finish();

		OperaPMSCardItem kartica = processor.getOperaKartica();
		assertEquals("Ivo", kartica.getIme());
		assertEquals("214", kartica.getBrojSobe());
		assertEquals(0, new BigDecimal("37.50").compareTo(kartica.getPreostaloStanje()));
		assertEquals("K-9", kartica.getPaycardId());
		LocalHttpPeer.Request zahtjev = opera.requests.get(0);
		assertEquals("/api/values/getstatus", zahtjev.uri());
		LocalHttpPeer.assertContains(zahtjev.body(), "\"oznakaKartice\":\"K-9\"", "\"oznakaPOS\":\"POS3\"",
				"\"IIIObjekt\":\"HOTEL1\"");
	}

	@Test
	public void serviceRefusalAndMissingCardStopTheCheck() throws Exception {
		OperaProvjeraKarticeProcessorImpl processor = processor(r -> new LocalHttpPeer.Answer(404,
				"{\"message\":\"Kartica nije aktivna\"}"));
		processor.setBrojKartice("K-0");
		try {
			processor.finish();
			fail("service refused the card");
		} catch (ServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Kartica nije aktivna"));
		}

		OperaProvjeraKarticeProcessorImpl bezKartice = processor(r -> new LocalHttpPeer.Answer(200, "{}"));
		try {
			bezKartice.finish();
			fail("no card number");
		} catch (ProcessorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("brKartice == null"));
		}
		assertTrue(opera.requests.isEmpty());
	}

	@Test(timeout = 10000)
	public void serviceThatNeverAnswersIsUnavailable() throws Exception {
		// the connection is accepted, the answer never comes
		try (ServerSocket stoji = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			OperaPMSCardServiceClient client = new OperaPMSCardServiceClient();
			client.setClientParameters("http://127.0.0.1:" + stoji.getLocalPort(), 300);
			try {
				client.providePostResponse("/api/values/getstatus", new HashMap<String, Object>(), OperaPMSCardItem.class);
				fail("no answer from the card service");
			} catch (ServiceException e) {
				assertEquals("Servis za provjeru stanja je nedostupan", e.getMessage());
			}
		}
	}
}
