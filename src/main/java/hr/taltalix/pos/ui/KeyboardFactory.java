package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.plaf.touchscreen.Keyboard;
import hr.taltalix.plaf.touchscreen.event.KeyboardListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * Prikaz tipkovnice zaslona u modalnom dijalogu nad zadanim prozorom. Dijalog se zatvara potvrdom
 * ili odustajanjem; sto se s unosom radi odlucuju slusatelji koje je pozivatelj dodao tipkovnici.
 */
public final class KeyboardFactory {

	private KeyboardFactory() {
	}

	public static void show(Window owner, Keyboard keyboard) {
		final JDialog dialog;
		if (owner instanceof Dialog) {
			dialog = new JDialog((Dialog) owner, true);
		} else {
			dialog = new JDialog((Frame) owner, true);
		}
		dialog.setUndecorated(true);
		keyboard.addKeyboardListener(new KeyboardListener() {
			public void onCommit(CommitEvent event) {
				dialog.dispose();
			}

			public void onCancel(CancelEvent event) {
				dialog.dispose();
			}
		});
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(keyboard, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}
}
