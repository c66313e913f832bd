/*
 * Runs DefaultStavkaPrepaidIznosCalculator on hand-built bills whose card balance is already set,
 * using a partial Mockito spy of MisHPrepaidManager. In the spy only the balance-control flag is
 * stubbed; every other method runs for real, including the subsidy-limit checks. The calculator
 * tests build a bill with racun() and its lines with stavka(), call calculate, and read back the
 * prepaid line's unit price and the bill's total without prepaid. The last test calls the
 * manager's limit checks directly.
 */
package hr.taltalix.pos.calc;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.paycardplugin.PrepaidSubvencijaLimit;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.persistence.KasaServiceImpl;
import hr.taltalix.pos.prepaid.MisHPrepaidManager;

import java.math.BigDecimal;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

/**
 * The prepaid line offsets the bill's other lines up to the card balance (already on the bill,
 * so the MISH card service is not asked), and the subsidy limits.
 */
public class PrepaidIznosJobTest {

	private final DefaultStavkaPrepaidIznosCalculator calculator = new DefaultStavkaPrepaidIznosCalculator();
	/**
	 * CALLS_REAL_METHODS makes every unstubbed method run its real code, so the calculator works
	 * against the real manager logic except where kontrola() overrides it.
	 */
	private final MisHPrepaidManager manager = mock(MisHPrepaidManager.class, CALLS_REAL_METHODS);
	/**
	 * JUnit makes a new instance of the class for each test, so every test starts with a fresh
	 * prepaid line that has no unit price set.
	 */
	private final Stavka prepaid = stavka("0", Stavka.PREPAID, null);

	@Before
	public void setUp() {
		KasaServiceImpl kasaService = mock(KasaServiceImpl.class);
		when(kasaService.findById(any())).thenReturn(new Kasa());
		calculator.setPrepaidManager(manager);
		calculator.setKasaService(kasaService);
	}

	/**
	 * doReturn is needed here instead of when(), because with CALLS_REAL_METHODS a when() call
	 * would run the real isPrepaidKontrolaIznosa while stubbing it.
	 */
	private void kontrola(boolean on) { doReturn(on).when(manager).isPrepaidKontrolaIznosa(any()); }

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
		calculator.calculate(racun, Arrays.asList(stavka("40.00", null, null), stavka("5.50", 1, null),
				stavka("12.00", null, 7L), prepaid), false);
		assertEquals(new BigDecimal("-30.00"), prepaid.getJedinicnaCijena());
		assertEquals(new BigDecimal("-30.00"), prepaid.getJedinicnaCijenaOriginal());
		// 45.50 is 40.00 plus the 5.50 line. The 12.00 line with a storno id and the prepaid line
		// itself are left out, and the bill's 99.99 total is not used. The 30.00 balance is below
		// 45.50, so the line takes -30.00.
		assertEquals(new BigDecimal("45.50"), racun.getTotalBezPrepaida());
	}

	@Test
	public void balanceControlRefusesAShortCardUnlessTheLineIsCapped() {
		kontrola(true);
		try {
			calculator.calculate(racun("30.00"), Arrays.asList(stavka("45.50", null, null), prepaid), false);
			fail("card short of 15.50");
		} catch (ProcessorException expected) {
			// The line already carries the full -45.50 when the exception is thrown, which is
			// 15.50 more than the 30.00 balance.
			assertEquals(new BigDecimal("-45.50"), prepaid.getJedinicnaCijena());
		}
		calculator.calculate(racun("45.50"), Arrays.asList(stavka("45.50", null, null), prepaid), false);
		// With the last argument true, the same short card passes and the line is capped at the
		// balance.
		calculator.calculate(racun("30.00"), Arrays.asList(stavka("45.50", null, null), prepaid), true);
		assertEquals(new BigDecimal("-30.00"), prepaid.getJedinicnaCijena());
	}

	@Test
	public void refundLineKeepsItsAmountAndBillsWithoutALivePrepaidLineStayWhole() {
		Racun racun = racun("0");
		Stavka povrat = stavka("-20.00", Stavka.PREPAID_POVRAT, null);
		calculator.calculate(racun, Arrays.asList(stavka("10.00", null, null), povrat), false);
		// With only a refund line, the total is the bill total minus that line: 99.99 - (-20.00) =
		// 119.99. The 10.00 line is not added.
		assertEquals(new BigDecimal("119.99"), racun.getTotalBezPrepaida());
		assertNull(povrat.getJedinicnaCijena());
		Racun storno = racun("0");
		calculator.calculate(storno, Arrays.asList(stavka("0", Stavka.PREPAID, 3L)), false);
		// A prepaid line that is itself cancelled (storno id 3) counts as no prepaid line, so the
		// total stays at the bill's 99.99.
		assertEquals(new BigDecimal("99.99"), storno.getTotalBezPrepaida());
	}

	@Test
	public void subsidyLimitsMeasureDiscountAndLoyaltyDiscountSeparately() {
		PrepaidSubvencijaLimit limit = new PrepaidSubvencijaLimit(new BigDecimal("10"), null);
		Racun racun = racun("0");
		racun.setIznosPopust(new BigDecimal("10.01"));
		racun.setLoyaltyIznosPopust(new BigDecimal("500"));
		// The first limit compares iznosPopust only: 10.01 exceeds 10, while exactly 10.00 a few
		// lines below does not, so equality passes.
		assertTrue(manager.isFirstSubvencijaLimitPrekoracen(limit, racun));
		// A null second limit is not exceeded here, even with a loyalty discount of 500.
		assertFalse(manager.isSecondSubvencijaLimitPrekoracen(limit, racun));
		racun.setIznosPopust(new BigDecimal("10.00"));
		assertFalse(manager.isFirstSubvencijaLimitPrekoracen(limit, racun));
		// The second limit reads loyaltyIznosPopust, and 500 exceeds 499.
		assertTrue(manager.isSecondSubvencijaLimitPrekoracen(new PrepaidSubvencijaLimit(null, new BigDecimal("499")), racun));
	}
}
