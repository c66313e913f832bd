package hr.taltalix.pos.pms.opera;

import hr.taltalix.common.utilities.UtilitiesText;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A bill or posting the PMS would not accept (no post allowed, limit exceeded, bad item). The
 * bundle text is a MessageFormat pattern.
 */
public class PMSValidationException extends RuntimeException {

    public PMSValidationException(String message) {
        super(message);
    }

    public PMSValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public PMSValidationException(ResourceBundle bundle, String key, Object... arguments) {
        super(MessageFormat.format(UtilitiesText.createMessage(bundle, key, ""), arguments));
    }
}
