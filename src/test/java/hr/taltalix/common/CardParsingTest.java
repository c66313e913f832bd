/*
 * Tests how ParserProviderImpl chooses among its four parsers and how PaycardParser and QRParser
 * read the reader settings kept in MagneticStripeCardParser.PREFERENCES. Each test first clears
 * every reader key through defaults(), so the parsers fall back to their built-in values. It then
 * sets only the keys it needs through pref(). pref records each key's earlier value once, and
 * restore() writes those values back after every test.
 */
package hr.taltalix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import hr.taltalix.paycardplugin.model.CardParserConfigData;
import hr.taltalix.paycardplugin.model.PaycardParser;
import hr.taltalix.pos.model.MagneticStripeCardParser;
import hr.taltalix.pos.model.PasswordParser;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

/**
 * Card parsing: the provider picks the parser for what the reader delivered, as the card
 * reading panel and the logon use it; the reader settings come from the MagneticStripeCardParser
 * preferences.
 */
public class CardParsingTest {

	/**
	 * java.util.prefs preferences persist beyond the test run, so every change goes through pref
	 * and is undone in restore.
	 */
	private static final Preferences PREFS = MagneticStripeCardParser.PREFERENCES;

	/**
	 * Holds each key's value from before the test; null marks a key that was absent. JUnit 4
	 * creates a new instance for each test, so the map starts empty every time.
	 */
	private final Map<String, String> saved = new HashMap<String, String>();

	private void pref(String key, String value) {
		// Only the first change of a key is recorded, so a key set twice in one test is still
		// restored to its value from before the test.
		if (!saved.containsKey(key)) {
			saved.put(key, PREFS.get(key, null));
		}
		// A null value removes the key, so the parser uses its default for it.
		if (null == value) {
			PREFS.remove(key);
		} else {
			PREFS.put(key, value);
		}
	}

	@After
	public void restore() {
		for (Map.Entry<String, String> e : saved.entrySet()) {
			// Keys that were absent are removed rather than put, because Preferences.put rejects a
			// null value.
			if (null == e.getValue()) {
				PREFS.remove(e.getKey());
			} else {
				PREFS.put(e.getKey(), e.getValue());
			}
		}
	}

	private void defaults() {
		for (String key : new String[] { MagneticStripeCardParser.SLOG_POCETAK_KEY, MagneticStripeCardParser.RED_KRAJ_KEY,
				MagneticStripeCardParser.RED_NOVI_KEY, MagneticStripeCardParser.ADD_BEGIN_KEY, MagneticStripeCardParser.ADD_END_KEY,
				MagneticStripeCardParser.RAZDVOJI_RED_KEY, MagneticStripeCardParser.KORISTI_REGEX_KEY,
				MagneticStripeCardParser.REGEX_PATTERN_KEY, MagneticStripeCardParser.KORISTI_DECIMAL_TO_HEX_KEY,
				MagneticStripeCardParser.HEX_TO_DECIMAL_POST_KEY, MagneticStripeCardParser.DATA_SEPARATOR_KEY }) {
			pref(key, null);
		}
	}

	/**
	 * Uses two separate PaycardParser instances, so the assertSame checks can tell the paycard
	 * choice from the post-PMS choice.
	 */
	private ParserProviderImpl provider() {
		ParserProviderImpl provider = new ParserProviderImpl();
		provider.setPaycardParser(new PaycardParser());
		provider.setPostPmsPaycardParser(new PaycardParser());
		provider.setQrParser(new QRParser());
		provider.setPasswordParser(new PasswordParser());
		return provider;
	}

	private static String read(ParserProviderImpl provider, String data) throws Exception {
		// Passes false for both flags, so the parser is chosen only by whether the data holds the
		// separator.
		return provider.getParser(data, false, false).parse(data).getParsed();
	}

	/** Job: a swiped card and a scanned QR code both give the card number. */
	@Test
	public void swipedCardAndQrCodeGiveTheCardNumber() throws Exception {
		defaults();
		ParserProviderImpl provider = provider();
		// Data without the separator goes to the paycard parser. Data with the default ";" goes to
		// the QR parser, which yields the first field without its surrounding spaces.
		assertEquals("1234567", read(provider, "%1234567_"));
		assertEquals("GUEST42", read(provider, " GUEST42;2026-12-17;110 "));
	}

