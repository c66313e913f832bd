package hr.taltalix.pos.data;

/**
 * A gastro-linked object that belongs to one kasa.
 */
public interface GasLinkedKasaDependent extends GasLinked {

    Long getId();

    void setId(Long id);

    Long getKasaId();

    void setKasaId(Long kasaId);
}
