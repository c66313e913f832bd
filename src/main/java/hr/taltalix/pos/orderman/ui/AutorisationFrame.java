/*
 * Password entry frame with an on-screen numeric keypad. Key presses arrive as device telegrams,
 * and the listener decodes them into digits, Enter or Clear. Digits build a hidden password while
 * the text field shows one asterisk per digit. Enter, or a magnetic card swipe, passes the
 * collected text to the abstract authorize. On AuthorizationException the password is reset, the
 * error text is shown for one second and card reading is re-armed. show registers the telegram
 * listener and starts the card reader; _dispose stops the reader and removes the listener.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.KeyProvider;
import hr.taltalix.orderman.framework.KeybStringIntrospector;
import hr.taltalix.orderman.framework.MagneticCardSupport;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.OrdermanTelegramListener;
import hr.taltalix.orderman.framework.TelegramReceivedEvent;
import hr.taltalix.orderman.framework.gui.OmanCommitTouchButton;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanTextField;
import hr.taltalix.pos.AuthorizationException;

import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AutorisationFrame extends OmanFrame {

	protected static final ResourceBundle OMAN_BUNDLE = UtilitiesText
			.getResourceBundleForClass(OmanFrame.class);

	private static final Log LOG = LogFactory
			.getLog(AutorisationFrame.class);

	private OmanTextField textField;
	
	/**
	 * The buffer is replaced rather than emptied whenever it is reset.
	 */
	private StringBuilder password = new StringBuilder();
	
	private MagneticCardSupport magneticCardSupport = null;

	private OrdermanTelegramListener telegramListener;

	public AutorisationFrame(OrdermanDevice orderman) {
		super(OMAN_BUNDLE.getString("title.unesiteLozinku"), 100, 140);
		setOrderman(orderman);
		centerOnScreen();
		layoutComponents();
	}

	/**
	 * Each call builds new card support bound to the given device, and card data goes straight to
	 * fireEnter. The constructor calls this before show needs magneticCardSupport.
	 */
	@Override
	public void setOrderman(OrdermanDevice orderman) {
		super.setOrderman(orderman);
		magneticCardSupport = new MagneticCardSupport(orderman) {			
			protected void processCardData(String cardData) {
				fireEnter(cardData);				
			}
		};
	}

	private void layoutComponents() {
		add(getTextField(), x(0), y(0));
		oneToNine();
		add(zero(), x(0), y(4));
		add(clear(), x(1), y(4));
		add(enter(), x(0), y(5));
	}

	private OmanTextField getTextField() {
		if (null != textField)
			return textField;
		textField = new OmanTextField("", 90);
		return textField;
	}

	private OmanCommitTouchButton enter() {
		return button(String.valueOf("Enter"), KeyProvider.ENTER_KEYS[0]);
	}

	private OmanCommitTouchButton clear() {
		// The telegram listener treats key code KeyProvider.CLEAR as clear.
		return button("CLR", KeyProvider.CLEAR);
	}

	private OmanCommitTouchButton zero() {
		return button(String.valueOf('0'), 48);
	}

	/**
	 * The text is passed through fixNasaSlovaEng and cut to 11 characters. For example, 15
	 * asterisks are shown as 11.
	 */
	public void setText(String text) {
		text=UtilitiesText.fixNasaSlovaEng(text);
		getTextField().setText(
				text.length() > 11 ? text.substring(0, 11) : text);
	}
	
	/**
	 * c starts at 49, the ASCII code for '1', and rises once per button. Rows 1 to 3 therefore
	 * hold '1' to '9', with '1' at column 0 of row 1 and '9' at column 2 of row 3.
	 */
	private void oneToNine() {
		int c = 49;
		for (int row = 1; row < 4; row++)
			for (int col = 0; col < 3; col++) {
				int i = c++;
				add(button(String.valueOf((char) i), i), x(col), y(row));
			}
	}

	/**
	 * Rows are 16 units apart, so the Enter button in row 5 sits at y = 80.
	 */
	private int y(int y) {
		return y * 16;
	}

	/**
	 * Columns are 28 units apart with a 5-unit left margin, so column 2 starts at x = 61.
	 */
	private int x(int x) {
		return x * 28 + 5;
	}

	private OmanCommitTouchButton button(String text, int code) {
		OmanCommitTouchButton tb = new OmanCommitTouchButton(text);
		tb.setMode(0);
		tb.setKey(code);
		return tb;
	}

	/**
	 * The contains check keeps repeated show calls from adding the listener twice.
	 */
	public void show() {
		super.show();
		if (!orderman.containsTelegramListener(getTelegramListener()))
			orderman.addTelegramListener(getTelegramListener());
		magneticCardSupport.startMSR();
	}

	private OrdermanTelegramListener getTelegramListener() {
		if (null != telegramListener)
			return telegramListener;
		telegramListener = new OrdermanTelegramListener() {
			// Telegrams are ignored while the frame is hidden. Enter takes priority over Clear,
			// and at most the first ordinary key of a telegram is added to the password.
			public void telegramReceived(TelegramReceivedEvent event) {
				if (!isVisible())
					return;

				if (LOG.isDebugEnabled())
					LOG.debug("Telegram received");
				final StringBuilder sb = new StringBuilder();
				final boolean[] enter ={false};
				final boolean[] clear ={false};
				KeybStringIntrospector introspector = new KeybStringIntrospector() {
					protected void process() {
						for (ScancodeKeycodePair s : scancodeKeycodePairs) {
							if (s.keycode == KeyProvider.ENTER_KEYS[0]) {
								enter[0] = true;
								continue;
							}else if (s.keycode == KeyProvider.CLEAR) {
								clear[0] = true;
								continue;
							}
							sb.append((char) s.keycode);
						}
					}
				};
				introspector.setTelegram(event.getTelegram());

				// When no ordinary key was decoded, c falls back to the Enter code, but nothing is
				// appended because of the length check below. The asterisk display is still
				// refreshed.
				char c=sb.length()>0?sb.toString().charAt(0):(char)KeyProvider.ENTER_KEYS[0];
				if (enter[0])
					fireEnter(password.toString());
				else
					if (clear[0])
						clearPassword();
					else {					
						if (LOG.isDebugEnabled())
							LOG.debug("Key typed");
						if (sb.length() > 0)
							password.append(c);
						setText(UtilitiesText.fillBefore("", '*', password.length()));
					}
			}
		};
		return telegramListener;
	}

	private void clearPassword() {
		password = new StringBuilder();
		getTextField().setText("");
	}

	protected void _dispose() {
		magneticCardSupport.stop();
		orderman.removeTelegramListener(getTelegramListener());
		super._dispose();
	}

	/**
	 * The parameter shadows the field, so the value checked is the one passed in, either the typed
	 * password or the card data. Success aborts card reading. Failure blocks the calling thread
	 * for one second while the error text is shown, then clears the field.
	 */
	private void fireEnter(String password) {
		try {
			authorize(password);
			magneticCardSupport.abort();
		} catch (AuthorizationException e) {
			this.password = new StringBuilder();
			if (LOG.isWarnEnabled())
				LOG.warn(e.getMessage(), e);
			setText(e.getMessage());
			magneticCardSupport.swipe();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				if (LOG.isErrorEnabled())
					LOG.error(e1.getMessage(), e1);
			}
			setText("");
		}
	}
	
	public abstract void authorize(String password)
			throws AuthorizationException;
}
