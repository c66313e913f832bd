package hr.taltalix.orderman.framework.gui.customcomponents;

import hr.taltalix.orderman.framework.gui.OmanAbstractScreenControl;

/**
 * Text field for showing text. Every text on text field will be written without
 * new line character after it.<br><br>
 * Font for this text field is default.<br><br>
 *
 */
public class OmanTextField extends OmanAbstractScreenControl {
	/** text that is printed */
	private String text;
	/** text that is showed, for case when text is to long. */
	private String textToShow;

	/**
	 * Constructor for this text filed.
	 * @param text - text which will be shown or "" if null
	 */
	public OmanTextField(String text) {
		// Null becomes empty so resize and sliceText can always read the length.
		this.text = text == null ? "" : text;
		setText(this.text);
	}

	/**
	 * Constructor for this text field.<br>
	 * @param text - text which will be shown or "" if null
	 * @param width - value which width will be set in pixels.
	 */
	public OmanTextField(String text, int width){
		this.text = text == null ? "" : text;
		// 14 pixels is one text line, the same height as an OmanList row.
		setSize(width, 14);
		sliceText();
	}

	/**
	 * fitting size of this text field, depending on x coordinate and length of text. If passed by end of screen,
	 * size is adjusting dependeing of predefined last col (145)
	 */
	private void resize() {
		// Clears 5 pixels wider than the old size so remains of the previous text are erased.
		if (visible) orderman.getTouchScreen().clear(pos.x, pos.y, size.width + 5, size.height);
		// Width assumes 6 pixels per character and is clipped at x = 145, e.g. 30 characters at x
		// = 10 need 180 pixels, so width becomes 135.
		int len = text.length() * 6;
		if (len + pos.x > 145) {
			setSize(145 - pos.x, 14);
		}
		else {
			setSize(len, 14);
		}
	}

	/**
	 * slicing text that will be showed depending on text field size.
	 */
	private void sliceText() {
		// e.g. width 135 fits 22 characters; the rest of the text is cut off.
		int numOfVisibleChars = (int) Math.floor(getSize().width / 6);
		// Guards against a negative width, e.g. when x is past 145.
		if (numOfVisibleChars < 0) numOfVisibleChars = 0;
		if (text.length() > numOfVisibleChars) textToShow = text.substring(0, numOfVisibleChars);
		else textToShow = text;
	}

	/**
	 * @return text that is remembered to be written.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Setting default position on screen for text field.
	 */
	@Override
	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		// Width depends on x, so moving the field recalculates it.
		resize();
	}

	/**
	 * After updating text of this text field it is necessary to refresh screen.
	 * @param text - a new text which will be printed out, or "" if null.
	 */
	public void setText(String text) {
		this.text = text == null ? "" : text;
		// The device stays open across the clear in resize and the print in show.
		if (visible) orderman.openDevice();
		resize();
		sliceText();
		if (visible) {
			show();
			orderman.closeDevice();
		}
	}

	/**
	 * Printing text on Device's Screen.
	 */
	@Override
	public void show() {
		super.show();
		orderman.getTouchScreen().print(textToShow);
	}

	@Override
	protected void _dispose() { }
}
