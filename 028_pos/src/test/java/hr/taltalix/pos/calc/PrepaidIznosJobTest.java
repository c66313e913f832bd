package hr.taltalix.pos.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.paycardplugin.PrepaidSubvencijaLimit;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.persistence.KasaServiceImpl;
import hr.taltalix.pos.prepaid.MisHPrepaidManager;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * J26: the prepaid line of a bill offsets the other lines up to the card balance (MISH side: the
 * balance is already on the bill, so no card service is asked), and the subsidy limits.
 */
public class PrepaidIznosJobTest {

	private final DefaultStavkaPrepaidIznosCalculator calculator = new DefaultStavkaPrepaidIznosCalculator();
	private MisHPrepaidManager prepaidManager;

	@Before
	public void setUp() {
		prepaidManager = mock(MisHPrepaidManager.class, CALLS_REAL_METHODS);
		KasaServiceImpl kasaService = mock(KasaServiceImpl.class);
		when(kasaService.findById(any())).thenReturn(new Kasa());
		calculator.setPrepaidManager(prepaidManager);
		calculator.setKasaService(kasaService);
	}

	private void kontrola(boolean on) {
		doReturn(on).when(prepaidManager).isPrepaidKontrolaIznosa(any());
	}

	private static Racun racun(String preostalo) {
		Racun racun = new Racun();
		racun.setKasaId(1L);
		racun.setPrepaidCard("C-77");
		racun.setTotal(new BigDecimal("99.99"));
		racun.setPreostaliPrepaidIznos(new BigDecimal(preostalo));
		return racun;
	}

	private static Stavka stavka(String iznos, Integer oznaka, Long stornoId) {
		Stavka stavka = new Stavka();
		stavka.setIznos(new BigDecimal(iznos));
		stavka.setOznakaProizvoda(oznaka);
		stavka.setStornoId(stornoId);
		return stavka;
	}

	@Test
	public void prepaidLineTakesTheBalanceWhenControlIsOff() {
		kontrola(false);
		Racun racun = racun("30.00");
		Stavka prepaid = stavka("0", Stavka.PREPAID, null);
		List<Stavka> stavke = Arrays.asList(stavka("40.00", null, null), stavka("5.50", 1, null),
				stavka("12.00", null, 7L), prepaid);

		calculator.calculate(racun, stavke, false);

		assertEquals(new BigDecimal("-30.00"), prepaid.getJedinicnaCijena());
		assertEquals(new BigDecimal("-30.00"), prepaid.getJedinicnaCijenaOriginal());
		assertEquals(new BigDecimal("45.50"), racun.getTotalBezPrepaida());
	}

	@Test
	public void balanceControlRejectsTheShortCardButLetsTheEqualOneThrough() {
		kontrola(true);
		Stavka prepaid = stavka("0", Stavka.PREPAID, null);
		try {
			calculator.calculate(racun("30.00"), Arrays.asList(stavka("45.50", null, null), prepaid), false);
			fail("card short of 15.50");
		} catch (ProcessorException expected) {
			assertEquals(new BigDecimal("-45.50"), prepaid.getJedinicnaCijena());
		}
		Racun equal = racun("45.50");
		calculator.calculate(equal, Arrays.asList(stavka("45.50", null, null), prepaid), false);
		assertEquals(new BigDecimal("-45.50"), prepaid.getJedinicnaCijena());
	}

	@Test
	public void forcedPathCapsAtTheSmallerOfBalanceAndItems() {
		kontrola(true);
		Racun racun = racun("30.00");
		Stavka prepaid = stavka("0", Stavka.PREPAID, null);
		calculator.calculate(racun, Arrays.asList(stavka("45.50", null, null), prepaid), true);
		assertEquals(new BigDecimal("-30.00"), prepaid.getJedinicnaCijena());

		Racun bogat = racun("100.00");
		calculator.calculate(bogat, Arrays.asList(stavka("12.30", null, null), prepaid), true);
		assertEquals(new BigDecimal("-12.30"), prepaid.getJedinicnaCijena());
		assertEquals(new BigDecimal("12.30"), bogat.getTotalBezPrepaida());
	}

	@Test
	public void refundLineKeepsItsAmountAndBillsWithoutPrepaidAreLeftWhole() {
		Racun racun = racun("0");
		Stavka povrat = stavka("-20.00", Stavka.PREPAID_POVRAT, null);
		povrat.setJedinicnaCijena(new BigDecimal("-20.00"));
		calculator.calculate(racun, Arrays.asList(stavka("10.00", null, null), povrat), false);
		assertEquals(new BigDecimal("119.99"), racun.getTotalBezPrepaida());
		assertEquals(new BigDecimal("-20.00"), povrat.getJedinicnaCijena());

		Racun bezKartice = racun("0");
		bezKartice.setPrepaidCard(null);
		calculator.calculate(bezKartice, Arrays.asList(stavka("10.00", null, null)), false);
		assertEquals(new BigDecimal("99.99"), bezKartice.getTotalBezPrepaida());

		Racun storniranPrepaid = racun("0");
		calculator.calculate(storniranPrepaid, Arrays.asList(stavka("0", Stavka.PREPAID, 3L)), false);
		assertEquals(new BigDecimal("99.99"), storniranPrepaid.getTotalBezPrepaida());
	}

	@Test
	public void subsidyLimitsMeasureDiscountAndLoyaltyDiscountSeparately() {
		PrepaidSubvencijaLimit limit = new PrepaidSubvencijaLimit(new BigDecimal("10"), null);
		Racun racun = racun("0");
		racun.setIznosPopust(new BigDecimal("10.01"));
		racun.setLoyaltyIznosPopust(new BigDecimal("500"));
		assertTrue(prepaidManager.isFirstSubvencijaLimitPrekoracen(limit, racun));
		assertFalse(prepaidManager.isSecondSubvencijaLimitPrekoracen(limit, racun));
		racun.setIznosPopust(new BigDecimal("10.00"));
		assertFalse(prepaidManager.isFirstSubvencijaLimitPrekoracen(limit, racun));
		assertTrue(prepaidManager.isSecondSubvencijaLimitPrekoracen(
				new PrepaidSubvencijaLimit(null, new BigDecimal("499.99")), racun));
	}
}
