package hr.taltalix.common;

import java.util.ResourceBundle;

/**
 * Unchecked exception whose message is meant for the user: either given directly or read from a
 * resource bundle by key.
 */
public class UserException extends RuntimeUserException {

    private static final long serialVersionUID = 1L;

    public UserException(String message) {
        super(message);
    }

    public UserException(ResourceBundle bundle, String key) {
        super(bundle.getString(key));
    }
}
