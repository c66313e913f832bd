package hr.taltalix.common.utilities;

/**
 * Pomocne metode za rad s tekstom: provjere sadrzaja, uklanjanje znakova i spajanje dijelova.
 */
public final class StringUtilities {

    private StringUtilities() {
    }

    /**
     * True za null ili prazan tekst.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True ako tekst sadrzi barem jednu znamenku; null i prazan tekst daju false.
     */
    public static boolean containsNumericCharacters(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True ako se u tekstu pojavljuje barem jedan od zadanih znakova; null i prazan tekst daju false.
     */
    public static boolean containsCharacters(String s, String characters) {
        if (isEmpty(s) || isEmpty(characters)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (characters.indexOf(s.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True ako je svaki znak teksta medu dopustenim znakovima; null i prazan tekst daju false.
     */
    public static boolean containsOnlyCharacters(String s, String allowed) {
        if (isEmpty(s) || allowed == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (allowed.indexOf(s.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uklanja svako pojavljivanje znaka iz teksta.
     */
    public static String removeAll(String s, char c) {
        if (s == null || s.indexOf(c) < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != c) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Spaja tekstualne vrijednosti svih dijelova redom.
     */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Spaja neprazne dijelove, odvojene zadanim razdjelnikom; null i prazni dijelovi se preskacu.
     */
    public static String concatNotEmptyWithDelimiter(String delimiter, String... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (isEmpty(part)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(delimiter);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
