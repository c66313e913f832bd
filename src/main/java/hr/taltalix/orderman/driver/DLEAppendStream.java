/*
 * Output stream that doubles DLE bytes on their way to the target. A DLE in front of STX or ETX
 * and DLEs in the two checksum positions after DLE ETX stay single.
 */
package hr.taltalix.orderman.driver;

import java.io.IOException;
import java.io.OutputStream;

public class DLEAppendStream extends DLEStream {
    public DLEAppendStream() {
        disableEscape();
    }

    public DLEAppendStream(OutputStream target) {
        this();
        setTarget(target);
    }

    @Override
    protected void processDLEState(int b) throws IOException {
        // The doubling happens one byte late: only when the byte after a DLE turns out to be
        // ordinary data is the extra DLE written.
        if (!isTextControlCharacter(b) && !isChecksumByte())
            target.write(TelegramConstants.DLE);

        disableEscape();
        processNormalState(b);
    }

    @Override
    protected void processNormalState(int b) throws IOException {
        if (b == TelegramConstants.DLE && !isChecksumByte())
            escapeNextByte();

        target.write(b);
    }
}
