/*
 * Lets the user enter a tecaj value and a valuta string on the device and hands them to whoever
 * listens on its commit/cancel component. The constructor builds and places every widget, so the
 * commit/cancel listener methods and disposal depend on it having run first. The tecaj button
 * opens one numpad that is reused: its entry is parsed into a BigDecimal and echoed into the tecaj
 * text field. The valuta button opens a new keyboard each time, stores the committed string and
 * brings this frame back. Callers read the results through getSelectedTecaj and getSelectedValuta
 * once the commit/cancel component reports a commit.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.event.OmanNumpadEvent;
import hr.taltalix.orderman.framework.event.OmanNumpadListener;
import hr.taltalix.orderman.framework.event.OmanTouchEvent;
import hr.taltalix.orderman.framework.event.PressListener;
import hr.taltalix.orderman.framework.gui.OmanCommitTouchButton;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanNumpad;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardCancelEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardCommitEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardListener;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanCommitCancelListener;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanCommitCanelComponent;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanKeyboard;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanTextField;

import java.math.BigDecimal;

public class PromjenaTecajaFrame extends OmanFrame{

	private OmanCommitTouchButton tecajButton;
	private OmanNumpad tecajNumpad;
	private OmanTextField tecajText;
	private OmanCommitTouchButton valutaButton;
	private OmanTextField valutaText;
	private OmanCommitCanelComponent commitCanelComponent;

	private BigDecimal tecaj;
	private String valuta;

	/**
	 * Places the widgets at fixed coordinates: the tecaj label is at (10,5) and its button and
	 * text at y 25 (text at x 40), the valuta label is at (10,50) and its row at y 70, and the
	 * commit/cancel component is at (10,110).
	 */
	public PromjenaTecajaFrame(OrdermanDevice orderman) {
		super("Promjena tecaja");
		setOrderman(orderman);

		int x = 10;
		int y = 5;

		add(new OmanTextField("Tecaj:"), x, y);
		OmanCommitTouchButton b1 = getTecajButton();
		y += 20;
		add(b1, x, y);
		OmanTextField t1 = getTecajText();
		x += 30;
		add(t1, x, y);

		x = 10;
		y = 50;
		add(new OmanTextField("Valuta:"), x, y);
		OmanCommitTouchButton b2 = getValutaButton();
		y += 20;
		add(b2, x, y);
		OmanTextField t2 = getValutaText();
		x += 30;
		add(t2, x, y);

		OmanCommitCanelComponent okCancel = getCommitCanelComponent();
		x -= 30;
		y += 40;
		add(okCancel, x, y);
	}

	// COMMIT CANCEL COMPONENT
	private OmanCommitCanelComponent getCommitCanelComponent() {
		// Lazy getter, but the constructor always calls it, so later code reads the
		// commitCanelComponent field directly without a null check.
		if(commitCanelComponent != null)
			return commitCanelComponent;
		
		commitCanelComponent = new OmanCommitCanelComponent();
		// No object is attached to the commit; the entered values are read through the public
		// getters.
		commitCanelComponent.setCommitedObject(null);
		return commitCanelComponent;
	}
	
	// VALUTA
	private OmanTextField getValutaText() {
		if(valutaText != null)
			return valutaText;
		
		valutaText = new OmanTextField("E");
		return valutaText;
	}

	private OmanCommitTouchButton getValutaButton() {
		if(valutaButton != null)
			return valutaButton;
		
		valutaButton = new OmanCommitTouchButton(".");
		// A new keyboard is built on every press, so listeners from earlier presses are never
		// stacked on one keyboard.
		valutaButton.addTouchListener(new PressListener() {
			public void pressed(OmanTouchEvent event) {
				OmanKeyboard keyboard = createValutaKeyboard();
				keyboard.show();
			}
		});
		return valutaButton;
	}

	private OmanKeyboard createValutaKeyboard() {
		OmanKeyboard keyboard = new OmanKeyboard();
		keyboard.setOrderman(orderman);
		keyboard.addKeyboardListener(new KeyboardListener() {
			public void commit(KeyboardCommitEvent e) {
				// On commit the keyboard's string becomes valuta and this frame is shown again. On
				// cancel the frame is shown again and valuta keeps its old value, which is null
				// until the first commit even though the text field starts as "E".
				valuta = e.getCommitedString();
				show();
				valutaText.setText(valuta);
			}

			public void cancel(KeyboardCancelEvent e) {
				show();
			}
		});
		return keyboard;
	}
	
	// TECAJ
	private OmanTextField getTecajText() {
		if(tecajText != null)
			return tecajText;
		
		tecajText =  new OmanTextField(".....");
		return tecajText;
	}

	private OmanCommitTouchButton getTecajButton() {
		if(tecajButton != null)
			return tecajButton;
		
		tecajButton = new OmanCommitTouchButton(".");
		// The numpad is created on the first press and reused afterwards, so its single listener
		// is registered only once.
		tecajButton.addTouchListener(new PressListener() {
			public void pressed(OmanTouchEvent event) {
				OmanNumpad numpad = getTecajNumpad();
				numpad.show();
			}
		});
		return tecajButton;
	}

	private OmanNumpad getTecajNumpad() {
		if(tecajNumpad != null)
			return tecajNumpad;
		
		tecajNumpad = new OmanNumpad("Tecaj");
		tecajNumpad.setOrderman(orderman);
		tecajNumpad.addOmanNumpadListener(new OmanNumpadListener() {
			public void onNumpadSelection(OmanNumpadEvent event) {
				try {
					// If parsing throws NumberFormatException, a message is shown and both tecaj
					// and the text field keep their previous contents.
					tecaj = TextFormatter.currency2BigDecimal(event.getNumpadSelection());
					getTecajText().setText(tecaj.toString());
				} catch (NumberFormatException e) {
					OmanMessageBox.showMessage(orderman, "Neispravan unos.");
				}
			}
		});
		return tecajNumpad;
	}
	
	/**
	 * Relies on the constructor having created commitCanelComponent; the listener is notified when
	 * the user commits or cancels the frame.
	 */
	public void addCommitCancelListener(OmanCommitCancelListener listener) {
		commitCanelComponent.addCommitCancelListener(listener);
	}
	
	public void removeCommitCancelListener(OmanCommitCancelListener listener) {
		commitCanelComponent.removeCommitCancelListener(listener);
	}
	
	// GETTERS
	public BigDecimal getSelectedTecaj() {
		// Null until a numpad entry has been parsed.
		return tecaj;
	}
	public String getSelectedValuta() {
		return valuta;
	}
	
	// DISPOSABLE
	protected void _dispose() {
		super._dispose();
		// the numpad is created lazily, only once the tecaj button was pressed
		if(tecajNumpad != null)
			tecajNumpad.dispose();
		// The constructor always creates this component, so unlike the numpad it is disposed
		// without a check.
		commitCanelComponent.dispose();
	}
	
}
