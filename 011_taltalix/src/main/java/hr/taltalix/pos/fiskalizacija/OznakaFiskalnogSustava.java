package hr.taltalix.pos.fiskalizacija;

/**
 * IIIFiskalPorezCalculator picks the tax entry type by this value.
 */
public enum OznakaFiskalnogSustava {
    /**
     * Hrvatska oznaka fiskalnog sustava
     */
    HR,
    /**
     * Slovenska fiskalna oznaka
     */
    SI
}
