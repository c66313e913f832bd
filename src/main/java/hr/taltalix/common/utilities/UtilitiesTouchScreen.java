package hr.taltalix.common.utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.AbstractButton;

import hr.taltalix.common.ui.JButtonCancel;
import hr.taltalix.plaf.AbstractApplicationUIManager;

/**
 * Uredivanje gumba za rad na zaslonu osjetljivom na dodir: veci font, veca povrsina za prst, bez
 * fokusa (dodir ne smije odvuci fokus s polja za unos).
 */
public final class UtilitiesTouchScreen {

    /**
     * Najmanja visina gumba za dodir, u pikselima.
     */
    public static final int MIN_TOUCH_HEIGHT = 40;

    private UtilitiesTouchScreen() {
    }

    public static void decorateButton(AbstractButton button) {
        button.setFont(AbstractApplicationUIManager.FONT_COMPONENT);
        button.setFocusable(false);
        button.setMargin(new Insets(5, 10, 5, 10));
        Dimension size = button.getPreferredSize();
        if (size.height < MIN_TOUCH_HEIGHT) {
            button.setPreferredSize(new Dimension(size.width, MIN_TOUCH_HEIGHT));
        }
    }

    /**
     * Kao decorateButton, uz boju gumba za odustajanje i bijeli tekst.
     */
    public static void decorateCancelButton(AbstractButton button) {
        decorateButton(button);
        button.setBackground(JButtonCancel.CANCEL_COLOR);
        button.setForeground(Color.WHITE);
    }
}
