/*
 * Contract for parsing stored item text into decimal quantities keyed by string.
 */
package hr.taltalix.pos.wellness_protrade.model;

import java.math.BigDecimal;
import java.util.Map;

public interface ArtikalDecoder {

	Map<String, BigDecimal> parse(String data);
}
