package hr.taltalix.common.utilities;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Pomocne metode za grafiku: ucitavanje ikona s classpatha i mjerenje teksta.
 */
public final class UtilitiesGraphics {

    private static final Log LOG = LogFactory.getLog(UtilitiesGraphics.class);

    private UtilitiesGraphics() {
    }

    /**
     * Ikona iz slike na classpathu (npr. "images/cancel.png"); animirani GIF ostaje animiran.
     * Vraca null ako slike nema.
     */
    public static ImageIcon loadImageIcon(String name) {
        URL url = UtilitiesGraphics.class.getClassLoader().getResource(name);
        if (url == null) {
            LOG.warn("Nema slike " + name);
            return null;
        }
        return new ImageIcon(url);
    }

    /**
     * Granice teksta ispisanog zadanim fontom na komponenti.
     */
    public static Rectangle2D getStringBounds(Component component, Font font, String text) {
        FontMetrics metrics = component.getFontMetrics(font);
        Graphics graphics = component.getGraphics();
        try {
            return metrics.getStringBounds(text, graphics);
        } finally {
            if (graphics != null) {
                graphics.dispose();
            }
        }
    }
}
