/*
 * Encoder used by the card storage service, inheriting DefaultArtikalEncoder's format unchanged.
 */
package hr.taltalix.pos.wellness_protrade.model;

public class DataStorageStavkaEncoder extends DefaultArtikalEncoder {
}
