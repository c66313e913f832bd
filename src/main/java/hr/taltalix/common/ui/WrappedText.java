/*
 * Breaks text into lines no wider than a given width and returns it either joined with newlines
 * (wrap) or as Swing HTML joined with <br> (htmlWrap). Both call wrapLines to get the lines, then
 * join to put them back together. The instance only holds the finished text.
 */
package hr.taltalix.common.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Tekst prelomljen na retke zadane sirine. Postojeci prijelomi retka ("\n") se cuvaju, a svaki
 * se odlomak lomi na razmacima tako da redak ne prelazi sirinu. Rijec dulja od sirine lomi se
 * samo ako je zadano wrapLongWords, inace ostaje cijela u svom retku.
 */
public final class WrappedText {

    private final String text;

    private WrappedText(String text) {
        this.text = text;
    }

    public static WrappedText wrap(String text, int width, boolean wrapLongWords) {
        List<String> lines = wrapLines(text, width, wrapLongWords);
        return new WrappedText(join(lines, "\n"));
    }

    public static WrappedText htmlWrap(String text, int width, boolean wrapLongWords) {
        return htmlWrap(text, width, wrapLongWords, true);
    }

    /**
     * Isto kao wrap, ali za Swing komponente: retci su spojeni s &lt;br&gt; unutar &lt;html&gt;,
     * po zelji centrirani.
     */
    public static WrappedText htmlWrap(String text, int width, boolean wrapLongWords, boolean center) {
        List<String> lines = wrapLines(text, width, wrapLongWords);
        List<String> escaped = new ArrayList<String>(lines.size());
        for (String line : lines) {
            // The & is replaced first so the &lt; and &gt; added next are not escaped again.
            escaped.add(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        String body = join(escaped, "<br>");
        return new WrappedText("<html>" + (center ? "<center>" + body + "</center>" : body) + "</html>");
    }

    private static List<String> wrapLines(String text, int width, boolean wrapLongWords) {
        List<String> lines = new ArrayList<String>();
        // Null text gives a single empty line, so wrap returns an empty string.
        if (null == text) {
            lines.add("");
            return lines;
        }
        // The -1 limit keeps trailing empty paragraphs, so "a\n" yields "a" and "". An optional \r
        // also splits CRLF endings.
        for (String odlomak : text.split("\r?\n", -1)) {
            // A width of zero or less turns wrapping off.
            if (odlomak.length() <= width || width <= 0) {
                lines.add(odlomak);
                continue;
            }
            String ostatak = odlomak;
            // With width 5, "aaa bbb ccc" breaks at the space at 3, giving "aaa", then "bbb", and
            // the loop ends with "ccc".
            while (ostatak.length() > width) {
                int prijelom = ostatak.lastIndexOf(' ', width);
                // A space at index 0 is not used as a break point, since that would give an empty
                // line.
                if (prijelom > 0) {
                    lines.add(stripTrailing(ostatak.substring(0, prijelom)));
                    ostatak = ostatak.substring(prijelom + 1);
                } else if (wrapLongWords) {
                    lines.add(ostatak.substring(0, width));
                    ostatak = ostatak.substring(width);
                } else {
                    int razmak = ostatak.indexOf(' ', width);
                    // With no space after width, the whole remainder is kept for the final add
                    // below.
                    if (razmak < 0) {
                        break;
                    }
                    lines.add(ostatak.substring(0, razmak));
                    ostatak = ostatak.substring(razmak + 1);
                }
                while (ostatak.startsWith(" ")) {
                    ostatak = ostatak.substring(1);
                }
            }
            lines.add(ostatak);
        }
        return lines;
    }

    private static String stripTrailing(String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == ' ') {
            end--;
        }
        return s.substring(0, end);
    }

    private static String join(List<String> lines, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(lines.get(i));
        }
        return sb.toString();
    }

    public String getText() {
        return text;
    }
}
