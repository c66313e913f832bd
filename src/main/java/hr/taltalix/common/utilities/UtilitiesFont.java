/*
 * Builds new fonts that keep the given font's name and change only its style or size, leaving the
 * input font as it was.
 */
package hr.taltalix.common.utilities;

import java.awt.Font;

public class UtilitiesFont {

    private UtilitiesFont() {
    }

    public static Font setBold(Font f) {
        // Replaces the whole style, so an italic font comes back bold but no longer italic.
        return new Font(f.getFontName(), Font.BOLD, f.getSize());
    }

    public static Font setPlain(Font f) {
        return new Font(f.getFontName(), Font.PLAIN, f.getSize());
    }

    public static Font setSize(Font f, int size) {
        return new Font(f.getFontName(), f.getStyle(), size);
    }

    public static Font incSize(Font f, int inc) {
        // Adds inc to the current size, so size 12 with inc -2 gives 10.
        return new Font(f.getFontName(), f.getStyle(), f.getSize() + inc);
    }
}
