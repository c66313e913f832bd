package hr.taltalix.common.utilities;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * Check box za touch-screen: ukljucen je obojen zeleno, iskljucen crveno, pa se stanje vidi i na
 * velikom gumbu bez kvacice.
 */
public class ColorCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	private static final Color UKLJUCEN = new Color(0, 170, 0);
	private static final Color ISKLJUCEN = new Color(200, 0, 0);

	public ColorCheckBox() {
		this(null, (String) null);
	}

	public ColorCheckBox(String text, String tip) {
		super(text);
		setToolTipText(tip);
		init();
	}

	public ColorCheckBox(String text, Icon icon) {
		super(text, icon);
		init();
	}

	/**
	 * Dodaje slusaca koji se poziva nakon svih vec dodanih (Swing ih poziva od zadnje dodanog
	 * prema prvom, pa novi ide na pocetak popisa).
	 */
	public void appendActionListener(ActionListener listener) {
		ActionListener[] postojeci = getActionListeners();
		for (ActionListener l : postojeci) {
			removeActionListener(l);
		}
		addActionListener(listener);
		for (int i = postojeci.length - 1; i >= 0; i--) {
			addActionListener(postojeci[i]);
		}
	}

	private void init() {
		setOpaque(true);
		addItemListener(e -> obojaj());
		obojaj();
	}

	private void obojaj() {
		setBackground(isSelected() ? UKLJUCEN : ISKLJUCEN);
	}
}
