/*
 * Drives the PayCard payment plug-in against Mockito mocks. setUp builds a till, a bill and a card
 * and stubs the card lookup for a 25.00 total. processor() wires a PayCardNaplataProcessorImpl
 * whose finish() checks the card and PIN and writes details onto the payment. naplataListener()
 * builds a listener whose bill processor and lookups are all stubbed. Tests then call finish(),
 * canAddNaplata and consumeEvent, and check what was saved, passed on or refused. JUnit 4 makes a
 * new instance for each test, so mocks, stubs and bill state such as the paycard id and storno id
 * never carry over between tests.
 */
package hr.taltalix.paycardplugin.model;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.*;

import hr.taltalix.common.UserException;
import hr.taltalix.licences.LicenceType;
import hr.taltalix.pos.data.*;
import hr.taltalix.pos.data.persistence.ParametriKaseServiceImpl;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.event.naplata.NaplataListener;

import java.math.BigDecimal;

import org.hibernate.HibernateException;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * PayCard plug-in, tested from behind the PAYCARD licence (which refuses, shown once): card
 * and PIN check, payment and storno listeners, with the PaycardService (MISH) mocked.
 */
public class PayCardPluginTest {

	private final PaycardService service = mock(PaycardService.class);
	private final PaycardRacunProcessor racunProcessor = mock(PaycardRacunProcessor.class);
	private final VrstaNaplateService vrsteNaplate = mock(VrstaNaplateService.class);
	private final NaplataGostDataService gosti = mock(NaplataGostDataService.class);
	private final ApplicationContext context = mock(ApplicationContext.class);
	private final NaplataListener gostListener = mock(NaplataListener.class);
	/**
	 * Set anew in setUp before every test. Tests mutate racun (paycard id, storno id) and read it
	 * back.
	 */
	private Kasa kasa;
	private Racun racun;
	private PayCard card;

	@Before
	public void setUp() throws Exception {
		kasa = new Kasa();
		kasa.setId(3L);
		kasa.setSifra("K3");
		racun = new Racun();
		racun.setKasaId(3L);
		racun.setCjenikId(8L);
		// The tests read these arguments back: 77 and "CV1" key the PIN and save calls, 9 becomes
		// the price list id, 10 the discount rate, and 4812 the guest id stored as PayCardGostId.
		card = new PayCard(77L, "CV1", 9L, new BigDecimal("10"), null, 4812L, null, null);
		// Mockito matches plain arguments with equals, and BigDecimal equals is scale-sensitive.
		// So this stub answers only the 25.00 total that processor() sets, not 25 or
		// BigDecimal.ZERO, which tests stub separately.
		when(service.findPayCard(kasa, "1234567", null, new BigDecimal("25.00"))).thenReturn(card);
	}

	/**
	 * The processor shares the test's naplata and racun so the test can inspect what finish()
	 * wrote to them or left untouched.
	 */
	private PayCardNaplataProcessorImpl processor(NaplataRacuna naplata, PinProvider pin) {
		PayCardNaplataProcessorImpl p = new PayCardNaplataProcessorImpl();
		p.setPaycardService(service);
		p.setKasa(kasa);
		p.setCardNumber("1234567");
		p.setTotal(new BigDecimal("25.00"));
		p.setPinProvider(pin);
		p.setNaplataRacuna(naplata);
		p.setRacun(racun);
		return p;
	}

