/*
 * Shows the till's table reservations for one day, filtered by the status chosen in a combo box,
 * and lets the user turn a selected reservation into an order, cancel it or edit it. The
 * constructor first computes the end of the selected day and reads the touchscreen preference,
 * then builds the date and status row, the list and the details panel; the list is filled from the
 * reservation service using the combo's current status. Selecting a row stores the reservation,
 * shows its details and enables the three action buttons only for a pending reservation that is
 * not yet past the expiry window. Each action runs a named controller function with arguments
 * built from the selected reservation.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.ButtonAction;
import hr.taltalix.common.ui.JButtonCancel;
import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesGraphics;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.common.utilities.UtilitiesTouchScreen;
import hr.taltalix.plaf.AbstractApplicationUIManager;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.data.StatusRezervacijeStola;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.RezervacijaStolaService;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.builders.impl.AzuriranjeRezervacijeStolaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.KonzumacijaRezervacijeStolaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.RezervacijaStolaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.AzuriranjeRezervacijeStolaFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.KonzumacijaRezervacijeStolaFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.RezervacijaStolaFunkcijaArguments;
import hr.taltalix.pos.ui.listpanel.ListPanelModelRezervacijeStolaImpl;
import hr.taltalix.pos.ui.listpanel.PosListPanel;
import hr.taltalix.pos.ui.listpanel.SelectObjectEvent;
import hr.taltalix.pos.ui.listpanel.SelectObjectListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * @description panel za prikaz rezervacija stolova i general actions
 */
public class PregledRezervacijaStolaPanel extends PosCommitCancelPanel {

	/**
	 * Resource bundle for the "Panels" texts used by the labels, buttons and messages.
	 */
	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Panels");
	private PosListPanel<RezervacijaStola> rezervacijeStolaListPanel;
	private boolean touchScreen;
	private final Kasa kasa;
	private final RezervacijaStolaService rezervacijaStolaService;
	private final RacuniController controller;
	/**
	 * Number of minutes after a reservation's start time before it counts as expired; it is
	 * subtracted from the current time for today's date.
	 */
	private final Integer vrijemeIsteklihRezervacija;

	private JButtonCancel disposeButton;
	private JButton editRezervacijuButton;
	private RezervacijaStola selectedRezervacijaStola;
	private JTextField datumTextField;
	/**
	 * Shared size for the date field and status combo box.
	 */
	private final static Dimension textFieldDim = new Dimension(280, 45);
	private final static Dimension buttonDim = new Dimension(45, 45);
	/**
	 * Day whose reservations are listed; set to today and not changed by this panel.
	 */
	private Date selectedDate = UtilitiesDate.getToday();
	private JButton kreirajNarudzbuButton;
	private JButton stornirajRezervacijuButton;
	private JComboBox<StatusRezervacijeStola> statusComboBox;
	private ListPanelModelRezervacijeStolaImpl listModel;
	/**
	 * The constructor stores the passed collection, but building the list panel replaces it with a
	 * fresh fetch from the service.
	 */
	private Collection<RezervacijaStola> rezervacijeStola;
	/**
	 * Four relative column widths passed to the list panel.
	 */
	private final Double[] columnWeights = new Double[] { 0.3, 0.8, 0.4, 0.4 };
	private DetaljiRezervacijeStolaPanel detaljiRezervacijeStolaPanel;
	/**
	 * 23:59:59 on the selected day, used as the upper bound of range queries.
	 */
	private Date krajDanaDate;

	public PregledRezervacijaStolaPanel(Kasa kasa, RezervacijaStolaService rezervacijaStolaService, RacuniController controller,
			Integer vrijemeIsteklihRezervacija, Collection<RezervacijaStola> rezervacijeStola) {
		// The order matters: the end-of-day date and the touchscreen flag must exist before the
		// components that use them are built.
		super();
		this.kasa = kasa;
		this.rezervacijaStolaService = rezervacijaStolaService;
		this.controller = controller;
		this.vrijemeIsteklihRezervacija = vrijemeIsteklihRezervacija;
		this.rezervacijeStola = rezervacijeStola;
		initDatume();
		loadProperties();
		layoutComponents();
	}

	/**
	 * Copies the selected date and sets its time to 23:59:59, so a reservation at any time that
	 * day falls inside a range ending at krajDanaDate.
	 */
	private void initDatume() {
		Calendar calEndOfDay = Calendar.getInstance();
		calEndOfDay.setTime(selectedDate);
		calEndOfDay.set(Calendar.HOUR_OF_DAY, 23);
		calEndOfDay.set(Calendar.MINUTE, 59);
		calEndOfDay.set(Calendar.SECOND, 59);
		krajDanaDate = calEndOfDay.getTime();
	}

