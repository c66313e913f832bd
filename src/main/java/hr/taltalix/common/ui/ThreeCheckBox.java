/*
 * A checkbox with three states (unchecked, checked, unmodified) whose value lives in an inner
 * model. Painting is bracketed by model calls, so state 2 draws greyed yet stays clickable. After
 * each paint the label is rebuilt, with the unmodified text prefixed in state 2.
 */
package hr.taltalix.common.ui;

import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.Graphics;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

/**
 * Three states: 0 unchecked, 1 checked, 2 unmodified.
 */
public class ThreeCheckBox extends JCheckBox {

	ThreeToggleButtonModel theModel = new ThreeToggleButtonModel();
	private String originalText;
	private String unmodifiedString;
	private final static ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(ThreeCheckBox.class);

	public ThreeCheckBox() {
		this(null, BUNDLE.getString("label.nepromijenjeno"));
	}

	public ThreeCheckBox(String text, String unmodifiedString) {
		// Starts unchecked, then replaces the unmodified text that the delegate read from the
		// bundle.
		this(text, 0);
		originalText = text;
		this.unmodifiedString = unmodifiedString;
	}

	public ThreeCheckBox(String aString, int v) {
		super(aString);
		originalText = aString;
		unmodifiedString = BUNDLE.getString("label.nepromijenjeno");
		theModel.setSelected(v);
		setModel(theModel);
	}

	@Override
	public void paintComponent(Graphics g) {
		theModel.beforePaint();
		super.paintComponent(g);
		theModel.afterPaint();
	}

	/**
	 * 
	 * @return int: 0 false, 1 true, 2 unmodified
	 */
	public int getSelected() {
		return theModel.getSelected();
	}

	public void setSelected(int v) {
		theModel.setSelected(v);
	}

	/**
	 * Reports itself disabled only while painting in state 2, so it draws greyed yet still takes
	 * clicks.
	 */
	class ThreeToggleButtonModel extends JToggleButton.ToggleButtonModel {

		private boolean isPaint = false;
		private int theValue = 2;

		public int getSelected() {
			return theValue;
		}

		@Override
		public boolean isEnabled() {
			// True only during paintComponent, so state 2 looks disabled but still accepts clicks.
			return isPaint && theValue > 1 ? false : super.isEnabled();
		}

		public void beforePaint() {
			isPaint = true;
		}

		public void afterPaint() {
			isPaint = false;
			resetText(); //glup hack
		}

		private void resetText() {
			if (null != originalText) {
				// For text "Save" in state 2, the label becomes the unmodified string, then " -
				// Save".
				setText((theValue == 2 ? unmodifiedString + " - " : "") + ThreeCheckBox.this.originalText);
			} else {
				setText(theValue == 2 ? unmodifiedString : "");
			}
		}

		/**
		 * Negative values map to 2.
		 */
		public void setSelected(int v) {
			// For example, -1 stores 2 and leaves the base model unselected.
			theValue = v < 0 ? 2 : v;
			super.setSelected(v == 1);
		}

		@Override
		public void setSelected(boolean b) {
			// Ignores the argument, so each click cycles the value: 2 gives 0, 0 gives 1, 1 gives
			// 2.
			theValue = (theValue + 1) % 3;
			super.setSelected(theValue == 1);
		}
	}

}
