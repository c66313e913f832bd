/*
 * Drives a belt printer attached over an orderman's Bluetooth link by sending fixed command
 * sequences through the orderman's ASCII_SCREEN_INSTR channel. Nested openDevice and closeDevice
 * calls share one counter, so only the outermost pair sends the link-open sequence and the
 * print-out job. Text goes through print, which checks its length, converts line breaks and sends
 * it as header, length and bytes. sliceToChunks splits longer text into pieces that print accepts.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.common.ByteUtilities;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.framework.gui.AbstractOrdermanDeviceAware;

import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BeltPrinter extends AbstractOrdermanDeviceAware {

    private static final Log LOG = LogFactory.getLog(BeltPrinter.class);

    private static final int[] OPEN_BLUETOOTH_LINK = {
         0x1B,0xAE,0x00,0x02,0x00,0x00
    };

    private static final int[] CLEAR_BUFFER = {
            0x1B,0xAF,0x01,0x00
    };

    private static final int[] PRINT_OUT_JOB = {
            0x1B,0xAF,0x02,0x00
    };

    /**
     * Header only; print follows it with a one-int length and then the text bytes.
     */
    private static final int[] PRINT_TEXT = {
            0x1B,0xAF,0x03
    };

    private static final int[] SELECT_FONT = {
            0x1B,0xAF,0x05,0x10,0x00,0x00,0x00,0x00,0x02,0x02,0x01,0x00,0x00,0x00

    };

    private static final int[] TURN_OFF_MARKERS = {
            0x1B,0xAF,0x09,0x08,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00
    };
    
    private static final int[] PAPER_FEED = { 
    		0x1B,0xAF,0x1B,0x02,0x96,0x00
    };

    public static final String PRINTER_NAME = "BeltPrinter";

    /**
     * Evaluates to 195 - (3 + 1) = 191 characters.
     */
    public static final int MAX_TEXT_SIZE = 195 -
            (BeltPrinter.PRINT_TEXT.length + 1);

    /**
     * Nesting depth of openDevice calls: the link sequence goes out when it moves from 0 to 1, and
     * the print job when it moves from 1 to 0.
     */
    private int openCount;

    /**
     * Set orderman in belt printer. The orderman must have a bluetooth interface.
     * @param orderman radio orderman
     * @throws NoBluetoothException if the orderman has no bluetooth interface
     */
    @Override
	public void setOrderman(OrdermanDevice orderman) {
        super.setOrderman(orderman);
        String hardwareOption = orderman.getHardwareOption("bluetoothInterface");
        // Boolean.valueOf gives true only for the text true in any case, so a missing (null)
        // option also throws. The orderman has already been stored by super.setOrderman at that
        // point.
        if (Boolean.valueOf(hardwareOption) == false) {
            throw new NoBluetoothException();
        }
    }
    
    public void paperFeed() {
    	orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, BeltPrinter.PAPER_FEED);
    }
    
    public void clearBuffer() {
    	orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, BeltPrinter.CLEAR_BUFFER);
    }
    
    public void turnMarkersOff() {
    	orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, BeltPrinter.TURN_OFF_MARKERS);
    }
    
    public void selectFont() {
    	orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, BeltPrinter.SELECT_FONT);
    }

    /**
     * Open radio link.
     */
    public void openDevice() {
        if (openCount == 0) {
            orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, OPEN_BLUETOOTH_LINK);
        }
        openCount++;
    }

    /**
     * Close radio link and send print out job.
     */
    public void closeDevice() {
        openCount--;
        // Inner closes only unwind the count; the print job is sent once, when the outermost close
        // brings the count back to 0.
        if (openCount > 0) {
            return;
        } else if (openCount < 0) {
            throw new IllegalArgumentException("Already closed!");
        }
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, PRINT_OUT_JOB);
    }

    public boolean isOpen() {
        return openCount > 0;
    }

    /**
     * Prints text to belt printer. Maximum text length is {@value #MAX_TEXT_SIZE}
     * @param text - text to be printed
     */
    public void print(String text) {
        if (text.length() > BeltPrinter.MAX_TEXT_SIZE) {
            throw new IllegalArgumentException("Too much text.");
        }
        String string = convert(text);
        int [] data = ByteUtilities.bytes2Ints(string.getBytes());
        // Brackets the three sends with the orderman's own open and close, not with this printer's
        // counter.
        orderman.openDevice();
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, PRINT_TEXT);
        // The length prefix counts the converted bytes, e.g. if conversion leaves abc, the sends
        // are the header, then {3}, then three byte values.
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, new int[]{ data.length });
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, data);
        orderman.closeDevice();
    }

    private String convert(String string) {
        // CRLF is listed before LF so that a CRLF break becomes one 0x0D rather than two; a lone
        // CR is left as is.
        string = string.replaceAll("\r\n|\n", String.valueOf((char) 0x0D));
        return OrdermanDevice.translateString(string);
    }

    /**
     * Divides text to chunks of {@link #MAX_TEXT_SIZE} - size
     * @param text text to divide
     * @return array of chunks
     */
    public static String[] sliceToChunks(String text) {
        if (text.length() <= BeltPrinter.MAX_TEXT_SIZE) {
            return new String[] { text };
        }
        LinkedList<String> chunks = new LinkedList<String>();
        // Example: 400 characters give chunks of 191, 191 and 18. An empty string yields one empty
        // chunk from the early return.
        while (text.length() > BeltPrinter.MAX_TEXT_SIZE) {
            chunks.add(text.substring(0, BeltPrinter.MAX_TEXT_SIZE));
            text = text.substring(BeltPrinter.MAX_TEXT_SIZE);
        }
        chunks.add(text);
        return chunks.toArray(new String[chunks.size()]);
    }

}
