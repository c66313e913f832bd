/*
 * Checks that SankomatSendingPrintNarudzbaController, when the "sankomatEnabled" preference is
 * true, fetches the waiter's unbooked items through racunService.findNebonirane(kasa, waiter id,
 * till date) and passes them to the sankomat service with the till id and waiter data before
 * handing over to the wrapped print controller. With the key absent, it prints directly. The
 * preference node is static shared state, so each test sets the key itself and tearDown removes
 * it.
 */
package hr.taltalix.pos.model.impl;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;

import hr.taltalix.externalhw.sankomat.SankomatException;
import hr.taltalix.externalhw.sankomat.SankomatServiceImpl;
import hr.taltalix.pos.PrivatePrefsRoot;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.model.PrintNarudzbaController;
import hr.taltalix.pos.plugins.model.impl.SankomatConfigurationProcessorImpl;

import java.util.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.InOrder;

/**
 * With the Sankomat switched on in its settings node, printing an order first hands the
 * waiter's unbooked items of the till's day to the dispenser (stand-in, mocked), then prints.
 */
public class SankomatSendingJobTest {

	private final RacunService racunService = mock(RacunService.class);
	private final SankomatServiceImpl sankomat = mock(SankomatServiceImpl.class);
	private final PrintNarudzbaController printer = mock(PrintNarudzbaController.class);
	private final Kasa kasa = new Kasa();
	private final Date datum = new Date(1700000000000L);
	private SankomatSendingPrintNarudzbaController controller;

	@Before
	public void setUp() {
		// before the controller class loads: it takes its settings node then
		assumeTrue("preferences already loaded from the real root", PrivatePrefsRoot.ACTIVE);
		// The controller is built only after the assumption passes. If the assumption fails, the
		// field stays null, and tearDown skips the cleanup.
		controller = new SankomatSendingPrintNarudzbaController();
		KonobarService konobarService = mock(KonobarService.class);
		controller.setRacunService(racunService);
		controller.setKonobarService(konobarService);
		controller.setSankomatService(sankomat);
		controller.setPrintNarudzbaController(printer);
		// Till id 4 and this date are the values the stubbed lookup and the verified posaljiStavke
		// call expect.
		kasa.setId(4L);
		kasa.setDatum(datum);
		Konobar konobar = mock(Konobar.class);
		// Waiter 7 resolves to "7 Ana", the third argument verified in the first test.
		when(konobar.getKonobarPodaci()).thenReturn("7 Ana");
		when(konobarService.findById(7L)).thenReturn(konobar);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Removing the key lets the next test start switched off, which the first half of the
			// second test relies on.
			SankomatConfigurationProcessorImpl.PREFERENCES.remove("sankomatEnabled");
		}
	}

	@Test
	public void enabledSankomatGetsTheWaitersItemsBeforePrinting() throws Exception {
		SankomatConfigurationProcessorImpl.PREFERENCES.putBoolean("sankomatEnabled", true);
		List<Stavka> stavke = Arrays.asList(new Stavka(), new Stavka());
		when(racunService.findNebonirane(kasa, 7L, datum)).thenReturn(stavke);
		List<Long> ids = Arrays.asList(11L);

		controller.print(kasa, 7L, ids);

		// InOrder fails if the printer is called before the items reach the sankomat.
		InOrder redoslijed = inOrder(sankomat, printer);
		redoslijed.verify(sankomat).posaljiStavke(stavke, 4L, "7 Ana");
		redoslijed.verify(printer).print(kasa, 7L, ids);
	}

	@Test
	public void switchedOffSankomatIsLeftOutAndFailedSendingPrintsNothing() throws Exception {
		// No key is set yet, so this call must go straight to the two-argument print.
		controller.print(kasa, 7L);
		verify(printer).print(kasa, 7L);
		verifyNoInteractions(sankomat, racunService);

		SankomatConfigurationProcessorImpl.PREFERENCES.putBoolean("sankomatEnabled", true);
		// The lookup failure's message must come out unchanged as the SankomatException's message.
		when(racunService.findNebonirane(kasa, 7L, datum)).thenThrow(new ServiceException("baza pala"));
		try {
			controller.print(kasa, 7L, Arrays.asList(11L));
			fail("sending failed");
		} catch (SankomatException e) {
			assertEquals("baza pala", e.getMessage());
		}
		// Matching any three arguments proves the failed send stopped the list variant of print
		// entirely.
		verify(printer, never()).print(any(Kasa.class), any(Long.class), any(Collection.class));
	}
}
