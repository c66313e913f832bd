/*
 * Describes what one scancode does and how its button looks (colour, text, text size, bold), as a
 * mutable bean compared and hashed by value over all seven fields.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Orderman menu-card scancode action in the export; tip is the ScancodeTip name.
 * Value object: equal when all its values are equal.
 */
public class OrdermanScancodeAkcija implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer scancode;
    private String akcija;
    private String tip;
    private String buttonColor;
    private String buttonText;
    private Integer buttonTextSize;
    /**
     * This is a boxed Boolean, so the bold state has three values, and null is distinct from false
     * for equals.
     */
    private Boolean buttonTextBoldState;

    public Integer getScancode() {
        return scancode;
    }

    public void setScancode(Integer scancode) {
        this.scancode = scancode;
    }

    public String getAkcija() {
        return akcija;
    }

    public void setAkcija(String akcija) {
        this.akcija = akcija;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public Integer getButtonTextSize() {
        return buttonTextSize;
    }

    public void setButtonTextSize(Integer buttonTextSize) {
        this.buttonTextSize = buttonTextSize;
    }

    public Boolean getButtonTextBoldState() {
        return buttonTextBoldState;
    }

    public void setButtonTextBoldState(Boolean buttonTextBoldState) {
        this.buttonTextBoldState = buttonTextBoldState;
    }

    /**
     * The array order fixes the hash: deepHashCode starts at 1 and folds each element in as 31 *
     * result + its hash, with null counting as 0.
     */
    private Object[] values() {
        return new Object[] { scancode, akcija, tip, buttonColor, buttonText, buttonTextSize, buttonTextBoldState };
    }

    @Override
    public boolean equals(Object o) {
        // Subclass instances also pass the instanceof test. Each field is compared with its own
        // equals, so Strings must match exactly, including case and whitespace.
        return o instanceof OrdermanScancodeAkcija && Arrays.deepEquals(values(), ((OrdermanScancodeAkcija) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
