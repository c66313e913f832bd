package hr.taltalix.pos.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import hr.taltalix.externalhw.sankomat.SankomatException;
import hr.taltalix.externalhw.sankomat.SankomatServiceImpl;
import hr.taltalix.pos.PrivatePrefsRoot;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.PrintNarudzbaController;
import hr.taltalix.pos.plugins.model.impl.SankomatConfigurationProcessorImpl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.InOrder;

/**
 * J35: with the Sankomat switched on in its settings node, printing an order first hands the
 * waiter's unbooked items of the till's day to the dispenser, then prints. The dispenser is the
 * stand-in service, mocked.
 */
public class SankomatSendingJobTest {

	private final RacunService racunService = mock(RacunService.class);
	private final KonobarService konobarService = mock(KonobarService.class);
	private final SankomatServiceImpl sankomat = mock(SankomatServiceImpl.class);
	private final PrintNarudzbaController printer = mock(PrintNarudzbaController.class);
	private SankomatSendingPrintNarudzbaController controller;
	private final Kasa kasa = new Kasa();
	private final Date datum = new Date(1700000000000L);

	@Before
	public void setUp() {
		// before the controller class loads: it reads its settings node when it does
		assumeTrue("preferences already loaded from the real root", PrivatePrefsRoot.ACTIVE);
		controller = new SankomatSendingPrintNarudzbaController();
		controller.setRacunService(racunService);
		controller.setKonobarService(konobarService);
		controller.setSankomatService(sankomat);
		controller.setPrintNarudzbaController(printer);
		kasa.setId(4L);
		kasa.setDatum(datum);
		Konobar konobar = mock(Konobar.class);
		when(konobar.getKonobarPodaci()).thenReturn("7 Ana");
		when(konobarService.findById(7L)).thenReturn(konobar);
	}

	@After
	public void tearDown() {
		if (PrivatePrefsRoot.ACTIVE) {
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

		InOrder redoslijed = inOrder(sankomat, printer);
		redoslijed.verify(sankomat).posaljiStavke(stavke, 4L, "7 Ana");
		redoslijed.verify(printer).print(kasa, 7L, ids);
	}

	@Test
	public void switchedOffSankomatIsLeftOutAndFailedSendingPrintsNothing() throws Exception {
		controller.print(kasa, 7L);
		verify(printer).print(kasa, 7L);
		verifyNoInteractions(sankomat, racunService);

		SankomatConfigurationProcessorImpl.PREFERENCES.putBoolean("sankomatEnabled", true);
		when(racunService.findNebonirane(kasa, 7L, datum)).thenThrow(new ServiceException("baza pala"));
		try {
			controller.print(kasa, 7L, Arrays.asList(11L));
			fail("sending failed");
		} catch (SankomatException e) {
			assertEquals("baza pala", e.getMessage());
		}
		verify(printer, never()).print(any(Kasa.class), any(Long.class), any(Collection.class));
	}
}
