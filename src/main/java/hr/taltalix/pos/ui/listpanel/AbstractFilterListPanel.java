/*
 * Base for searchable selection lists shown in a modal dialog. Subclasses supply the columns, a
 * row mapping and find(). Each edit of the filter field calls find once the trimmed text reaches
 * filterNumber characters, and replaces the table rows with the result. OK closes the dialog and
 * keeps the selection, X clears the selection first, and getCommittedObject then reads the
 * selected row.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.data.ServiceException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * List of objects found on the server by a filter: typing at least filterNumber characters into
 * the filter field looks the objects up again. The selected row is the committed object; the
 * dialog closes with OK or Cancel (Cancel clears the selection).
 */
abstract class AbstractFilterListPanel<T> extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Minimum trimmed filter length; a null passed to the constructor becomes 0, in which case
	 * every edit, even one that empties the field, triggers a lookup.
	 */
	private final Integer filterNumber;
	private final DynamicTableModel<T> tableModel;
	private final JTable table;
	private final JTextField filterField = new JTextField();
	/**
	 * The list handed to the table model; applyFilter refills it in place and then signals a data
	 * change.
	 */
	private final List<T> rows;
	/**
	 * Set by showDialog; closeDialog does nothing before that.
	 */
	private JDialog dialog;

	protected AbstractFilterListPanel(Integer filterNumber, List<T> objects, boolean touchScreen, String[] columnKeys,
			DynamicTableModel.ObjectToRow<T> objectToRow) {
		this.filterNumber = null == filterNumber ? 0 : filterNumber;
		// Taken into a new list so that refilling the rows leaves the caller's list unchanged.
		this.rows = new ArrayList<T>(objects);
		this.tableModel = new DynamicTableModel<T>(rows, localize(columnKeys), objectToRow);
		this.table = new JTable(tableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Taller rows for touchscreen use.
		table.setRowHeight(touchScreen ? 40 : 20);
		if (touchScreen) {
			UtilitiesInput.showKeyboardOnClick(filterField);
		}
		// Insert, remove and attribute changes all re-run the filter.
		filterField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				applyFilter();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				applyFilter();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				applyFilter();
			}
		});
		setLayout(new BorderLayout(5, 5));
		add(filterField, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(getButtonsPanel(), BorderLayout.SOUTH);
	}

	private static String[] localize(String[] keys) {
		try {
			ResourceBundle bundle = UtilitiesText.getResourceBundleForName("ListPanel");
			// A key missing from the bundle is shown as it is; if the bundle itself cannot be
			// found, all keys are shown raw.
			return Arrays.stream(keys).map(k -> bundle.containsKey(k) ? bundle.getString(k) : k).toArray(String[]::new);
		} catch (MissingResourceException e) {
			return keys;
		}
	}

	/**
	 * The objects matching the filter.
	 */
	protected abstract List<T> find(String filter) throws ServiceException;

	private void applyFilter() {
		String filter = filterField.getText().trim();
		// A filter that is too short keeps the rows currently shown.
		if (filter.length() < filterNumber) {
			return;
		}
		try {
			List<T> found = find(filter);
			rows.clear();
			rows.addAll(found);
			tableModel.fireTableDataChanged();
		} catch (ServiceException e) {
			// applyFilter declares no checked exception, so the ServiceException leaves wrapped as
			// an unchecked one.
			throw ExceptionUtils.wrap(e);
		}
	}

	private JPanel getButtonsPanel() {
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> closeDialog());
		JButton cancelButton = new JButton("X");
		cancelButton.addActionListener(e -> {
			// Clearing the selection before closing makes getCommittedObject return null after a
			// cancel.
			table.clearSelection();
			closeDialog();
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		return buttons;
	}

	public JTable getTable() {
		return table;
	}

	/**
	 * The selected object; null when no row is selected.
	 */
	public T getCommittedObject() {
		int row = table.getSelectedRow();
		// The view row is converted to the model row so that any sorting or filtering in the view
		// does not pick the wrong object.
		return row < 0 ? null : tableModel.getValueAt(table.convertRowIndexToModel(row));
	}

	/**
	 * Shows the list in a modal dialog; returns when it is closed.
	 */
	public void showDialog(Frame owner, String title) {
		// The dialog is modal, so setVisible below blocks until OK or X disposes it.
		dialog = new JDialog(owner, title, true);
		dialog.getContentPane().add(this);
		dialog.setSize(800, 600);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}

	private void closeDialog() {
		if (null != dialog) {
			dialog.dispose();
		}
	}
}
