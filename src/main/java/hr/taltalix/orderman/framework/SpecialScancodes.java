package hr.taltalix.orderman.framework;

/**
 * Enumerates special scancodes.
 *
 */
public enum SpecialScancodes {
    SCAN_LIST(254),
    SCAN_BUTTON(253),
    SCAN_ENTER(252),
    SCAN_MSGBOX(251),
    SCAN_NUMPAD(250),
    SCAN_EXT(249),
    /**
     * No constant uses 248.
     */
    SCAN_FNAME(247),
    SCAN_MORE(246),
    SCAN_TERM(245);

    public final int scancode; // the scancode value

    /**
     * A constructor which sets the scan code mapped to this constant.
     */
    SpecialScancodes(int scancode) {
        this.scancode = scancode;
    }
}
