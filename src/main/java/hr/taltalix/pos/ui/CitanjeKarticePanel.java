package hr.taltalix.pos.ui;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.model.MagneticStripeCardParser;
import hr.taltalix.pos.nfc.NfcReader;
import hr.taltalix.pos.nfc.NfcReaderLIstener;
import hr.taltalix.pos.orderman.OrdermanCardReader;
import hr.taltalix.pos.plugins.model.impl.MagneticStripeReaderProcessorImpl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dialog panel that waits for a card: a swipe on the keyboard card reader (the data arrive as
 * typed text ended by Enter), on the Orderman station's reader or an NFC read. The data are parsed
 * and the panel commits; the parsed card number is read through getParser().getParsed().
 */
public class CitanjeKarticePanel extends PosCommitCancelPanel {

	private static final long serialVersionUID = 1L;
	private static final Log LOG = LogFactory.getLog(CitanjeKarticePanel.class);
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CitanjeKarticePanel");

	private final ParserProvider parserProvider;
	private final OrdermanCardReader ordermanCardReader;
	private final NfcReader nfcReader;
	private MagneticStripeCardParser parser;

	private final JLabel label = new JLabel();
	private final JPasswordField cardField = new JPasswordField(20);

	/**
	 * Parses the card with the given parser.
	 */
	public CitanjeKarticePanel(MagneticStripeCardParser parser) {
		this(null, null, null, parser);
	}

	/**
	 * Picks the parser for the read data; listens to the Orderman and NFC readers as well.
	 */
	public CitanjeKarticePanel(ParserProvider parserProvider, OrdermanCardReader ordermanCardReader, NfcReader nfcReader) {
		this(parserProvider, ordermanCardReader, nfcReader, null);
	}

	private CitanjeKarticePanel(ParserProvider parserProvider, OrdermanCardReader ordermanCardReader, NfcReader nfcReader,
			MagneticStripeCardParser parser) {
		this.parserProvider = parserProvider;
		this.ordermanCardReader = ordermanCardReader;
		this.nfcReader = nfcReader;
		this.parser = parser;
		layoutComponents();
		setOrdermanMSRTempLisener();
		addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
				cardField.requestFocusInWindow();
				startNfcRead();
			}
		});
	}

	private void layoutComponents() {
		setLayout(new BorderLayout(5, 5));
		label.setText(BUNDLE.getString("label.provuciteKarticu"));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(Font.BOLD, 18f));
		add(label, BorderLayout.CENTER);
		// the swiped data are typed into this field; it is kept out of sight
		cardField.setBorder(null);
		cardField.setOpaque(false);
		cardField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					String data = new String(cardField.getPassword());
					cardField.setText("");
					cardDataRead(data);
				}
			}
		});
		add(cardField, BorderLayout.SOUTH);
	}

	public void setText(String text) {
		label.setText(text);
	}

	/**
	 * The parser holding the read card's number.
	 */
	public MagneticStripeCardParser getParser() {
		return parser;
	}

	/**
	 * The Orderman station's reader passes its swipes to this panel (until the caller clears its
	 * listener).
	 */
	public void setOrdermanMSRTempLisener() {
		if (null != ordermanCardReader && ordermanCardReader.isEnabled()) {
			ordermanCardReader.setTempLisener(this::cardDataRead);
		}
	}

	private void startNfcRead() {
		if (null == nfcReader) {
			return;
		}
		boolean phone = MagneticStripeReaderProcessorImpl.NFC_PREFS.getBoolean("NFC_PHONE_ENABLE", false);
		boolean card = MagneticStripeReaderProcessorImpl.NFC_PREFS.getBoolean("NFC_CARD_ENABLED", false);
		if (!phone && !card) {
			return;
		}
		try {
			nfcReader.read(phone, card, new NfcReaderLIstener() {
				@Override
				public void cardRead(String msrData) {
					SwingUtilities.invokeLater(() -> cardDataRead(msrData));
				}

				@Override
				public void cardReadError(String errorMessage) {
					SwingUtilities.invokeLater(() -> setText(errorMessage));
				}
			});
		} catch (RuntimeException e) {
			LOG.warn("NFC citac nije dostupan: " + e.getMessage(), e);
		}
	}

	/**
	 * Parses the data and commits; data that cannot be parsed leave the panel waiting.
	 */
	private void cardDataRead(String data) {
		try {
			MagneticStripeCardParser cardParser = null != parserProvider ? parserProvider.getParser(data, false, false) : parser;
			MagneticStripeCardParser parsed = cardParser.parse(data);
			parser = null == parsed ? cardParser : parsed;
		} catch (ParseException e) {
			LOG.info("Neispravno ocitana kartica: " + e.getMessage(), e);
			setText(BUNDLE.getString("label.neispravnaKartica"));
			return;
		}
		if (canCommit()) {
			fireCommit();
		}
	}

	@Override
	protected boolean canCommit() {
		return null != parser && !UtilitiesText.isNullOrEmpty(parser.getParsed());
	}

	@Override
	protected boolean canCancel() {
		return true;
	}

	@Override
	protected JPanel getButtonsPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(getCancelButton());
		return buttonPanel;
	}
}
