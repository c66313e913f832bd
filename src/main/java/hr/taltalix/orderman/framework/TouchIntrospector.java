/*
 * Counts how often a configured key appears in the decoded scancode/keycode pairs and derives a
 * selection type and a count from an extended prefix pair. process() recomputes all three values
 * from scratch, and setKey() reruns it when a telegram is already loaded.
 */
package hr.taltalix.orderman.framework;

public class TouchIntrospector extends KeybStringIntrospector {
    private int key;

    private int wedelCount;
    private int selectionType;

    private int timesPressed;

    public static final int NORMAL = 0;

    public static final int DRAG_RIGHT = 1;
    public static final int DRAG_LEFT = 2;

    public static final int DRAG_DOWN = 3;
    public static final int DRAG_UP = 4;

    public TouchIntrospector(final int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public void setKey(final int key) {
        this.key = key;

        // Recomputes at once, so the getters match the new key without a further call.
        if (telegram != null) {
            process();
        }
    }

    public int getWedelCount() {
        return wedelCount;
    }

    public int getSelectionType() {
        return selectionType;
    }

    public int getTimesPressed() {
        return timesPressed;
    }

    public boolean isPressed() {
        return timesPressed > 0;
    }

    /**
     * Each match overwrites wedelCount and selectionType, so the last press of the key wins.
     */
    @Override
    protected void process() {
        timesPressed = 0;
        wedelCount = 0;
        selectionType = 0;

        for (int i = 0; i < scancodeKeycodePairs.length; i++) {
            if ((scancodeKeycodePairs[i].scancode == SpecialScancodes.SCAN_EXT.scancode)
                    && (i + 1 < scancodeKeycodePairs.length)
                    && (scancodeKeycodePairs[i + 1].scancode == SpecialScancodes.SCAN_BUTTON.scancode)
                    && (scancodeKeycodePairs[i + 1].keycode == key)) {
                timesPressed++;
                final ScancodeKeycodePair current = scancodeKeycodePairs[i];
                try {
                    // The extended pair's keycode in hex: 0x32 gives "32", so wedelCount is 3 and
                    // selectionType is 2 (DRAG_LEFT); 0x5 gives wedelCount 0 and type 5.
                    String value = Integer.toHexString(current.keycode);
                    if (value.length() == 1) {
                        wedelCount = 0;
                    } else {
                        wedelCount = Integer.parseInt(String.valueOf(value.charAt(0)), 16);
                    }

                    // The last hex digit is parsed as decimal. For a to f this throws,
                    // selectionType keeps its earlier value and i is not advanced, so the next
                    // pass examines the button pair by itself.
                    selectionType =
                            Integer.parseInt(value.substring(value.length() - 1));
                    i++;
                } catch (NumberFormatException e) {

                }
            } else if ((scancodeKeycodePairs[i].scancode == SpecialScancodes.SCAN_BUTTON.scancode)
                    && (scancodeKeycodePairs[i].keycode == key)) {
                timesPressed++;
                selectionType = NORMAL;
                wedelCount = 0;
            }
        }
    }
}
