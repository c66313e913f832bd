package hr.taltalix.pos.data;

/**
 * Why a bill was cancelled (storniran): by hand at the till, by a paycard payment change, or
 * because the tax authority (PSO) refused the bill. Stored by name.
 */
public enum StornoTip {
    RUCNI,
    PAYCARD,
    PSO_GRESKA;

    /** The mark sent to the gastro (GAS) system for this kind of cancellation: its name. */
    public String getGasOznaka() {
        return name();
    }
}
