/*
 * Checks that DefaultIznosRounder rounds BigDecimal, int and double amounts to a configured scale,
 * and that roundDeep rounds step by step from a starting precision down to that scale. Each test
 * builds its own rounder through the IznosRounder interface, so the tests share no state. Expected
 * values are written with explicit trailing zeros because assertEquals relies on
 * BigDecimal.equals, which compares scale as well as value, so 10.5 would not equal 10.50. A null
 * BigDecimal input is expected to come back as null rather than throw.
 */
package hr.taltalix.pos.calc;

import java.math.BigDecimal;

import org.junit.Assert;
import org.junit.Test;

/**
 * Testovi za {@link DefaultIznosRounder}.
 * 
 * <p>Pokriva metode i edge cases zaokruživanja iznosa.</p>
 */
public class DefaultIznosRounderTest {

	@Test
	public void test_round_scale2_normalValue() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		// With the one-argument constructor, a tie at the third decimal such as 10.555 goes up to
		// 10.56, while 10.554 in the next test goes down to 10.55.
		Assert.assertEquals(new BigDecimal("10.56"), rounder.round(new BigDecimal("10.555")));
	}

	@Test
	public void test_round_scale2_roundDown() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		Assert.assertEquals(new BigDecimal("10.55"), rounder.round(new BigDecimal("10.554")));
	}

	@Test
	public void test_round_scale2_nula() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		// BigDecimal.ZERO has scale 0, so the result must be rescaled to two decimals to equal
		// 0.00.
		Assert.assertEquals(new BigDecimal("0.00"), rounder.round(BigDecimal.ZERO));
	}

	@Test
	public void test_round_scale2_null() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		Assert.assertNull(rounder.round((BigDecimal) null));
	}

	@Test
	public void test_round_scale2_negativanBroj() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		// The negative tie moves away from zero to -10.56, mirroring the positive case.
		Assert.assertEquals(new BigDecimal("-10.56"), rounder.round(new BigDecimal("-10.555")));
	}

	@Test
	public void test_round_scale2_vecTocnaDvaDec() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		Assert.assertEquals(new BigDecimal("10.50"), rounder.round(new BigDecimal("10.50")));
	}

	@Test
	public void test_round_scale3() {
		IznosRounder rounder = new DefaultIznosRounder(3);
		Assert.assertEquals(new BigDecimal("10.556"), rounder.round(new BigDecimal("10.5555")));
	}

	@Test
	public void test_round_int() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		Assert.assertEquals(new BigDecimal("100.00"), rounder.round(100));
	}

	@Test
	public void test_round_int_nula() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		Assert.assertEquals(new BigDecimal("0.00"), rounder.round(0));
	}

	@Test
	public void test_round_int_negativan() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		Assert.assertEquals(new BigDecimal("-50.00"), rounder.round(-50));
	}

	@Test
	public void test_round_double_bezGraniceZaokruzivanja() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		Assert.assertEquals(new BigDecimal("10.56"), rounder.round(10.557));
	}

	@Test
	public void test_round_double_floatingPointEfekt() {
		// 10.555 može biti 10.554999999999999715782905696 u floating point
		IznosRounder rounder = new DefaultIznosRounder(2);
		// The expected 10.55 holds only if the double is converted from its exact binary value;
		// converting from the decimal text 10.555 would give a tie and 10.56.
		Assert.assertEquals(new BigDecimal("10.55"), rounder.round(10.555));
	}

	@Test
	public void test_round_double_nula() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		Assert.assertEquals(new BigDecimal("0.00"), rounder.round(0.0));
	}

	@Test
	public void test_round_double_cijeliBroj() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		Assert.assertEquals(new BigDecimal("25.00"), rounder.round(25.0));
	}

	@Test
	public void test_roundDeep_scale2_startPrecision5() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		BigDecimal result = rounder.roundDeep(new BigDecimal("10.55555"), 5);
		Assert.assertEquals(new BigDecimal("10.56"), result);
	}

	@Test
	public void test_roundDeep_scale2_startPrecision3() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		// 10.555 is first rounded at three decimals, where it is unchanged, and then at two,
		// giving 10.56.
		BigDecimal result = rounder.roundDeep(new BigDecimal("10.555"), 3);
		Assert.assertEquals(new BigDecimal("10.56"), result);
	}

	@Test
	public void test_roundDeep_precisionManjuOdScale() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		// Ako je startPrecision manje od scale, samo normalno zaokruži na scale
		BigDecimal result = rounder.roundDeep(new BigDecimal("10.5"), 1);
		Assert.assertEquals(new BigDecimal("10.50"), result);
	}

	@Test
	public void test_roundDeep_kaskadnoZaokruzivanje() {
		IznosRounder rounder = new DefaultIznosRounder(2);
		// Kaskadno zaokruživanje: 10.44445 -> 10.4445 -> 10.445 -> 10.45
		BigDecimal result = rounder.roundDeep(new BigDecimal("10.44445"), 5);
		// Rounding 10.44445 straight to two decimals would give 10.44, so only the stepwise pass
		// reaches 10.45, which is what tells roundDeep apart from round.
		Assert.assertEquals(new BigDecimal("10.45"), result);
	}

	@Test
	public void test_roundingMode_ROUND_DOWN() {
		// The two-argument constructor takes a legacy int rounding-mode constant; ROUND_DOWN drops
		// the extra digits toward zero, so 10.559 becomes 10.55.
		IznosRounder rounder = new DefaultIznosRounder(2, BigDecimal.ROUND_DOWN);
		Assert.assertEquals(new BigDecimal("10.55"), rounder.round(new BigDecimal("10.559")));
	}

	@Test
	public void test_roundingMode_ROUND_UP() {
		// ROUND_UP moves away from zero whenever any dropped digit is nonzero, so 10.551 becomes
		// 10.56.
		IznosRounder rounder = new DefaultIznosRounder(2, BigDecimal.ROUND_UP);
		Assert.assertEquals(new BigDecimal("10.56"), rounder.round(new BigDecimal("10.551")));
	}
}
