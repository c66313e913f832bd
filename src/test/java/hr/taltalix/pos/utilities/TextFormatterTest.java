/*
 * JUnit 4 tests for TextFormatter: parsing currency text into BigDecimal, formatting BigDecimal
 * with dot grouping and comma decimals, and parsing dates. Tests without an assertion pass as long
 * as the call throws nothing. The private equals helper compares only year, month and day, so the
 * time fields set on the calendar are never verified.
 */
package hr.taltalix.pos.utilities;

import hr.taltalix.common.utilities.TextFormatter;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

public class TextFormatterTest {

	/**
	 * Passes only if null input throws no exception; the returned value is not inspected.
	 */
	@Test
	public void currency2BigDecimalNull() throws Exception {
		TextFormatter.currency2BigDecimal(null);
	}

	@Test
	public void currency2BigDecimalEmpty() throws NumberFormatException {
		Assert.assertThrows(NumberFormatException.class, () -> {
			TextFormatter.currency2BigDecimal("");
		});
	}

	@Test
	public void currency2BigDecimalInvalid() throws NumberFormatException {
		Assert.assertThrows(NumberFormatException.class, () -> {
			TextFormatter.currency2BigDecimal("lala");
		});
	}

	/**
	 * Repeated dots must parse without an exception, unlike the repeated commas in the next test.
	 */
	@Test
	public void currency2BigDecimalToManyDots() throws Exception {
			TextFormatter.currency2BigDecimal("10.100.10");
	}

	@Test
	public void currency2BigDecimalToManyCommas() throws IllegalArgumentException {
		// The rejection must be an IllegalArgumentException carrying the exact Croatian message
		// checked below.
		Throwable exception = Assert.assertThrows(IllegalArgumentException.class, () -> {
			TextFormatter.currency2BigDecimal("10,100,10");
		});
		Assert.assertEquals(exception.getMessage(), "Previše zareza");
	}

	/**
	 * Both mixed separator orders, dot then comma and comma then dot, must be accepted without an
	 * exception.
	 */
	@Test
	public void currency2BigDecimalDotComma() throws Exception {
			TextFormatter.currency2BigDecimal("10.100,10");
	}

	@Test
	public void currency2BigDecimalCommaDot() throws Exception {
			TextFormatter.currency2BigDecimal("10,100.10");
	}

	/**
	 * Zero at 2 digits gives "0,00"; 123456789.12345 gives "123.456.789,123" at 3 digits and
	 * "123.456.789,1235" at 4, where the dropped fifth digit 5 rounds the fourth up.
	 */
	@Test
	public void testGetCurrencyFormat() throws Exception {
		String text = "0";
		Assert.assertEquals("0,00", TextFormatter.getCurrency(
				new BigDecimal(text), 2));
		text = "123456789.12345";
		Assert.assertEquals("123.456.789,123",
				TextFormatter.getCurrency(new BigDecimal(text), 3));
		Assert.assertEquals("123.456.789,1235",
				TextFormatter.getCurrency(new BigDecimal(text), 4));
	}

	@Test
	public void testString2Time() throws Exception {
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so 0 is January and 9 below is October; the time of day
		// stays from getInstance, which the helper ignores.
		c.set(2004, 0, 1);
		// Null, empty and whitespace-only strings must all yield null rather than throw.
		Assert.assertEquals(null,TextFormatter.string2Date(null));
		Assert.assertEquals(null,TextFormatter.string2Date(""));
		Assert.assertEquals(null,TextFormatter.string2Date("  "));

		equals(c, TextFormatter.string2Date("01.01.2004"));
		equals(c, TextFormatter.string2Date("1.1.2004"));
		
		c.set(2004, 9, 1);
		equals(c, TextFormatter.string2Date("01.10.2004"));
		equals(c, TextFormatter.string2Date("1.10.2004"));
		
		c.set(2004, 9, 1,0,0,0);
		equals(c, TextFormatter.string2Date("01.10.2004"));
		equals(c, TextFormatter.string2Date("1.10.2004"));
		equals(c, TextFormatter.string2Time("1.10.2004 0:0:0","dd.MM.yyyy HH:mm:ss"));
		
		c.set(2004, 9, 1,23,9,11);
		// Single-digit minute and day must parse with the two-letter pattern, though the helper
		// checks only the date part.
		equals(c, TextFormatter.string2Time("01.10.2004 23:9:11","dd.MM.yyyy HH:mm:ss"));
		equals(c, TextFormatter.string2Time("01.10.2004 23:09:11","dd.MM.yyyy HH:mm:ss"));
		equals(c, TextFormatter.string2Time("1.10.2004 23:09:11","dd.MM.yyyy HH:mm:ss"));
	}
	
	/**
	 * Compares YEAR, MONTH and DATE only, so differing hours, minutes or seconds still pass.
	 */
	private void equals(Calendar c, Date date){
		Calendar cr = Calendar.getInstance();
		cr.setTime(date);
		Assert.assertEquals(c.get(Calendar.YEAR), cr.get(Calendar.YEAR));
		Assert.assertEquals(c.get(Calendar.MONTH), cr.get(Calendar.MONTH));
		Assert.assertEquals(c.get(Calendar.DATE), cr.get(Calendar.DATE));		
	}
	

}
