package hr.taltalix.common.utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

/**
 * Pomocne metode za Swing prozore i komponente: velicina ogranicena na zaslon, centriranje,
 * izjednacavanje gumba i omogucavanje vise komponenti odjednom.
 */
public final class UtilitiesSwing {

    private UtilitiesSwing() {
    }

    private static Rectangle getScreenBounds() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }

    /**
     * Postavlja velicinu prozora, ali ne vecu od raspolozivog dijela zaslona.
     */
    public static void safeSetSize(Window window, int width, int height) {
        Rectangle screen = getScreenBounds();
        window.setSize(Math.min(width, screen.width), Math.min(height, screen.height));
    }

    public static void safeSetSize(Window window, Dimension size) {
        safeSetSize(window, size.width, size.height);
    }

    /**
     * Centrira prozor na raspolozivom dijelu zaslona.
     */
    public static void centerOnScreen(Window window) {
        Rectangle screen = getScreenBounds();
        Dimension size = window.getSize();
        window.setLocation(screen.x + Math.max(0, (screen.width - size.width) / 2),
                screen.y + Math.max(0, (screen.height - size.height) / 2));
    }

    /**
     * Centrira prozor iznad njegovog vlasnika (ako vlasnik nije prikazan, na zaslonu).
     */
    public static void centerOnTop(Window window) {
        Window owner = window.getOwner();
        if (owner == null || !owner.isShowing()) {
            centerOnScreen(window);
        } else {
            window.setLocationRelativeTo(owner);
        }
    }

    /**
     * Okvir (Frame) u kojem se nalazi komponenta, ili zajednicki okvir JOptionPane-a.
     */
    public static Frame getFrameForComponent(Component component) {
        return JOptionPane.getFrameForComponent(component);
    }

    /**
     * Svim gumbima daje istu (najvecu) preferiranu velicinu.
     */
    public static void equalizeButtonSizes(AbstractButton[] buttons) {
        Dimension max = new Dimension(0, 0);
        for (AbstractButton button : buttons) {
            Dimension d = button.getPreferredSize();
            max.width = Math.max(max.width, d.width);
            max.height = Math.max(max.height, d.height);
        }
        for (AbstractButton button : buttons) {
            button.setPreferredSize(new Dimension(max));
            button.setMinimumSize(new Dimension(max));
            button.setMaximumSize(new Dimension(max));
        }
    }

    /**
     * Omogucava ili onemogucava sve navedene komponente.
     */
    public static void setEnabledAll(boolean enabled, Component[] components) {
        for (Component component : components) {
            if (component != null) {
                component.setEnabled(enabled);
            }
        }
    }

    /**
     * Uklanja tooltipove sa svih stavki izbornika, ukljucujuci podizbornike.
     */
    public static void removeToolTipsFromMenuItems(JPopupMenu menu) {
        removeToolTips(menu);
    }

    private static void removeToolTips(MenuElement element) {
        for (MenuElement sub : element.getSubElements()) {
            Component c = sub.getComponent();
            if (c instanceof JComponent) {
                ((JComponent) c).setToolTipText(null);
            }
            removeToolTips(sub);
        }
    }
}
