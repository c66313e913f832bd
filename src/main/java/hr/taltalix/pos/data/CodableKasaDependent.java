package hr.taltalix.pos.data;

import hr.taltalix.common.model.data.Codable;

/**
 * A coded object (sifra) that belongs to one kasa.
 */
public interface CodableKasaDependent extends Codable {

    Long getKasaId();
}
