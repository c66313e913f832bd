/*
 * Drives the touch screen of one orderman device by sending screen instructions through the
 * inherited orderman, and logs each call with the device serial number. Four rectangles mirror the
 * output, message-window, message-box and list windows. Each setter updates its local rectangle
 * first and then sends the same bounds with that window's type number, so the getters report what
 * was last sent. The touch flag, the cursor position and a free-form State value are also kept
 * locally. The relative clear narrows the output window, clears it and then restores the old
 * window, all between one open and one close of the device.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.common.ByteUtilities;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.framework.gui.AbstractOrdermanDeviceAware;

import java.awt.Point;
import java.awt.Rectangle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceTouchScreen extends AbstractOrdermanDeviceAware {

    private static final Log LOG = LogFactory.getLog(DeviceTouchScreen.class);
    public static final char LINE_SEPARATOR = '\r';
    public static final int SCREEN_WIDTH_MAX = 160;
    public static final int SCREEN_HEIGHT_MAX = 160;
    public static final int FONT_HEIGHT = 14;
    /**
     * The four rectangles are only ever changed through setBounds and are never replaced, so a
     * reference returned by a getter also sees later changes.
     */
    private Rectangle outputRectangle = new Rectangle(16, 16, 128, 128);
    private Rectangle messageWindowRectangle = new Rectangle(16, 16, 128, 128);
    private Rectangle messageBoxRectangle = new Rectangle(16, 16, 128, 128);
    private Rectangle listRectangle = new Rectangle(16, 16, 128, 128);
    private boolean touchEnabled;
    private Point currentCursorPos = new Point(0, 0);
    private State state;

    public Rectangle getOuputRectangle() {
        return this.outputRectangle;
    }

    public void setOutputRectangle(int x, int y, int w, int h) {
        this.outputRectangle.setBounds(x, y, w, h);
        // Window type 0 is used for the output window; the other setters send 2 for the message
        // window, 1 for the message box and 3 for the list.
        defWindow(x, y, w, h, 0);
        LOG.info(orderman.getSerialNumber() + " - " + this.outputRectangle.toString());
    }

    public Rectangle getMessageWindow() {
        return this.messageWindowRectangle;
    }

    public void setMessageWindow(int x, int y, int w, int h) {
        this.messageWindowRectangle.setBounds(x, y, w, h);
        defWindow(x, y, w, h, 2);
        LOG.info(orderman.getSerialNumber() + " - " + this.messageWindowRectangle.toString());
    }

    public Rectangle getMessageBox() {
        return this.messageBoxRectangle;
    }

    public void setMessageBox(int x, int y, int w, int h) {
        this.messageBoxRectangle.setBounds(x, y, w, h);
        defWindow(x, y, w, h, 1);
        LOG.info(orderman.getSerialNumber() + " - " + this.messageBoxRectangle.toString());
    }

    public Rectangle getListRectangle() {
        return this.listRectangle;
    }

    public void setListRectangle(int x, int y, int w, int h) {
        this.listRectangle.setBounds(x, y, w, h);
        defWindow(x, y, w, h, 3);
        LOG.info(orderman.getSerialNumber() + " - " + this.listRectangle.toString());
    }

    private void defWindow(int x, int y, int w, int h, int windowType) {
        // Only entries 0 and 1 of each disassembled coordinate are sent, in x, y, w, h order,
        // after the two fixed values and the window type, giving eleven values per instruction.
        int[] xDisassembled = ByteUtilities.disassembleBytes(x);
        int[] yDisassembled = ByteUtilities.disassembleBytes(y);
        int[] wDisassembled = ByteUtilities.disassembleBytes(w);
        int[] hDisassembled = ByteUtilities.disassembleBytes(h);
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, new int[]{
            27, 160, windowType, xDisassembled[0], xDisassembled[1], yDisassembled[0], yDisassembled[1], wDisassembled[0], wDisassembled[1], hDisassembled[0], hDisassembled[1]});
    }

    public void setTouchEnabled(boolean touchEnabled) {
        int[] data;
        if (touchEnabled) {
            data = new int[]{27, 148};
        } else {
            data = new int[]{27, 249};
        }
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, data);
        // The flag is stored only after send returns, so if send throws, isTouchEnabled keeps its
        // old value.
        this.touchEnabled = touchEnabled;
        LOG.info(orderman.getSerialNumber() + " - " + touchEnabled);
    }

    public boolean isTouchEnabled() {
        return this.touchEnabled;
    }

    public void clear(int xRel, int yRel, int wRel, int hRel) {
        // The copy is needed because setOutputRectangle changes outputRectangle in place, so
        // without it the restore would reuse the temporary bounds. For example, with the output at
        // (16,16,128,128), clear(10,20,30,40) clears (26,36,30,40) and then restores
        // (16,16,128,128); only x and y are offsets, while width and height are absolute.
        Rectangle outOld = new Rectangle(outputRectangle);
        // openDevice and closeDevice wrap the three sends; if a setter or clear throws,
        // closeDevice is not reached and the old rectangle is not restored.
        orderman.openDevice();
        setOutputRectangle(xRel + outOld.x, yRel + outOld.y, wRel, hRel);
        clear();
        setOutputRectangle(outOld.x, outOld.y, outOld.width, outOld.height);
        orderman.closeDevice();
    }

    public void clear() {
        // This clears whichever window is currently set as the output window, and the log shows
        // that rectangle.
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, new int[]{27, 67});
        LOG.info(orderman.getSerialNumber() + " - " + this.outputRectangle.toString());
    }

    public void setGraphicCursorPos(int x, int y) {
        // The position is stored before sending, and x and y go out as single values, not split
        // the way defWindow splits its coordinates.
        currentCursorPos.x = x;
        currentCursorPos.y = y;
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, new int[]{27, 66, x, y});
        LOG.info(orderman.getSerialNumber() + " - " + currentCursorPos.toString());
    }

    public void print(String s) {
        // The bytes come from getBytes() in the platform default charset and are converted by
        // ByteUtilities.bytes2Ints before sending.
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, ByteUtilities.bytes2Ints(s.getBytes()));
        LOG.info(orderman.getSerialNumber() + " - " + s);
    }

    public void println(String s) {
        // For example, println("Total") sends "Total\r"; the separator is a carriage return alone.
        print(s + LINE_SEPARATOR);
    }

    public void resetTouch() {
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, new int[]{27, 128});
        LOG.info(orderman.getSerialNumber());
    }

    public void getString(int x, int y, int length) throws IllegalStateException {
        // Sends x, y and length as single values and returns nothing; no reply is read here.
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, new int[]{27, 85, x, y, length});
    }

    /**
     * The state is only stored and returned here; this class never reads it.
     */
    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return this.state;
    }

    public static int getScreenHeightMax() {
        return SCREEN_HEIGHT_MAX;
    }

    public static int getScreenWidthMax() {
        return SCREEN_WIDTH_MAX;
    }

    /**
     * Struktura koja čuva stanje
     */
    public static class State {

        public static final String FRAME = "frame";
        public static final String LIST = "list";
        public static final String NUMPAD = "numpad";
        public static final String MESSAGE_BOX = "message-box";
        public String stateId;
        public Object stateObject;

        /**
         * The constructor is private, so instances come only from createState; stateId is a free
         * string, and the four constants are not enforced.
         */
        private State(String stateId, Object stateObject) {
            this.stateId = stateId;
            this.stateObject = stateObject;
        }

        public static State createState(String stateId, Object stateObject) {
            return new State(stateId, stateObject);
        }
    }
}
