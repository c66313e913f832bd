/*
 * Unchecked error raised when the remote server cannot run a requested function, optionally with a
 * cause.
 */
package hr.taltalix.pos.remote;

public class PosRemoteServerError extends RuntimeException {

    public PosRemoteServerError(String s) {
        super(s);
    }

    public PosRemoteServerError(String s, Throwable cause) {
        super(s, cause);
    }
}
