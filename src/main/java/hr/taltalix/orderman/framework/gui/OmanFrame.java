/*
 * Groups screen controls under one position and size, optionally inside a captioned window, and
 * draws them all on the device in one open/close session. calculateClientArea derives the inner
 * drawing rectangle from the position, the size and whether a caption is set. Each setter that
 * changes one of these recomputes it. add connects a control to this frame and to the current
 * device. setOrderman passes a new device on to every control already added. show sets up the
 * window or clears the area, limits output to the client area, draws the controls in insertion
 * order and records a "frame" touch-screen state.
 */
package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.common.ByteUtilities;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.OrdermanDevice;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * OmanFrame
 * 
 * The container for OmanScreenControls. The need for this object arises when 
 * there is a wish to use the input/output rectangle with caption and/or relative 
 * position of the OmanScreenControls.
 * 
 * Without OmanFrame, you would have to keep track of absolute positions.
 * 
 * @see OmanScreenControl
 */
public class OmanFrame extends AbstractDisposable implements OmanScreenContainer {
	
	private static final Log LOG = LogFactory.getLog(OmanFrame.class);

	/**
	 * Insertion order is also drawing order in show.
	 */
	protected List<OmanScreenControl> controls = new LinkedList<OmanScreenControl>();;

	protected String caption;
	
	protected Point pos = new Point(0, 0);
	
	/**
	 * Holds a placeholder until the constructor runs calculateClientArea.
	 */
	protected Rectangle clientArea = new Rectangle(-1, -1, -1, -1);
	
	/**
	 * Defaults to the full screen.
	 */
	protected Dimension size = new Dimension(DeviceTouchScreen.SCREEN_WIDTH_MAX, DeviceTouchScreen.SCREEN_HEIGHT_MAX);
	
	protected boolean visible;
	
	public OmanFrame() {
		calculateClientArea();
	}
	
	public OmanFrame(String caption) {
		this.caption = caption;
		calculateClientArea();
	}

	public OmanFrame(String caption, int width, int height) {
		this(caption);
		setSize(width, height);
	}
	
	public OmanFrame(String caption, int x, int y, int width, int height) {
		this(caption, width, height);
		setPosition(x, y);
	}
	
	public void setPosition(int x, int y) {
		pos.setLocation(x, y);
		calculateClientArea();
	}
	
	public void setPosition(Point position) {
		setPosition(position.x, position.y);
	}
	
	public Point getPosition() {
		return pos;
	}

	/**
	 * Example: with pos (10, 20) and size 100x50, a caption gives (11, 35, 97, 34). The caption
	 * strip takes 15 rows at the top and 1 column at the left, and the width shrinks by 3 overall.
	 * Without a caption the result is (10, 20, 100, 50).
	 */
	private void calculateClientArea() {
		if (caption != null) {
			clientArea = new Rectangle(
					pos.x + 1, pos.y + 15, 
					size.width - 3, size.height - 16
			); 
		}
		else {
			clientArea = new Rectangle(
					pos.x, pos.y, 
					size.width, size.height
			); 
		}
	}

	public void add(OmanScreenControl control) {
		add(control, -1, -1);
	}
	
	/**
	 * If either x or y is -1, the control keeps its own position. The control gets a device here
	 * only if the frame already has one; otherwise setOrderman hands it over later.
	 */
	public void add(OmanScreenControl control, int x, int y) {
		if (orderman != null) {
			control.setOrderman(orderman);
		}
		if (x != -1 && y != -1) {
			Point position = new Point(x, y);
			control.setPosition(position);
		}
		control.setContainer(this);
		control.addNotify();
		controls.add(control);
	}
	
	public Rectangle getClientArea() {
		return clientArea;
	}

