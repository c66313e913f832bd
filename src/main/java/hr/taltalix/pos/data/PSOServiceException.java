package hr.taltalix.pos.data;

import hr.taltalix.common.processor.ProcessorException;

import java.util.ResourceBundle;

/**
 * Slanje u PSO (sustav narudzbi gostiju) nije uspjelo.
 */
public class PSOServiceException extends ProcessorException {

	private static final long serialVersionUID = 1L;

	public PSOServiceException(ResourceBundle bundle, String bundleKey, Object... arguments) {
		super(bundle, bundleKey, arguments);
	}
}
