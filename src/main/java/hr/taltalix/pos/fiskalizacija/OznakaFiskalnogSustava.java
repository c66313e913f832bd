package hr.taltalix.pos.fiskalizacija;

/**
 * IIIFiskalPorezCalculator picks the tax entry type by this value.
 */
public enum OznakaFiskalnogSustava {
    /**
     * Hrvatska oznaka fiskalnog sustava
     */
    HR("hr"),
    /**
     * Slovenska fiskalna oznaka
     */
    SI("sl"),
    /**
     * Austrijska fiskalna oznaka
     */
    AT("de");

    private final String jezik;

    OznakaFiskalnogSustava(String jezik) {
        this.jezik = jezik;
    }

    /**
     * Jezik (ISO 639 kod) na kojem se ispisuju racuni tog fiskalnog sustava.
     */
    public String getJezik() {
        return jezik;
    }
}
