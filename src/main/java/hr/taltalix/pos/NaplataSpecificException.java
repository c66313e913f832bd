/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package hr.taltalix.pos;

public class NaplataSpecificException extends RuntimeException {
    public NaplataSpecificException(String message) {
        super(message);
    }
}
