package hr.taltalix.pos.ui.konfiguracija;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.print.PrintSupport;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Printer configuration of the till. Its preferences node holds the printer lists per purpose
 * (key e.g. "racun" + name, value "printer1|printer2") and one child node per printer with that
 * printer's text-printing settings (see PrintSupport). The panel edits the settings of the printer
 * chosen in it.
 */
public class KonfiguracijaPrintera extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final Log LOG = LogFactory.getLog(KonfiguracijaPrintera.class);

	private final JComboBox<String> printerComboBox = new JComboBox<String>();
	private final JCheckBox textModeCheckBox = new JCheckBox("Tekstualni ispis");
	private final JCheckBox portModeCheckBox = new JCheckBox("Ispis direktno na port");
	private final JCheckBox boldCheckBox = new JCheckBox("Podr\u017eava podebljani ispis");
	private final JComboBox<String> tipTrakeComboBox = new JComboBox<String>(new String[] {"80", "60"});
	private final JTextField portTextField = new JTextField();
	private final JTextField codePageTextField = new JTextField();
	private final JTextField pageLineCountTextField = new JTextField();

	public KonfiguracijaPrintera() {
		super(new BorderLayout());
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			printerComboBox.addItem(service.getName());
		}
		printerComboBox.setEditable(true);
		printerComboBox.addActionListener(e -> load());

		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.add(new JLabel("Printer"));
		fields.add(printerComboBox);
		fields.add(textModeCheckBox);
		fields.add(portModeCheckBox);
		fields.add(boldCheckBox);
		fields.add(new JLabel());
		fields.add(new JLabel("Traka (mm)"));
		fields.add(tipTrakeComboBox);
		fields.add(new JLabel("Port"));
		fields.add(portTextField);
		fields.add(new JLabel("Kodna stranica"));
		fields.add(codePageTextField);
		fields.add(new JLabel("Broj redaka stranice (0 = traka)"));
		fields.add(pageLineCountTextField);
		add(fields, BorderLayout.CENTER);

		JButton saveButton = new JButton("Spremi");
		saveButton.addActionListener(e -> save());
		add(saveButton, BorderLayout.SOUTH);
		load();
	}

	private String getPrinterName() {
		Object selected = printerComboBox.getSelectedItem();
		return null == selected ? "" : selected.toString();
	}

	private Preferences printerNode() {
		return UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class).node(PrintSupport.nodeName(getPrinterName()));
	}

	private void load() {
		String printerName = getPrinterName();
		textModeCheckBox.setSelected(PrintSupport.isTextReportMode(printerName));
		portModeCheckBox.setSelected(PrintSupport.isPortMode(printerName));
		boldCheckBox.setSelected(PrintSupport.isBoldSupported(printerName));
		tipTrakeComboBox.setSelectedItem(PrintSupport.getTipTrake(printerName));
		portTextField.setText(PrintSupport.getPrinterPort(printerName));
		codePageTextField.setText(PrintSupport.getCodePage(printerName));
		pageLineCountTextField.setText(String.valueOf(PrintSupport.getPageLineCount(printerName)));
	}

	private void save() {
		Preferences node = printerNode();
		node.putBoolean(PrintSupport.TEXT_MODE, textModeCheckBox.isSelected());
		node.putBoolean(PrintSupport.PORT_MODE, portModeCheckBox.isSelected());
		node.putBoolean(PrintSupport.BOLD_SUPPORTED, boldCheckBox.isSelected());
		node.put(PrintSupport.TIP_TRAKE, String.valueOf(tipTrakeComboBox.getSelectedItem()));
		node.put(PrintSupport.PRINTER_PORT, portTextField.getText().trim());
		node.put(PrintSupport.CODE_PAGE, codePageTextField.getText().trim());
		node.putInt(PrintSupport.PAGE_LINE_COUNT, Integer.parseInt(pageLineCountTextField.getText().trim()));
		try {
			node.flush();
		} catch (BackingStoreException e) {
			LOG.error("Postavke printera " + getPrinterName() + " nije moguce spremiti", e);
		}
	}
}
