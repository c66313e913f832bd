package hr.taltalix.pos.data;

/**
 * Why a bill item was cancelled: by hand, with its order, with the whole bill, when the bill
 * was split, by a quantity change (PRO_KOLIC) or by a paycard payment change. Stored by name.
 */
public enum StornoTipStavke {
    RUCNI,
    NARUDZBA,
    RACUN,
    RAZDVOJENE,
    PRO_KOLIC,
    PAYCARD
}
