package hr.taltalix.pos.data;

/**
 * A gastro-linked object that belongs to one bill.
 */
public interface RacunDependent extends GasLinked {

    Long getId();

    void setId(Long id);

    Long getRacunId();

    void setRacunId(Long racunId);
}
