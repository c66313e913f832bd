/*
 * Checks DefaultValutaCalculator conversions between home and foreign amounts by an exchange rate;
 * the expectations match dividing by the rate in calculateToForeign and multiplying by it in
 * calculateToHome, with results rounded to two decimals. A null rate is expected to return the
 * amount unchanged, a zero rate to return BigDecimal.ZERO, and a null amount to throw the checked
 * ServiceException. The round-trip test chains both methods to show that, for this rate, the
 * rounding loss does not change the original amount at two decimals.
 */
package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.ServiceException;

import java.math.BigDecimal;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Testovi za {@link DefaultValutaCalculator}.
 * 
 * <p>Pokriva konverziju iznosa u stranu i domaću valutu.</p>
 */
public class DefaultValutaCalculatorTest {

	/**
	 * Recreated before every test; the rounder here only produces scale-2 inputs and expectations.
	 */
	private DefaultValutaCalculator calculator;
	private IznosRounder iznosRounder;

	@Before
	public void setUp() {
		calculator = new DefaultValutaCalculator();
		iznosRounder = new DefaultIznosRounder(2);
	}

	// ===== calculateToForeign tests =====

	@Test
	public void test_calculateToForeign_success() throws ServiceException {
		BigDecimal result = calculator.calculateToForeign(iznosRounder.round(100), iznosRounder.round(7.53));
		// 100.00 / 7.53 = 13.2802..., rounded to 13.28.
		Assert.assertEquals(iznosRounder.round(13.28), result);
	}

	@Test
	public void test_calculateToForeign_tecaj1() throws ServiceException {
		BigDecimal result = calculator.calculateToForeign(iznosRounder.round(100), BigDecimal.ONE);
		Assert.assertEquals(iznosRounder.round(100), result);
	}

	@Test
	public void test_calculateToForeign_amount0() throws ServiceException {
		BigDecimal result = calculator.calculateToForeign(BigDecimal.ZERO, iznosRounder.round(7.53));
		// The expectation is BigDecimal.ZERO with scale 0, and assertEquals compares scale, so a
		// zero amount must come back as a scale-0 zero rather than 0.00.
		Assert.assertEquals(BigDecimal.ZERO, result);
	}

	@Test
	public void test_calculateToForeign_tecajNull_vratiAmount() throws ServiceException {
		BigDecimal result = calculator.calculateToForeign(iznosRounder.round(100), null);
		Assert.assertEquals(iznosRounder.round(100), result);
	}

	@Test
	public void test_calculateToForeign_tecaj0_vratiNula() throws ServiceException {
		BigDecimal result = calculator.calculateToForeign(iznosRounder.round(100), BigDecimal.ZERO);
		// A zero rate yields zero instead of a division by zero, again with scale 0.
		Assert.assertEquals(BigDecimal.ZERO, result);
	}

	@Test(expected = ServiceException.class)
	public void test_calculateToForeign_amountNull() throws ServiceException {
		calculator.calculateToForeign(null, iznosRounder.round(7.53));
	}

	@Test
	public void test_calculateToForeign_negativanIznos() throws ServiceException {
		BigDecimal result = calculator.calculateToForeign(iznosRounder.round(-100), iznosRounder.round(7.53));
		// -100.00 / 7.53 = -13.2802..., rounded to -13.28.
		Assert.assertEquals(iznosRounder.round(-13.28), result);
	}

	@Test
	public void test_calculateToForeign_maliBroj() throws ServiceException {
		BigDecimal result = calculator.calculateToForeign(iznosRounder.round(0.01), iznosRounder.round(7.53));
		Assert.assertEquals(iznosRounder.round(0.00), result); // Zaokruživanje na 2 decimale: 0.0013 -> 0.00
	}

	// ===== calculateToHome tests =====

	@Test
	public void test_calculateToHome_success() throws ServiceException {
		BigDecimal result = calculator.calculateToHome(iznosRounder.round(13.28), iznosRounder.round(7.53));
		// 13.28 × 7.53 = 99.9984, which rounds to 100.00.
		Assert.assertEquals(iznosRounder.round(100.0), result);
	}

	@Test
	public void test_calculateToHome_tecaj1() throws ServiceException {
		BigDecimal result = calculator.calculateToHome(iznosRounder.round(100), BigDecimal.ONE);
		Assert.assertEquals(iznosRounder.round(100), result);
	}

	@Test
	public void test_calculateToHome_amount0() throws ServiceException {
		BigDecimal result = calculator.calculateToHome(BigDecimal.ZERO, iznosRounder.round(7.53));
		Assert.assertEquals(BigDecimal.ZERO, result);
	}

	@Test
	public void test_calculateToHome_tecajNull_vratiAmount() throws ServiceException {
		BigDecimal result = calculator.calculateToHome(iznosRounder.round(100), null);
		Assert.assertEquals(iznosRounder.round(100), result);
	}

	@Test
	public void test_calculateToHome_tecaj0_vratiNula() throws ServiceException {
		BigDecimal result = calculator.calculateToHome(iznosRounder.round(100), BigDecimal.ZERO);
		Assert.assertEquals(BigDecimal.ZERO, result);
	}

	@Test(expected = ServiceException.class)
	public void test_calculateToHome_amountNull() throws ServiceException {
		calculator.calculateToHome(null, iznosRounder.round(7.53));
	}

	@Test
	public void test_calculateToHome_negativanIznos() throws ServiceException {
		BigDecimal result = calculator.calculateToHome(iznosRounder.round(-13.28), iznosRounder.round(7.53));
		// -13.28 × 7.53 = -99.9984, rounded to -100.00.
		Assert.assertEquals(iznosRounder.round(-100.0), result);
	}

	// ===== Round-trip konzistentnost tests =====

	@Test
	public void test_roundTrip_konzistentnost() throws ServiceException {
		BigDecimal original = iznosRounder.round(100);
		BigDecimal tecaj = iznosRounder.round(7.53);

		BigDecimal foreign = calculator.calculateToForeign(original, tecaj);
		// 100.00 becomes 13.28 and then 99.9984, which rounds back to 100.00 because the loss of
		// 0.0016 stays below half a cent at this rate.
		BigDecimal backToHome = calculator.calculateToHome(foreign, tecaj);

		// Zaokruživanje će utjecati na preciznost
		Assert.assertEquals(iznosRounder.round(100.0), backToHome);
	}
}
