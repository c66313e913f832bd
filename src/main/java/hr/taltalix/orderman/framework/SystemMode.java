package hr.taltalix.orderman.framework;

/**
 * Represents a system mode for an order device. Each flag is sent to the
 * device as one bit of the system mode byte.
 *
 */
public class SystemMode {
    // ########################################################################
    // ATTRIBUTES ######
    // ########################################################################

    // keystroke packing
    private boolean keystrokePacking;

    // extended keystroke format
    private boolean extendedKeystrokeFormat;

    // full screen for the device
    private boolean fullscreen;

    // allows up to 255 macros
    private boolean upTo255MacrosExtension;

    // visual response of the menu card
    private boolean menuCardVisualResponse;

    // drag support for menu cards
    private boolean menuCardDragSupport;

    // vibration feedback upon a transponder read
    private boolean transponderVibrationFeedback;

    // interpretation of special key codes
    private boolean specialKeycodesInterpretation;

    // ########################################################################
    // LOGIC ######
    // ########################################################################

    /**
     * Returns true if the keystroke packing is set for this system mode.
     *
     * @see #setKeystrokePacking(boolean)
     */
    public boolean isKeystrokePacking() {
        // Bit index 0 of the array built in OrdermanDevice.setSystemMode. All flags default to
        // false.
        return keystrokePacking;
    }

    /**
     * @see #isKeystrokePacking()
     */
    public void setKeystrokePacking(boolean keystrokePacking) {
        // Setters only change this object. The device sees a change only when the mode is passed
        // to OrdermanDevice.setSystemMode again.
        this.keystrokePacking = keystrokePacking;
    }

    /**
     * Returns true if the extended keystroke format is set for this system
     * mode.
     *
     * @see #setExtendedKeystrokeFormat(boolean)
     */
    public boolean isExtendedKeystrokeFormat() {
        // Bit index 1 of the system mode array.
        return extendedKeystrokeFormat;
    }

    /**
     * @see #isExtendedKeystrokeFormat()
     */
    public void setExtendedKeystrokeFormat(boolean extendedKeystrokeFormat) {
        this.extendedKeystrokeFormat = extendedKeystrokeFormat;
    }

    /**
     * Returns true if the fullscreen mode is set for this system mode.
     *
     * @see #setFullscreen(boolean)
     */
    public boolean isFullscreen() {
        // Bit index 2 of the system mode array.
        return fullscreen;
    }

    /**
     * Sets the fullscreen mode.
     *
     * @see #isFullscreen()
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /**
     * Returns true if the up to 255 macros extension is set for this system
     * mode.
     *
     * @see #setUpTo255MacrosExtension(boolean)
     */
    public boolean isUpTo255MacrosExtension() {
        // Bit index 3 of the system mode array.
        return upTo255MacrosExtension;
    }

    /**
     * Sets the up to 255 macros extension.
     *
     * @see #isUpTo255MacrosExtension()
     */
    public void setUpTo255MacrosExtension(boolean upTo255MacrosExtension) {
        this.upTo255MacrosExtension = upTo255MacrosExtension;
    }

    /**
     * Returns true if the menu card visual response flag is set.
     *
     * @see #setMenuCardVisualResponse(boolean)
     */
    public boolean isMenuCardVisualResponse() {
        // Bit index 4 of the system mode array.
        return menuCardVisualResponse;
    }

    /**
     * Sets the menu card visual response flag.
     *
     * @see #isMenuCardVisualResponse()
     */
    public void setMenuCardVisualResponse(boolean menuCardVisualResponse) {
        this.menuCardVisualResponse = menuCardVisualResponse;
    }

    /**
     * Returns true if the menu card drag support flag is set.
     *
     * @see #setMenuCardDragSupport(boolean)
     */
    public boolean isMenuCardDragSupport() {
        // Bit index 5 of the system mode array.
        return menuCardDragSupport;
    }

    /**
     * Sets the menu card drag support flag.
     *
     * @see #isMenuCardDragSupport()
     */
    public void setMenuCardDragSupport(boolean menuCardDragSupport) {
        this.menuCardDragSupport = menuCardDragSupport;
    }

    /**
     * Returns true if the transponder vibration feedback flag is set.
     *
     * @see #setTransponderVibrationFeedback(boolean)
     */
    public boolean isTransponderVibrationFeedback() {
        // Bit index 6 of the system mode array.
        return transponderVibrationFeedback;
    }

    /**
     * Sets whether transponders create a vibration on a order device upon a
     * successful read.
     *
     * @see #isTransponderVibrationFeedback()
     */
    public void setTransponderVibrationFeedback(boolean transponderVibrationFeedback) {
        this.transponderVibrationFeedback = transponderVibrationFeedback;
    }

    /**
     * Returns true if the special keycodes interpretation has been set
     * for this system mode.
     *
     * @see #setSpecialKeycodesInterpretation(boolean)
     */
    public boolean isSpecialKeycodesInterpretation() {
        // Bit index 7, the last entry of the system mode array.
        return specialKeycodesInterpretation;
    }

    /**
     * @see #isSpecialKeycodesInterpretation()
     */
    public void setSpecialKeycodesInterpretation(boolean specialKeycodesInterpretation) {
        this.specialKeycodesInterpretation = specialKeycodesInterpretation;
    }
}