	/**
	 * The override hands back the mocked bill processor so tests can verify the price list and
	 * discount it receives, and make its finish() fail.
	 */
	private PaycardNaplataListener naplataListener() throws Exception {
		PaycardNaplataListener l = new PaycardNaplataListener() {
			protected PaycardRacunProcessor createPaycardRacunProcessor() {
				return racunProcessor;
			}
		};
		VrstaNaplate gost = new VrstaNaplate();
		gost.setNaziv("Gost");
		gost.setSifra("G");
		CjenikVrstaNaplate cvn = new CjenikVrstaNaplate(null, gost);
		cvn.setId(55L);
		// Type lookup by the till id 3, then price-list lookup by the bill's price list 8.
		// Together these give the id 55 and name "Gost" asserted on the payment.
		when(vrsteNaplate.findFirstByKasaPluginTip(3L, 1)).thenReturn(gost);
		when(vrsteNaplate.findCjenikVrstaNaplate(8L, gost)).thenReturn(cvn);
		SmjestajniObjektDataService objekti = mock(SmjestajniObjektDataService.class);
		SmjestajniObjekt objekt = mock(SmjestajniObjekt.class);
		when(objekt.getId()).thenReturn(2L);
		when(objekt.getSifra()).thenReturn("SO");
		when(objekt.getNaziv()).thenReturn("Hotel");
		when(objekti.findSOById(2L)).thenReturn(objekt);
		OrganizacijskaJedinicaDataService oj = mock(OrganizacijskaJedinicaDataService.class);
		OrganizacijskaJedinica jedinica = mock(OrganizacijskaJedinica.class);
		when(jedinica.getId()).thenReturn(6L);
		when(jedinica.getSifra()).thenReturn("OJ");
		when(jedinica.getNaziv()).thenReturn("Recepcija");
		when(oj.findById(6L)).thenReturn(jedinica);
		// Guest lookup for accommodation object 2 and guest 4812. The unit "110" and the guest's
		// name come back as the KupacNaziv and KupacAdresa details.
		when(gosti.findById(any(), eq(2L), eq(4812L), any())).thenReturn(
				new NaplataGost(4812L, "Ivo Ivic", new SmjestajnaJedinica(null, "110", null, null)));
		// The listener fetches the guest listener from the context by this bean name, so the test
		// can verify the payment is handed on.
		when(context.getBean("naplataGostListener")).thenReturn(gostListener);
		l.setPaycardService(service);
		l.setVrstaNaplateService(vrsteNaplate);
		l.setSmjestajniObjektDataService(objekti);
		l.setOrganizacijskaJedinicaDataService(oj);
		l.setNaplataGostDataService(gosti);
		l.setApplicationContext(context);
		return l;
	}

	/** Job: card and PIN checked, payment saved on the card with the PIN, guest filled in, handed on. */
	@Test
	public void guestPaysWithPayCardAndPin() throws Exception {
		when(service.isPotrebanPin(kasa, 77L, "CV1")).thenReturn(true);
		when(service.isPinIspravan(eq(kasa), eq(77L), eq("CV1"), any())).thenReturn(true);
		// The save returns unit 6 and object 2 as details, which the listener resolves through the
		// unit and object mocks stubbed above.
		when(service.saveNaplataRacuna(any(), eq(77L), eq("CV1"), any())).thenReturn(new DetaljNaplate[] {
				new DetaljNaplate("PayCardOrganizacijskaJedinicaId", "6"), new DetaljNaplate("PayCardSmjestajniObjektId", "2") });
		NaplataRacuna naplata = new NaplataRacuna();
		processor(naplata, () -> "4321".toCharArray()).finish();
		assertEquals("1234567", racun.getPaycardId());
		PaycardNaplataListener listener = naplataListener();
		assertTrue(listener.canAddNaplata(racun, naplata));

		assertTrue(listener.consumeEvent(kasa, racun, naplata));
		// The PIN from the provider reaches the save call, yet the asserts below show no PIN
		// detail stays on the payment.
		verify(service).saveNaplataRacuna(eq(naplata), eq(77L), eq("CV1"), eq("4321".toCharArray()));
		verify(racunProcessor).setCjenikGasId(9L);
		verify(racunProcessor).setStopaPopusta1(new BigDecimal("10"));
		verify(racunProcessor).finish();
		verify(gostListener).consumeEvent(kasa, racun, naplata);
		assertEquals(Long.valueOf(55L), naplata.getCjenikVrstaNaplateId());
		assertEquals("Gost", naplata.getSredstvoPlacanjaNaziv());
		assertNull(naplata.getDetaljById("PaycardPin"));
		assertNull(naplata.getDetaljById("PaycardCvor"));
		assertEquals("110", naplata.getDetaljById("KupacNaziv").getVrijednost());
		assertEquals("Ivo Ivic", naplata.getDetaljById("KupacAdresa").getVrijednost());
		// The unit id "6" returned by the save is copied under a different detail key.
		assertEquals("6", naplata.getDetaljById("OrganizacijskaJedinicaID").getVrijednost());
	}

