/*
 * Reads a whole file into a string and keeps retrying after a pause of retryMillis while reading
 * fails. With a positive timeout, it rethrows the last IOException from the first failure at or
 * after the deadline. With a timeout of zero or less, it retries until it succeeds or is
 * interrupted.
 */
package hr.taltalix.pos.protel.io;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class ProtelFileReader {
    /**
     * Milliseconds, measured from the start of readAll against wall-clock time; values of 0 or
     * less disable the limit.
     */
    private int timeout = 0;
    
    public String readAll(File file, String charsetName, long retryMillis) throws IOException {
        Date start = new Date();
        
        for(;;) {
            try {
                return FileUtils.readFileToString(file, charsetName);
            } catch(IOException ex) {
                // Example: with timeout 5000 and retryMillis 1000, about six attempts fail before
                // the original exception is thrown.
                if((0 < timeout) && (new Date().getTime() - start.getTime() >= timeout)) {
                    throw ex;
                }
            }
            
            try {
                Thread.sleep(retryMillis);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag before converting the interrupt into an IOException
                // subtype for callers.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while waiting to retry reading " + file);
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
