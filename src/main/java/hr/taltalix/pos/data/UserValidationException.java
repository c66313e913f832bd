package hr.taltalix.pos.data;

/**
 * Data entered by the user that do not pass validation; the message says what is wrong.
 */
public class UserValidationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UserValidationException(String message) {
		super(message);
	}
}