	@Test
	public void cardAmountAndPinAreRefusedBeforeAnyDetailIsAdded() {
		PinProvider pin = mock(PinProvider.class);
		when(pin.getPin()).thenReturn("0000".toCharArray());
		when(service.findPayCard(kasa, "1234567", null, BigDecimal.ZERO)).thenReturn(card);
		when(service.isPotrebanPin(kasa, 77L, "CV1")).thenReturn(true);
		assertRefused(new NaplataRacuna(), pin, "Pin je neispravan!");

		when(service.findPayCard(kasa, "1234567", null, new BigDecimal("25.00"))).thenReturn(null);
		assertRefused(new NaplataRacuna(), pin, "Nedovoljan iznos!");
		when(service.findPayCard(kasa, "1234567", null, BigDecimal.ZERO)).thenReturn(null);
		assertRefused(new NaplataRacuna(), pin, "Kartica nije valjana!");
	}

	/**
	 * Besides the message, checks that a refusal leaves no detail on the payment and no card
	 * number on the shared bill.
	 */
	private void assertRefused(NaplataRacuna naplata, PinProvider pin, String poruka) {
		try {
			processor(naplata, pin).finish();
			fail(poruka);
		} catch (UserException e) {
			assertEquals(poruka, e.getMessage());
			assertTrue(naplata.getDetalji().isEmpty());
			assertNull(racun.getPaycardId());
		}
	}

	@Test
	public void withoutPinTheProviderIsNotAskedAndNoPinDetailIsKept() {
		// isPotrebanPin is unstubbed here and so returns false; the provider must then never be
		// asked. The guest id 4812 still comes from the card.
		PinProvider pin = mock(PinProvider.class);
		NaplataRacuna naplata = new NaplataRacuna();
		processor(naplata, pin).finish();
		verify(pin, never()).getPin();
		assertNull(naplata.getDetaljById("PaycardPin"));
		assertEquals("4812", naplata.getDetaljById("PayCardGostId").getVrijednost());
	}

