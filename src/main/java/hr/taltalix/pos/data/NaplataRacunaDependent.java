package hr.taltalix.pos.data;

/**
 * A gastro-linked object that belongs to one payment of a bill.
 */
public interface NaplataRacunaDependent extends GasLinked {
}
