package hr.taltalix.common.utilities;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Limits a text field's document to a number of characters: text that would go past the limit is
 * cut to what still fits.
 */
public class CharLimitFilter extends DocumentFilter {

	private final int limit;

	public CharLimitFilter(int limit) {
		this.limit = limit;
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
		replace(fb, offset, 0, text, attr);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		String insert = null == text ? "" : text;
		int room = limit - (fb.getDocument().getLength() - length);
		if (room <= 0) {
			insert = "";
		} else if (insert.length() > room) {
			insert = insert.substring(0, room);
		}
		super.replace(fb, offset, length, insert, attrs);
	}
}
