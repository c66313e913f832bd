/*
 * Builds a report chooser from every IzvjestajListener bean, keyed and sorted by report type, with
 * a from/to date period that starts at the till's date. The panel is shown through getDialog. OK
 * becomes available only while a report is selected. On commit, fireCommit checks the period and
 * passes an IzvjestajEvent directly to the chosen listener. The choice completes, with the report
 * type as the committed object, only when the listener consumes the event; otherwise a message is
 * shown and the dialog stays open.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.CommitCancelComponent;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.print.reports.events.Argument;
import hr.taltalix.pos.print.reports.events.IzvjestajEvent;
import hr.taltalix.pos.print.reports.events.IzvjestajListener;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.springframework.context.ApplicationContext;

/**
 * Odabir i ispis izvjestaja kase: popis izvjestaja (IzvjestajListener beanovi, po tipu) i
 * razdoblje od - do (pocetno datum kase). Potvrda salje izvjestaj odabranom slusacu kao
 * IzvjestajEvent s argumentima razdoblja; slusac koji izvjestaj ne ispise javlja se porukom.
 */
public class PozivIzvjestaja extends CommitCancelComponent<Object> {

	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("PosFrame");

	private final Kasa kasa;
	private final Konobar konobar;
	/**
	 * A TreeMap keeps the report types in alphabetical order for the list. If two listeners report
	 * the same type, the one put last replaces the other, so only one of them can be chosen.
	 */
	private final Map<String, IzvjestajListener> izvjestaji = new TreeMap<String, IzvjestajListener>();
	private final JList<String> izvjestajList;
	private final JFormattedTextField odField = new JFormattedTextField(TextFormatter.DATE_FACTORY);
	private final JFormattedTextField doField = new JFormattedTextField(TextFormatter.DATE_FACTORY);
	private final JPanel mainPanel = new JPanel(new BorderLayout(5, 5));

	/**
	 * konobar je korisnik koji trazi izvjestaj; null kad izvjestaj trazi kasa.
	 */
	public PozivIzvjestaja(ApplicationContext applicationContext, Kasa kasa, Konobar konobar) {
		this.kasa = kasa;
		this.konobar = konobar;
		for (IzvjestajListener listener : applicationContext.getBeansOfType(IzvjestajListener.class).values()) {
			izvjestaji.put(listener.getType(), listener);
		}
		// The list is filled once, from the map's sorted keys, so its entries and the map's keys
		// always match.
		izvjestajList = new JList<String>(izvjestaji.keySet().toArray(new String[izvjestaji.size()]));
		izvjestajList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// OK is enabled only while a row is selected; nothing is selected at first, hence the
		// setCommitable(false) that follows.
		izvjestajList.addListSelectionListener(e -> setCommitable(null != izvjestajList.getSelectedValue()));
		setCommitable(false);

		// Both fields start at the till's date, so the default period is one day; equal dates pass
		// the check in fireCommit because before() is false for them.
		odField.setValue(kasa.getDatum());
		doField.setValue(kasa.getDatum());
		UtilitiesInput.showKeyboardOnClick(odField);
		UtilitiesInput.showKeyboardOnClick(doField);
		JPanel razdoblje = new JPanel(new GridLayout(2, 2, 5, 5));
		razdoblje.add(new JLabel(BUNDLE.getString("izvjestaj.datumOd")));
		razdoblje.add(odField);
		razdoblje.add(new JLabel(BUNDLE.getString("izvjestaj.datumDo")));
		razdoblje.add(doField);

		mainPanel.add(new JScrollPane(izvjestajList), BorderLayout.CENTER);
		mainPanel.add(razdoblje, BorderLayout.NORTH);
		mainPanel.add(getPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Each call creates a new modal dialog but puts the same mainPanel into it; a Swing component
	 * has only one parent, so a second dialog takes the panel from the first.
	 */
	public JDialog getDialog(Frame owner) {
		JDialog dialog = new JDialog(owner, BUNDLE.getString("izvjestaj.naslov"), true);
		dialog.getContentPane().add(mainPanel);
		return dialog;
	}

	@Override
	protected void fireCommit() {
		Date od = (Date) odField.getValue();
		Date doDatuma = (Date) doField.getValue();
		// An empty field or a "to" date before the "from" date keeps the dialog open with a
		// message. For example, from the 5th to the 4th is refused, and from the 5th to the 5th is
		// accepted.
		if (null == od || null == doDatuma || doDatuma.before(od)) {
			TouchscreenOptionDialog.showMessageDialog(mainPanel, BUNDLE, "izvjestaj.neispravnoRazdoblje");
			return;
		}
		String tip = izvjestajList.getSelectedValue();
		List<Argument> argumenti = new ArrayList<Argument>();
		// Two arguments are built in a fixed order, first the "from" date and then the "to" date,
		// each set to the same date.
		for (Date datum : new Date[] { od, doDatuma }) {
			Argument argument = new Argument(null, datum);
			argument.setArgument(datum);
			argumenti.add(argument);
		}
		IzvjestajEvent event = new IzvjestajEvent(this, kasa, konobar, tip, argumenti);
		// The chosen type comes from the list, which was built from the map's keys, so the lookup
		// finds its listener. The listener is called directly on this thread, not published
		// through the application context.
		izvjestaji.get(tip).onApplicationEvent(event);
		// An unconsumed event means the report was not printed: a message names the type, and
		// nothing is committed.
		if (!event.isConsumed()) {
			TouchscreenOptionDialog.showMessageDialog(mainPanel, BUNDLE, "izvjestaj.nijeIspisan", tip);
			return;
		}
		setCommittedObject(tip);
		super.fireCommit();
	}
}
