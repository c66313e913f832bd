/*
 * Decoder variant with the same parsing as DefaultArtikalDecoder, which it inherits without
 * overriding anything.
 */
package hr.taltalix.pos.wellness_protrade.model;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExcessListArtikalDecoder extends DefaultArtikalDecoder {

	@SuppressWarnings("unused")
	private static final Log LOG = LogFactory.getLog(ExcessListArtikalDecoder.class);

}