	@Test
	public void paymentListenerErrorPaths() throws Exception {
		PaycardNaplataListener listener = naplataListener();
		// Carries only the plug-in name, with none of the guest, agency or address details the
		// listener needs.
		NaplataRacuna bezVrste = new NaplataRacuna();
		bezVrste.addDetalj(new DetaljNaplate("NaplataPluginName", "PayCardPlugin"));
		try {
			listener.consumeEvent(kasa, racun, bezVrste);
			fail("no guest, agency or address");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("Ne postoji niti jedan detalj"));
		}
		NaplataRacuna naAgenciju = new NaplataRacuna();
		// No agency payment type is stubbed on the price list, so the listener refuses this agency
		// payment.
		naAgenciju.addDetalj(new DetaljNaplate("PayCardAgencijaId", "5"));
		try {
			listener.consumeEvent(kasa, racun, naAgenciju);
			fail("no agency payment type on the price list");
		} catch (hr.taltalix.pos.data.UserException e) {
			assertTrue(e.getMessage().contains("Agenciju"));
		}
		NaplataRacuna naGosta = new NaplataRacuna();
		naGosta.addDetalj(new DetaljNaplate("PayCardGostId", "4812"));
		// The bill processor's failure comes back wrapped in HibernateException, and the save is
		// never reached. So the bill is processed before anything is saved on the card.
		doThrow(new IllegalStateException("popust")).when(racunProcessor).finish();
		try {
			listener.consumeEvent(kasa, racun, naGosta);
			fail("processor failure");
		} catch (HibernateException e) {
			assertTrue(e.getCause() instanceof IllegalStateException);
			verify(service, never()).saveNaplataRacuna(any(), any(), any(), any());
		}
		// Once the bill is cancelled, the payment listener no longer accepts a PayCard payment.
		racun.setStornoId(1L);
		naGosta.addDetalj(new DetaljNaplate("NaplataPluginName", "PayCardPlugin"));
		assertFalse(listener.canAddNaplata(racun, naGosta));
	}

	/** Storno: only a cancelled PayCard bill of a guest still in house is reversed on the card. */
	@Test
	public void stornoReversesOnTheCardOnlyForAGuestStillInHouse() throws Exception {
		PaycardStornoListener storno = new PaycardStornoListener();
		storno.setPaycardService(service);
		storno.setNaplataGostDataService(gosti);
		KasaService kase = mock(KasaService.class);
		when(kase.findById(3L)).thenReturn(kasa);
		storno.setKasaService(kase);
		NaplataRacuna naplata = new NaplataRacuna();
		naplata.addDetalj(new DetaljNaplate("NaplataPluginName", "PayCardPlugin"));
		naplata.addDetalj(new DetaljNaplate("PaycardBrojKartice", "1234567"));
		naplata.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaID", "6"));
		naplata.addDetalj(new DetaljNaplate("SmjestajniObjektID", "2"));
		naplata.addDetalj(new DetaljNaplate("PayCardGostId", "4812"));
		// Not cancelled yet (no storno id), so storno does not apply.
		assertFalse(storno.canAddNaplata(racun, naplata));
		racun.setStornoId(1L);
		try {
			// The guest mock has no stub in this test and returns null, which the listener treats
			// as a checked-out guest.
			storno.canAddNaplata(racun, naplata);
			fail("guest checked out");
		} catch (UserException e) {
			assertTrue(e.getMessage().contains("odjavljen"));
		}
		when(gosti.findById(eq(kasa), eq(2L), eq(4812L), any())).thenReturn(new NaplataGost(4812L, "Ivo", null));
		assertTrue(storno.canAddNaplata(racun, naplata));
		assertTrue(storno.consumeEvent(kasa, racun, naplata));
		// The reversal uses the card number and the unit id 6 from the payment's details.
		verify(service).stornoRacun(racun, "1234567", 6L);

		doThrow(new IllegalStateException("MISH")).when(service).stornoRacun(racun, "1234567", 6L);
		try {
			storno.consumeEvent(kasa, racun, naplata);
			fail("service failure");
		} catch (HibernateException e) {
			assertTrue(e.getCause() instanceof IllegalStateException);
		}
	}

	/** The PAYCARD licence stays in force: a stored licence value is not accepted. */
	@Test
	public void paycardLicenceIsRefused() {
		// The spy keeps the real licence check but replaces the stored-parameter lookup, so a
		// licence value is present. Both the action and the service must still refuse it.
		ParametriKaseServiceImpl parametri = spy(new ParametriKaseServiceImpl());
		doReturn(new ParametarKase(3L, ParametarKaseType.LICENCA, null, "ANY-KEY")).when(parametri)
				.findByKasaTypeAndStringKey(any(Kasa.class), eq(ParametarKaseType.LICENCA), eq("PAYCARD"));
		PayCardPluginAction action = new PayCardPluginAction() {
			// Returns null because only the licence check is used here.
			protected PayCardNaplataProcessor createPayCardNaplataProcessor() {
				return null;
			}
		};
		action.setParametriKaseService(parametri);
		action.setKasa(kasa);
		assertFalse(action.isLicenceValid());
		assertFalse(parametri.isLicenceValid(kasa, LicenceType.PAYCARD));
	}
}
