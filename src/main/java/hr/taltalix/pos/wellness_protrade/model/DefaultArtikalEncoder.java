/*
 * Writes each item as its sifra, '!', the count, then '#', after any existing text, so the output
 * can be read back by DefaultArtikalDecoder.
 */
package hr.taltalix.pos.wellness_protrade.model;

import hr.taltalix.pos.data.Artikal;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultArtikalEncoder implements ArtikalEncoder {

	private static final Log LOG = LogFactory.getLog(DefaultArtikalEncoder.class);

	@Override
	public String encode(Map<Artikal, Integer> artikli) {
		// Starts from an empty prefix, so the output holds only the given items.
		return encode(new String(), artikli);
	}

	@Override
	public String encode(String data, Map<Artikal, Integer> artikli) {
		// A null prefix is logged and treated as empty rather than failing.
		if (null == data) {
			data = new String();
			LOG.warn("Data to encode is null!");
		}
		StringBuilder artikliData = new StringBuilder(data);
		// Existing records are not merged, so a key already present gets a second record, which
		// the decoder later sums.
		for (Artikal artikal : artikli.keySet()) {
			artikliData.append(artikal.getSifra().toString());
			artikliData.append(GatDataStorageSeparators.VALUE_SEPARATOR.getSeparator());
			artikliData.append(artikli.get(artikal));
			artikliData.append(GatDataStorageSeparators.LINE_SEPARATOR.getSeparator());
		}
		return artikliData.toString();
	}
}
