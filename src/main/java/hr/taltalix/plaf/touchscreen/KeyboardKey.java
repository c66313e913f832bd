/*
 * Models one keyboard key: its id (a character code used as map key and Robot key code), a base
 * value, shift, Ctrl and AltGr alternatives, and one of four types. getDisplayValue renders the
 * button label as HTML, showing alternative characters only when flags and the alternatives
 * argument allow. Equality and hashing depend on the id alone.
 */
package hr.taltalix.plaf.touchscreen;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Svaka tipka na tipkovnici.
 */
public class KeyboardKey {

	/**
	 * setType accepts only these four values.
	 */
	public static final int ALPHA_NUMERIC_KEY = 0;
	public static final int ALPHA_CONTROL_KEY = 1;
	public static final int NUMERIC_KEY = 2;
	public static final int CONTROL_KEY = 3;

	private int id;
	private Character value;
	private Character shiftValue;
	/**
	 * A primitive, so it is 0 until setCtrlValue is called.
	 */
	private char ctrlValue;
	private Character altGrValue;

	private boolean showShifted = false;
	/**
	 * Stays -1 only through the no-argument constructor, since setType rejects -1.
	 */
	private int type = -1;
	private boolean showAlgrValue = false;

	public KeyboardKey() {
		super();
	}

	public KeyboardKey(int type) {
		setType(type);
	}

	/**
	 * With Keyboard's map the id passed is the value's own character code.
	 */
	public KeyboardKey(int id, char value, int type) {
		this(type);
		this.id = id;
		this.value = value;
	}

	public KeyboardKey(int id, char value, char shiftValue, int type) {
		this(id, value, type);
		this.shiftValue = shiftValue;
	}

	public KeyboardKey(int id, Character value, Character shiftValue, Character altGrValue, int type,
			boolean showShifted, boolean showAlgrValue) {
		this(id, value, type);
		this.shiftValue = shiftValue;
		this.altGrValue = altGrValue;
		this.showShifted = showShifted;
		this.showAlgrValue = showAlgrValue;
	}

	/**
	 * Backspace, Tab and Enter are recognised by id before anything else. Example: value 'q',
	 * shift 'Q', AltGr '\', showShifted false and showAlgrValue true with alternatives on give
	 * "<html><h2>Q</h2>\&nbsp;</html>".
	 */
	public String getDisplayValue(boolean alternatives) {

		if (this.id == KeyEvent.VK_BACK_SPACE) {
			return "<html><h2>BS</h2></html>";
		} else if (this.id == KeyEvent.VK_TAB) {
			return "Tab";
		} else if (this.id == KeyEvent.VK_ENTER) {
			return "<html><h2>Enter</h2></html>";
		}

		// Without alternatives the value is shown as is, not upper-cased.
		if (!alternatives) {
			return "<html><h2>" + (this.value == '<' ? "&lt;" : String.valueOf(this.value)) + "</h2>&nbsp;</html>";
		}
		// A space gets a heading holding only a blank.
		if (this.value == ' ') {
			return "<html><h2> </h2>&nbsp;</html>";
		}
		return "<html>" + getHtmlShiftValue() + "<h2>" + getHtmlUppercaseValue() + "</h2>" + getHtmlAltgrValue()
				+ "&nbsp;</html>";
	}

	/**
	 * The main label is upper-cased, so a key with value 'a' shows "A".
	 */
	private String getHtmlUppercaseValue() {
		// Labels are HTML, so '<' must be escaped as &lt;.
		if (this.value == '<') {
			return "&lt;";
		}

		return String.valueOf(Character.toUpperCase(this.value));

	}

	/**
	 * Empty unless showShifted is set and a shift value exists.
	 */
	private String getHtmlShiftValue() {
		if (showShifted && !Objects.isNull(shiftValue)) {
			if (this.shiftValue == '<') {
				return "&lt;";
			}

			return this.shiftValue.toString();
		}

		return "";
	}

	/**
	 * Empty unless showAlgrValue is set and an AltGr value exists.
	 */
	private String getHtmlAltgrValue() {
		if (showAlgrValue && !Objects.isNull(altGrValue)) {
			if (this.altGrValue == '<') {
				return "&lt;";
			}

			return altGrValue.toString();
		}
		return "";
	}

	public Character getAltGrValue() {
		if (Objects.isNull(altGrValue)) {
			return null;
		}
		return altGrValue;
	}

	public char getCtrlValue() {
		return ctrlValue;
	}

	public void setCtrlValue(char ctrlValue) {
		this.ctrlValue = ctrlValue;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public char getShiftValue() {
		return this.shiftValue;
	}

	public char getValue() {
		return this.value;
	}

	public void setValue(char value) {
		this.value = value;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * Any value other than the four constants throws IllegalArgumentException, and the stored type
	 * is left unchanged.
	 */
	public void setType(int type) {
		if (type != ALPHA_NUMERIC_KEY && type != ALPHA_CONTROL_KEY && type != NUMERIC_KEY && type != CONTROL_KEY) {
			throw new IllegalArgumentException();
		}
		this.type = type;
	}

	/**
	 * Two keys are equal if their ids are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof KeyboardKey)) {
			return false;
		}

		KeyboardKey keyboardKey = (KeyboardKey) o;

		// Two keys with the same id are equal even when their values differ.
		return this.id == keyboardKey.id;
	}

	/**
	 * The hash code is the id.
	 */
	@Override
	public int hashCode() {
		// Consistent with equals. The key for 'a' hashes to 97.
		return this.id;
	}
}