	private void loadProperties() {
		Preferences preferences = UtilitiesConfiguration.getClassPreferences(KagApplication.class);
		// Defaults to touchscreen mode when the preference has not been set.
		touchScreen = preferences.getBoolean("touchscreen.present", true);
	}

	private void layoutComponents() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = 3;
		gbc.fill = GridBagConstraints.BOTH;
		// The upper panel is added first because it creates the status combo box, which the list
		// panel reads when it fetches reservations.
		add(getUpperPanel());
		gbc.gridy++;
		add(getRezervacijeStolaListPanel(), gbc);
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.WEST;
		add(getDetaljiPanel(), gbc);

	}

	private StatusRezervacijeStola getSelectedStatusRezervacije() {
		return (StatusRezervacijeStola) statusComboBox.getSelectedItem();
	}

	private JPanel getUpperPanel() {
		JPanel datumPanel = new JPanel();
		datumPanel.add(new JLabel(BUNDLE.getString("label.datum")));
		datumPanel.add(getDatePTextField());
		datumPanel.add(getStatusRezervacijeComboBox());
		return datumPanel;
	}

	/**
	 * Fills the combo with every status value and renders each one by its display name instead of
	 * its toString.
	 */
	private JComboBox<StatusRezervacijeStola> getStatusRezervacijeComboBox() {
		statusComboBox = new JComboBox<>();
		for (StatusRezervacijeStola value : StatusRezervacijeStola.values()) {
			statusComboBox.addItem(value);
		}
		statusComboBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof StatusRezervacijeStola) {
					setText(((StatusRezervacijeStola) value).getNaziv());
				}
				return this;
			}
		});
		// The default status is chosen before the listener is attached, so no refresh runs during
		// construction while the list and details panels do not exist yet.
		statusComboBox.setSelectedItem(StatusRezervacijeStola.NEODRADJENO);
		// Changing the status reloads the list and then updates the buttons; refreshAll clears the
		// selection, so this disables all three actions.
		statusComboBox.addActionListener(e -> {
			refreshAll();
			enableButtons();
		});
		statusComboBox.setFont(AbstractApplicationUIManager.FONT_BIG);
		statusComboBox.setMinimumSize(textFieldDim);
		statusComboBox.setPreferredSize(textFieldDim);

		return statusComboBox;
	}

	private JTextField getDatePTextField() {
		datumTextField = new JTextField();
		datumTextField.setPreferredSize(textFieldDim);
		datumTextField.setMinimumSize(textFieldDim);
		datumTextField.setText(UtilitiesDate.format(selectedDate));
		return datumTextField;
	}

	/**
	 * Drops the selection, recomputes the end of day, fetches again and gives the list panel a new
	 * model over a copy of the result, then clears the details panel.
	 */
	private void refreshAll() {
		this.selectedRezervacijaStola = null;
		initDatume();
		refreshRezervacije();
		listModel = new ListPanelModelRezervacijeStolaImpl(new ArrayList<RezervacijaStola>(rezervacijeStola));
		rezervacijeStolaListPanel.setNewModel(listModel);
		rezervacijeStolaListPanel.revalidate();
		rezervacijeStolaListPanel.repaint();
		detaljiRezervacijeStolaPanel.clearFields();
		this.revalidate();
		this.repaint();
	}

	private PosListPanel<RezervacijaStola> getRezervacijeStolaListPanel() {
		refreshRezervacije();
		listModel = new ListPanelModelRezervacijeStolaImpl(new ArrayList<RezervacijaStola>(rezervacijeStola));
		rezervacijeStolaListPanel = new PosListPanel<>(listModel, touchScreen);
		UtilitiesInput.showKeyboardOnClick(rezervacijeStolaListPanel.getFilterComponent());
		// Selection stores the chosen reservation, shows it in the details panel and re-evaluates
		// which actions are allowed.
		rezervacijeStolaListPanel.addSelectObjectListener(new SelectObjectListener<RezervacijaStola>() {
			@Override
			public void onObjectSelected(SelectObjectEvent<RezervacijaStola> e) {
				selectedRezervacijaStola = rezervacijeStolaListPanel.getSelectedObject();
				detaljiRezervacijeStolaPanel.refreshPanel(selectedRezervacijaStola);
				enableButtons();
			}

			@Override
			public void onSelectCancelled(SelectObjectEvent<RezervacijaStola> e) {
				// A cancelled selection only clears the field; button states and the details panel
				// are left as they were.
				selectedRezervacijaStola = null;

			}
		});
		rezervacijeStolaListPanel.setColumnWeights(columnWeights);
		return rezervacijeStolaListPanel;
	}

	/**
	 * Actions are allowed only for a selected reservation with status NEODRADJENO whose start has
	 * not passed the expiry threshold; any other case disables all three.
	 */
	private void enableButtons() {
		if (null != selectedRezervacijaStola && selectedRezervacijaStola.getStatus().equals(StatusRezervacijeStola.NEODRADJENO)
				&& rezervacijaIsNotIstekla()) {
			kreirajNarudzbuButton.setEnabled(true);
			stornirajRezervacijuButton.setEnabled(true);
			editRezervacijuButton.setEnabled(true);
		} else {
			kreirajNarudzbuButton.setEnabled(false);
			stornirajRezervacijuButton.setEnabled(false);
			editRezervacijuButton.setEnabled(false);
		}
	}

	/**
	 * True when the start time is at or after the threshold. For example, with a 15 minute window
	 * on today's date at 18:00 the threshold is 17:45, so a 17:40 reservation is expired and a
	 * 17:50 one is not. For any other date the threshold is the selected date itself.
	 */
	private boolean rezervacijaIsNotIstekla() {
		return !selectedRezervacijaStola.getDatumIvrijemeOd().before(getDatumSParametromVremena());
	}

	private void refreshRezervacije() {
		rezervacijeStola = fetchRezervacijeStola();
	}

	/**
	 * Three cases: NO_SHOW asks the service for expired reservations from the selected date to
	 * getDatumDoIsteklihRezervacija; NEODRADJENO on a day before today returns an empty list
	 * without a query; all other cases query by status from getDatumOd to the end of the selected
	 * day.
	 */
	private Collection<RezervacijaStola> fetchRezervacijeStola() {
		if (getSelectedStatusRezervacije().equals(StatusRezervacijeStola.NO_SHOW)) {
			return rezervacijaStolaService.findAllIstekle(kasa, selectedDate, getDatumDoIsteklihRezervacija());
		} else if (getSelectedStatusRezervacije().equals(StatusRezervacijeStola.NEODRADJENO) && selectedDate.before(UtilitiesDate.getToday())) {
			return new LinkedList<RezervacijaStola>();
		} else {
			return rezervacijaStolaService.findAllByRangeAndStatus(kasa, getDatumOd(), krajDanaDate, getSelectedStatusRezervacije());
		}
	}

	/**
	 * For a past day the expired range runs to the end of that day; for today or a later day it
	 * stops at the expiry threshold from getDatumSParametromVremena.
	 */
	private Date getDatumDoIsteklihRezervacija() {
		if (UtilitiesDate.getDate(new Date()).after(selectedDate)) {
			return krajDanaDate;
		} else {
			return getDatumSParametromVremena();
		}
	}

	/**
	 * Pending reservations start at the expiry threshold, so on today's date ones already past the
	 * window are left out; other statuses start at the selected date.
	 */
	private Date getDatumOd() {
		if (getSelectedStatusRezervacije().equals(StatusRezervacijeStola.NEODRADJENO)) {
			return getDatumSParametromVremena();
		} else {
			return selectedDate;
		}
	}

	/**
	 * Only when the selected date equals today's date, as returned by UtilitiesDate.getDate, does
	 * the threshold move to now minus the window; otherwise it is the selected date unchanged.
	 */
	private Date getDatumSParametromVremena() {
		if (UtilitiesDate.getDate(new Date()).compareTo(selectedDate) == 0) {
			return UtilitiesDate.add(new Date(), Calendar.MINUTE, -vrijemeIsteklihRezervacija);
		} else {
			return selectedDate;
		}
	}

	/**
	 * Same threshold as for today's date, computed from the current time whatever day is selected.
	 */
	private Date getDatumSParametromVremenaZaIstekle() {
		return UtilitiesDate.add(new Date(), Calendar.MINUTE, -vrijemeIsteklihRezervacija);
	}

	@Override
	protected boolean canCommit() {
		return false;
	}

	@Override
	protected boolean canCancel() {
		return true;
	}

	@Override
	protected JPanel getButtonsPanel() {
		// Lays out the order, cancel, edit and close buttons left to right in one row, each taking
		// an equal share of the width.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		panel.add(getKreirajNarudzbuButton(), gbc);
		gbc.gridx++;
		panel.add(getStornoRezervacijeButton(), gbc);
		gbc.gridx++;
		panel.add(getEditRezervacijuButton(), gbc);
		gbc.gridx++;
		panel.add(getDisposeButton(), gbc);
		return panel;
	}

	private JPanel getDetaljiPanel() {
		detaljiRezervacijeStolaPanel = new DetaljiRezervacijeStolaPanel();
		return detaljiRezervacijeStolaPanel;
	}

	private JButton getKreirajNarudzbuButton() {
		kreirajNarudzbuButton = new JButton(BUNDLE.getString("button.kreirajNarudzbu"));
		// Runs the reservation consumption function on the selected reservation and then fires
		// commit; a UserException shows an error dialog and leaves the panel open.
		kreirajNarudzbuButton.addActionListener(e -> {
			if (null != selectedRezervacijaStola) {
				try {
					KonzumacijaRezervacijeStolaFunkcijaArguments functionArguments = KonzumacijaRezervacijeStolaFunkcijaArgumentsBuilder
							.getInstance().withReservation(selectedRezervacijaStola).createArguments();
					controller.executeFunkcija("KONZUMACIJA_REZERVACIJE_STOLA", "FUNKCIJA", functionArguments);
					fireCommit();
				} catch (UserException e2) {
					TouchscreenOptionDialog.showErrorDialog(e2);
				}
			} else {
				TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.odaberiteRezervaciju");
			}

		});
		kreirajNarudzbuButton.setEnabled(false);
		return kreirajNarudzbuButton;
	}

	private JButton getStornoRezervacijeButton() {
		stornirajRezervacijuButton = new JButton(BUNDLE.getString("label.column.storno"));
		// After a yes confirmation, the reservation's status is set to OTKAZANO before the update
		// function runs, because the arguments are built from that object; on a UserException the
		// previous status is put back so the in-memory object matches what was stored.
		stornirajRezervacijuButton.addActionListener(e -> {
			if (null != selectedRezervacijaStola) {
				int i = TouchscreenOptionDialog.showConfirmationDialog(null,
						BUNDLE.getString("message.jesteLiSigurniDaZeliteStorniratiRezervaciju"), 0);
				// Any answer other than YES leaves the reservation untouched.
				if (TouchscreenOptionDialog.YES != i) {
					return;
				}
				StatusRezervacijeStola prethodniStatus = selectedRezervacijaStola.getStatus();
				selectedRezervacijaStola.setStatus(StatusRezervacijeStola.OTKAZANO);
				try {
					AzuriranjeRezervacijeStolaFunkcijaArguments functionArguments = AzuriranjeRezervacijeStolaFunkcijaArgumentsBuilder.getInstance()
							.withRezervacijaStola(selectedRezervacijaStola).createArguments();
					controller.executeFunkcija("AZURIRANJE_REZERVACIJE_STOLA", "FUNKCIJA", functionArguments);
					// Reloading clears the selection, so the cancelled reservation is no longer
					// shown as selected.
					refreshAll();
				} catch (UserException e2) {
					selectedRezervacijaStola.setStatus(prethodniStatus);
					TouchscreenOptionDialog.showErrorDialog(e2);
				}

			} else {
				TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.odaberiteRezervaciju");
			}
		});
		stornirajRezervacijuButton.setEnabled(false);
		return stornirajRezervacijuButton;
	}

	private JButton getEditRezervacijuButton() {
		editRezervacijuButton = new JButton(BUNDLE.getString("button.izmijeniRezervaciju"));
		// Opens the reservation function with the selected reservation and then fires commit;
		// errors are shown in a dialog.
		editRezervacijuButton.addActionListener(e -> {
			if (null != selectedRezervacijaStola) {
				try {
					RezervacijaStolaFunkcijaArguments functionArguments = RezervacijaStolaFunkcijaArgumentsBuilder.getInstance()
							.withRezervacijaStola(selectedRezervacijaStola).createArguments();
					controller.executeFunkcija("REZERVACIJA_STOLA", "FUNKCIJA", functionArguments);
					fireCommit();
				} catch (UserException e2) {
					TouchscreenOptionDialog.showErrorDialog(e2);
				}
			} else {
				TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.odaberiteRezervaciju");
			}

		});
		editRezervacijuButton.setEnabled(false);
		return editRezervacijuButton;
	}

	/**
	 * The button is created once and then reused, so its cancel listener and the Escape-key
	 * binding on this panel are registered only once.
	 */
	private JButton getDisposeButton() {
		if (null != disposeButton) {
			return disposeButton;
		}
		disposeButton = new JButtonCancel(UtilitiesGraphics.loadImageIcon("images/cancel.png"));
		UtilitiesTouchScreen.decorateCancelButton(disposeButton);
		disposeButton.addActionListener(e -> cancel());
		hr.taltalix.common.utilities.UtilitiesInput.runActionOnEscapeKey(this, new ButtonAction(disposeButton));
		return disposeButton;
	}

}
