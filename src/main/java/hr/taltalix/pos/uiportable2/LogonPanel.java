/*
 * Swing logon screen for the POS: a password field, an on-screen keypad and keyboard shortcuts
 * collect a code, which is parsed by a ParserProvider parser and handed to the SecurityController.
 * A card reader bean can also fill the field from swiped data and start the same login. On success
 * the Konobar's existing tab in PosTabs is reselected, or a new KonobarPanel context is created
 * around one shared, lazily built billing panel. Enter presses are deferred through a 25 ms
 * one-shot Swing timer that wraps login in a wait cursor. Failures clear the field and show a
 * message in the bottom label, and the shutdown paths end the JVM.
 */
package hr.taltalix.pos.uiportable2;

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
import hr.taltalix.pos.ui.ActionTextLabel;
import hr.taltalix.pos.ui.PosLogon;
import hr.taltalix.pos.ui.PosTabs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * As a PosContext this panel sits in PosTabs like the other contexts, but isOwner never matches a
 * principal, and close and disposeGUI both end the process.
 */
public class LogonPanel extends javax.swing.JPanel implements PosContext, PosLogon {

	/**
	 * Instance initializers run in textual order, so BUNDLE must stay above DEFAULT_NAME and
	 * userPrompt, which read from it.
	 */
	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("LogonPanel");
	private static final Log LOG = LogFactory.getLog(LogonPanel.class);
	public final String DEFAULT_NAME = BUNDLE.getString("button.prijava");
	private final String userPrompt = BUNDLE.getString("button.lozinka");
	private final String enterButton = "ENT";
	private final String clearButton = "CLR";
	private final String shutdownButton = "OFF";
	private JPasswordField passwordField;
	private final int fieldLen = 60;
	private int buttonColor;
	private int operatorColor;
	private int backgroundColor;
	private final PosTabs posTabs;
	private JLabel errorPanel;
	private final int shutdownKeyCode = KeyEvent.VK_F12;
	private JButton buttonShutdown;
	private final KagApplication kagApplication;
	private ClearKey clearKey;
	private final String logonTabTitle = DEFAULT_NAME;
	private final KasaController kasaController;
	private KeyListener keyListener;
	/**
	 * The timer stops itself on its first tick, so it acts as a one-shot delay; each restart
	 * pushes login another 25 ms out, and several Enter presses inside that window end in a single
	 * login.
	 */
	private final Timer timer = new Timer(25, new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			timer.stop();
			Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
			setCursor(hourglassCursor);
			new EnterKey().actionPerformed(null);
			Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
			setCursor(normalCursor);
		}
	});
	private Timer timerEnter;
	private IzradaRacunaPanelTouchScreenNew izradaRacunaPanel;
	private OrdermanCardReader ordermanCardReader;
	private JButton enterJbutton;

	/**
	 * loadPreferences must run before initialize and layoutComponents because both build Color
	 * objects from the int fields it fills.
	 */
	public LogonPanel(final KagApplication app) {
		kagApplication = app;
		kasaController = app.getKasaController();
		posTabs = app.getPosTabs();
		loadPreferences();
		initialize();
		layoutComponents();

		/* build the billing panel once the event queue gets to it */
		SwingUtilities.invokeLater(this::getIzradaRacunaPanel);

		// Runs after layoutComponents because the swipe listener calls login, which uses
		// enterJbutton and the password field created there.
		startOrdermanMSR();
	}

	/**
	 * Swiped data is parsed once here and the result is written into the field; login then reads
	 * and parses the field again. A ParseException shows its message and skips login.
	 */
	private void startOrdermanMSR() {

		ordermanCardReader = (OrdermanCardReader) kagApplication.getBean("ordermanCardReader");
		System.out.println("Orderman msr enabled: " + ordermanCardReader.isEnabled());
		if (ordermanCardReader.isEnabled()) {
			ordermanCardReader.setLoginPanelListener(msrData -> {
				ParserProvider parserProvider = (ParserProvider) kagApplication.getBean("parserProvider");
				try {
					MagneticStripeCardParser parser = parserProvider.getParser(msrData, false, true).parse(msrData);
					String lozinka = parser.getParsed();
					getPasswordField().setText(lozinka);
				} catch (ParseException e) {
					e.printStackTrace();
					onLoginFailed(e.getMessage());
					return;
				}
				login();
			});
		}

	}

	/**
	 * Builds a GridBag keypad. The loop places 9,8,7 in row 1, 6,5,4 in row 2 and 3,2,1 in row 3,
	 * with columns 2,1,0. Each time i % 3 == 1 it moves to the next row, so row is already 4 after
	 * the loop, and the extra increment puts 0 and OFF in row 5.
	 */
	private void layoutComponents() {

		setLayout(new BorderLayout(0, 0));
		JPanel main = new JPanel();
		KeyListener keyListener = getKeyListener();
		main.addKeyListener(keyListener);
		Color bg = new Color(backgroundColor);
		main.setBackground(bg);
		main.setBorder(new LineBorder(AbstractApplicationUIManager.POS_COLOR_LIGHTGRAY));

		GridBagLayout layout = new GridBagLayout();
		main.setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		// Password row spans all four grid columns above the keypad.
		c.gridwidth = 4;
		c.weightx = 0.5;
		c.weighty = 0.5;
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 4;
		JPanel passwordPanel = new JPanel(new BorderLayout());
		passwordPanel.setBackground(bg);
		passwordPanel.setBorder(new EmptyBorder(0, 20, 0, 20));
		main.add(passwordPanel, c);
		JLabel inputLabel = new JLabel(userPrompt);
		inputLabel.setBorder(null);
		inputLabel.setFont(AbstractApplicationUIManager.FONT_LOGON);
		passwordPanel.add(inputLabel, BorderLayout.WEST);

		passwordPanel.add(getPasswordField(), BorderLayout.CENTER);

		int row = 1;
		int col = 2;
		c.gridheight = 1;
		c.gridwidth = 1;
		javax.swing.border.SoftBevelBorder sbb = new javax.swing.border.SoftBevelBorder(SoftBevelBorder.RAISED);
		for (int i = 9; i > 0; i--) {
			JButton b = new JButton(Integer.toString(i));
			b.addKeyListener(keyListener);
			// Non-focusable buttons leave keyboard focus where it was when clicked, so typed keys
			// keep reaching the same listeners.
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
		row++;
		JButton b = new JButton("0");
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
		this.buttonShutdown = b;
		b.addKeyListener(keyListener);
		b.setFont(AbstractApplicationUIManager.FONT_LOGON);
		b.setBackground(new Color(operatorColor));
		b.addActionListener(new ShutdownKey());
		// OFF starts disabled; F12 through LogonKeyListener still reaches ShutdownKey.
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
		// Kept in a field because login's finally block reuses it to clear the field after each
		// attempt.
		clearKey = new ClearKey();
		b.addActionListener(clearKey);
		c.gridx = 3;
		c.gridy = 1;
		// CLR spans rows 1 and 2 in column 3, and ENT below it spans rows 3 to 5.
		c.gridheight = 2;
		c.gridwidth = 1;
		layout.setConstraints(b, c);
		main.add(b);

		this.enterJbutton = new JButton(enterButton);
		enterJbutton.setFocusable(false);
		enterJbutton.addKeyListener(keyListener);
		enterJbutton.setFont(AbstractApplicationUIManager.FONT_LOGON);
		enterJbutton.setBackground(new Color(operatorColor));
		enterJbutton.addActionListener(new EnterKey());
		c.gridx = 3;
		c.gridy = 3;
		c.gridheight = 3;
		c.gridwidth = 1;
		layout.setConstraints(enterJbutton, c);
		main.add(enterJbutton);

		java.lang.ClassLoader loader = getClass().getClassLoader();

		JLabel north = new JLabel(new ImageIcon(loader.getResource("images/white200x510.gif")));
		north.setPreferredSize(new Dimension(100, 100));
		north.setFocusable(false);

		JLabel east = new JLabel(new ImageIcon(loader.getResource("images/white200x510.gif")));
		east.setPreferredSize(new Dimension(100, 200));
		east.setFocusable(false);

		JLabel west = new JLabel(new ImageIcon(loader.getResource("images/white200x510.gif")));
		west.setPreferredSize(new Dimension(100, 200));
		west.setFocusable(false);

		add(main, BorderLayout.CENTER);
		add(north, BorderLayout.NORTH);
		add(getErrorPanel(), BorderLayout.SOUTH);
		add(east, BorderLayout.EAST);
		add(west, BorderLayout.WEST);
	}

	/**
	 * Lazily created once, so onLoginFailed and layoutComponents share the same label instance.
	 */
	private JLabel getErrorPanel() {
		if (null != errorPanel) {
			return errorPanel;
		}
		errorPanel = new ActionTextLabel(2500, new ImageIcon(getClass().getClassLoader().getResource("images/white200x510.gif")));
		errorPanel.setFocusable(false);
		errorPanel.setPreferredSize(new Dimension(100, 100));
		errorPanel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		errorPanel.setVerticalAlignment(javax.swing.SwingConstants.CENTER);
		errorPanel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		errorPanel.setVerticalTextPosition(javax.swing.SwingConstants.CENTER);
		errorPanel.setFont(AbstractApplicationUIManager.FONT_LOGON);
		return errorPanel;
	}

	/**
	 * Created once; layoutComponents, NumKey, login and the card reader listener all share this
	 * instance.
	 */
	private JPasswordField getPasswordField() {
		if (null != passwordField) {
			return passwordField;
		}
		passwordField = new JPasswordField(fieldLen);
		passwordField.setBorder(null);
		passwordField.setFont(AbstractApplicationUIManager.FONT_PASSWORD);
		passwordField.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				// Enter in the field restarts the deferred-login timer rather than calling login
				// directly; other keys restart timerEnter only when it is set.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					timer.restart();
				} else if (null != timerEnter) {
					timerEnter.restart();
				}
			}

		});
		return passwordField;
	}

	/**
	 * The listener is added each time the panel is shown and removed on hide, so its key handling
	 * is active only while the logon tab is visible. passwordField is used directly because
	 * layoutComponents has created it before the panel can be shown.
	 */
	private void initialize() {
		setBackground(new Color(backgroundColor));
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentShown(java.awt.event.ComponentEvent e) {
				posTabs.addKeyListener(getKeyListener());
				addKeyListener(getKeyListener());
				passwordField.requestFocus();
				passwordField.setBorder(new EmptyBorder(0, 10, 0, 10));
			}

			public void componentHidden(java.awt.event.ComponentEvent e) {
				posTabs.removeKeyListener(getKeyListener());
				removeKeyListener(getKeyListener());
			}
		});
	}

	/**
	 * A single instance is needed so the removeKeyListener calls on hide remove the same object
	 * that was added on show.
	 */
	private KeyListener getKeyListener() {
		if (null != keyListener) {
			return keyListener;
		}
		keyListener = new LogonKeyListener(posTabs, shutdownKeyCode);
		return keyListener;
	}

	private void loadPreferences() {
		// Packed 0xRRGGBB values for new Color(int).
		operatorColor = AbstractApplicationUIManager.INT_COLOR_RACUN_OPERATOR;
		buttonColor = AbstractApplicationUIManager.INT_COLOR_LOGON_BUTTON;
		backgroundColor = AbstractApplicationUIManager.INT_COLOR_LOGON_BACKGROUND;
		// Customer display setup runs during construction, before the panel is laid out.
		initCustomerDisplay();
	}

	/**
	 * ENT is disabled for the attempt. The raw text is parsed before authentication, and checkMeni
	 * runs first so an empty menu stops login. Known exceptions become bundle or exception
	 * messages; any other exception falls to the outer catch, which logs it and calls prijava.
	 */
	private void login() {
		try {
			enterJbutton.setEnabled(false);
			String lozinka = new String(getPasswordField().getPassword());
			ParserProvider parserProvider = (ParserProvider) kagApplication.getBean("parserProvider");
			MagneticStripeCardParser passwordParser = parserProvider.getParser(lozinka, false, true);
			lozinka = passwordParser.parse(lozinka).getParsed();
			SecurityController securityController = kasaController.getSecurityController();
			Konobar konobar;
			try {
				checkMeni();
				// The inner catches return right away, so the finally block below does not run for
				// them; onLoginFailed re-enables ENT instead.
				konobar = securityController.login(lozinka, true);
			} catch (NoSubjectException e) {
				onLoginFailed(BUNDLE.getString("message.applicationError"));
				return;
			} catch (AuthorizationException e) {
				onLoginFailed(BUNDLE.getString("message.autorizationError"));
				return;
			} catch (AlreadyLoggedException | UserException e) {
				onLoginFailed(e.getMessage());
				return;
			}
			try {
				// Reuses the Konobar's open tab when one exists, restoring it instead of building
				// a second context.
				PosContext ctx = posTabs.findContext(konobar);
				if (ctx != null) {
					posTabs.setSelectedIndex(posTabs.indexOf(ctx));
					ctx.restore();
				} else
					logon(konobar);
				// Drops the reader's login listener once a context is selected; getMainPanel
				// registers it again when this panel is requested.
				ordermanCardReader.clearLisener();
			} finally {
				// Runs on success and on failure of the tab switch, re-enabling ENT and blanking
				// the field through ClearKey.
				enterJbutton.setEnabled(true);
				clearKey.actionPerformed(null);
			}
		} catch (Exception e) {
			onLoginFailed(e.getMessage());
			LOG.fatal(e.getMessage(), e);
			prijava();
		}
	}

	/**
	 * Fallback after an unexpected login error: only when the selected tab is a
	 * DefaultKonobarPanel are its GUI resources disposed and the logon panel reselected; failures
	 * here are only logged.
	 */
	private void prijava() {
		try {
			PosTabs posTabs = kagApplication.getPosTabs();
			Component component = posTabs.getSelectedComponent();
			if (component instanceof DefaultKonobarPanel) {
				kagApplication.getPosTabs().disposeCurrentContextsGUI();
				posTabs.setSelectedComponent(kagApplication.getLogonPanel());
			}
		} catch (Exception e) {
			LOG.fatal(e.getMessage(), e);
		}
	}

	/**
	 * One billing panel is built lazily and passed to every KonobarPanel that logon creates; the
	 * constructor schedules this call with invokeLater.
	 */
	public IzradaRacunaPanelTouchScreenNew getIzradaRacunaPanel() {
		if (null != izradaRacunaPanel) {
			return izradaRacunaPanel;
		}

		izradaRacunaPanel = new IzradaRacunaPanelTouchScreenNew(kagApplication, null, new MenuProvider(kasaController));
		return izradaRacunaPanel;
	}

	/**
	 * Returns the field without creating it, so it is null until the scheduled
	 * getIzradaRacunaPanel call has run.
	 */
	public IzradaRacunaPanelTouchScreenNew getIzradaRacunaPanelForGrupe() {
		return izradaRacunaPanel;
	}

	/**
	 * Clears the typed code, shows the message in the bottom label and re-enables ENT so the user
	 * can retry.
	 */
	private void onLoginFailed(String text) {
		getPasswordField().setText("");
		getErrorPanel().setText(text);
		enterJbutton.setEnabled(true);
	}

	public String getShortName() {
		return logonTabTitle;
	}

	public String getName() {
		return logonTabTitle;
	}

	public boolean isOwner(Principal owner) {
		return false;
	}

	public void close() {
		new ShutdownKey().actionPerformed(null);
	}

	public void disposeGUI() {
		new ShutdownKey().actionPerformed(null);
	}

	public void restore() {
		System.out.println("hr.taltalix.pos.ui.LogonPanel - restore");

	}

	/**
	 * Gets the RacuniController for the Konobar, wraps it with the shared billing panel in a new
	 * context, registers it in PosTabs and selects it.
	 */
	public void logon(Konobar konobar) {
		SecurityController securityController = kasaController.getSecurityController();
		RacuniController racuniController = securityController.getRacuniController(konobar);
		PosContext ctx = KonobarPanel.create(getIzradaRacunaPanel(), racuniController, kasaController, kagApplication);
		posTabs.addContext(ctx);
		posTabs.setSelectedComponent((Component) ctx);
	}

	public Component getPanel(Konobar konobar) {
		PosContext context = posTabs.findContext(konobar);
		return null == context ? null : (Component) context;
	}

	/**
	 * Each call re-registers the login listener on the card reader, pairing with clearLisener in
	 * login.
	 */
	public javax.swing.JPanel getMainPanel() {
		ordermanCardReader.chooseLoginLisener();
		return this;
	}

	private class ShutdownKey implements java.awt.event.ActionListener {

		public void actionPerformed(java.awt.event.ActionEvent e) {
			LOG.debug("Shutdown !");
			buttonShutdown.setForeground(Color.white);
			buttonShutdown.setBackground(Color.red);
			// Exits the JVM right after recoloring OFF; close, disposeGUI, the OFF button and the
			// shutdown key all end here.
			System.exit(0);
		}
	}

	private class NumKey implements java.awt.event.ActionListener {

		final String value;

		public NumKey(String v) {
			value = v;
		}

		public void actionPerformed(java.awt.event.ActionEvent e) {
			JPasswordField passwordField = getPasswordField();
			char[] s = passwordField.getPassword();
			// Appends one digit to the current text, treating a null password as empty.
			String newValue = new String(s == null ? new char[0] : s) + value;
			passwordField.setText(newValue);
		}
	}

	private class EnterKey implements java.awt.event.ActionListener {

		int value;

		public void actionPerformed(java.awt.event.ActionEvent e) {
			login();
		}
	}

	private class ClearKey implements java.awt.event.ActionListener {

		public void actionPerformed(java.awt.event.ActionEvent e) {
			getPasswordField().setText("");
			enterJbutton.setEnabled(true);
		}
	}

	/**
	 * Shared listener for PosTabs, this panel and the keypad buttons: digits append, Enter
	 * restarts the login timer and consumes the event, Escape clears and the shutdown key exits.
	 */
	private class LogonKeyListener extends KeyAdapter {

		final PosTabs parent;
		String logonTitle;
		final int shutdownKey;

		public LogonKeyListener(PosTabs parent, int shutdownKey) {
			this.parent = parent;
			this.shutdownKey = shutdownKey;
		}

		public void keyPressed(KeyEvent e) {
			// A pending login is paused while the key is handled and restarted after, so a digit
			// typed within 25 ms of Enter is in the field before login reads it.
			boolean running = timer.isRunning();
			if (running)
				timer.stop();
			if (e.getKeyChar() >= '0' && e.getKeyChar() <= '9')
				new NumKey(e.getKeyChar() + "").actionPerformed(null);
			else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				timer.restart();
				e.consume();
			} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
				new ClearKey().actionPerformed(null);
			else if (e.getKeyCode() == shutdownKey)
				new ShutdownKey().actionPerformed(null);
			if (running) {
				timer.restart();
			}
		}

	}

	private void initCustomerDisplay() {
		// Does nothing unless the customerDisplayEnabled preference is true; it defaults to false.
		if (!CustomerDisplayConfigurationProcessorImpl.PREFERENCES.getBoolean("customerDisplayEnabled", false))
			return;
		try {
			CustomerDisplayService customerDisplay = CustomerDisplayServiceImpl.getInstance();
			customerDisplay.writeIdleMessage();
		} catch (UserException e) {
			// A display failure is only reported through a dialog message, so construction of the
			// panel continues.
			TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "error.pokretanjeCustomerDisplay", e.getMessage());
		}
	}

	/**
	 * When the getStalniMenuSloj layer has no items, the kasa is refreshed once and checked again;
	 * if it is still empty, the UserException is caught in login and its message is shown.
	 */
	private void checkMeni() {
		if (kasaController.getMenuItemsBySloj(kasaController.getStalniMenuSloj()).size() == 0) {
			kasaController.refreshKasa();
			if (kasaController.getMenuItemsBySloj(kasaController.getStalniMenuSloj()).size() == 0)
				throw new UserException(BUNDLE, "message.nijeDefiniranMeniKase");
		}
	}
}
