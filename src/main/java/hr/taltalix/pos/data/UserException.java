package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Error whose message is meant for the user (shown in a dialog or sent to the remote
 * client). The message is given directly or read from a bundle by key and formatted with the
 * arguments. The first String argument is kept as the key of the field or item the error is about
 * (e.g. "SIFRA"), so a form can focus that field. Unchecked: the functions throw it from any
 * depth without declaring it.
 */
public class UserException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String key;

	public UserException(String message) {
		super(message);
	}

	public UserException(String message, Throwable cause) {
		super(message, cause);
	}

	public UserException(Throwable cause) {
		super(cause);
	}

	public UserException(ResourceBundle bundle, String bundleKey) {
		super(UtilitiesText.createMessage(bundle, bundleKey, ""));
	}

	/**
	 * The bundle text is a MessageFormat pattern filled with the arguments.
	 */
	public UserException(ResourceBundle bundle, String bundleKey, Object... arguments) {
		super(MessageFormat.format(UtilitiesText.createMessage(bundle, bundleKey, ""), arguments));
		this.key = firstStringArgument(arguments);
	}

	public UserException(ResourceBundle bundle, String bundleKey, Throwable cause, Object... arguments) {
		super(MessageFormat.format(UtilitiesText.createMessage(bundle, bundleKey, ""), arguments), cause);
		this.key = firstStringArgument(arguments);
	}

	public UserException(ResourceBundle bundle, String bundleKey, Throwable cause) {
		super(UtilitiesText.createMessage(bundle, bundleKey, ""), cause);
	}

	private static String firstStringArgument(Object[] arguments) {
		if (null != arguments && arguments.length > 0 && arguments[0] instanceof String) {
			return (String) arguments[0];
		}
		return null;
	}

	/**
	 * Key of the field or item the error is about; null when none was given.
	 */
	public String getKey() {
		return key;
	}
}
