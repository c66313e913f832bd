package hr.taltalix.pos;

import hr.taltalix.common.utilities.UtilitiesText;

import java.util.ResourceBundle;

public class AuthorizationException extends RuntimeException {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    public AuthorizationException() {
        // The default message is read from CommonsBundle; if the key is missing, construction
        // throws MissingResourceException.
        super(BUNDLE.getString("error.neuspjesnaAutorizacija"));
    }

    public AuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
