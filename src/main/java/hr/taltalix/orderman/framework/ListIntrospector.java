/*
 * Turns a keyboard telegram from an on-device list into the selected item indexes, their
 * quantities and the reason the list closed. It works on the scancode/keycode pairs built by the
 * parent. Telegrams with no list scancode are marked UNDEFINED, and a list keycode of 255 marks
 * CLOSE_BUTTON. Otherwise, numpad keys build up a quantity that the next list pair claims.
 */
package hr.taltalix.orderman.framework;

import java.util.LinkedList;

/**
 * Dekodira telegram liste u indekse odabranih stavki i pripadne količine.
 */
public class ListIntrospector extends KeybStringIntrospector {

    public static final int UNDEFINED = -1;
    /**
     * Kada je lista zatvorena pritiskom na enter
     */
    public static final int SELECTION = 0;
    /**
     * Kada je lista zatvorena pritiskom na close button
     */
    public static final int CLOSE_BUTTON = 1;
    /**
     * Indeksi odabranih stavki liste
     */
    private int[] indexes;
    /**
     * Količine odabranih stavki
     */
    private int[] quantities;
    /**
     * Razlog zatvaranja liste
     * UNDEFINED ako telegram nije od liste
     * SELECTION
     * CLOSE_BUTTON
     */
    private int closeReason;

    /**
     * Every path sets closeReason, indexes and quantities, so results from an earlier telegram
     * never carry into this one.
     */
    @Override
    protected void process() {
        if (!isThisListTelegram()) {
            return;
        }

        if (isListClosedByCloseButton()) {
            return;
        }

        this.closeReason = SELECTION;

        StringBuilder quantity = new StringBuilder();
        LinkedList<Integer> idxs = new LinkedList<>();
        LinkedList<Integer> qts = new LinkedList<>();

        // Numpad keycodes are added as characters; a list pair then records its keycode as an
        // index together with the gathered number, or 0 if none was typed, and empties the buffer.
        // For example, numpad '2', numpad '5', list 3, list 7 gives indexes [3,7] and quantities
        // [25,0]. Digits after the last list pair are dropped, and other scancodes are ignored.
        for (ScancodeKeycodePair scancodeKeycodePair : scancodeKeycodePairs) {
            if (scancodeKeycodePair.scancode == SpecialScancodes.SCAN_NUMPAD.scancode) {
                quantity.append((char) scancodeKeycodePair.keycode);
                continue;
            }

            if (scancodeKeycodePair.scancode == SpecialScancodes.SCAN_LIST.scancode) {
                int q = 0;
                if (quantity.length() > 0) {
                    // parseInt throws NumberFormatException if a numpad keycode is not a digit or
                    // the number exceeds the int range.
                    q = Integer.parseInt(quantity.toString());
                }

                qts.add(q);
                idxs.add(scancodeKeycodePair.keycode);
                quantity.delete(0, quantity.length());
            }
        }

        this.indexes = Utilities.objectListToPrimitiveArray(idxs);
        this.quantities = Utilities.objectListToPrimitiveArray(qts);
    }

    private boolean isListClosedByCloseButton() {
        for (ScancodeKeycodePair scancodeKeycodePair : scancodeKeycodePairs) {
            if (scancodeKeycodePair.scancode == SpecialScancodes.SCAN_LIST.scancode) {
                // Any list pair with keycode 255 decides the result, even when other list pairs
                // come before it.
                if (scancodeKeycodePair.keycode == 255) {
                    this.closeReason = CLOSE_BUTTON;
                    this.indexes = new int[0];
                    this.quantities = new int[0];
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isThisListTelegram() {
        for (ScancodeKeycodePair scancodeKeycodePair : scancodeKeycodePairs) {
            if (scancodeKeycodePair.scancode == SpecialScancodes.SCAN_LIST.scancode) {
                return true;
            }
        }
        this.closeReason = UNDEFINED;
        this.indexes = new int[0];
        this.quantities = new int[0];
        return false;
    }

    public int[] getSelectedIndexes() {
        return this.indexes;
    }

    public int[] getQuantities() {
        return this.quantities;
    }

    public int getCloseReason() {
        return this.closeReason;
    }

    /**
     * This is true for both SELECTION and CLOSE_BUTTON.
     */
    public boolean isListNotification() {
        return this.closeReason != UNDEFINED;
    }
}
