package hr.taltalix.orderman.framework.gui;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Base of the controls drawn inside a container. Position is relative to the container's client
 * area, which the container makes the device's output rectangle while it is shown.
 */
public abstract class OmanAbstractScreenControl extends AbstractDisposable implements OmanScreenControl {

	protected Point pos = new Point(0, 0);

	protected Dimension size = new Dimension(0, 0);

	protected boolean visible;

	protected OmanScreenContainer container;

	public Point getPosition() {
		return pos;
	}

	/** Goes through setPosition(int, int), so subclasses that override it see every move. */
	public void setPosition(Point position) {
		setPosition(position.x, position.y);
	}

	public void setPosition(int x, int y) {
		pos.setLocation(x, y);
	}

	public Dimension getSize() {
		return size;
	}

	public void setSize(Dimension size) {
		setSize(size.width, size.height);
	}

	public void setSize(int width, int height) {
		size.setSize(width, height);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public OmanScreenContainer getContainer() {
		return container;
	}

	public void setContainer(OmanScreenContainer container) {
		this.container = container;
	}

	/** Hook called by the container when the control is added; takes nothing by default. */
	public void addNotify() {
	}

	/** Hook called by the container before the control is disposed; gives nothing back by default. */
	public void removeNotify() {
	}

	/**
	 * Marks the control visible and puts the device's graphic cursor on the control's position;
	 * subclasses then draw from there.
	 */
	public void show() {
		visible = true;
		orderman.getTouchScreen().setGraphicCursorPos(pos.x, pos.y);
	}
}