	public void show() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Frame showing: " + this.getClass() + " - " + orderman.getSerialNumber() 
					+ " - caption: " + caption);
		}
		// All screen commands below, including those from each control's show, are sent between
		// openDevice and closeDevice.
		orderman.openDevice();
		DeviceTouchScreen touchScreen = orderman.getTouchScreen();
		touchScreen.resetTouch();
		// With a caption, the message window covers the whole frame and the caption is drawn
		// before output is narrowed to the client area. Without one, the area is cleared after the
		// rectangle is set.
		if (caption != null) {
			touchScreen.setMessageWindow(
				pos.x, pos.y,
				size.width, size.height
			);
			showWindow();
			touchScreen.setOutputRectangle(
				clientArea.x, clientArea.y,
				clientArea.width, clientArea.height
			);
		}
		else {
			touchScreen.setOutputRectangle(
				clientArea.x, clientArea.y,
				clientArea.width, clientArea.height
			);
			touchScreen.clear();
		}
		for (OmanScreenControl control : controls) {
			control.show();
		}
		touchScreen.setTouchEnabled(true);
		orderman.closeDevice();
		visible = true;
		// The frame state replaces any "list" state, so an OmanDeviceList on this device stops
		// reacting to telegrams.
		DeviceTouchScreen.State state = DeviceTouchScreen.State.createState("frame", controls.size());
		orderman.getTouchScreen().setState(state);
		if (LOG.isDebugEnabled()) {
			LOG.debug("Frame shown: " + this.getClass() + " - " + orderman.getSerialNumber() 
					+ " - caption: " + caption);
		}
	}

	private void showWindow() {
		// Layout: three fixed leading values, the caption bytes, then a trailing 0. Example:
		// caption "Hi" gives {0x1b, 0x93, 0x00, 72, 105, 0}.
		int[] captionInts = ByteUtilities.bytes2Ints(caption.getBytes());
		int[] ints = new int[captionInts.length + 4];
		ints[0] = 0x1b;
		ints[1] = 0x93;
		ints[2] = 0x00;
		System.arraycopy(captionInts, 0, ints, 3, captionInts.length);
		ints[ints.length - 1] = 0;

		orderman.send(
			OmanInstruction.ASCII_SCREEN_INSTR, 
			ints
		);
	}
	
	@Override
	protected void _dispose() {
		// Each control is unregistered before it is disposed; nothing is sent to the device
		// screen.
		for (OmanScreenControl control : controls) {
			control.removeNotify();
			control.dispose();
		}
		visible = false;
	}

	public void centerOnScreen() {
		// Uses integer division. Example: an output width of 240 and a frame width of 100 give x =
		// 70. The position is not checked against the size limits.
		DeviceTouchScreen touchScreen = orderman.getTouchScreen();
		setPosition(
			(int) Math.floor((touchScreen.getOuputRectangle().width - size.width) / 2), 
			(int) Math.floor((touchScreen.getOuputRectangle().height - size.height) / 2)
		);
		calculateClientArea();
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Only sets the flag and passes it on to the controls; nothing is sent to the device.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		for (OmanScreenControl control : controls) {
			control.setVisible(visible);
		}
	}

	public Dimension getSize() {
		return size;
	}

	public void setSize(int width, int height) {
		// The bounds depend on the current position. The five-argument constructor calls this
		// while pos is still (0, 0), so there the size is checked against the full screen.
		if (width > (DeviceTouchScreen.SCREEN_WIDTH_MAX - pos.x)) {
			throw new IllegalArgumentException("Width overflow");
		}
		if (height > (DeviceTouchScreen.SCREEN_HEIGHT_MAX - pos.y)) {
			throw new IllegalArgumentException("Height overflow");
		}
		size.setSize(width, height);
		calculateClientArea();
	}

	public void setSize(Dimension size) {
		setSize(size.width, size.height);
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
		calculateClientArea();
	}
	
	@Override
	public void setOrderman(OrdermanDevice orderman) {
		super.setOrderman(orderman);
		for (OmanScreenControl control : controls) {
			control.setOrderman(orderman);
		}
	}

	public List<OmanScreenControl> getControls() {
		return controls;
	}
}
