/*
 * Static text helpers for loading resource bundles, padding, truncating and centring strings, and
 * for swapping accented letters into ASCII or other characters. The layout methods build
 * fixed-width lines: getNewLineIndex picks where the first line of a string should break,
 * getStringWithNewLineAtIndex and includeIntend split the rest recursively and indent each
 * continuation line, and getStringFormatedAtIndex and getLeftRightFormattedLine then line up a
 * second value beside the wrapped text. The class holds no mutable state, so its methods can be
 * called in any order.
 */
package hr.taltalix.common.utilities;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UtilitiesText {

	/**
	 * Because lookup uses indexOf, a character listed more than once maps through its first
	 * position only.
	 */
	private static final String ALLOWED_CHARS = "âÂăĂãÃáÁäÄàÀåÅąĄâÂßčČćĆçÇďĎđĐæÆêÊëËéÉèÈęĘêÊěĚğĞîÎİïÏíÍìÌłŁňŇñÑńŃüÜöœŒøöÖóÓõÕőŐòÒôÔřŘšŠşŞśŚťŤţŢüÜûÛűŰüÜùÙúÚůŮùÙŵŴÿŸøØŷŶÿŸýÝžŽžŽźŹżŻ¿¡ı" + "Ø";
	private static final String CHANGED_CHARS = "aAaAaAaAaAaAaAaAaAbcCcCcCdDdDeEeEeEeEeEeEeEeEgGiIIiIiIiIlLnNnNnNuUooOooOoOoOoOoOoOrRsSsSsStTtTuUuUuUuUuUuUuUuUwWyYoOyYyYyYzZzZzZzZ..i" + "0";

	private UtilitiesText() {
		/* prevenir instancia */
	}

	/**
	 * The base name is "bundles/" plus the simple class name, resolved for the default locale; a
	 * missing bundle makes ResourceBundle throw MissingResourceException.
	 */
	public static ResourceBundle getResourceBundleForClass(Class<?> aClass) {
		return ResourceBundle.getBundle("bundles/".concat(aClass.getSimpleName()));
	}

	public static ResourceBundle getResourceBundleForName(String aBundleName) {
		return ResourceBundle.getBundle("bundles/".concat(aBundleName));
	}

	/**
	 * The Croatian locale is fixed here, so the default locale does not affect which bundle
	 * variant is chosen.
	 */
	public static ResourceBundle getHRResourceBundleForName(String aBundleName) {
		return ResourceBundle.getBundle("bundles/".concat(aBundleName), new Locale("hr"));
	}

	/**
	 * The comparison ignores case, so stripping 'a' also strips a leading 'A'. If every character
	 * matches, the loop runs to the end and "" is returned, e.g. ("000",'0') gives "" while
	 * ("0120",'0') gives "120".
	 */
	public static String removeLeadingCharacters(String aString, char aCh) {
		String ch = String.valueOf(aCh);

		int startingIndex;

		for (startingIndex = 0; startingIndex < aString.length(); startingIndex++) {

			String s = aString.substring(startingIndex, startingIndex + 1);

			if (!s.equalsIgnoreCase(ch))
				break;
		}

		return aString.substring(startingIndex, aString.length());
	}

	/**
	 * Only the space character is a delimiter, so tabs and newlines are kept, and runs of spaces
	 * vanish entirely.
	 */
	public static String removeSpaces(String aString) {
		StringTokenizer st = new StringTokenizer(aString, " ", false);
		String t = "";
		while (st.hasMoreElements())
			t += st.nextElement();
		return t;
	}

	/**
	 * Only the five characters *, +, ?, backslash and dot get a backslash before them, so "a.b"
	 * becomes "a\.b" while other characters pass through unchanged.
	 */
	public static String regExFix(String aString) {
		if ((null == aString) || (aString.length() == 0))
			return aString;

		String newString = "";

		for (char c : aString.toCharArray()) {
			if (isRegExChar(c))
				newString = newString.concat("\\");
			newString = newString.concat(String.valueOf(c));
		}

		return newString;
	}

	private static boolean isRegExChar(char aChar) {

		return "*+?\\.".indexOf(aChar) > -1;
	}

	/**
	 * An odd surplus puts the extra space on the right: "ab" at width 7 gets 2 spaces before and 3
	 * after. A row longer than aMaxLength gets negative counts, which getEmptyString turns into no
	 * padding, and every row, the last included, ends with "\n".
	 */
	public static String getCentrirano(String aString, int aMaxLength) {
		StringBuilder centrirano = new StringBuilder();

		for (String row : aString.split("\n")) {
			int razlika = aMaxLength - row.length();
			int left = razlika / 2;
			int right = razlika - left;

			centrirano.append(UtilitiesText.getEmptyString(left));
			centrirano.append(row);
			centrirano.append(UtilitiesText.getEmptyString(right));
			centrirano.append("\n");
		}

		return centrirano.toString();
	}

	/**
	 * Zero or a negative length returns "".
	 */
	public static String getEmptyString(int lenght) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lenght; i++) {
			sb.append(" ");
		}
		return sb.toString();
	}

	/**
	 * Each pair swaps one letter for a fixed ASCII punctuation character. Đ goes through
	 * replace(char, char) because a lone backslash as a replaceAll replacement string would be
	 * read as an escape.
	 */
	public static String fixNasaSlova437(String aString) {
		if ((null == aString) || (aString.length() == 0))
			return aString;
		String r = aString.replaceAll("Š", "[").
				replace('Đ', '\\').
				replaceAll("Ž", "@").
				replaceAll("Č", "^").
				replaceAll("Ć", "]").
				replaceAll("š", "{").
				replaceAll("đ", "|").
				replaceAll("ž", "`").
				replaceAll("č", "~").
				replaceAll("ć", "}");
		return r;
	}

	public static String fixNasaSlovaEng(String aString) {
		if ((null == aString) || (aString.length() == 0))
			return aString;
		String r = aString.replaceAll("Š", "S").
				replaceAll("Đ", "D").
				replaceAll("Ž", "Z").
				replaceAll("Č", "C").
				replaceAll("Ć", "C").
				replaceAll("š", "s").
				replaceAll("đ", "d").
				replaceAll("ž", "z").
				replaceAll("č", "c").
				replaceAll("ć", "c");
		return r;
	}

	/**
	 * Only "cp437" and "eng" change the text; any other value, null included, returns the input
	 * unchanged.
	 */
	public static String setCodePage(String aString, String aCodePage) {
		if ("cp437".equals(aCodePage))
			return fixNasaSlova437(aString);
		else if ("eng".equals(aCodePage))
			return fixNasaSlovaEng(aString);
		return aString;
	}

	/**
	 * Emptiness is judged on toString() after trimming, so an object whose text is only whitespace
	 * counts as empty.
	 */
	public static boolean isNullOrEmpty(Object aObject) {

		return ((null == aObject) || (aObject.toString().trim().length() == 0));
	}

	/**
	 * The search resumes one character after each hit, so overlapping matches count: "aaa"
	 * contains "aa" twice. A null string gives 0.
	 */
	public static int countSubstrings(String aString, String aSubstring) {
		if (null == aString)
			return 0;

		int fromIndex = 0;
		int count = 0;

		while (fromIndex > -1) {
			fromIndex = aString.indexOf(aSubstring, fromIndex);
			if (fromIndex > -1) {
				fromIndex++;
				count++;
			}
		}

		return count;
	}

	/**
	 * Gives the start index of the aNum-th occurrence, with overlaps allowed. For "xAxA","A",2 the
	 * first search finds 1 and resumes at 2, the second finds 3 and resumes at 4, and 4 - 1 = 3 is
	 * returned. If there are too few matches, fromIndex is -1 and the result is -2; an aNum of 0
	 * or less gives -1.
	 */
	public static int indexOf(String aString, String aSubstring, int aNum) {
		int fromIndex = 0;
		int i = 0;
		while (i < aNum) {
			fromIndex = aString.indexOf(aSubstring, fromIndex);
			if (fromIndex > -1)
				fromIndex++;
			else
				break;
			i++;
		}
		return fromIndex - 1;
	}

	/**
	 * Null is treated as ""; ("7",'0',3) yields "007". Strings already at or over the length come
	 * back untouched.
	 */
	public static String fillBefore(String aString, char aCh, int aFinalLength) {

		if (null == aString)
			aString = "";
		if (aString.length() >= aFinalLength)
			return aString;

		for (int i = aString.length(); i < aFinalLength; i++)
			aString = aCh + aString;

		return aString;
	}

	public static String fillAfter(String aString, char aCh, int aFinalLength) {

		if (null == aString)
			aString = "";

		if (aString.length() >= aFinalLength)
			return aString;

		for (int i = aString.length(); i < aFinalLength; i++)
			aString = aString + aCh;

		return aString;
	}

	/**
	 * A negative aLength on a non-null string makes substring throw.
	 */
	public static String truncate(String aString, int aLength) {
		if (null == aString)
			return null;

		if (aString.length() > aLength) {
			aString = aString.substring(0, aLength);
		}

		return aString;
	}

	/**
	 * The result is exactly aLength characters: longer input is cut, shorter input is padded with
	 * spaces on the right.
	 */
	public static String getFixedLengthString(String aString, int aLength) {
		if (null == aString) {
			aString = "";
		}

		if (aString.length() >= aLength) {
			return truncate(aString, aLength);
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= Math.abs(aLength - aString.length()); i++) {
			sb.append(" ");
		}

		return aString + sb;
	}

	/**
	 * The input is read in a format where dots are thousands separators and a comma marks the
	 * decimals: "1.234,50" becomes "1234.50". A null argument throws before any check.
	 */
	public static BigDecimal stringToBigDecimal(String aString) {
		aString = aString.replace(".", "").replace(',', '.');
		if (StringUtilities.containsNumericCharacters(aString)) {
			return new BigDecimal(aString);
		} else {
			return BigDecimal.ZERO;
		}
	}

	public static String convertToAscii(String aString) {

		// The reluctant prefix lets each find() stop at the next non-ASCII character, which group
		// 1 captures.
		Pattern p = Pattern.compile(".*?([^\\p{ASCII}])");

		Matcher matcher = p.matcher(aString);

		while (matcher.find()) {
			String nonAsciiSign = matcher.group(1);
			// Each non-ASCII character must appear in ALLOWED_CHARS, and its replacement is the
			// character at the same position in CHANGED_CHARS, so both tables must stay the same
			// length and in step. A character missing from ALLOWED_CHARS gives -1 here and is
			// replaced by '?'.
			int indexOfNonAscii = ALLOWED_CHARS.indexOf(nonAsciiSign);
			char toReplaceChar = indexOfNonAscii < 0 ? '?' : CHANGED_CHARS.charAt(indexOfNonAscii);

			// replace swaps every occurrence of that character in the whole string. The matcher
			// still walks the original text, so later hits on the same character repeat a
			// replacement that changes nothing.
			aString = aString.replace(nonAsciiSign.charAt(0), toReplaceChar);
		}

		return aString;
	}

	/**
	 * Delimiters are returned as tokens, so "\r\n" produces two "<br>" tags. The text is not
	 * escaped for HTML.
	 */
	public static String convertToHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder html = new StringBuilder();
		StringTokenizer st = new StringTokenizer(text, "\r\n", true);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.equals("\n")) {
				html.append("<br>");
			} else if (token.equals("\r")) {
				html.append("<br>");
			} else {
				html.append(token);
			}
		}
		return html.toString();
	}

	/**
	 * Uses the same letter mapping as fixNasaSlovaEng, but null yields "" instead of null.
	 */
	public static String translateNasaSlova(String message) {
		if (message == null) {
			return "";
		}
		String returnable = message.replaceAll("š", "s");
		returnable = returnable.replaceAll("đ", "d");
		returnable = returnable.replaceAll("č", "c");
		returnable = returnable.replaceAll("ć", "c");
		returnable = returnable.replaceAll("ž", "z");
		returnable = returnable.replaceAll("Š", "S");
		returnable = returnable.replaceAll("Đ", "D");
		returnable = returnable.replaceAll("Č", "C");
		returnable = returnable.replaceAll("Ć", "C");
		returnable = returnable.replaceAll("Ž", "Z");
		return returnable;
	}

	/**
	 * Keeps the text from the first "ORA" up to just before the second: "x ORA1 y ORA2 z" becomes
	 * "ORA1 y ". The second search runs on the already shortened message.
	 */
	public static String removeExcessOraText(String message) {
		int oraTags = countSubstrings(message, "ORA");
		if (oraTags >= 1) {
			message = message.substring(indexOf(message, "ORA", 1));
		}
		if (oraTags >= 2) {
			message = message.substring(0, indexOf(message, "ORA", 2));
		}
		return message;
	}

	/**
	 * With "Total", "12.00" and size 20, freeSpaces is 15, so the format is "%1$s%2$15s" and the
	 * line is 20 characters. When right does not fit in freeSpaces, it moves to a new line,
	 * right-aligned within size.
	 */
	public static String getLeftRightFormattedLine(String left, String right, Integer size) {
		String leftWithNewLine = getStringWithNewLine(left, size);

		// indexOf returns -1 when there is no newline, so this is 0 and freeSpaces counts the
		// whole left string; otherwise it counts only the text after the first newline.
		Integer newLineIndex = leftWithNewLine.indexOf("\n") + 1;

		Integer freeSpaces = size - (leftWithNewLine.length() - newLineIndex);

		String spacesFormat = (freeSpaces > right.length()) ? "%2$" + freeSpaces : "%n%2$" + size;

		String format = "%1$s" + spacesFormat + "s";

		return String.format(format, leftWithNewLine, right);
	}

	/**
	 * Returns the exclusive end of the first line, or 0 when no break is needed. An existing line
	 * break wins if it sits between 1 and aMaxLength - 1, and a "\r\n" pair is consumed whole.
	 * Otherwise, for "ab cd ef" at width 5, the window "ab cd" becomes "ab#cd", the last '#' is at
	 * 2, and 3 is returned. With no separator after position 0, the cut is made at aMaxLength.
	 */
	private static Integer getNewLineIndex(String aString, Integer aMaxLength) {
		String stringWithReplacedNewLines = aString.replaceAll("[\r\n]", "#");
		Integer indexOfLineBreak = stringWithReplacedNewLines.indexOf("#");

		if (indexOfLineBreak > 0 && (indexOfLineBreak < aMaxLength)) {
			return aString.startsWith("\r\n", indexOfLineBreak) ? indexOfLineBreak + 2 : indexOfLineBreak + 1;
		}

		if (aString.length() <= aMaxLength) {
			return 0;
		}

		String substr = aString.substring(0, aMaxLength);

		String stringReplace = substr.replaceAll("[^a-zA-Z0-9čČćĆžŽđĐšŠ():]", "#");

		Integer newLineIndex = stringReplace.lastIndexOf("#");

		return newLineIndex > 0 ? newLineIndex + 1 : aMaxLength;
	}

	public static String getStringWithNewLine(String aString, Integer aMaxLength) {
		return getStringWithNewLineAtIndex(aString, aMaxLength, 0);
	}

	/**
	 * Left-justifying " " in a field of aPosition characters yields aPosition spaces before
	 * aString; a position of 0 skips the format entirely.
	 */
	private static String format(String aString, Integer aPosition) {
		String indexFormatString = (aPosition.compareTo(0) == 0) ? "0" : "-" + aPosition;

		String format = "%1$" + indexFormatString + "s%2$s";

		return (aPosition.compareTo(0) == 0) ? aString : String.format(format, " ", aString);
	}

	/**
	 * Each continuation piece is wrapped to aMaxLength - index, so the indent plus the text fits
	 * within aMaxLength. Line-break characters are stripped from each piece and a single "\n" is
	 * appended; the last piece gets none.
	 */
	private static String includeIntend(String aString, Integer aMaxLength, Integer index) {
		Integer newLineIndex = getNewLineIndex(aString, aMaxLength - index);

		if (newLineIndex == 0) {
			return format(aString, index);
		}

		StringBuilder sb = new StringBuilder();

		String firstLine = aString.substring(0, newLineIndex);

		sb.append(format(removeNewLineBreak(firstLine) + "\n", index));

		String restPart = aString.substring(newLineIndex);

		String secondLine = (restPart.length() > 0) ? includeIntend(restPart, aMaxLength, index) : "";

		sb.append(secondLine);

		return sb.toString();
	}

	private static String removeNewLineBreak(String string) {
		return string.replaceAll("[\r\n]", "");
	}

	private static String getStringWithNewLineAtIndex(String aString, Integer aMaxLength, Integer index) {
		// The trim applies once to the whole input only, so leading spaces that follow a break
		// stay on the continuation line.
		String trimmedValue = !(StringUtilities.isEmpty(aString)) ? aString.trim() : aString;

		StringBuilder sb = new StringBuilder();

		Integer newLineIndex = getNewLineIndex(trimmedValue, aMaxLength - index);

		if (newLineIndex == 0) {
			return trimmedValue;
		}

		String firstLine = trimmedValue.substring(0, newLineIndex);

		// The first line is not indented, even though it is wrapped to the same reduced width as
		// the rest.
		sb.append(removeNewLineBreak(firstLine) + "\n");

		String restPart = trimmedValue.substring(newLineIndex);

		sb.append(includeIntend(restPart, aMaxLength, index));

		return sb.toString();
	}

	/**
	 * A break point of 4 or less is replaced by a plain cut at aPosition, capped at the string
	 * length, so very short first lines are avoided.
	 */
	public static String getStringTrimmedAtindex(String aString, Integer aPosition) {
		Integer newLineIndex = getNewLineIndex(aString, aPosition);

		return (newLineIndex > 0)
				? aString.substring(0, (((newLineIndex > 4) ? newLineIndex : Math.min(aPosition, aString.length())))) : aString;
	}

	/**
	 * Left "Qty", right "abc", position 10 gives the format "%1$-10s%2$s", which produces "Qty"
	 * plus 7 spaces plus "abc". Right-hand continuation lines are indented by aPosition so they
	 * line up under the same column.
	 */
	public static String getStringFormatedAtIndex(String aLeft, String aRight, Integer aMaxLength, Integer aPosition) {
		String leftWithNewLine = getStringWithNewLineAtIndex(aLeft, aPosition, 0);

		String format = "%1$-" + getIndex(leftWithNewLine, aPosition) + "s" + "%2$s";

		String rightWithNewLine = getStringWithNewLineAtIndex(aRight, aMaxLength, aPosition);

		String formated = String.format(format, leftWithNewLine, rightWithNewLine);

		return formated;
	}

	/**
	 * The field width covers the whole left string, so padding lands after its last line and ends
	 * that line at column aPosition.
	 */
	private static Integer getIndex(String aLeftWithNewLine, Integer aPosition) {
		Integer lastNewLine = aLeftWithNewLine.lastIndexOf("\n");

		return lastNewLine > 0 ? lastNewLine + 1 + aPosition : aPosition;
	}

	/**
	 * Each value is right-aligned in its width. Widths are minimums, so longer values are not cut.
	 */
	public static String getThreeColumnsFormatedString(String aLeft, String aMiddle, String aRight, Integer aPosition1,
			Integer aPosition2, Integer aPosition3) {
		String format = "%1$" + aPosition1 + "s" + "%2$" + aPosition2 + "s" + "%3$" + aPosition3 + "s";

		return String.format(format, aLeft, aMiddle, aRight);
	}

	public static String getFourColumnsFormatedString(

			String aCol1,
			String aCol2,
			String aCol3,
			String aCol4,
			Integer aPos1,
			Integer aPos2,
			Integer aPos3,
			Integer aPos4
			) {
		String format = "%1$" + aPos1 + "s" + "%2$" + aPos2 + "s" + "%3$" + aPos3 + "s" + "%4$" + aPos4 + "s";

		return String.format(format, aCol1, aCol2, aCol3, aCol4);
	}

	public static String getStringFormatedFromEndIndex(String previousString, String value, Integer endPosition) {

		String formated = getLeftRightFormattedLine(previousString, value, endPosition);

		return formated;
	}

	/**
	 * For "abc" at width 10, the inner field is 3 + 3 = 6 ("   abc") and the outer pads it to "
	 * abc    ", so an odd surplus goes to the right.
	 */
	private static String formatCentered(String aString, Integer aMaxLength) {
		return String.format(
				"%-" + aMaxLength + "s",
				String.format(
						"%" + ((aString.length() + (aMaxLength - aString.length()) / 2)) + "s",
						aString
				)
		);
	}

	/**
	 * Recurses on the remainder and centres each piece separately; every line except the last ends
	 * with "\n".
	 */
	public static String getCentered(String aString, Integer aMaxLength) {
		StringBuilder sb = new StringBuilder();

		Integer newLineIndex = getNewLineIndex(aString, aMaxLength);

		if (newLineIndex == 0) {
			return formatCentered(aString, aMaxLength);
		}

		String firstLine = aString.substring(0, newLineIndex);

		sb.append(formatCentered(removeNewLineBreak(firstLine), aMaxLength)).append("\n");

		String restPart = aString.substring(newLineIndex);

		sb.append(getCentered(restPart, aMaxLength));

		return sb.toString();
	}

	/**
	 * The result is exactly maxLength characters long: "abcdefgh" at 6 gives "abc...". A maxLength
	 * below 3 throws once the string is longer.
	 */
	public static String elipsize(String string, Integer maxLength) {
		if (string.length() > maxLength) {
			return string.substring(0, maxLength - 3) + "...";
		}
		return string;
	}

	/**
	 * Each kept element is prefixed with "\n" and the final trim removes the leading one, but it
	 * also strips whitespace at the ends of the first and last lines. With removeBlanks false,
	 * null or blank elements become empty lines.
	 */
	public static <T> String concatenateWithNewLines(boolean removeBlanks, List<T> list) {
		if ((list == null) || list.isEmpty()) {
			return "";
		}

		StringBuilder sb = new StringBuilder();

		for (T line : list) {
			if (UtilitiesText.isNullOrEmpty(line) && removeBlanks) {
				continue;
			}

			sb.append("\n").append(getLine(line == null ? null : line.toString(), ""));
		}

		return sb.toString().trim();
	}

	public static String concatenateWithNewLines(boolean removeBlanks, String... lines) {

		return concatenateWithNewLines(removeBlanks, Arrays.asList(lines));
	}

	private static String getLine(String aString, String nullOrEmptyLine) {
		return UtilitiesText.isNullOrEmpty(aString) ? nullOrEmptyLine : aString;
	}

	/**
	 * Defaults removeBlanks to true, so null and blank arguments are dropped.
	 */
	public static String concatenateWithNewLines(String... lines) {
		return concatenateWithNewLines(true, lines);
	}

	public static String wrapTextIfCondition(String aString, String aBefore, String aAfter, boolean aCondition) {
		// Argument 2 (aBefore) comes first in the format, so the output is aBefore, aString,
		// aAfter; when the condition is false, only aString is returned.
		String format = aCondition ? "%2$s" + "%1$s" + "%3$s" : "%1$s";

		return String.format(format, aString, aBefore, aAfter);
	}

	/**
	 * Prints one sample line centred to width 40, for checking the output by eye.
	 */
	public static void main(String args[]) {
		String s = "OVO NIJE FISKALIZIRANI RAČUN!";
		System.out.println(UtilitiesText.getCentered("OVO NIJE FISKALIZIRANI RAČUN!", 40));

	}
}
