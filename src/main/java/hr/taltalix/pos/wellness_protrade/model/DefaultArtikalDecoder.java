/*
 * Parses record text, with records ended by '#' and fields split by '!', into a quantity per key,
 * summing repeated keys. Null input gives an empty map.
 */
package hr.taltalix.pos.wellness_protrade.model;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultArtikalDecoder implements ArtikalDecoder {

	private static final Log LOG =	LogFactory.getLog(DefaultArtikalDecoder.class);

	@Override
	public Map<String, BigDecimal> parse(String data) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Parsing Excess List: \n" + data);
		}
		Map<String, BigDecimal> artikliData = new HashMap<String, BigDecimal>();
		if (null == data) {
			return artikliData;
		}
		// line separator is escaped because split takes a regex
		String[] stavkeData = data.split("\\" + GatDataStorageSeparators.LINE_SEPARATOR.getSeparator());
		for (String stavkaData : stavkeData) {
			String[] stavkaValues = stavkaData.split(GatDataStorageSeparators.VALUE_SEPARATOR.getSeparator());

			// Records with no '!' value are skipped, and fields past the second are ignored. A
			// non-numeric quantity makes the BigDecimal constructor throw NumberFormatException.
			if (stavkaValues.length > 1) {
				BigDecimal kolicina = new BigDecimal(stavkaValues[1]);
				// Repeated keys are summed, e.g. "A!2#B!1#A!3#" yields A=5 and B=1.
				if (artikliData.containsKey(stavkaValues[0])) {
					BigDecimal currentKolicina = artikliData.get(stavkaValues[0]);
					kolicina = kolicina.add(currentKolicina);
				}
				artikliData.put(stavkaValues[0], kolicina);
			}
		}
		return artikliData;
	}
}
