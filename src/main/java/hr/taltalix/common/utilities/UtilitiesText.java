/*
 * Static text helpers for locale-aware message bundles and fixed-width text layout (padding,
 * truncation, centering, word wrapping and column formatting), plus conversion of Croatian and
 * other accented letters to plain ASCII or code-page substitutes. Bundle lookups take the language
 * from the first Konobar principal of the subject supplied by ContextSubjectProvider, and fall
 * back to the JVM default locale when none is found. The wrapping path runs from
 * getStringWithNewLine, getLeftRightFormattedLine, getStringFormatedAtIndex and getCentered into
 * getNewLineIndex, which picks every cut point. includeIntend then recursively indents
 * continuation lines. Nothing is mutable; the two character tables are constants read only by
 * convertToAscii.
 */
package hr.taltalix.common.utilities;

import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.model.ContextSubjectProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UtilitiesText {

    /**
     * Private so the class is used only through its static methods.
     */
    private UtilitiesText() {
    }

    /**
     * Lookup table for convertToAscii: a character's position here is the index of its replacement
     * in CHANGED_CHARS. Some letters appear more than once, and indexOf only ever finds the first
     * occurrence.
     */
    private static final String ALLOWED_CHARS =
            "â" + "Â" + "ă" + "Ă" + "ã" + "Ã" + "á" + "Á" + "ä" + "Ä" + "à" + "À"
            + "å" + "Å" + "ą" + "Ą" + "â" + "Â" + "ß" + "č" + "Č" + "ć" + "Ć" + "ç" + "Ç"
            + "ď" + "Ď" + "đ" + "Đ" + "æ" + "Æ" + "ê" + "Ê" + "ë" + "Ë" + "é" + "É" + "è"
            + "È" + "ę" + "Ę" + "ê" + "Ê" + "ě" + "Ě" + "ğ" + "Ğ" + "î" + "Î" + "İ" + "ï"
            + "Ï" + "í" + "Í" + "ì" + "Ì" + "ł" + "Ł" + "ň" + "Ň" + "ñ" + "Ñ" + "ń" + "Ń"
            + "ü" + "Ü" + "ö" + "œ" + "Œ" + "ø" + "ö" + "Ö" + "ó" + "Ó" + "õ" + "Õ" + "ő"
            + "Ő" + "ò" + "Ò" + "ô" + "Ô" + "ř" + "Ř" + "š" + "Š" + "ş" + "Ş" + "ś" + "Ś"
            + "ť" + "Ť" + "ţ" + "Ţ" + "ü" + "Ü" + "û" + "Û" + "ű" + "Ű" + "ü" + "Ü" + "ù"
            + "Ù" + "ú" + "Ú" + "ů" + "Ů" + "ù" + "Ù" + "ŵ" + "Ŵ" + "ÿ" + "Ÿ" + "ø" + "Ø"
            + "ŷ" + "Ŷ" + "ÿ" + "Ÿ" + "ý" + "Ý" + "ž" + "Ž" + "ž" + "Ž" + "ź" + "Ź" + "ż"
            + "Ż" + "¿" + "¡" + "ı" + "Ø";
    /**
     * Replacement characters, read at the same index as ALLOWED_CHARS; every entry is plain ASCII.
     */
    private static final String CHANGED_CHARS =
            "aAaAaAaAaAaAaAaAaAbcCcCcCdDdDeEeEeEeEeEeEeEeEgGiIIiIiIiIlLnNnNnNuUooOooOoOoOoOoOoOrRsSsSsStTtTuUuUuUuUuUuUuUuUwWyYoOyYyYyYzZzZzZzZ..i0";

    public static ResourceBundle getResourceBundleForClass(Class<?> c) {
        // Only the first Konobar principal is consulted; with none, the bundle is loaded for the
        // default locale.
        Iterator<Konobar> iterator = ContextSubjectProvider.getSubject().getPrincipals(Konobar.class).iterator();
        if (iterator.hasNext()) {
            String jezik = iterator.next().getJezik();
            return getResourceBundleForClassInner(c, jezik);
        }
        return getResourceBundleForClassInner(c);
    }

    public static ResourceBundle getResourceBundleForClassInner(Class<?> c, String jezik) {
        // A null, empty or blank language falls back to the default locale. The base name uses the
        // simple class name, so same-named classes in different packages share one bundle.
        Locale locale = isNullOrEmpty(jezik) ? Locale.getDefault() : new Locale(jezik);
        return ResourceBundle.getBundle("bundles/" + c.getSimpleName(), locale);
    }


    public static ResourceBundle getResourceBundleForClassInner(Class<?> c) {
        return ResourceBundle.getBundle("bundles/" + c.getSimpleName());
    }

    public static ResourceBundle getResourceBundleForName(String name) {
        Iterator<Konobar> iterator = ContextSubjectProvider.getSubject().getPrincipals(Konobar.class).iterator();
        if (iterator.hasNext()) {
            String jezik = iterator.next().getJezik();
            return getResourceBundleForName(name, jezik);
        }
        // Same lookup as the class-based variant but keyed by a bundle name instead of a class.
        return ResourceBundle.getBundle("bundles/" + name);
    }

    public static ResourceBundle getResourceBundleForName(String name, String jezik) {
        Locale locale = isNullOrEmpty(jezik) ? Locale.getDefault() : new Locale(jezik);
        return ResourceBundle.getBundle("bundles/" + name, locale);
    }

    public static ResourceBundle getHRResourceBundleForName(String name) {
        return getResourceBundleForName(name, "hr");
    }

    public static String getResourceBundleForNameBase(ResourceBundle bundle, String key) {
        // ResourceBundle.getString throws MissingResourceException when the key is absent.
        String messageOriginal = bundle.getString(key);
        // Compares the locale the bundle actually resolved to. A bundle that fell back to its base
        // file reports the root locale, so it is not treated as Croatian and the hr text is
        // appended.
        if (bundle.getLocale().equals(new Locale("hr"))) {
            return messageOriginal;
        }
        Locale hrLocale = new Locale("hr");
        ResourceBundle bundleHr = ResourceBundle.getBundle(bundle.getBaseBundleName(), hrLocale);
        // Original text, a space, then the Croatian text; e.g. "A" and "B" give "A B". The hr
        // bundle must also contain the key, or getString throws.
        return String.format("%1$s %2$s", messageOriginal, bundleHr.getString(key));
    }

    public static String removeLeadingCharacters(String text, char c) {
        int i;
        String ch = String.valueOf(c);
        // Stops at the first character that differs from c, ignoring case, so 'a' also strips
        // leading 'A'. Example: "00120" with '0' gives "120"; an all-'0' string gives "".
        for (i = 0; i < text.length(); i++) {
            String s = text.substring(i, i + 1);
            if (!s.equalsIgnoreCase(ch)) {
                break;
            }
        }
        return text.substring(i, text.length());
    }

    public static String removeSpaces(String s) {
        // Only the space character is a delimiter, so tabs and line breaks survive; "a b  c"
        // becomes "abc".
        StringTokenizer st = new StringTokenizer(s, " ", false);
        String t = "";
        while (st.hasMoreElements()) {
            t += st.nextElement();
        }
        return t;
    }

    public static String regExFix(String s) {
        StringBuilder fixed = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Only * + ? \ and . are escaped; e.g. "1.5*" becomes "1\.5\*". Other regex
            // metacharacters such as ( [ $ pass through unchanged.
            if (isRegExChar(c)) {
                fixed.append('\\');
            }
            fixed.append(c);
        }
        return fixed.toString();
    }

    private static boolean isRegExChar(char c) {
        return "*+?\\.".indexOf(c) > -1;
    }

    public static String getCentrirano(String text, int len) {
        StringBuilder centrirano = new StringBuilder();

        //separi po \n, za svaki redak
        for (String row : text.split("\n")) {
            //izracunaj koliko je razmaka prazno
            int razlika = len - row.length();
            //podijeli te razmake s dva da popravi lijevo desno
            int intLijevo = razlika / 2;
            //ako je razlika slucajno bila neparna za desno ide 1 vise
            int intDesno = razlika - intLijevo;

            // Example with len 10 and row "abc": razlika 7, 3 spaces left and 4 right. A row
            // longer than len gives negative counts, and getEmptyString returns "" for those.
            // Every row, including the last, ends with "\n"; split drops trailing empty rows.
            centrirano.append(getEmptyString(intLijevo));
            centrirano.append(row);
            centrirano.append(getEmptyString(intDesno));
            centrirano.append("\n");
        }
        return centrirano.toString();
    }

    public static String getEmptyString(int len) {
        StringBuilder sb = new StringBuilder();
        // Zero or negative len yields "".
        for (int i = 0; i < len; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * radi encode za cp437
     */
    public static String fixNasaSlova437(String s) {
        if (null == s || s.length() == 0) {
            return s;
        }
        // Each Croatian capital and small letter with caron or stroke is swapped for an ASCII
        // punctuation character. These patterns contain no regex metacharacters, so replaceAll
        // acts as a literal replace.
        String returnable = s.replaceAll("\u0160", "[");
        // Uses replace(char, char) because replaceAll would read a lone backslash in its
        // replacement string as an escape and throw.
        returnable = returnable.replace('\u0110', '\\');
        returnable = returnable.replaceAll("\u017D", "@");
        returnable = returnable.replaceAll("\u010C", "^");
        returnable = returnable.replaceAll("\u0106", "]");
        returnable = returnable.replaceAll("\u0161", "{");
        returnable = returnable.replaceAll("\u0111", "|");
        returnable = returnable.replaceAll("\u017e", "`");
        returnable = returnable.replaceAll("\u010d", "~");
        returnable = returnable.replaceAll("\u0107", "}");

        return returnable;
    }

    public static String fixNasaSlovaEng(String s) {
        if (null == s || s.length() == 0) {
            return s;
        }
        // Strips the diacritic, keeping the case: capitals become S, D, Z, C and small letters
        // become s, d, z, c.
        String returnable = s.replaceAll("\u0160", "S");
        returnable = returnable.replaceAll("\u0110", "D");
        returnable = returnable.replaceAll("\u017D", "Z");
        returnable = returnable.replaceAll("\u010C", "C");
        returnable = returnable.replaceAll("\u0106", "C");
        returnable = returnable.replaceAll("\u0161", "s");
        returnable = returnable.replaceAll("\u0111", "d");
        returnable = returnable.replaceAll("\u017e", "z");
        returnable = returnable.replaceAll("\u010d", "c");
        returnable = returnable.replaceAll("\u0107", "c");

        return returnable;
    }

    public static String setCodePage(String s, String codePage) {
        // cp1252 and eng give the same plain-letter result, cp437 gives punctuation substitutes,
        // and any other value, including null, returns s untouched.
        if ("cp1252".equals(codePage)) {
            return fixNasaSlovaEng(s);
        } else if ("cp437".equals(codePage)) {
            return fixNasaSlova437(s);
        } else if ("eng".equals(codePage)) {
            return fixNasaSlovaEng(s);
        }
        return s;
    }

    public static boolean isNullOrEmpty(Object s) {
        // Whitespace-only values count as empty, and any object is judged by its toString. Calls
        // with a String also resolve here.
        return null == s || s.toString().trim().length() == 0;
    }

    public static boolean isNullOrEmpty(String s, String nullSign) {
        // Also treats a sentinel text as empty, case-insensitively; e.g. "NULL" with nullSign
        // "null".
        return isNullOrEmpty(s) || s.equalsIgnoreCase(nullSign);
    }

    public static int countSubstrings(String s, String substring) {
        if (null == s) {
            return 0;
        }
        int count = 0;
        int fromIndex = 0;
        // Advancing by one after each hit counts overlapping matches: "aaa" with "aa" gives 2.
        while (fromIndex > -1) {
            fromIndex = s.indexOf(substring, fromIndex);
            if (fromIndex > -1) {
                fromIndex++;
                count++;
            }
        }
        return count;
    }

    public static int indexOf(String s, String substring, int n) {
        int fromIndex = 0;
        // Returns the index of the n-th occurrence, counting overlaps. Example: "xORAyORA", "ORA",
        // 2 finds 1 and then 5, and returns 5. With fewer than n occurrences the -1 from indexOf
        // is decremented, so the result is -2; n of 0 or less returns -1.
        for (int i = 0; i < n; i++) {
            fromIndex = s.indexOf(substring, fromIndex);
            if (fromIndex > -1) {
                fromIndex++;
            } else {
                break;
            }
        }
        return fromIndex - 1;
    }

    public static String fillBefore(String s, char c, int length) {
        if (null == s) {
            s = "";
        }
        // A string already at or over length is returned unchanged, not cut. Example: "7", '0', 3
        // gives "007".
        if (s.length() >= length) {
            return s;
        }
        for (int i = s.length(); i < length; i++) {
            s = c + s;
        }
        return s;
    }

    public static String fillAfter(String s, char c, int length) {
        if (null == s) {
            s = "";
        }
        // Mirror of fillBefore: "7", '0', 3 gives "700".
        if (s.length() >= length) {
            return s;
        }
        for (int i = s.length(); i < length; i++) {
            s = s + c;
        }
        return s;
    }

    public static String truncate(String s, int length) {
        if (null == s) {
            return null;
        }
        if (s.length() > length) {
            s = s.substring(0, length);
        }
        return s;
    }

    /**
     * keepOnStart false keeps the tail instead: "12345", 3 gives "345".
     */
    public static String truncate(String s, int length, boolean keepOnStart) {
        if (null == s) {
            return null;
        }
        if (keepOnStart) {
            return truncate(s, length);
        }
        if (s.length() <= length) {
            return s;
        }
        return s.substring(s.length() - length);
    }

    public static String getFixedLengthString(String s, int length) {
        if (null == s) {
            s = "";
        }
        
        // Always returns exactly length characters, either cut from the start or padded with
        // trailing spaces; null counts as "".
        if (s.length() >= length) {
            return truncate(s, length);
        }
    
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= Math.abs(length - s.length()); i++) 
        {
            sb.append(" ");
        }
        
        return s + sb;
        
    }

    public static String fillChar(String s, int length, char fill, boolean onStart) {
        // onStart picks both the side to pad and the part kept when cutting. Example with '0' and
        // length 4: "12" gives "0012", and "12345" gives "1234". With onStart false, "12" gives
        // "1200" and "12345" gives "2345".
        if (s.length() >= length) {
            return truncate(s, length, onStart);
        } else {
            return onStart ? fillBefore(s, fill, length) : fillAfter(s, fill, length);
        }
    }

    /**
     * vraca broj kao BigDecimal (string u kojem . znaci tisucica, a , decimale)
     */
    public static BigDecimal stringToBigDecimal(String s) {
        // Converts the dotted-thousands, comma-decimal form to plain notation: "1.234,56" becomes
        // "1234.56". Every dot is removed, so a dot-decimal input like "1.5" becomes "15".
        s = s.replace(".", "").replace(',', '.');
        if (StringUtilities.containsNumericCharacters(s)) {
            return new BigDecimal(s);
        } else {
            return BigDecimal.ZERO;
        }
    }

    public static String convertToAscii(String string) {

        // Each find yields the next non-ASCII character. The matcher keeps scanning the original
        // input while the replace below rewrites every occurrence in the working copy, so repeated
        // characters are simply replaced again. A non-ASCII character missing from ALLOWED_CHARS
        // (e.g. € or –) becomes '?'.
        Pattern p = Pattern.compile(".*?([^\\p{ASCII}])");
        Matcher matcher = p.matcher(string);
        // replace each non-ASCII character with its ASCII counterpart
        while (matcher.find()) {
            String nonAsciiSign = matcher.group(1);
            int index = ALLOWED_CHARS.indexOf(nonAsciiSign);
            string = string.replace(nonAsciiSign.charAt(0),
                    index < 0 ? '?' : CHANGED_CHARS.charAt(index));
        }
        return string;
    }

    /**
     * Each CR and each LF is its own token, so "\r\n" becomes "<br><br>". Null input returns null.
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
     * Same mapping as fixNasaSlovaEng, except that null yields "" instead of null.
     */
    public static String translateNasaSlova(String message) {
        if (message == null) {
            return "";
        }
        String returnable = message.replaceAll("\u0161", "s");
        returnable = returnable.replaceAll("\u0111", "d");
        returnable = returnable.replaceAll("\u010d", "c");
        returnable = returnable.replaceAll("\u0107", "c");
        returnable = returnable.replaceAll("\u017e", "z");
        returnable = returnable.replaceAll("\u0160", "S");
        returnable = returnable.replaceAll("\u0110", "D");
        returnable = returnable.replaceAll("\u010C", "C");
        returnable = returnable.replaceAll("\u0106", "C");
        returnable = returnable.replaceAll("\u017D", "Z");
        return returnable;
    }

    public static String removeExcessOraText(String message) {
        // Keeps the text from the first "ORA" up to, but not including, the second. Example: "x
        // ORA-1 y ORA-2 z" gives "ORA-1 y ". Null or ORA-free input is returned as is.
        int oraTags = countSubstrings(message, "ORA");
        if (oraTags >= 1) {
            message = message.substring(indexOf(message, "ORA", 1));
        }
        if (oraTags >= 2) {
            // After the first cut the first "ORA" sits at 0, so the second occurrence marks the
            // end.
            message = message.substring(0, indexOf(message, "ORA", 2));
        }
        return message;
    }

    public static String getLeftRightFormattedLine(String left, String right, Integer maxLength) {
        return getLeftRightFormattedLine(left, right, maxLength, true);
    }

    public static String getLeftRightFormattedLine(String left, String right, Integer maxLength, boolean trim) {
        String leftWithNewLine = getStringWithNewLine(left, maxLength, trim);
        // Measures only the text after the first line break of the wrapped left part, or all of it
        // when there is none (indexOf -1 plus 1 gives 0).
        Integer newLineIndex = leftWithNewLine.indexOf("\n") + 1;
        Integer freeSpaces = maxLength - (leftWithNewLine.length() - newLineIndex);

        // The right text is right-aligned so that it ends at column maxLength. Example: left
        // "Total", right "12,00", maxLength 20 gives a free width of 15, so "Total" plus 10 spaces
        // plus "12,00". When the right text needs the whole free width or more, it goes on a new
        // line right-aligned to maxLength, so at least one space always separates the two. %n
        // writes the platform line separator.
        String spacesFormat = freeSpaces > right.length() ? ("%2$" + freeSpaces) : ("%n%2$" + maxLength);
        String format = "%1$s" + spacesFormat + "s";
        return String.format(format, leftWithNewLine, right);
    }

    public static String getLeftRightWithNewLine(String key, String value, int maxLength) {
        // No padding; the value simply moves to its own line when both don't fit.
        if (key.length() + value.length() > maxLength) {
            return key + "\n" + value;
        } else {
            return key + value;
        }
    }

    //vraca index novog reda
    private static Integer getNewLineIndex(String value, Integer maxLength) {
        // Returns the split point just past the break (past both characters of a CR LF), or 0
        // when the value fits. An explicit CR or LF inside the limit wins, though one at position
        // 0 is ignored. Otherwise the cut goes
        // after the last character that is not a letter, digit, Croatian letter, '(', ')' or ':'.
        // With none of those, it cuts hard at maxLength. Example: "Pizza Margherita" with
        // maxLength 10 gives 6, so the first line is "Pizza ".
        String test = value.trim();
        // Mapping both CR and LF to one marker finds the first break of either kind with a single
        // indexOf.
        String valuesLineBreaks = test.replaceAll("[\r\n]", "#");
        Integer lineBreakIndex = valuesLineBreaks.indexOf("#");

        if (lineBreakIndex > 0 && lineBreakIndex < maxLength) {
            return test.startsWith("\r\n", lineBreakIndex) ? lineBreakIndex + 2 : lineBreakIndex + 1;
        }

        if (value.length() <= maxLength) {
            return 0;
        }

        String substring = value.substring(0, maxLength);
        // Spaces and punctuation such as '.', ',' and '-' are cut points. The cut goes after that
        // character, so it ends the first line.
        String replacedString = substring.replaceAll("[^a-zA-Z0-9čČćĆžŽđĐšŠ():]", "#");
        Integer newLineIndex = replacedString.lastIndexOf("#");
        return newLineIndex > 0 ? (newLineIndex + 1) : maxLength;
    }

    public static String getStringWithNewLine(String value, Integer maxLength) {
        return getStringWithNewLine(value, maxLength, true);
    }

    public static String getStringWithNewLine(String value, Integer maxLength, boolean trim) {
        return getStringWithNewLineAtIndex(value, maxLength, 0, trim);
    }

    private static String format(String value, Integer startPoint) {
        String trimmedValue = removeNewLineBreak(value);
        // A nonzero startPoint left-justifies a single space in a field that wide, giving
        // startPoint spaces before the text. Example: 4 and "abc" give "    abc".
        String indexFormatString = startPoint.compareTo(0) == 0 ? "0" : "-" + startPoint;
        String format = "%1$" + indexFormatString + "s%2$s";
        return startPoint.compareTo(0) == 0 ? trimmedValue : String.format(format, " ", trimmedValue);
    }

    private static String includeIntend(String value, Integer maxLength, Integer index) {
        // Continuation lines get width maxLength - index and are prefixed with index spaces;
        // recursion handles each further line, with depth growing with the line count. The last
        // line has no trailing "\n".
        Integer newLineIndex = getNewLineIndex(value, maxLength - index);
        if (newLineIndex == 0) {
            return format(value, index);
        }

        StringBuilder sb = new StringBuilder();
        String firstLine = value.substring(0, newLineIndex);
        sb.append(format(firstLine, index)).append("\n");

        String restPart = value.substring(newLineIndex);
        String secondLine = !restPart.isEmpty() ? includeIntend(restPart, maxLength, index) : "";
        sb.append(secondLine);

        return sb.toString();
    }

    private static String removeNewLineBreak(String value) {
        return value.replaceAll("[\r\n]", "");
    }

    private static String getStringWithNewLineAtIndex(String value, Integer maxLength, Integer index) {
        return getStringWithNewLineAtIndex(value, maxLength, index, true);
    }

    private static String getStringWithNewLineAtIndex(String value, Integer maxLength, Integer index, boolean trim) {
        // Null or blank input is returned as given, untrimmed.
        if (isNullOrEmpty(value)) {
            return value;
        }
        String trimmedValue = trim && !StringUtilities.isEmpty(value) ? value.trim() : value;

        StringBuilder sb = new StringBuilder();
        // The first line is also limited to maxLength - index but is not indented, so it can
        // follow text that already fills index columns. Only later lines get the index prefix.
        Integer newLineIndex = getNewLineIndex(trimmedValue, maxLength - index);
        if (newLineIndex == 0) {
            return trimmedValue;
        }

        String firstLine = trimmedValue.substring(0, newLineIndex);
        sb.append(removeNewLineBreak(firstLine)).append("\n");

        String restPart = trimmedValue.substring(newLineIndex);
        sb.append(includeIntend(restPart, maxLength, index));

        return sb.toString();
    }

    public static String getStringTrimmedAtindex(String content, Integer index, Integer minLength) {
        Integer newLineIndex = getNewLineIndex(content, index);
        // A natural cut point is used only when it lies beyond minLength; otherwise the cut is
        // hard, at index, capped at the content length. Example with minLength 4: "ab cdefghij" at
        // 8 finds a cut at 3, so it takes "ab cdefg" instead of "ab ".
        return newLineIndex > 0 ? content.substring(0, newLineIndex > minLength ? newLineIndex : Math.min(index, content.length())) : content;
    }

    public static String getStringTrimmedAtindex(String content, Integer index) {
        return getStringTrimmedAtindex(content, index, 4);
    }

    public static String getStringFormatedAtIndex(String left, String right, Integer maxLength, Integer index) {
        // The left column wraps at width index; the right column wraps at maxLength with
        // continuation lines indented by index, so they line up under its first line.
        String leftWithNewLine = getStringWithNewLineAtIndex(left, index, 0);
        // The pad width covers the left text up to its last line start plus index, so that last
        // line fills index columns. Example: "Coca\nCola" with index 10 gives width 15, so "Cola"
        // gets 6 trailing spaces and the right text starts at column 10.
        String format = "%1$-" + getIndex(leftWithNewLine, index) + "s%2$s";
        String rightWithNewLine = getStringWithNewLineAtIndex(right, maxLength, index);
        return String.format(format, leftWithNewLine, rightWithNewLine);
    }

    private static Integer getIndex(String content, Integer index) {
        Integer lastNewLine = content.lastIndexOf("\n");
        // A newline at position 0 is treated as no newline.
        return lastNewLine > 0 ? lastNewLine + 1 + index : index;
    }

    public static String getThreeColumnsFormatedString(String s1, String s2, String s3, Integer p1, Integer p2, Integer p3) {
        // Positive widths right-align and negative widths left-align, following the Formatter '-'
        // flag. Values longer than their width are not truncated.
        String format = "%1$" + p1 + "s" + "%2$" + p2 + "s" + "%3$" + p3 + "s";
        return String.format(format, s1, s2, s3);
    }

    public static String getFourColumnsFormatedString(String s1, String s2, String s3, String s4, Integer p1, Integer p2, Integer p3, Integer p4) {
        String format = "%1$" + p1 + "s" + "%2$" + p2 + "s" + "%3$" + p3 + "s" + "%4$" + p4 + "s";
        return String.format(format, s1, s2, s3, s4);
    }

    public static String getStringFormatedFromEndIndex(String previousString, String value, Integer endPosition) {
        // Same as getLeftRightFormattedLine, so value ends at column endPosition.
        return getLeftRightFormattedLine(previousString, value, endPosition);
    }

    private static String formatCentered(String value, Integer maxLength) {
        // The inner format right-aligns to the value length plus half the free space, and the
        // outer format pads the rest on the right. Example: "abc" in 10 gives "   abc    "; an odd
        // remainder goes to the right.
        return String.format("%-" + maxLength + "s", String.format("%" + (value.length() + (maxLength - value.length()) / 2) + "s", value));
    }

    public static String getCentered(String value, Integer maxLength) {
        StringBuilder sb = new StringBuilder();
        // Unlike getCentrirano, long text is wrapped first, and each line is centered and stripped
        // of CR/LF. Lines are joined with "\n" and there is no trailing newline.
        Integer newLineIndex = getNewLineIndex(value, maxLength);
        if (newLineIndex == 0) {
            return formatCentered(value, maxLength);
        }

        String firstLine = value.substring(0, newLineIndex);
        sb.append(formatCentered(removeNewLineBreak(firstLine), maxLength)).append("\n");

        String restPart = value.substring(newLineIndex);
        sb.append(getCentered(restPart, maxLength));

        return sb.toString();
    }
    public static String elipsize(String content, Integer endingPosition) {
        // The result is exactly endingPosition characters, with three of them being the dots:
        // "Margherita" at 8 gives "Margh...".
        if (content.length() > endingPosition) 
        {
            return content.substring(0, endingPosition - 3) + "...";
            
        } 
        return content;
    }
    
    public static <T> String concatenateWithNewLines(boolean removeBlanks, List<T> lines) {
        if (lines == null || lines.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (T line : lines) {
            // Without removeBlanks, null and blank entries become empty lines. The final trim
            // still drops blank lines at either end, along with edge whitespace of the first and
            // last lines. Example: ["a", null, "b"] gives "a\nb" when removing blanks, "a\n\nb"
            // otherwise.
            if (isNullOrEmpty(line) && removeBlanks) {
                continue;
            }
            sb.append("\n").append(getLine(Objects.toString(line, null), ""));
        }
        return sb.toString().trim();
    }

    public static String concatenateWithNewLines(boolean removeBlanks, String... lines){
        return concatenateWithNewLines(removeBlanks, Arrays.asList(lines));
    }
    
    private static String getLine(String line, String nullOrEmptyLine){
        return isNullOrEmpty(line) ? nullOrEmptyLine : line;
    }

    public static String concatenateWithNewLines(String... lines){
        return concatenateWithNewLines(true,  lines);
    }
    
    public static String wrapTextIfCondition(String text, String before, String after, boolean condition) {
        // Positional indexes let one argument list serve both formats: "x", "[", "]", true gives
        // "[x]".
        String format = condition ? "%2$s%1$s%3$s" : "%1$s";
        return String.format(format, text, before, after);
    }

    public static String autoCorrectLOVFromString(String LOV, String separator) {
        if (isNullOrEmpty(LOV)) {
            return "";
        }
        // Removes all spaces and collapses runs of the separator, then drops one trailing
        // separator: "1, 2,,3," with "," gives "1,2,3". A leading separator stays. The separator
        // is placed into a regex as is, and the final cut removes a single character.
        String newLOV = LOV.replaceAll(" ", "").replaceAll(separator + "+", separator);
        return newLOV.endsWith(separator) ? newLOV.substring(0, newLOV.length() - 1) : newLOV;
    }
    
    public static String concatenateWithDelimiter(String delimiter, String... items){
        return String.join(delimiter, items);
    }

    public static String getValueOrDefault(String value, String defaultValue) {
       return isNullOrEmpty(value) ? defaultValue : value;
    }

    public static String getLineSeparator(int paperSize, String delimiter) {
        StringBuilder stringBuilder = new StringBuilder();
        // Repeats delimiter paperSize times: 5 and "-" give "-----"; zero or less gives "".
        for (int i = 0; i < paperSize; i++) {
            stringBuilder.append(delimiter);
        }
        return stringBuilder.toString();
    }

    public static String createMessage(ResourceBundle bundle, String key, String dodatniMessage) {
        // The bundle text may already carry the Croatian translation appended; the extra text
        // follows after one space.
        String bundleMessage = getResourceBundleForNameBase(bundle, key);
        if (isNullOrEmpty(dodatniMessage)) {
            return bundleMessage;
        }
        return bundleMessage + " " + dodatniMessage;
    }

    public static List<String> splitString(String stringToSplit, int length) {
        List<String> result = new ArrayList<>();
        if (Objects.isNull(stringToSplit) || length <= 0) {
            return result;
        }

        // Fixed-size chunks with a shorter last piece: "abcdefg" with 3 gives ["abc", "def", "g"].
        // An empty string yields an empty list.
        for (int i = 0; i < stringToSplit.length(); i += length) {
            int end = Math.min(stringToSplit.length(), i + length);
            result.add(stringToSplit.substring(i, end));
        }
        return result;
    }
    
    public static String getCenteredFormatedStringForTextualPrint(String tekst, int lineWidth) {
        // DOTALL lets a block span lines, and the lazy group stops at the first closing tag. Text
        // outside the tags is dropped, and each centered block is preceded by "\n". Without any
        // tags, the whole text is centered and no newline is prepended.
        Pattern pattern = Pattern.compile("<text>(.*?)</text>", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(tekst);
        StringBuilder sb = new StringBuilder();
        boolean matches = false;
        while (matcher.find()) {
            sb.append("\n").append(UtilitiesText.getCentered(matcher.group(1), lineWidth));
            matches = true;
        }
        return matches ? sb.toString() : UtilitiesText.getCentered(tekst, lineWidth);
    }

}
