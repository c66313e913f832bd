package hr.taltalix.pos.ui;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Label showing a passing message (an error, a status): a text set with setText is shown for the
 * given time, then the label returns to its static text.
 */
public class ActionTextLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	private String staticText = "";
	private final Timer timer;

	public ActionTextLabel(int trajanjeMs) {
		this(trajanjeMs, null);
	}

	public ActionTextLabel(int trajanjeMs, Icon icon) {
		super(icon);
		timer = new Timer(trajanjeMs, e -> super.setText(staticText));
		timer.setRepeats(false);
	}

	/**
	 * The text shown while no message is.
	 */
	public void setStaticText(String staticText) {
		this.staticText = null == staticText ? "" : staticText;
		if (null == timer || !timer.isRunning()) {
			super.setText(this.staticText);
		}
	}

	public String getStaticText() {
		return staticText;
	}

	/**
	 * Shows the message until the time passes.
	 */
	@Override
	public void setText(String text) {
		super.setText(text);
		if (null != timer) {
			timer.restart();
		}
	}
}
