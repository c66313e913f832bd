/*
 * Wizard step that lists the processor's tills and stores the code of the chosen one back into it.
 * readSettings fills two parallel lists, kase for the objects and model for the display text, so
 * storeSettings can map the selected row index straight to its Kasa.
 */
package hr.taltalix.pos.ui.konfiguracija;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.PosKonfiguracijaProcessor;
import hr.taltalix.wizard.WizardStepPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Prvi korak konfiguracije kase: odabir kase s kojom aplikacija radi, medu aktivnim kasama baze
 * (PosKonfiguracijaProcessor.getKase). Odabrana kasa se predaje procesoru (setKasaSifra), pa je
 * sljedeci koraci (postavke dodataka) citaju iz njega.
 */
public class OdabirKasePanel extends WizardStepPanel {

	private static final long serialVersionUID = 1L;
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("KonfiguracijaKaseWizard");

	/**
	 * Same indices as model; both are cleared and filled together.
	 */
	private final List<Kasa> kase = new ArrayList<Kasa>();
	private final DefaultListModel<String> model = new DefaultListModel<String>();
	private final JList<String> list = new JList<String>(model);

	public OdabirKasePanel(WizardStepPanel nextPanel) {
		super(nextPanel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setFont(list.getFont().deriveFont(20f));
		setLayout(new BorderLayout());
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	/**
	 * Takes no processor; it works on the settings object passed to readSettings and storeSettings
	 * instead.
	 */
	@Override
	public void setProcessor(Processor processor) {
	}

	/**
	 * Nudi aktivne kase; vec odabrana kasa (ili jedina) je oznacena.
	 */
	@Override
	public void readSettings(Object object) throws IllegalArgumentException {
		PosKonfiguracijaProcessor processor = (PosKonfiguracijaProcessor) object;
		kase.clear();
		model.clear();
		for (Kasa kasa : processor.getKase()) {
			kase.add(kasa);
			model.addElement(kasa.getSifra() + " - " + kasa.getNaziv());
			// Selects the row whose code matches the one already set, or the row whenever there is
			// only one till. Example: a single till is preselected even when no code has been set
			// yet.
			if (kasa.getSifra().equals(processor.getKasaSifra()) || 1 == processor.getKase().size()) {
				list.setSelectedIndex(model.size() - 1);
			}
		}
	}

	@Override
	public void storeSettings(Object object) throws IllegalArgumentException {
		if (list.getSelectedIndex() < 0) {
			// With nothing selected the step refuses to store and reports the bundle's message.
			throw new IllegalArgumentException(BUNDLE.getString("error.kasaNijeOdabrana"));
		}
		((PosKonfiguracijaProcessor) object).setKasaSifra(kase.get(list.getSelectedIndex()).getSifra());
	}

	@Override
	public String getDescription() {
		return BUNDLE.getString("description.odabirKase");
	}

	@Override
	public String getStepLabel() {
		return BUNDLE.getString("step.odabirKase");
	}
}
