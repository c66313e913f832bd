/*
 * Base for byte-stuffing output filters. write sends each byte to a normal handler or an after-DLE
 * handler depending on dleState, then records it in a three-entry history. That history is how the
 * two checksum bytes after DLE ETX are recognised. Subclasses either insert or remove the extra
 * DLE, and the target must be set before writing.
 */
package hr.taltalix.orderman.driver;

import static hr.taltalix.orderman.driver.TelegramConstants.DLE;
import static hr.taltalix.orderman.driver.TelegramConstants.ETX;
import static hr.taltalix.orderman.driver.TelegramConstants.STX;

import java.io.IOException;
import java.io.OutputStream;

public abstract class DLEStream extends OutputStream {
    protected OutputStream target;
    /**
     * history[0] is the byte written just before the current one and history[2] the oldest. All
     * entries are 0 until three bytes have been written.
     */
    protected int[] history = new int[3];
    protected boolean dleState;

    protected void pushOntoHistory(int transfer) {
        history[2] = history[1];
        history[1] = history[0];
        history[0] = transfer;
    }

    protected boolean isChecksumByte() {
        return currentByteIsHighChecksum() || currentByteIsLowChecksum();
    }

    private boolean currentByteIsLowChecksum() {
        return history[2] == DLE && history[1] == ETX;
    }

    /**
     * Example: after writing DLE then ETX, history[1] is DLE and history[0] is ETX, which marks
     * the current byte as the high checksum byte. On the next write the pair has moved to
     * history[2] and history[1], which marks the low byte.
     */
    private boolean currentByteIsHighChecksum() {
        return history[1] == DLE && history[0] == ETX;
    }

    protected boolean isTextControlCharacter(int b) {
        return b == STX || b == ETX;
    }

    public void setTarget(OutputStream target) {
        if (target == null)
            throw new IllegalArgumentException("target = null");

        this.target = target;
    }

    protected void disableEscape() {
        dleState = false;
    }

    protected void escapeNextByte() {
        this.dleState = true;
    }

    @Override
    public void write(int b) throws IOException {

        if (dleState) {
            processDLEState(b);
        } else {
            processNormalState(b);
        }

        // History is updated after handling, so the checks above see only earlier bytes.
        pushOntoHistory(b);
    }

    /**
     * Only the escape flag is cleared; the history keeps its bytes.
     */
    public void reset() {
        disableEscape();
    }

    protected abstract void processDLEState(int b) throws IOException;

    protected abstract void processNormalState(int b) throws IOException;
}
