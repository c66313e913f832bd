/*
 * Appends text to a file while holding an exclusive file lock, retrying after retryMillis on any
 * failure. The timeout rule matches ProtelFileReader: a positive timeout ends retrying with an
 * IOException wrapping the last failure, and zero retries indefinitely. Each append leaves the
 * file ending in CRLF: a missing LF or CRLF is added after the data. The lock and channel are
 * released on every attempt, including the one that succeeds.
 */
package hr.taltalix.pos.protel.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Date;

public class ProtelFileWriter {

    private int timeout = 0;

    public void append(File file, String charsetName, String data, long retryMillis) throws IOException {
        Date start = new Date();

        for (;;) {
            FileChannel fc = null;
            FileLock fl = null;

            try {
                fc = new FileOutputStream(file, true).getChannel();
                // tryLock returns null when another process holds an overlapping lock. Throwing
                // here routes that case into the same retry path as a failed open or write.
                fl = fc.tryLock();
                if (null == fl) {
                    throw new IOException("File is locked by another process");
                }
                fc.write(ByteBuffer.wrap(data.getBytes(charsetName)));
                // Normalises the line ending: "abc\r" gets "\n", "abc" gets "\r\n", and "abc\n"
                // gets nothing. Empty data makes charAt throw, which the catch handles like any
                // other failure.
                if (data.charAt(data.length() - 1) == '\r') {
                    fc.write(ByteBuffer.wrap("\n".getBytes(charsetName)));
                } else if (data.charAt(data.length() - 1) != '\n') {
                    fc.write(ByteBuffer.wrap("\r\n".getBytes(charsetName)));
                }

                // The break runs after the finally block, so the lock is released and the channel
                // closed before append returns.
                break;
            } catch (Exception ex) {
                if ((0 < timeout) && (new Date().getTime() - start.getTime() >= timeout)) {
                    throw new IOException(ex);
                }
            } finally {
                // The lock is released before its channel is closed.
                if (null != fl) {
                    fl.release();
                }
                if (null != fc) {
                    fc.close();
                }
            }

            try {
                Thread.sleep(retryMillis);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while waiting to retry append");
            }
        }
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

}
