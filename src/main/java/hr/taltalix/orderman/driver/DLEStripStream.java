/*
 * Output stream that undoes DLE doubling. A DLE is passed through and arms the escape; the
 * following byte is dropped unless it is STX, ETX or a checksum byte.
 */
package hr.taltalix.orderman.driver;

import java.io.IOException;
import java.io.OutputStream;

public class DLEStripStream extends DLEStream {
    public DLEStripStream() {
        disableEscape();
    }

    public DLEStripStream(OutputStream target) {
        this();
        setTarget(target);
    }

    @Override
    protected void processDLEState(int b) throws IOException {

        // Example: DLE DLE 0x41 becomes DLE 0x41, while DLE ETX stays DLE ETX.
        if (isTextControlCharacter(b) || isChecksumByte())
            target.write(b);

        disableEscape();
    }

    @Override
    protected void processNormalState(int b) throws IOException {
        if (b == TelegramConstants.DLE)
            escapeNextByte();

        target.write(b);
    }
}
