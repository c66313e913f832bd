package hr.taltalix.paycardplugin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.ChangeCjenikRacunaProcessor;
import hr.taltalix.pos.model.PostaviCjenikSaKarticeProcessor;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.impl.PostaviCjenikSaKarticeProcessorImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/**
 * J25: a read prepaid card, checked with the pay-card service (mocked), sets its price list on the
 * open order and the card number is saved on it; what the commit of the card dialog runs.
 */
public class PostaviCjenikSaKarticeJobTest {

	private final PaycardProvjeraProcessor provjera = mock(PaycardProvjeraProcessor.class);
	private final RacunService racunService = mock(RacunService.class);
	private final CjenikService cjenikService = mock(CjenikService.class);
	private final RacuniController controller = mock(RacuniController.class);
	private final PayCard payCard = mock(PayCard.class);
	private final Cjenik cjenik = new Cjenik();
	private final Kasa kasa = new Kasa();
	private final Racun racun = new Racun();
	private PostaviCjenikSaKarticeFunkcija funkcija;

	@Before
	public void setUp() {
		kasa.setId(2L);
		kasa.setDozvoljenUnos(true);
		racun.setKasaId(2L);
		when(controller.getKasa()).thenReturn(kasa);
		when(controller.getRacun()).thenReturn(racun);
		when(controller.getKonobar()).thenReturn(mock(Konobar.class));
		when(provjera.getPaycard()).thenReturn(payCard);
		when(payCard.isPrepaid()).thenReturn(true);
		when(payCard.getAdresaId()).thenReturn(40L);
		when(payCard.getBrojKartice()).thenReturn("K-5");
		when(payCard.isCjenikChanging()).thenReturn(true);
		when(payCard.getCjenikGasId()).thenReturn(900L);
		when(cjenikService.findByGasId(kasa, 900L)).thenReturn(cjenik);
		funkcija = new PostaviCjenikSaKarticeFunkcija("POSTAVI_CJENIK_SA_KARTICE", null) {
			protected PaycardProvjeraProcessor createProvjeraPaycardaProcessor() {
				return provjera;
			}

			protected PostaviCjenikSaKarticeProcessor createPostaviCjenikSaKarticeProcessor() {
				PostaviCjenikSaKarticeProcessorImpl processor = new PostaviCjenikSaKarticeProcessorImpl();
				processor.setRacunService(racunService);
				return processor;
			}

			protected ChangeCjenikRacunaProcessor createChangeCjenikRacunaProcessor() {
				throw new AssertionError("not used by this function");
			}
		};
		funkcija.setCjenikService(cjenikService);
	}

	/** The card dialog's commit: check the card read as text, then set the price list it gives. */
	private void commit(String procitano) throws Throwable {
		PayCard card = funkcija.checkPayCard(kasa, procitano);
		Method odaberi = PostaviCjenikSaKarticeFunkcija.class.getDeclaredMethod("odaberiNacinPotrosnje",
				PayCard.class, RacuniController.class);
		odaberi.setAccessible(true);
		try {
			odaberi.invoke(funkcija, card, controller);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private void commitRefused(String procitano) throws Throwable {
		try {
			commit(procitano);
			fail("card must be refused");
		} catch (ProcessorException expected) {
			verify(controller, never()).setCjenik(any(), anyString());
			verify(racunService, never()).save(any(Racun.class));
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
	public void cardThatIsNotPrepaidHasNoOwnerOrNoPriceListIsRefused() throws Throwable {
		when(payCard.isCjenikChanging()).thenReturn(false);
		commitRefused("K-5");

		when(payCard.getAdresaId()).thenReturn(null);
		commitRefused("K-5");
		when(payCard.getAgencijaId()).thenReturn(7L);
		when(payCard.isCjenikChanging()).thenReturn(true);
		when(payCard.isPrepaid()).thenReturn(false);
		commitRefused("K-5");
	}

	@Test
	public void cardIsNotSavedOnAClosedBillOrTill() throws Throwable {
		racun.setRedniBrojRacuna(15);
		try {
			commit("K-5");
			fail("bill is closed");
		} catch (ProcessorException expected) {
			assertNull(racun.getNacinPotrosnjeCard());
		}
		racun.setRedniBrojRacuna(null);
		kasa.setDozvoljenUnos(false);
		try {
			commit("K-5");
			fail("till is closed");
		} catch (ProcessorException expected) {
			assertNull(racun.getNacinPotrosnjeCard());
		}
		verify(racunService, never()).save(any(Racun.class));
	}
}
