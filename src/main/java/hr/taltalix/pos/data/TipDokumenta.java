package hr.taltalix.pos.data;

/**
 * Kind of document a bill number belongs to: RN an ordinary bill, IRN a bill (invoice) for
 * which a separate number sequence is kept. Stored by name.
 */
public enum TipDokumenta {
    RN,
    IRN
}