	/** The separator wins over the PMS and password flags; then PMS, then password, else paycard. */
	@Test
	public void providerChoosesTheParserInItsOrder() {
		defaults();
		ParserProviderImpl p = provider();
		// Null data gives the paycard parser even with both flags set.
		assertSame(p.paycardParser, p.getParser(null, true, true));
		assertSame(p.qrParser, p.getParser("A;B", true, true));
		assertSame(p.postPmsPaycardParser, p.getParser("AB", true, true));
		assertSame(p.passwordParser, p.getParser("AB", false, true));
		assertSame(p.paycardParser, p.getParser("AB", false, false));
		// With an explicit empty separator, data containing ";" no longer selects the QR parser.
		assertSame(p.paycardParser, p.getParser("A;B", false, false, ""));
	}

	/** A stored separator is taken literally by both the provider and the QR parser. */
	@Test
	public void storedSeparatorIsLiteralForProviderAndQrParser() throws Exception {
		defaults();
		// With "|" stored, "GUEST42|110" goes to the QR parser and yields its first field.
		// "GUEST42;110" holds no "|", so the paycard parser returns it whole.
		pref(MagneticStripeCardParser.DATA_SEPARATOR_KEY, "|");
		ParserProviderImpl provider = provider();
		assertEquals("GUEST42", read(provider, "GUEST42|110"));
		assertEquals("GUEST42;110", read(provider, "GUEST42;110"));
	}

	/** Every stored reader setting reaches its own field of the config data. */
	@Test
	public void storedReaderSettingsReachTheirOwnConfigFields() {
		defaults();
		CardParserConfigData d = new QRParser().getCardParserConfigData();
		assertEquals("%", d.getPocetakSloga());
		assertEquals(";", d.getDataSeparator());
		assertEquals(MagneticStripeCardParser.REGEX_PATTERN_DEFAULT, d.getRegexPattern());

		pref(MagneticStripeCardParser.SLOG_POCETAK_KEY, "?");
		pref(MagneticStripeCardParser.ADD_BEGIN_KEY, "B.");
		pref(MagneticStripeCardParser.ADD_END_KEY, "E");
		pref(MagneticStripeCardParser.REGEX_PATTERN_KEY, "[0-9]+");
		pref(MagneticStripeCardParser.DATA_SEPARATOR_KEY, ".");
		pref(MagneticStripeCardParser.KORISTI_REGEX_KEY, "true");
		pref(MagneticStripeCardParser.RAZDVOJI_RED_KEY, "true");
		pref(MagneticStripeCardParser.KORISTI_DECIMAL_TO_HEX_KEY, "false");
		pref(MagneticStripeCardParser.HEX_TO_DECIMAL_POST_KEY, "true");
		d = new QRParser().getCardParserConfigData();
		// The start marker and the begin affix come back regex-escaped ("?" becomes \?, "B."
		// becomes B\.). The end affix, the pattern and the separator "." come back exactly as
		// stored.
		assertEquals("\\?", d.getPocetakSloga());
		assertEquals("B\\.", d.getDodajPocetak());
		assertEquals("E", d.getDodajKraj());
		assertEquals("[0-9]+", d.getRegexPattern());
		assertEquals(".", d.getDataSeparator());
		assertEquals(Boolean.TRUE, d.getKoristiRegex());
		assertEquals(Boolean.TRUE, d.getRazdvojiNoviRed());
		assertEquals(Boolean.FALSE, d.getDecimalToHex());
		assertEquals(Boolean.TRUE, d.getHexToDecimalPost());
	}

	/** The paycard parser strips the start markers, adds the affixes, or extracts by the pattern. */
	@Test
	public void paycardParserStripsMarkersAddsAffixesOrExtractsByRegex() throws Exception {
		defaults();
		// The marker setting lists two start markers separated by a comma. The expected A1234567Z
		// shows both markers and the trailing underscore removed, with the affixes added around
		// the number.
		pref("slog.pocetak", "%,;");
		pref("dodaj.pocetak", "A");
		pref("dodaj_kraj", "Z");
		pref("koristi.regex", "false");
		assertEquals("A1234567Z", new PaycardParser().parse("%;1234567_").getParsed());
		// Input that is only a start marker leaves an empty result.
		assertEquals("", new PaycardParser().parse("%").getParsed());

		pref("koristi.regex", "true");
		// With regex on, the default pattern extracts the number and the affixes are not added.
		assertEquals("1234567", new PaycardParser().parse("%1234567_").getParsed());
		PaycardParser parser = new PaycardParser();
		try {
			// Five digits do not match the default pattern, so parse throws and getParsed holds
			// the error text.
			parser.parse("%12345_");
			fail("too short for the pattern");
		} catch (ParseException e) {
			assertEquals("Nevaljana kartica", parser.getParsed());
		}
	}
}
