/*
 * Declares the visibility, position and size accessors a screen control offers, using awt Point
 * and Dimension values.
 */
package hr.taltalix.orderman.framework.gui;

import java.awt.Dimension;
import java.awt.Point;

public interface OmanScreenControl extends OmanContainable {
    public boolean isVisible();
    public void setVisible(boolean visible);
    public Point getPosition();
    public void setPosition(Point position);
    public Dimension getSize();
    public void setSize(Dimension size);
}
