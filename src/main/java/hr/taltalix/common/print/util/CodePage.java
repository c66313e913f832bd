package hr.taltalix.common.print.util;

/**
 * Kodne stranice tekstualnog printera i ESC/POS naredba kojom se odabiru (ESC t n).
 */
public enum CodePage {

    /**
     * Windows-1252 (ESC/POS tablica 16, WPC1252).
     */
    CP_1252(16);

    private static final byte ESC = 0x1B;

    private final int table;

    CodePage(int table) {
        this.table = table;
    }

    /**
     * Bajtovi naredbe za odabir kodne stranice na printeru.
     */
    public byte[] getCommand() {
        return new byte[] { ESC, 't', (byte) table };
    }
}
