/*
 * Configuration step panel that edits, through a KonfiguracijaPrinteraProcessor, the printer lists
 * for receipts and cost-centre orders and the text-printing settings of one printer at a time.
 * readData rebuilds one text field per list and shows the settings of the first printer named in
 * any list. Selecting another printer in the combo first writes the displayed settings back to the
 * printer they belong to, tracked in prikazaniPisac, and then loads the new printer's settings.
 * storeData does the same write-back and then copies every list field into the processor. A page
 * line count that is not an integer stops the write with an IllegalArgumentException.
 */
package hr.taltalix.pos.ui.konfiguracija;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.plugins.model.KonfiguracijaPrinteraProcessor;
import hr.taltalix.pos.plugins.ui.PluginConfigurationPanel;
import hr.taltalix.pos.print.PrintSupport;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Printer configuration of the till, a step of the configuration wizard. Its preferences node
 * holds the printer lists per purpose (key "racun" + receipt printer name and "mjestoTroska" +
 * cost centre code, value "printer1|printer2") and one child node per printer with that
 * printer's text-printing settings (see PrintSupport). The panel edits the lists and the settings
 * of the printer chosen in it; the processor keeps them and saves them when the wizard finishes.
 */
public class KonfiguracijaPrintera extends JPanel implements PluginConfigurationPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled with installed print service names and editable, so a printer that is not installed
	 * can be typed by name.
	 */
	private final JComboBox<String> printerComboBox = new JComboBox<String>();
	private final JCheckBox textModeCheckBox = new JCheckBox("Tekstualni ispis");
	private final JCheckBox portModeCheckBox = new JCheckBox("Ispis direktno na port");
	private final JCheckBox boldCheckBox = new JCheckBox("Podr\u017eava podebljani ispis");
	private final JComboBox<String> tipTrakeComboBox = new JComboBox<String>(new String[] {"80", "60"});
	private final JTextField portTextField = new JTextField();
	private final JTextField codePageTextField = new JTextField();
	private final JTextField pageLineCountTextField = new JTextField();
	private final JPanel popisi = new JPanel(new GridLayout(0, 2, 5, 5));
	/**
	 * Keyed by receipt printer name; LinkedHashMap keeps the order in which readData added the
	 * rows.
	 */
	private final Map<String, JTextField> pisaciRacuna = new LinkedHashMap<String, JTextField>();
	/**
	 * Keyed by cost centre code, in the order the processor returned the cost centres.
	 */
	private final Map<String, JTextField> pisaciNarudzbi = new LinkedHashMap<String, JTextField>();
	/**
	 * Null until setProcessor; load and storePrinter do nothing while it is null.
	 */
	private KonfiguracijaPrinteraProcessor processor;
	/** pisac cije su postavke na zaslonu */
	private String prikazaniPisac;

	public KonfiguracijaPrintera() {
		super(new BorderLayout(5, 5));
		// lookupPrintServices(null, null) returns every print service the platform knows, with no
		// flavor or attribute filter.
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			printerComboBox.addItem(service.getName());
		}
		printerComboBox.setEditable(true);
		// The write-back must come before load, which overwrites the fields with the newly
		// selected printer's values.
		printerComboBox.addActionListener(e -> {
			storePrinter();
			load();
		});
		popisi.setBorder(BorderFactory.createTitledBorder("Pisa\u010di (imena odvojena s |)"));

		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.setBorder(BorderFactory.createTitledBorder("Postavke pisa\u010da"));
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
		add(popisi, BorderLayout.NORTH);
		add(fields, BorderLayout.CENTER);
	}

	@Override
	public void setProcessor(Processor processor) {
		this.processor = (KonfiguracijaPrinteraProcessor) processor;
	}

	/**
	 * Popisi pisaca racuna i narudzbi kase, te postavke prvog postavljenog pisaca.
	 */
	@Override
	public void readData() {
		// Rows are rebuilt from scratch on every read, so a repeated read does not duplicate them.
		popisi.removeAll();
		pisaciRacuna.clear();
		pisaciNarudzbi.clear();
		String prvi = null;
		for (String naziv : processor.getRacunPrinteri()) {
			prvi = dodajPopis(pisaciRacuna, naziv, "Ra\u010dun " + naziv, processor.getPisaciRacuna(naziv), prvi);
		}
		for (MjestoTroska mjestoTroska : processor.getMjestaTroska()) {
			prvi = dodajPopis(pisaciNarudzbi, mjestoTroska.getSifra(), "Narud\u017ebe " + mjestoTroska.getNaziv(),
					processor.getPisaciNarudzbi(mjestoTroska.getSifra()), prvi);
		}
		// Cleared so the selection change below cannot write the displayed fields onto a printer
		// from the previous read.
		prikazaniPisac = null;
		// Falls back to the combo's current name when no list names a printer.
		printerComboBox.setSelectedItem(null == prvi ? getPrinterName() : prvi);
		// Called directly as well, so the fields are loaded whatever events the combo does or does
		// not fire.
		load();
	}

	private String dodajPopis(Map<String, JTextField> polja, String kljuc, String oznaka, String pisaci, String prvi) {
		JTextField polje = new JTextField(pisaci);
		polja.put(kljuc, polje);
		popisi.add(new JLabel(oznaka));
		popisi.add(polje);
		// Only the first non-empty list sets the result. Example: an empty receipt list followed
		// by a cost-centre list "A|B" gives "A"; a later list "C" does not change it.
		return null == prvi && !pisaci.isEmpty() ? pisaci.split("\\|")[0] : prvi;
	}

	@Override
	public void storeData() {
		// Saves the displayed printer first, so its edits are kept even if the combo selection
		// never changed.
		storePrinter();
		for (Map.Entry<String, JTextField> e : pisaciRacuna.entrySet()) {
			// List texts go to the processor untrimmed, exactly as typed.
			processor.setPisaciRacuna(e.getKey(), e.getValue().getText());
		}
		for (Map.Entry<String, JTextField> e : pisaciNarudzbi.entrySet()) {
			processor.setPisaciNarudzbi(e.getKey(), e.getValue().getText());
		}
	}

	private String getPrinterName() {
		Object selected = printerComboBox.getSelectedItem();
		return null == selected ? "" : selected.toString().trim();
	}

	private void load() {
		String printerName = getPrinterName();
		// Nothing is loaded before setProcessor or when the combo holds no name; prikazaniPisac
		// then keeps its previous value.
		if (null == processor || printerName.isEmpty()) {
			return;
		}
		Map<String, String> postavke = processor.getPostavkePisaca(printerName);
		// Boolean.parseBoolean returns false for a missing key, so absent settings show as
		// unchecked.
		textModeCheckBox.setSelected(Boolean.parseBoolean(postavke.get(PrintSupport.TEXT_MODE)));
		portModeCheckBox.setSelected(Boolean.parseBoolean(postavke.get(PrintSupport.PORT_MODE)));
		boldCheckBox.setSelected(Boolean.parseBoolean(postavke.get(PrintSupport.BOLD_SUPPORTED)));
		// The combo is not editable, so a value other than 80 or 60 leaves the previous selection
		// in place.
		tipTrakeComboBox.setSelectedItem(postavke.get(PrintSupport.TIP_TRAKE));
		portTextField.setText(postavke.get(PrintSupport.PRINTER_PORT));
		codePageTextField.setText(postavke.get(PrintSupport.CODE_PAGE));
		pageLineCountTextField.setText(postavke.get(PrintSupport.PAGE_LINE_COUNT));
		// Set only after the fields hold this printer's values, so storePrinter later writes them
		// back to the right printer.
		prikazaniPisac = printerName;
	}

	/**
	 * Postavke s zaslona idu pisacu ciji su prikazani (prije promjene odabira).
	 */
	private void storePrinter() {
		// Without a loaded printer there is nothing on screen to store.
		if (null == processor || null == prikazaniPisac) {
			return;
		}
		String brojRedaka = pageLineCountTextField.getText().trim();
		// Validated before any write, so a bad value, including an empty field, changes no
		// setting.
		try {
			Integer.parseInt(brojRedaka);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Broj redaka stranice pisa\u010da " + prikazaniPisac + " nije broj: " + brojRedaka);
		}
		// Values go into the map returned for the displayed printer; the other printers' settings
		// are not touched.
		Map<String, String> postavke = processor.getPostavkePisaca(prikazaniPisac);
		postavke.put(PrintSupport.TEXT_MODE, String.valueOf(textModeCheckBox.isSelected()));
		postavke.put(PrintSupport.PORT_MODE, String.valueOf(portModeCheckBox.isSelected()));
		postavke.put(PrintSupport.BOLD_SUPPORTED, String.valueOf(boldCheckBox.isSelected()));
		postavke.put(PrintSupport.TIP_TRAKE, String.valueOf(tipTrakeComboBox.getSelectedItem()));
		postavke.put(PrintSupport.PRINTER_PORT, portTextField.getText().trim());
		postavke.put(PrintSupport.CODE_PAGE, codePageTextField.getText().trim());
		postavke.put(PrintSupport.PAGE_LINE_COUNT, brojRedaka);
	}
}
