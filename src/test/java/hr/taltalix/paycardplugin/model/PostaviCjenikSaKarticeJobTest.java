package hr.taltalix.paycardplugin.model;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.model.*;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.impl.PostaviCjenikSaKarticeProcessorImpl;

import java.lang.reflect.*;
import org.junit.Before;
import org.junit.Test;

/**
 * What the card dialog's commit runs: the read card, checked with the pay-card service
 * (mocked), sets its price list on the open order and its number is saved on the order.
 */
public class PostaviCjenikSaKarticeJobTest {

	private final PaycardProvjeraProcessor provjera = mock(PaycardProvjeraProcessor.class);
	private final RacunService racunService = mock(RacunService.class);
	private final RacuniController controller = mock(RacuniController.class);
	private final PayCard payCard = mock(PayCard.class);
	private final Cjenik cjenik = new Cjenik();
	private final Kasa kasa = new Kasa();
	private final Racun racun = new Racun();
	private final PostaviCjenikSaKarticeFunkcija funkcija = new PostaviCjenikSaKarticeFunkcija("POSTAVI_CJENIK", null) {
		protected PaycardProvjeraProcessor createProvjeraPaycardaProcessor() { return provjera; }

		protected PostaviCjenikSaKarticeProcessor createPostaviCjenikSaKarticeProcessor() {
			PostaviCjenikSaKarticeProcessorImpl processor = new PostaviCjenikSaKarticeProcessorImpl();
			processor.setRacunService(racunService);
			return processor;
		}

		protected ChangeCjenikRacunaProcessor createChangeCjenikRacunaProcessor() { throw new AssertionError(); }
	};

	@Before
	public void setUp() {
		kasa.setId(2L);
		kasa.setDozvoljenUnos(true);
		racun.setKasaId(2L);
		Konobar konobar = new Konobar();
		konobar.setKasaId(2L);
		when(controller.getKonobar()).thenReturn(konobar);
		when(controller.getKasa()).thenReturn(kasa);
		when(controller.getRacun()).thenReturn(racun);
		when(provjera.getPaycard()).thenReturn(payCard);
		when(payCard.isPrepaid()).thenReturn(true);
		when(payCard.getAdresaId()).thenReturn(40L);
		when(payCard.getBrojKartice()).thenReturn("K-5");
		when(payCard.isCjenikChanging()).thenReturn(true);
		when(payCard.getCjenikGasId()).thenReturn(900L);
		CjenikService cjenikService = mock(CjenikService.class);
		when(cjenikService.findByGasId(kasa, 900L)).thenReturn(cjenik);
		funkcija.setCjenikService(cjenikService);
	}

	private void commit(String procitano) throws Throwable {
		Method odaberi = PostaviCjenikSaKarticeFunkcija.class.getDeclaredMethod("odaberiNacinPotrosnje",
				PayCard.class, RacuniController.class);
		odaberi.setAccessible(true);
		try {
			odaberi.invoke(funkcija, funkcija.checkPayCard(kasa, procitano), controller);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Test
	public void cardPriceListIsSetOnTheOrderAndTheCardSaved() throws Throwable {
		commit(";0000K-5?");
		verify(provjera).setCardNumber(";0000K-5?");
		verify(controller).setCjenik(cjenik, "FUNKCIJA");
		assertEquals("K-5", racun.getNacinPotrosnjeCard());
		verify(racunService).save(racun);
	}

	@Test
	public void cardOrOrderThatDoesNotQualifyIsRefused() throws Throwable {
		when(payCard.getAgencijaId()).thenReturn(null); // a mock's Long is 0
		Runnable[] nedostaci = {
				() -> when(payCard.isCjenikChanging()).thenReturn(false), // no price list on the card
				() -> when(payCard.getAdresaId()).thenReturn(null), // neither address nor agency
				() -> when(payCard.isPrepaid()).thenReturn(false),
				() -> kasa.setDozvoljenUnos(false), // till closed
				() -> racun.setRedniBrojRacuna(15) }; // bill closed
		for (int i = 0; i < nedostaci.length; i++) {
			setUp();
			nedostaci[i].run();
			try {
				commit("K-5");
				fail("refusal " + i);
			} catch (ProcessorException expected) {
				assertNull(racun.getNacinPotrosnjeCard());
			}
		}
		verify(racunService, never()).save(any(Racun.class));
	}
}
