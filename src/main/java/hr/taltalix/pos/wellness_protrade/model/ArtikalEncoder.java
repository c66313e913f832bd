/*
 * Contract for turning item-to-count maps into text, either from scratch or appended after
 * existing text.
 */
package hr.taltalix.pos.wellness_protrade.model;

import hr.taltalix.pos.data.Artikal;

import java.util.Map;

public interface ArtikalEncoder {
	String encode(Map<Artikal, Integer> artikli);
	String encode(String data, Map<Artikal, Integer> artikli);
}
