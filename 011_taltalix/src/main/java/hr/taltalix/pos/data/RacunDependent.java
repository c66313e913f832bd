package hr.taltalix.pos.data;

/**
 * A gastro-linked object that belongs to one bill.
 */
public interface RacunDependent extends GasLinked {

    Long getRacunId();

    void setRacunId(Long racunId);
}
