/*
 * JUnit 4 tests for UtilitiesText: centring lines, replacing Croatian letters, counting and
 * locating substrings, padding to a fixed width and converting to ASCII. Most centring tests first
 * wrap the text with WrappedText at the same width, then centre it and split the result on "\n" to
 * check each line. The expected strings show the exact padding, including how an odd number of
 * spare spaces is split.
 */
package hr.taltalix.pos.utilities;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

public final class UtilitiesTextTest {

    @Test
    public void testCentrirano() {
		// The title holds today's date, so the output changes per run; lines are trimmed, so only
		// content is checked.
		String dateTime = TextFormatter.getDateTime(new Date(), new SimpleDateFormat("dd.MM.yyyy"));
		String title = "Promet kase po korisnicima\n" + dateTime + " - " + dateTime;

		final String centrirano = UtilitiesText.getCentrirano(WrappedText.wrap(title, 40, true).getText(), 40);
		// Printed for manual inspection only; nothing asserts on the console output.
		System.out.println(centrirano);
		final String[] niz = centrirano.split("\n");
		Assert.assertEquals(2, niz.length);
		Assert.assertEquals("Promet kase po korisnicima", niz[0].trim());
		Assert.assertEquals(dateTime + " - " + dateTime, niz[1].trim());
	}

    @Test
	public void testCentrirano2() {
		String title = "ZLATNO SELO - PRIMJER d.d.\nUlica Primjera 12, Gradic  MB: 0000000\nHotel Primjerak - Aperitiv Bar";
		final String centrirano = UtilitiesText.getCentrirano(WrappedText.wrap(title, 40, true).getText(), 40);
		final String[] niz = centrirano.split("\n");
		Assert.assertEquals(3, niz.length);
		Assert.assertEquals("       ZLATNO SELO - PRIMJER d.d.       ", niz[0]);
		Assert.assertEquals(" Ulica Primjera 12, Gradic  MB: 0000000 ", niz[1]);
		Assert.assertEquals("     Hotel Primjerak - Aperitiv Bar     ", niz[2]);
	}

	@Test
	public void testCentrirano3() {
		// Width 10 breaks after "KAVA SA" (7 characters); its 3 spare spaces split 1 left, 2
		// right, and the 10-letter "SLADOLEDOM" gets none.
		String title = "KAVA SA SLADOLEDOM";
		final String centrirano = UtilitiesText.getCentrirano(WrappedText.wrap(title, 10, true).getText(), 10);
		final String[] niz = centrirano.split("\n");
		Assert.assertEquals(2, niz.length);
		Assert.assertEquals(" KAVA SA  ", niz[0]);
		Assert.assertEquals( "SLADOLEDOM", niz[1]);
	}

	/**
	 * "Prva" (4) in 20 gets 8 spaces per side; "Druga" (5) leaves 15, split 7 left and 8 right,
	 * the extra space going right.
	 */
	@Test
	public void centriranoSWindowsPrijelomomReda() {
		// A CR LF breaks the line once, as a LF does: two centred lines and no stray one.
		Assert.assertEquals("        Prva        \n       Druga        ", UtilitiesText.getCentered("Prva\r\nDruga", 20));
	}

	@Test
	public void normalSentenceFixNasaSlovaEng() {
		// Only đ changes to d; plain Latin letters and spaces pass through.
		String s = "Goveđa juha Calbert";
		String ret = UtilitiesText.fixNasaSlovaEng(s);
		Assert.assertEquals("Goveda juha Calbert", ret);
	}

	@Test
	public void allFixNasaSlovaEng() {
		// Each Croatian letter maps to its base letter with case kept, so č and ć both become c.
		String s = "šŠđĐćĆčČžŽ";
		String ret = UtilitiesText.fixNasaSlovaEng(s);
		Assert.assertEquals("sSdDcCcCzZ", ret);
	}

	@Test
	public void allFixNasaSlova437() {
		// These letters map to ASCII punctuation; đĐ appears twice, so "|\\" repeats, and "\\" in
		// the literal is one backslash.
		String s = "šŠđĐđĐćĆčČžŽ";
		String ret = UtilitiesText.fixNasaSlova437(s);
		Assert.assertEquals("{[|\\|\\}]~^`@", ret);
	}

	@Test
	public void countSubstrings() {
		// "Luka Bistrani" has 'a' at index 3 and 10, so the count is 2.
		String s = "Luka Bistrani";
		int ret = UtilitiesText.countSubstrings(s, "a");
		Assert.assertEquals(2, ret);
	}

	@Test
	public void indexOf() {
		String s = "Luka Bistrani";
		// The third argument picks the occurrence: the second 'a' sits at index 10.
		int ret = UtilitiesText.indexOf(s, "a", 2);
		Assert.assertEquals(10, ret);
	}

	@Test
	public void indexOfNotFound() {
		String s = "Luka Bistrani";
		int ret = UtilitiesText.indexOf(s, "z", 1);
		// With no 'z' the expected result is -2, not the -1 String.indexOf gives.
		Assert.assertEquals(-2, ret);
	}

	@Test
	public void fixedLengthTest() {
		String s = "Luka Bistrani";
		// The result must be exactly 30 characters whether the input is shorter, empty, null or
		// far longer.
		String ret = UtilitiesText.getFixedLengthString(s, 30);
		Assert.assertEquals(30, ret.length());
	}

	@Test
	public void fixedLengthEmptyTest() {
		String s = "";
		String ret = UtilitiesText.getFixedLengthString(s, 30);
		Assert.assertEquals(30, ret.length());
	}

	@Test
	public void fixedLengthNullTest() {
		String s = null;
		String ret = UtilitiesText.getFixedLengthString(s, 30);
		Assert.assertEquals(30, ret.length());
	}

	@Test
	public void fixedLengthOverloadedTest() {
		String s = "Luka Bistrani MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM";
		String ret = UtilitiesText.getFixedLengthString(s, 30);
		Assert.assertEquals(30, ret.length());
	}

	@Test
	public void fixedLengthEqualsTest() {
		String s = "Luka Bistrani";
		String ret = UtilitiesText.getFixedLengthString(s, 30);
		// The 13-character name is padded on the right with 17 spaces.
		Assert.assertEquals("Luka Bistrani                 ", ret);
	}

	@Test
	public void stringToAsciiConvert(){
		// Accents are dropped to the base letter, while æ/Æ become e/E, œ/Œ become o/O and Đ
		// becomes D, keeping case.
		final String s = "âÂăĂãÃáÁäĐæÆêÊëËéÉèœŒøöÖóÓõÕő";
		final String convertedStr = UtilitiesText.convertToAscii(s);
		Assert.assertEquals("aAaAaAaAaDeEeEeEeEeoOooOoOoOo", convertedStr);
	}

	@Test
	public void stringToAsciiConvertKeepsTextWithSignsOutsideTheTable(){
		// The euro sign and the dash are not in the table: each becomes '?', the rest is converted.
		Assert.assertEquals("Cijena 5 ? ? cevapi", UtilitiesText.convertToAscii("Cijena 5 € – ćevapi"));
	}
}
