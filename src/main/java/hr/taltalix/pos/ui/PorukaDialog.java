package hr.taltalix.pos.ui;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.ui.ErrorManagerAwareDialog;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.data.Tekst;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * Dialog for entering a note (message) on the touch screen: the text, typed on the on-screen
 * keyboard or taken from the list of the till's saved notes. OK fires an action "SUCCESS", Cancel
 * "CANCEL", to the action listeners; the dialog closes either way.
 */
public class PorukaDialog extends ErrorManagerAwareDialog {

	private static final long serialVersionUID = 1L;
	public static final String SUCCESS = "SUCCESS";
	public static final String CANCEL = "CANCEL";

	private final JTextArea textArea = new JTextArea(4, 30);
	private final List<ActionListener> listeners = new ArrayList<ActionListener>();

	private PorukaDialog(Frame owner) {
		super(owner);
	}

	private PorukaDialog(Dialog owner) {
		super(owner);
	}

	/**
	 * @param title the dialog's title
	 * @param listTitle bundle key (Funkcije bundle) or text of the title of the saved notes' list
	 * @param listItemTitle the label of the text field
	 * @param modal the dialog blocks until closed
	 * @param text the initial text
	 * @param napomene the saved notes to choose from
	 * @param saveToDatabase a new text will be saved among the notes (shown to the user)
	 */
	public static PorukaDialog getPorukaDialog(String title, String listTitle, String listItemTitle, boolean modal, String text,
			Collection<? extends Tekst> napomene, boolean saveToDatabase) {
		Window parent = ErrorManager.getParentWindow();
		PorukaDialog dialog = parent instanceof Dialog ? new PorukaDialog((Dialog) parent) : new PorukaDialog((Frame) parent);
		dialog.setTitle(title);
		dialog.setModal(modal);
		dialog.layoutComponents(resolve(listTitle), listItemTitle, text, napomene, saveToDatabase);
		return dialog;
	}

	private static String resolve(String keyOrText) {
		try {
			ResourceBundle bundle = UtilitiesText.getResourceBundleForName("Funkcije");
			return bundle.containsKey(keyOrText) ? bundle.getString(keyOrText) : keyOrText;
		} catch (MissingResourceException e) {
			return keyOrText;
		}
	}

	private void layoutComponents(String listTitle, String listItemTitle, String text, Collection<? extends Tekst> napomene,
			boolean saveToDatabase) {
		Font font = textArea.getFont().deriveFont(18f);
		textArea.setFont(font);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setText(null == text ? "" : text);
		UtilitiesInput.showKeyboardOnClick(textArea);

		final DefaultListModel<String> model = new DefaultListModel<String>();
		if (null != napomene) {
			for (Tekst napomena : napomene) {
				model.addElement(napomena.getTekst());
			}
		}
		final JList<String> list = new JList<String>(model);
		list.setFont(font);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && null != list.getSelectedValue()) {
				textArea.setText(list.getSelectedValue());
			}
		});

		JPanel textPanel = new JPanel(new BorderLayout());
		textPanel.add(new JLabel(listItemTitle), BorderLayout.NORTH);
		textPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);
		if (saveToDatabase) {
			textPanel.add(new JLabel("(+)"), BorderLayout.SOUTH);
		}
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(new JLabel(listTitle), BorderLayout.NORTH);
		listPanel.add(new JScrollPane(list), BorderLayout.CENTER);

		JPanel center = new JPanel(new GridLayout(1, 2, 10, 10));
		center.add(textPanel);
		center.add(listPanel);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> close(SUCCESS));
		JButton cancelButton = new JButton("X");
		cancelButton.addActionListener(e -> close(CANCEL));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	private void close(String command) {
		dispose();
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
		for (ActionListener listener : new ArrayList<ActionListener>(listeners)) {
			listener.actionPerformed(event);
		}
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	/**
	 * The entered text, trimmed.
	 */
	public String getText() {
		return textArea.getText().trim();
	}

	public void showDialog() {
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}
}
