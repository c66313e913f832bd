/*
 * Checks DefaultRacunTotalIznosCalculator, which sums the totals of a collection of Racun objects
 * and subtracts a given amount from a bill total, taken either from a Racun or passed in directly.
 * Null arguments and an amount larger than the total are expected to throw
 * IllegalArgumentException, while an empty collection or an amount equal to the total yields 0.00.
 * All inputs and expectations are built with a two-decimal rounder so that BigDecimal.equals,
 * which also compares scale, matches the calculator's results.
 */
package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.Racun;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Testovi za {@link DefaultRacunTotalIznosCalculator}.
 * 
 * <p>Pokriva metode i edge cases izračuna ukupnog iznosa.</p>
 */
public class DefaultRacunTotalIznosCalculatorTest {

	/**
	 * Both fields are recreated by setUp before each test, so the tests share no state.
	 */
	private DefaultRacunTotalIznosCalculator calculator;
	/**
	 * Used only to build two-decimal inputs and expectations; the calculator under test is created
	 * without it.
	 */
	private IznosRounder iznosRounder;

	@Before
	public void setUp() {
		calculator = new DefaultRacunTotalIznosCalculator();
		iznosRounder = new DefaultIznosRounder(2);
	}

	@Test(expected = IllegalArgumentException.class)
	public void test_calculate_racuni_null() {
		calculator.calculate(null);
	}

	@Test
	public void test_calculate_prazna_kolekcija() {
		BigDecimal result = calculator.calculate(Collections.emptyList());
		// The sum of no bills is expected as 0.00 with scale 2, not as a scale-0 zero or an
		// exception.
		Assert.assertEquals(iznosRounder.round(0), result);
	}

	@Test
	public void test_calculate_jedan_racun() {
		Racun racun = new Racun();
		racun.setTotal(iznosRounder.round(150));

		BigDecimal result = calculator.calculate(Collections.singletonList(racun));
		Assert.assertEquals(iznosRounder.round(150), result);
	}

	@Test
	public void test_calculate_vise_racuna() {
		Racun r1 = new Racun();
		r1.setTotal(iznosRounder.round(100));

		Racun r2 = new Racun();
		// This goes through the double overload; 200.5 is exact in binary, so the total is exactly
		// 200.50.
		r2.setTotal(iznosRounder.round(200.50));

		Racun r3 = new Racun();
		r3.setTotal(iznosRounder.round(49.50));

		BigDecimal result = calculator.calculate(Arrays.asList(r1, r2, r3));
		// 100.00 + 200.50 + 49.50 = 350.00.
		Assert.assertEquals(iznosRounder.round(350), result);
	}

	@Test
	public void test_calculate_racun_s_negativnim_totalom() {
		Racun r1 = new Racun();
		r1.setTotal(iznosRounder.round(100));

		Racun r2 = new Racun();
		r2.setTotal(iznosRounder.round(-50));

		BigDecimal result = calculator.calculate(Arrays.asList(r1, r2));
		// Negative totals are added as they are, not skipped: 100.00 + (-50.00) = 50.00.
		Assert.assertEquals(iznosRounder.round(50), result);
	}

	// ===== Tests za calculateTotalsFromIznos(Racun, BigDecimal)
	// =====

	@Test(expected = IllegalArgumentException.class)
	public void test_calculateTotalsFromIznos_racun_null() {
		// The cast selects the Racun overload, since a bare null would be ambiguous between the
		// two calculateTotalsFromIznos signatures.
		calculator.calculateTotalsFromIznos((Racun) null, BigDecimal.TEN);
	}

	@Test(expected = IllegalArgumentException.class)
	public void test_calculateTotalsFromIznos_iznos_null() {
		Racun racun = new Racun();
		racun.setTotal(iznosRounder.round(100));
		calculator.calculateTotalsFromIznos(racun, null);
	}

	@Test
	public void test_calculateTotalsFromIznos_uspjesno() {
		Racun racun = new Racun();
		racun.setTotal(iznosRounder.round(150));

		BigDecimal result = calculator.calculateTotalsFromIznos(racun, iznosRounder.round(50));
		// The result is total minus amount: 150.00 - 50.00 = 100.00.
		Assert.assertEquals(iznosRounder.round(100), result);
	}

	@Test
	public void test_calculateTotalsFromIznos_iznos0() {
		Racun racun = new Racun();
		racun.setTotal(iznosRounder.round(150));

		BigDecimal result = calculator.calculateTotalsFromIznos(racun, BigDecimal.ZERO);
		// Subtracting a scale-0 zero keeps scale 2, because BigDecimal subtraction takes the
		// larger operand scale, so 150.00 still matches.
		Assert.assertEquals(iznosRounder.round(150), result);
	}

	@Test
	public void test_calculateTotalsFromIznos_iznosJednakTotalu() {
		Racun racun = new Racun();
		racun.setTotal(iznosRounder.round(150));

		BigDecimal result = calculator.calculateTotalsFromIznos(racun, iznosRounder.round(150));
		// An amount equal to the total is allowed and leaves 0.00; only a strictly larger amount
		// throws, as the next test shows.
		Assert.assertEquals(iznosRounder.round(0), result);
	}

	@Test(expected = IllegalArgumentException.class)
	public void test_calculateTotalsFromIznos_iznosVeciOdTotala() {
		Racun racun = new Racun();
		racun.setTotal(iznosRounder.round(100));

		calculator.calculateTotalsFromIznos(racun, iznosRounder.round(150));
	}

	@Test
	public void test_calculateTotalsFromIznos_decimalni() {
		Racun racun = new Racun();
		racun.setTotal(iznosRounder.round(99.99));

		BigDecimal result = calculator.calculateTotalsFromIznos(racun, iznosRounder.round(33.33));
		// 99.99 - 33.33 = 66.66; both doubles round to the intended two-decimal values before the
		// subtraction.
		Assert.assertEquals(iznosRounder.round(66.66), result);
	}

	// ===== Tests za calculateTotalsFromIznos(BigDecimal, BigDecimal)
	// =====

	@Test(expected = IllegalArgumentException.class)
	public void test_calculateTotalsFromIznos_bd_racunTotal_null() {
		calculator.calculateTotalsFromIznos((BigDecimal) null, BigDecimal.TEN);
	}

	@Test(expected = IllegalArgumentException.class)
	public void test_calculateTotalsFromIznos_bd_iznos_null() {
		BigDecimal racunTotal = iznosRounder.round(100);
		calculator.calculateTotalsFromIznos(racunTotal, null);
	}

	@Test
	public void test_calculateTotalsFromIznos_bd_uspjesno() {
		BigDecimal racunTotal = iznosRounder.round(200);
		BigDecimal result = calculator.calculateTotalsFromIznos(racunTotal, iznosRounder.round(75));
		Assert.assertEquals(iznosRounder.round(125), result);
	}

	@Test(expected = IllegalArgumentException.class)
	public void test_calculateTotalsFromIznos_bd_iznosVeciOdTotala() {
		BigDecimal racunTotal = iznosRounder.round(100);
		// The BigDecimal overload enforces the same upper bound as the Racun overload: 200.00
		// against a total of 100.00 throws.
		calculator.calculateTotalsFromIznos(racunTotal, iznosRounder.round(200));
	}
}
