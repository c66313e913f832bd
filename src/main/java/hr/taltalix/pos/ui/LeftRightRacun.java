/*
 * Two sorted table models back the two tables, and every button goes through move, which takes an
 * object out of one model, adds it to the other and re-sorts the receiving side. Objects only
 * reach the right side through canAdd, while '<' returns any selected right row without a check.
 * The items button prefers the left selection and falls back to the right, then hands the object
 * to izvuciStavkeRacuna, whose default disables the button. getRightObjects reads the result as a
 * copy.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.common.ui.table.DynamicTableModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Choice of several bills (or orders): the available ones are listed on the left, the chosen ones
 * on the right; buttons move the selected row across (a subclass decides in canAdd which may be
 * chosen) and show the selected bill's items.
 */
public abstract class LeftRightRacun<T> extends PosCommitCancelPanel {

	private static final long serialVersionUID = 1L;

	private final DynamicTableModel<T> leftModel;
	private final DynamicTableModel<T> rightModel;
	private final JTable leftTable;
	private final JTable rightTable;
	private JButton stavkeRacunaButton;

	protected LeftRightRacun(DynamicTableModel.ObjectToRow<T> objectToRow, String[] columnNames, Collection<T> leftObjects,
			Comparator<T> comparator, TableCellRenderer cellRenderer, String leftTitle, String rightTitle) {
		leftModel = new DynamicTableModel<T>(new ArrayList<T>(leftObjects), columnNames, objectToRow);
		// The right list always starts empty; only the left list is filled and sorted at
		// construction.
		rightModel = new DynamicTableModel<T>(new ArrayList<T>(), columnNames, objectToRow);
		leftModel.setComparator(comparator);
		rightModel.setComparator(comparator);
		leftModel.sort();
		leftTable = createTable(leftModel, cellRenderer);
		rightTable = createTable(rightModel, cellRenderer);
		layoutComponents(leftTitle, rightTitle);
	}

	private static JTable createTable(DynamicTableModel<?> model, TableCellRenderer cellRenderer) {
		JTable table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowHeight(40);
		table.setDefaultRenderer(Object.class, cellRenderer);
		return table;
	}

	private void layoutComponents(String leftTitle, String rightTitle) {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 1;
		add(titled(leftTitle, leftTable), gbc);
		gbc.gridx = 1;
		gbc.weightx = 0;
		add(getMoveButtonsPanel(), gbc);
		gbc.gridx = 2;
		gbc.weightx = 1;
		add(titled(rightTitle, rightTable), gbc);
	}

	private static JPanel titled(String title, JTable table) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(title, SwingConstants.CENTER), BorderLayout.NORTH);
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		return panel;
	}

	private JPanel getMoveButtonsPanel() {
		JPanel panel = new JPanel(new GridLayout(0, 1, 5, 5));
		JButton addButton = new JButton(">");
		// '>' moves the selected row if canAdd allows it, '>>' moves every left object canAdd
		// allows, and '<' moves the selected right row back unchecked.
		addButton.addActionListener(e -> addSelected());
		JButton addAllButton = new JButton(">>");
		addAllButton.addActionListener(e -> addAll());
		JButton removeButton = new JButton("<");
		removeButton.addActionListener(e -> removeSelected());
		panel.add(addButton);
		panel.add(addAllButton);
		panel.add(removeButton);
		panel.add(getStavkeRacunaButton());
		return panel;
	}

	/**
	 * Shows the items of the bill selected on either side.
	 */
	protected JButton getStavkeRacunaButton() {
		if (null != stavkeRacunaButton) {
			return stavkeRacunaButton;
		}
		stavkeRacunaButton = new JButton("...");
		stavkeRacunaButton.addActionListener(e -> {
			// The left selection wins: with rows selected on both sides the left one is used, and
			// with none nothing happens.
			T selected = getSelected(leftTable, leftModel);
			if (null == selected) {
				selected = getSelected(rightTable, rightModel);
			}
			if (null != selected) {
				izvuciStavkeRacuna(selected);
			}
		});
		return stavkeRacunaButton;
	}

	private T getSelected(JTable table, DynamicTableModel<T> model) {
		int row = table.getSelectedRow();
		// The view row is converted to the model row, so the lookup stays correct if the table's
		// view order differs from the model's.
		return row < 0 ? null : model.getValueAt(table.convertRowIndexToModel(row));
	}

	private void addSelected() {
		T selected = getSelected(leftTable, leftModel);
		if (null != selected && canAdd(selected)) {
			move(selected, leftModel, rightModel);
		}
	}

	private void addAll() {
		// Iterates a copy because move removes objects from the left model's items during the
		// loop; objects rejected by canAdd stay on the left.
		for (T object : new ArrayList<T>(leftModel.getItems())) {
			if (canAdd(object)) {
				move(object, leftModel, rightModel);
			}
		}
	}

	private void removeSelected() {
		T selected = getSelected(rightTable, rightModel);
		if (null != selected) {
			move(selected, rightModel, leftModel);
		}
	}

	private void move(T object, DynamicTableModel<T> from, DynamicTableModel<T> to) {
		// Callers only pass objects just read from the from model, so getRow finds them. The
		// receiving model is re-sorted with the shared comparator and repainted.
		from.removeRow(from.getRow(object));
		to.addRow(object);
		to.sort();
		to.fireTableDataChanged();
	}

	/**
	 * The chosen objects.
	 */
	public Collection<T> getRightObjects() {
		// A copy, in the right model's sorted order.
		return new ArrayList<T>(rightModel.getItems());
	}

	/**
	 * The object may be chosen (moved to the right).
	 */
	protected abstract boolean canAdd(Object object);

	/**
	 * Shows the items of the bill; a list without an items view disables its button.
	 */
	protected void izvuciStavkeRacuna(Object object) {
		// Default for lists without an items view: the first click disables the button for good,
		// so a subclass with an items view must override this.
		getStavkeRacunaButton().setEnabled(false);
	}

	@Override
	protected JPanel getButtonsPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(getOkButton());
		buttonPanel.add(getCancelButton());
		return buttonPanel;
	}
}
