package hr.taltalix.pos.data;

import hr.taltalix.common.model.data.Idable;

/**
 * A stored object with an id that belongs to one kasa.
 */
public interface IdableKasaDependent extends Idable, IdResolvable {

	Long getKasaId();

	void setKasaId(Long kasaId);
}
