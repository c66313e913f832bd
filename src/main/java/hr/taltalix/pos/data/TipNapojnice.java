package hr.taltalix.pos.data;

/**
 * How a tip was entered: as an amount or as a percentage of the bill.
 */
public enum TipNapojnice {
	IZNOS,
	POSTOTAK
}
