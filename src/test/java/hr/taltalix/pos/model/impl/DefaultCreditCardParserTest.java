/*
 * Tests DefaultCreditCardParser on card-swipe strings. A fresh parser has null fields and is not
 * valid. The one-argument parse handles a record using ^ and = as separators. The seven-argument
 * form is given the separator characters each input actually uses, such as & and + instead of ^
 * and =. Every parsed record carries expiry 1012, and valid depends on whether that expiry has
 * passed.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.utilities.UtilitiesText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import junit.framework.TestCase;

public class DefaultCreditCardParserTest extends TestCase {

  private DefaultCreditCardParser creditCardParser;
  
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    creditCardParser = new DefaultCreditCardParser();
  }
  
  /**
   * Before any parse, number, name and expiry are null and isValid is false.
   */
  public void testEmpty(){
    assertNull(creditCardParser.getNumber());
    assertNull(creditCardParser.getName());
    assertNull(creditCardParser.getValidUntil());
    assertEquals(false, creditCardParser.isValid());
  }
  public void testReadDefault() {//this is default record
    try {
      // ^ separates the number, the name and the data fields, and 1012 after the second ^ is read
      // as yyMM. The name PERIC/ANTE comes back as PERIC ANTE.
      creditCardParser.parse("B4405890704344610^PERIC/ANTE^10121210000000417000000\u010d4405890704344610=101212100000417\n");
    } catch (ParseException e) {
      e.printStackTrace();
      fail(e.getMessage());
    }

    assertEquals("4405890704344610", creditCardParser.getNumber());
    assertEquals("PERIC ANTE", creditCardParser.getName());
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(creditCardParser.getValidUntil());
    assertEquals(1, calendar.get(Calendar.DAY_OF_MONTH));
    // Calendar months count from zero, so 11 is December: 1012 gives the first day of December
    // 2010.
    assertEquals(11, calendar.get(Calendar.MONTH));
    assertEquals(2010, calendar.get(Calendar.YEAR));
    // False because that expiry date is in the past.
    assertEquals(false, creditCardParser.isValid());
  }
  public void testReadCase1() {
    try {
      // Same record with & and + as separators and PERIC-ANTE as the name; "/-" lists both name
      // characters, so either one gives the same "PERIC ANTE".
      creditCardParser.parse("B4405890704344610&PERIC-ANTE&10121210000000417000000\u010d4405890704344610+10125646461631", "%", "_", "\u010d","&", UtilitiesText.regExFix("+"), "/-");
    } catch (ParseException e) {
      e.printStackTrace();
      fail(e.getMessage());
    }

    assertEquals("4405890704344610", creditCardParser.getNumber());
    assertEquals("PERIC ANTE", creditCardParser.getName());
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(creditCardParser.getValidUntil());
    assertEquals(1, calendar.get(Calendar.DAY_OF_MONTH));
    assertEquals(11, calendar.get(Calendar.MONTH));
    assertEquals(2010, calendar.get(Calendar.YEAR));
    assertEquals(false, creditCardParser.isValid());
  }
  public void testReadCase2() {
    try {
      // Adds % and ? markers around each part, a lowercase b and newlines. ? is passed pre-escaped
      // as "\\?", while + goes through UtilitiesText.regExFix. The result still matches the
      // earlier cases.
      creditCardParser.parse("%b4405890704344610&PERIC-ANTE&10121210000000417000000?\n\u010d4405890704344610+101212100000417?\n", "%", "\\?", "\u010d","&", UtilitiesText.regExFix("+"), "/-");
    } catch (ParseException e) {
      e.printStackTrace();
      fail(e.getMessage());
    }

    assertEquals("4405890704344610", creditCardParser.getNumber());
    assertEquals("PERIC ANTE", creditCardParser.getName());
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(creditCardParser.getValidUntil());
    assertEquals(1, calendar.get(Calendar.DAY_OF_MONTH));
    assertEquals(11, calendar.get(Calendar.MONTH));
    assertEquals(2010, calendar.get(Calendar.YEAR));
    assertEquals(false, creditCardParser.isValid());
  }
  public void testReadCase3() {
    try {
      creditCardParser.parse("\u010d4405890704344610+101212100000417?\n", "%", "\\?", "\u010d","&",  UtilitiesText.regExFix("+"), "/-");
    } catch (ParseException e) {
      e.printStackTrace();
      fail(e.getMessage());
    }

    assertEquals("4405890704344610", creditCardParser.getNumber());
    assertEquals("", creditCardParser.getName());
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(creditCardParser.getValidUntil());
    assertEquals(1, calendar.get(Calendar.DAY_OF_MONTH));
    assertEquals(11, calendar.get(Calendar.MONTH));
    assertEquals(2010, calendar.get(Calendar.YEAR));
    assertEquals(false, creditCardParser.isValid());
  }
  /**
   * A card whose expiry (yyMM) is the current month is still valid.
   */
  public void testValidInItsLastMonth() throws ParseException {
    // The yyMM of the current date goes right after +, so the card's expiry month is the month the
    // test runs in.
    String mjesec = new SimpleDateFormat("yyMM").format(new Date());
    creditCardParser.parse("\u010d4405890704344610+" + mjesec + "100000417?\n", "%", "\\?", "\u010d","&",  UtilitiesText.regExFix("+"), "/-");
    assertEquals(true, creditCardParser.isValid());
  }
}
