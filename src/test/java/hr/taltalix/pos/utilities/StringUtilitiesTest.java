/*
 * JUnit 3 tests (a TestCase whose test methods are found by their "test" prefix) that fix how
 * StringUtilities checks strings for characters and removes a character. They also cover null and
 * empty input, and backslashes in Java literals.
 */
package hr.taltalix.pos.utilities;

import hr.taltalix.common.utilities.StringUtilities;

import junit.framework.TestCase;

public class StringUtilitiesTest extends TestCase {

	public void testContainsNumericCharacters() {
		assertFalse(StringUtilities.containsNumericCharacters(null));
		assertFalse(StringUtilities.containsNumericCharacters(""));
		assertTrue(StringUtilities.containsNumericCharacters("1"));
		assertTrue(StringUtilities.containsNumericCharacters("a1"));
		assertTrue(StringUtilities.containsNumericCharacters("1a"));
		assertFalse(StringUtilities.containsNumericCharacters("a"));
	}

	/**
	 * "a123" is expected to match "a" and "a1" but not "4b", none of whose characters occur in it;
	 * null and empty input give false.
	 */
	public void testContainsCharacters() {
		assertFalse(StringUtilities.containsCharacters(null, "b"));
		assertFalse(StringUtilities.containsCharacters("", "b"));
		assertFalse(StringUtilities.containsCharacters("a123", "4b"));
		assertTrue(StringUtilities.containsCharacters("a123", "a"));
		assertTrue(StringUtilities.containsCharacters("a123", "a1"));
	}

	/**
	 * "a12" fails because '3' is not allowed; "3a12\\" passes, so the order of allowed characters
	 * does not matter and a backslash counts as an ordinary character.
	 */
	public void testContainsOnlyCharacters() {
		assertFalse(StringUtilities.containsOnlyCharacters(null, "b"));
		assertFalse(StringUtilities.containsOnlyCharacters("", "b"));
		assertFalse(StringUtilities.containsOnlyCharacters("a123", "a12"));
		assertTrue(StringUtilities.containsOnlyCharacters("a123", "a123"));
		assertFalse(StringUtilities.containsOnlyCharacters("\\a123", "a123"));
		assertTrue(StringUtilities.containsOnlyCharacters("\\a123", "3a12\\"));
	}

	public void testRemoveAll() {
		// The literal holds single backslashes (123456789ABC\E\{}[]), so removing '\\' drops both;
		// an absent 'D' leaves the string equal.
		String str = "123456789ABC\\E\\{}[]";
		assertEquals(str, StringUtilities.removeAll(str, 'D'));
		assertEquals("123456789ABCE{}[]", StringUtilities.removeAll(str, '\\'));
		assertEquals("123456789ABC\\E\\}[]", StringUtilities.removeAll(str, '{'));
		assertEquals("23456789ABC\\E\\{}[]", StringUtilities.removeAll(str, '1'));
	}

}
