package hr.taltalix.pos.data;

/**
 * A stored object with an id that belongs to one kasa.
 */
public interface IdableKasaDependent extends IdResolvable {

	void setId(Long id);

	Long getKasaId();

	void setKasaId(Long kasaId);
}
