/*
 * Shows the POS logon screen: a password field fed by an on-screen keypad, the physical keyboard
 * or a magnetic card reader, with each failed attempt's message shown in a label below. Digits
 * from every source are appended to the one lazily created password field. Enter, the ENT button
 * or a card swipe ends in login, which parses the text through the parser provider, checks that
 * the permanent menu layer has items and asks the security controller for the waiter. A waiter who
 * already has a tab is switched back to it; otherwise logon builds a new waiter context and tab.
 * The Enter key does not log in directly but restarts a 25 ms timer, and the ENT button stays
 * disabled while an attempt runs.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.UserException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.AbstractApplicationUIManager;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.AlreadyLoggedException;
import hr.taltalix.pos.AuthorizationException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.NoSubjectException;
import hr.taltalix.pos.SecurityController;
import hr.taltalix.pos.context.PosContext;
import hr.taltalix.pos.data.CustomerDisplayService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.persistence.CustomerDisplayServiceImpl;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.MagneticStripeCardParser;
import hr.taltalix.pos.model.MenuProvider;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.orderman.OrdermanCardReader;
import hr.taltalix.pos.plugins.model.impl.CustomerDisplayConfigurationProcessorImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.security.Principal;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogonPanel extends JPanel implements PosContext, PosLogon {
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(LogonPanel.class);
	private static final Log LOG = LogFactory.getLog(LogonPanel.class);
	public static final String DEFAULT_NAME = BUNDLE.getString("button.prijava");

	private final String userPrompt = BUNDLE.getString("button.lozinka");

	private final String enterButton = "ENT";
	private final String clearButton = "CLR";
	private final String shutdownButton = "OFF";
	private JPasswordField passwordField;
	/**
	 * Width of the password field in columns, passed to the JPasswordField constructor.
	 */
	private final int fieldLen = 60;
	private int buttonColor;
	private int operatorColor;
	private int backgroundColor;
	private final PosTabs posTabs;
	private JLabel errorPanel;
	/**
	 * F12 in the shared key listener ends the application, the same as the OFF button.
	 */
	private final int shutdownKeyCode = KeyEvent.VK_F12;
	private JButton buttonShutdown; // F12
	private final KagApplication kagApplication;
	private ClearKey clearKey;
	private final String logonTabTitle = LogonPanel.DEFAULT_NAME;
	private final KasaController kasaController;

	private KeyListener keyListener;

	/**
	 * Delays the login by 25 ms after Enter; a restart before it fires starts the countdown over,
	 * so several quick Enter presses give one login.
	 */
	private final Timer timer = new Timer(25, new ActionListener() {

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Stopped first so the repeating Swing timer fires once per restart; the wait cursor
			// is set around the login call and reset when it returns.
			timer.stop();
			final Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
			setCursor(hourglassCursor);
			new EnterKey().actionPerformed(null);
			final Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
			setCursor(normalCursor);
		}
	});
	private javax.swing.Timer timerEnter;
	private IzradaRacunaPanelTouchScreenNew izradaRacunaPanel;
	private OrdermanCardReader ordermanCardReader;
	private JButton enterJbutton;

	public LogonPanel(final KagApplication app) {
		this.kagApplication = app;
		this.kasaController = app.getKasaController();
		this.posTabs = app.getPosTabs();
		loadPreferences();
		initialize();
		layoutComponents();
		// Builds the first receipt panel on the event thread after the constructor returns, so
		// getIzradaRacunaPanelForGrupe has one to return.
		SwingUtilities.invokeLater(() -> getIzradaRacunaPanel());
		// Runs after layoutComponents because a swipe calls login, which needs the ENT button and
		// the password field.
		startOrdermanMSR();
	}

	private void startOrdermanMSR() {
		// The reader bean is fetched even when it is disabled, because login and getMainPanel call
		// it in either case.
		ordermanCardReader = (OrdermanCardReader) kagApplication.getBean("ordermanCardReader");
		System.out.println("Orderman msr enabled: " + ordermanCardReader.isEnabled());
		if (ordermanCardReader.isEnabled()) {
			// A swipe fills the field with the parsed card text and logs in. On ParseException the
			// field is cleared, the error is shown and no login runs.
			ordermanCardReader.setLoginPanelListener(msrData -> {
				final ParserProvider parserProvider = (ParserProvider) kagApplication.getBean("parserProvider");
				try {
					MagneticStripeCardParser parser = parserProvider.getParser(msrData, false, true);
					parser = parser.parse(msrData);
					final String lozinka = parser.getParsed();
					getPasswordField().setText(lozinka);
					login();
				} catch (final ParseException e) {
					e.printStackTrace();
					onLoginFailed(e.getMessage());
				}
			});
		}
	}

	private void layoutComponents() {

		setLayout(new BorderLayout(0, 0));
		final JPanel main = new JPanel();
		// This one shared listener is added to main and to every button below.
		final KeyListener keyListener = getKeyListener();
		main.addKeyListener(keyListener);
		final Color bg = new Color(backgroundColor);

		main.setBackground(bg);
		main.setBorder(new LineBorder(AbstractApplicationUIManager.POS_COLOR_LIGHTGRAY));

		final GridBagLayout layout = new GridBagLayout();
		main.setLayout(layout);
		final GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.BOTH;

		c.gridheight = 1;
		c.gridwidth = 4;
		c.weightx = 0.5;
		c.weighty = 0.5;

		// Row 0, four columns wide: the prompt label and password field span the whole keypad
		// width.
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 4;
		final JPanel passwordPanel = new JPanel(new BorderLayout());
		passwordPanel.setBackground(bg);
		passwordPanel.setBorder(new EmptyBorder(0, 20, 0, 20));
		main.add(passwordPanel, c);

		final JLabel inputLabel = new JLabel(userPrompt);
		inputLabel.setBorder(null);
		inputLabel.setFont(AbstractApplicationUIManager.FONT_LOGON);

		passwordPanel.add(inputLabel, BorderLayout.WEST);
		passwordPanel.add(getPasswordField(), BorderLayout.CENTER);

		// Digit keys start at the top right and fill each row from right to left.
		int row = 1;
		int col = 2;

		c.gridheight = 1;
		c.gridwidth = 1;
		new SoftBevelBorder(SoftBevelBorder.RAISED);
		// gridx takes col before it drops, and after 7, 4 and 1 the row advances and col resets to
		// 2, so row 1 holds 7 8 9, row 2 holds 4 5 6 and row 3 holds 1 2 3 in columns 0 to 2.
		for (int i = 9; i > 0; i--) {
			JButton b;
			b = new JButton(Integer.toString(i));
			b.addKeyListener(keyListener);
			b.setFocusable(false);
			b.setFont(AbstractApplicationUIManager.FONT_LOGON);
			b.setBackground(new Color(buttonColor));
			b.addActionListener(new NumKey(Integer.toString(i)));
			c.gridx = col--;
			c.gridy = row;
			if (i % 3 == 1) {
				row++;
				col = 2;
			}
			layout.setConstraints(b, c);
			main.add(b);
		}

		// The loop leaves row at 4, so 0 (two columns wide) and OFF go on row 5.
		row++;
		JButton b;
		b = new JButton("0");
		b.setFocusable(false);
		b.addKeyListener(keyListener);
		b.setFont(AbstractApplicationUIManager.FONT_LOGON);
		b.setBackground(new Color(buttonColor));
		b.addActionListener(new NumKey("0"));
		c.gridx = 0;
		c.gridy = row;
		c.gridheight = 1;
		c.gridwidth = 2;

		layout.setConstraints(b, c);
		main.add(b);

		b = new JButton(shutdownButton);
		b.setFocusable(false);
		buttonShutdown = b;
		b.addKeyListener(keyListener);
		b.setFont(AbstractApplicationUIManager.FONT_LOGON);
		b.setBackground(new Color(operatorColor));
		b.addActionListener(new ShutdownKey());
		// OFF starts disabled; F12, close and disposeGUI still reach ShutdownKey.
		b.setEnabled(false);
		c.gridx = 2;
		c.gridy = row;
		c.gridheight = 1;
		c.gridwidth = 1;
		layout.setConstraints(b, c);
		main.add(b);

		b = new JButton(clearButton);
		b.setFocusable(false);
		b.addKeyListener(keyListener);
		b.setFont(AbstractApplicationUIManager.FONT_LOGON);
		b.setBackground(new Color(operatorColor));
		// Kept in a field so login can empty the input after each completed attempt.
		clearKey = new ClearKey();
		b.addActionListener(clearKey);
		c.gridx = 3;
		c.gridy = 1;
		// CLR spans rows 1 and 2 in column 3.
		c.gridheight = 2;
		c.gridwidth = 1;
		layout.setConstraints(b, c);
		main.add(b);

		enterJbutton = new JButton(enterButton);
		enterJbutton.setFocusable(false);
		enterJbutton.addKeyListener(keyListener);
		enterJbutton.setFont(AbstractApplicationUIManager.FONT_LOGON);
		enterJbutton.setBackground(new Color(operatorColor));
		enterJbutton.addActionListener(new EnterKey());
		c.gridx = 3;
		c.gridy = 3;
		// ENT spans rows 3 to 5 in column 3, below CLR.
		c.gridheight = 3;
		c.gridwidth = 1;
		layout.setConstraints(enterJbutton, c);
		main.add(enterJbutton);

		final ClassLoader loader = this.getClass().getClassLoader();
		// Image labels pad the north, east and west sides; the south holds the message label.
		final JLabel north = new JLabel(new ImageIcon(loader.getResource("images/white200x510.gif")));
		north.setPreferredSize(new Dimension(100, 100));
		north.setFocusable(false);
		final JLabel east = new JLabel(new ImageIcon(loader.getResource("images/white200x510.gif")));
		east.setPreferredSize(new Dimension(100, 200));
		east.setFocusable(false);
		final JLabel west = new JLabel(new ImageIcon(loader.getResource("images/white200x510.gif")));
		west.setPreferredSize(new Dimension(100, 200));
		west.setFocusable(false);
		add(main, BorderLayout.CENTER);
		add(north, BorderLayout.NORTH);
		add(getErrorPanel(), BorderLayout.SOUTH);
		add(east, BorderLayout.EAST);
		add(west, BorderLayout.WEST);
	}

	private JLabel getErrorPanel() {

		// Created on first call and reused, so layout and every failure message share one label.
		if (null != errorPanel) {
			return errorPanel;
		}
		errorPanel = new ActionTextLabel(2500,
				new ImageIcon(getClass().getClassLoader().getResource("images/white200x510.gif")));
		errorPanel.setFocusable(false);
		errorPanel.setPreferredSize(new Dimension(100, 100));
		errorPanel.setHorizontalAlignment(SwingConstants.CENTER);
		errorPanel.setVerticalAlignment(SwingConstants.CENTER);
		errorPanel.setHorizontalTextPosition(SwingConstants.CENTER);
		errorPanel.setVerticalTextPosition(SwingConstants.CENTER);
		errorPanel.setFont(AbstractApplicationUIManager.FONT_LOGON);
		return errorPanel;
	}

	private JPasswordField getPasswordField() {
		if (null != passwordField) {
			return passwordField;
		}
		passwordField = new JPasswordField(fieldLen);
		passwordField.setBorder(null);
		passwordField.setFont(AbstractApplicationUIManager.FONT_PASSWORD);
		// Enter in the field schedules login through the timer instead of calling it, the same as
		// LogonKeyListener.
		passwordField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					timer.restart();
				} else if (null != timerEnter) {
					timerEnter.restart();
				}
			}
		});
		return passwordField;
	}

	private void initialize() {
		setBackground(new Color(backgroundColor));
		// The key listener is attached only while this panel is shown, so keys typed on other tabs
		// do not reach the logon field.
		addComponentListener(new ComponentAdapter() {
			@Override

			public void componentShown(final ComponentEvent e) {
				posTabs.addKeyListener(getKeyListener());
				LogonPanel.this.addKeyListener(getKeyListener());
				// passwordField is read directly, relying on layoutComponents having created it in
				// the constructor.
				passwordField.requestFocus();
				passwordField.setBorder(new EmptyBorder(0, 10, 0, 10));
			}

			@Override
			public void componentHidden(final ComponentEvent e) {
				// getKeyListener returns the same instance as in componentShown, so this removal
				// matches the earlier add.
				posTabs.removeKeyListener(getKeyListener());
				LogonPanel.this.removeKeyListener(getKeyListener());
			}
		});
	}

	private KeyListener getKeyListener() {
		if (null != keyListener) {
			return keyListener;
		}
		// Created once and cached, so every add and remove uses one object.
		keyListener = new LogonKeyListener(posTabs, shutdownKeyCode);
		return keyListener;
	}

	/**
	 * Packed 0xRRGGBB values for java.awt.Color. Runs before initialize and layout, which read
	 * these fields.
	 */
	private void loadPreferences() {
		this.operatorColor = AbstractApplicationUIManager.INT_COLOR_RACUN_OPERATOR;
		this.buttonColor = AbstractApplicationUIManager.INT_COLOR_LOGON_BUTTON;
		this.backgroundColor = AbstractApplicationUIManager.INT_COLOR_LOGON_BACKGROUND;

		// The customer display is set up during construction; a failure only shows a dialog and
		// the panel is still built.
		initCustomerDisplay();
	}

	private class ShutdownKey implements ActionListener {
		ShutdownKey() {
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			LOG.debug("Shutdown !");
			buttonShutdown.setForeground(Color.white);
			buttonShutdown.setBackground(Color.red);
			// Ends the JVM with status 0; nothing after this call runs.
			System.exit(0);
		}
	}

	private class NumKey implements ActionListener {
		final String value;

		public NumKey(final String v) {
			this.value = v;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final JPasswordField passwordField = getPasswordField();
			final char[] s = passwordField.getPassword();
			// Appends the digit to the current text; a null password counts as empty, so the first
			// press on an empty field yields just that digit.
			final String newValue = new String(s == null ? new char[0] : s) + value;
			passwordField.setText(newValue);

		}
	}

	private class EnterKey implements ActionListener {
		int value;

		@Override
		public void actionPerformed(final ActionEvent e) {
			LogonPanel.this.login();
		}
	}

	private class ClearKey implements ActionListener {
		ClearKey() {

		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Empties the input and re-enables ENT, which login disables while it runs.
			getPasswordField().setText("");
			enterJbutton.setEnabled(true);
		}
	}

	private class LogonKeyListener extends KeyAdapter {
		final PosTabs parent;
		String logonTitle;
		final int shutdownKey;

		public LogonKeyListener(final PosTabs parent, final int shutdownKey) {
			this.parent = parent;
			this.shutdownKey = shutdownKey;
		}

		@Override
		public void keyPressed(final KeyEvent e) {
			// If a login is pending, the timer is paused while the key is handled and restarted
			// afterwards, so each further key pushes the login back another 25 ms.
			final boolean running = LogonPanel.this.timer.isRunning();
			if (running) {
				LogonPanel.this.timer.stop();
			}

			// Digits are matched by key char; Enter, Escape and the shutdown key by key code.
			if (e.getKeyChar() >= '0' && e.getKeyChar() <= '9') {
				new NumKey(e.getKeyChar() + "").actionPerformed(null);
			} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				// Enter restarts the timer, and consume marks the event as handled for later
				// listeners.
				LogonPanel.this.timer.restart();
				e.consume();
			} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				new ClearKey().actionPerformed(null);
			} else if (e.getKeyCode() == shutdownKey) {
				new ShutdownKey().actionPerformed(null);
			}
			if (running) {
				LogonPanel.this.timer.restart();
			}
		}

	}

	private void initCustomerDisplay() {
		// The preference defaults to false, so the display is left alone unless it is enabled.
		if (!CustomerDisplayConfigurationProcessorImpl.PREFERENCES.getBoolean("customerDisplayEnabled", false)) {
			return;
		}
		try {
			final CustomerDisplayService customerDisplay = CustomerDisplayServiceImpl.getInstance();
			customerDisplay.writeIdleMessage();
		} catch (final UserException e) {
			TouchscreenOptionDialog.createMessageForDialog(
					BUNDLE, "error.pokretanjeCustomerDisplay", e.getMessage());
		}
	}

	private void login() {
		try {
			// Disabled at once so a second press cannot start a parallel attempt; every exit below
			// re-enables it through onLoginFailed or the finally block.
			enterJbutton.setEnabled(false);
			String lozinka = new String(getPasswordField().getPassword());
			final ParserProvider parserProvider = (ParserProvider) kagApplication.getBean("parserProvider");
			// Typed and swiped input go through the same parser, so a password typed on the keypad
			// is also reduced to its parsed form before the security check.
			MagneticStripeCardParser passwordParser = parserProvider.getParser(lozinka, false, true);
			passwordParser = passwordParser.parse(lozinka);
			lozinka = passwordParser.getParsed();
			final SecurityController securityController = kasaController.getSecurityController();
			final Konobar konobar;
			try {
				// checkMeni runs before the security login and throws the unchecked UserException
				// when the menu is still empty, which is caught below like a failed login.
				checkMeni();
				konobar = securityController.login(lozinka, true);
			} catch (final NoSubjectException e) {
				onLoginFailed(BUNDLE.getString("message.applicationError"));
				return;
			} catch (final AuthorizationException e) {
				onLoginFailed(BUNDLE.getString("message.autorizationError"));
				return;
			} catch (AlreadyLoggedException | UserException e) {
				onLoginFailed(e.getMessage());
				return;
			}

			try {

				// A waiter with an open context gets that tab selected and restored; otherwise
				// logon builds a new one.
				final PosContext ctx = posTabs.findContext(konobar);
				if (ctx != null) {
					posTabs.setSelectedIndex(posTabs.indexOf(ctx));
					ctx.restore();
				} else {
					logon(konobar);
				}
				// Card input is detached from the logon listener once the waiter's tab is active;
				// getMainPanel attaches it again.
				ordermanCardReader.clearLisener();
			} finally {
				// Runs after success or after an exception in the block above, so ENT is enabled
				// and the field emptied either way.
				enterJbutton.setEnabled(true);
				clearKey.actionPerformed(null);
			}

		} catch (final Exception e) {
			// Reached by a parse error or any other exception, including one from the tab switch
			// after its finally has run; the message is shown, logged and prijava is called.
			onLoginFailed(e.getMessage());
			LOG.fatal(e.getMessage(), e);
			prijava();
		}
	}

	private void prijava() {
		try {
			final PosTabs posTabs = kagApplication.getPosTabs();
			final Component component = posTabs.getSelectedComponent();

			// Only when a DefaultKonobarPanel is selected are the current context GUIs disposed
			// and the logon panel selected again; errors here are only logged.
			if (component instanceof DefaultKonobarPanel) {
				kagApplication.getPosTabs().disposeCurrentContextsGUI();
				posTabs.setSelectedComponent(kagApplication.getLogonPanel());
			}
		} catch (final Exception e) {
			LOG.fatal(e.getMessage(), e);
		}
	}

	@Override
	public IzradaRacunaPanelTouchScreenNew getIzradaRacunaPanel() {
		// Each call builds a new panel and replaces the stored one; the constructor's invokeLater
		// and logon both call it.
		izradaRacunaPanel = new IzradaRacunaPanelTouchScreenNew(kagApplication, null, new MenuProvider(kasaController));
		return izradaRacunaPanel;
	}

	@Override
	public IzradaRacunaPanelTouchScreenNew getIzradaRacunaPanelForGrupe() {
		// Returns the panel from the latest getIzradaRacunaPanel call, null until the first one
		// has run.
		return izradaRacunaPanel;
	}

	private void onLoginFailed(final String text) {
		// Every failure path comes through here, so a rejected password never stays in the field.
		getPasswordField().setText("");
		getErrorPanel().setText(text);
		enterJbutton.setEnabled(true);
	}

	@Override
	public String getShortName() {
		return this.logonTabTitle;
	}

	@Override
	public String getName() {
		// Also overrides Component.getName, so the Swing name of this panel is the tab title too.
		return this.logonTabTitle;
	}

	@Override
	public boolean isOwner(final Principal o) {
		// The logon panel belongs to no principal, so this check never matches.
		return false;
	}

	@Override
	public void close() {
		// Closing or disposing the logon panel ends the application through ShutdownKey.
		new ShutdownKey().actionPerformed(null);
	}

	@Override
	public void disposeGUI() {
		new ShutdownKey().actionPerformed(null);
	}

	@Override
	public void restore() {
		System.out.println("hr.taltalix.pos.ui.LogonPanel - restore");
	}

	@Override
	public void logon(final Konobar konobar) {
		final SecurityController securityController = kasaController.getSecurityController();
		// The waiter's RacuniController comes from the security controller; the new context gets a
		// freshly built receipt panel, is added to the tabs and selected.
		final RacuniController racuniController = securityController.getRacuniController(konobar);
		final PosContext ctx = KonobarPanel.create(getIzradaRacunaPanel(), racuniController, kasaController,
				kagApplication);
		posTabs.addContext(ctx);
		posTabs.setSelectedComponent((Component) ctx);
	}

	@Override
	public Component getPanel(final Konobar konobar) {
		final PosContext context = posTabs.findContext(konobar);
		// Null when the waiter has no open context.
		return null == context ? null : (Component) context;
	}

	/**
	 * Routes the card reader input back to the logon panel.
	 *
	 * @return this panel
	 */
	@Override
	public JPanel getMainPanel() {
		ordermanCardReader.chooseLoginLisener();
		return this;
	}

	private void checkMeni() {
		// If the permanent layer has no items, refreshKasa reloads once and the check repeats
		// before the UserException is thrown.
		if (kasaController.getMenuItemsBySloj(kasaController.getStalniMenuSloj()).size() == 0) {
			kasaController.refreshKasa();
			if (kasaController.getMenuItemsBySloj(kasaController.getStalniMenuSloj()).size() == 0) {
				throw new UserException(BUNDLE, "message.nijeDefiniranMeniKase");

			}
		}
	}

}
