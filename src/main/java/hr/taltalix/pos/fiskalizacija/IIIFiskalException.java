package hr.taltalix.pos.fiskalizacija;

import hr.taltalix.common.utilities.UtilitiesText;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Unchecked failure of fiscalisation: the fiscal service could not be reached, refused the
 * document, or the document could not be built.
 */
public class IIIFiskalException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IIIFiskalException(String message) {
		super(message);
	}

	public IIIFiskalException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The bundle text is a MessageFormat pattern filled with the arguments.
	 */
	public IIIFiskalException(ResourceBundle bundle, String key, Object... arguments) {
		super(MessageFormat.format(UtilitiesText.createMessage(bundle, key, ""), arguments));
	}
}
