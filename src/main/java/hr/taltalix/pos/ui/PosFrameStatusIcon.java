package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.ImageCache;

import java.awt.Cursor;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Ikona stanja u statusnoj traci glavnog prozora: jedna slika za ukljuceno, druga za iskljuceno
 * stanje; klik mis obraduje zadani slusac. Dodatno stanje (addAditionalStatus) daje drugi par
 * slika kad drugi status (refreshStatus(status, drugiStatus)) nije jednak zadanoj vrijednosti.
 */
public class PosFrameStatusIcon extends JLabel {

	private final Icon iconOn;
	private final Icon iconOff;
	private Icon aditionalIconOn;
	private Icon aditionalIconOff;
	private boolean aditionalStatusNormalValue;
	private boolean status;

	public PosFrameStatusIcon(String iconOn, String iconOff, Boolean status, MouseListener mouseListener) {
		this.iconOn = ImageCache.getInstance().getIcon(iconOn);
		this.iconOff = ImageCache.getInstance().getIcon(iconOff);
		setHorizontalAlignment(SwingConstants.CENTER);
		if (null != mouseListener) {
			addMouseListener(mouseListener);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		refreshStatus(Boolean.TRUE.equals(status));
	}

	/**
	 * Dodatni par slika koji se prikazuje kad drugi status nije normalValue.
	 */
	public void addAditionalStatus(String iconOn, String iconOff, boolean normalValue) {
		this.aditionalIconOn = ImageCache.getInstance().getIcon(iconOn);
		this.aditionalIconOff = ImageCache.getInstance().getIcon(iconOff);
		this.aditionalStatusNormalValue = normalValue;
	}

	public void refreshStatus(boolean status) {
		this.status = status;
		setIcon(status ? iconOn : iconOff);
		repaint();
	}

	public void refreshStatus(boolean status, boolean aditionalStatus) {
		if (null == aditionalIconOn || aditionalStatus == aditionalStatusNormalValue) {
			refreshStatus(status);
			return;
		}
		this.status = status;
		setIcon(status ? aditionalIconOn : aditionalIconOff);
		repaint();
	}

	public boolean getStatus() {
		return status;
	}
}
