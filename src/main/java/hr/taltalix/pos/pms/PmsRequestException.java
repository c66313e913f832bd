package hr.taltalix.pos.pms;

import hr.taltalix.common.utilities.UtilitiesText;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A request to a hotel PMS (Opera, Protel) failed: no connection, an error answer or an answer
 * that could not be read. The bundle text is a MessageFormat pattern; a Throwable given as the last
 * argument also becomes the cause.
 */
public class PmsRequestException extends RuntimeException {

    public PmsRequestException(String message) {
        super(message);
    }

    public PmsRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public PmsRequestException(ResourceBundle bundle, String key, Object... arguments) {
        super(MessageFormat.format(UtilitiesText.createMessage(bundle, key, ""), arguments), lastCause(arguments));
    }

    private static Throwable lastCause(Object[] arguments) {
        if (arguments != null && arguments.length > 0 && arguments[arguments.length - 1] instanceof Throwable) {
            return (Throwable) arguments[arguments.length - 1];
        }
        return null;
    }
}
