/*
 * Decoder used by the card storage service; it inherits all parsing from DefaultArtikalDecoder
 * without overriding anything.
 */
package hr.taltalix.pos.wellness_protrade.model;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataStorageStavkaDecoder extends DefaultArtikalDecoder {

	@SuppressWarnings("unused")
	private static final Log LOG = LogFactory.getLog(DataStorageStavkaDecoder.class);

}
