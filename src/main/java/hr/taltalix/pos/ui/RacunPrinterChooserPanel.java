/*
 * Lists the till's bill printers from the Spring context for a one-printer choice.
 * findRacunPrinters keeps only payment printers that have a name and a "racun"+name entry in the
 * printer configuration preferences. The list shows printer names centred in a large font, and the
 * last default printer is preselected. OK stays blocked until a printer is selected, and
 * getRacunPrinter returns that selection.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.ui.konfiguracija.KonfiguracijaPrintera;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Choice of the printer a bill is (re)printed on: the bill printers of the till that have a
 * printer set up in the printer configuration; the default one is chosen at first.
 */
public class RacunPrinterChooserPanel extends PosCommitCancelPanel {

	private static final long serialVersionUID = 1L;

	private final JList<RacunPrinter> printerList;

	public RacunPrinterChooserPanel(KagApplication application) {
		List<RacunPrinter> printeri = findRacunPrinters(application);
		// The printers are read once, at construction; printers configured later appear only in a
		// new panel.
		printerList = new JList<RacunPrinter>(printeri.toArray(new RacunPrinter[printeri.size()]));
		printerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		printerList.setFont(printerList.getFont().deriveFont(20f));
		// The renderer replaces the default text with the printer's name, centred; any other value
		// keeps its toString text.
		printerList.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				setHorizontalAlignment(SwingConstants.CENTER);
				if (value instanceof RacunPrinter) {
					setText(((RacunPrinter) value).getNaziv());
				}
				return this;
			}
		});
		// The loop does not stop at the first match, so when several printers are default, the
		// last one is selected. With none, nothing is selected and canCommit keeps OK blocked.
		for (int i = 0; i < printeri.size(); i++) {
			if (printeri.get(i).isDefaultPrinter()) {
				printerList.setSelectedIndex(i);
			}
		}
		setLayout(new BorderLayout());
		add(new JScrollPane(printerList), BorderLayout.CENTER);
	}

	private static List<RacunPrinter> findRacunPrinters(KagApplication application) {
		// Only whether a "racun"+name key exists in this node matters; its value is not read.
		Preferences printerPrefs = UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class);
		List<RacunPrinter> printeri = new ArrayList<RacunPrinter>();
		for (String bean : application.getApplicationContext().getBeanNamesForType(RacunPrinter.class)) {
			RacunPrinter racunPrinter = (RacunPrinter) application.getApplicationContext().getBean(bean);
			String naziv = racunPrinter.getNaziv();
			// All three conditions must hold. A nameless printer is skipped before the preference
			// lookup, so the result may be empty.
			if (racunPrinter.isNaplataPrinter() && null != naziv && null != printerPrefs.get("racun" + naziv, null)) {
				printeri.add(racunPrinter);
			}
		}
		return printeri;
	}

	/**
	 * The chosen printer; null when none is chosen.
	 */
	public RacunPrinter getRacunPrinter() {
		return printerList.getSelectedValue();
	}

	@Override
	protected boolean canCommit() {
		return null != getRacunPrinter();
	}

	@Override
	protected boolean canCancel() {
		return true;
	}

	@Override
	protected JPanel getButtonsPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(getOkButton());
		buttonPanel.add(getCancelButton());
		return buttonPanel;
	}
}
