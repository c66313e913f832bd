/*
 * Shows a snapshot of the given items as a headerless, read-only table and offers only an OK
 * button. The column count is found by probing the adapter on the first row and then applies to
 * every row. Commit and cancel are always allowed.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.common.ui.table.DynamicTableModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Read-only list of a bill's items (each row's cells given by the ObjectToRow adapter); closed with
 * OK.
 */
public class PopisStavakaRacuna<T> extends PosCommitCancelPanel {

	private static final long serialVersionUID = 1L;

	public PopisStavakaRacuna(final DynamicTableModel.ObjectToRow<T> objectToRow, Collection<T> stavke) {
		// Copied once, so later changes to the passed collection do not reach the table.
		final ArrayList<T> rows = new ArrayList<T>(stavke);
		JTable table = new JTable(new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public int getRowCount() {
				return rows.size();
			}

			@Override
			public int getColumnCount() {
				// An empty list gives zero columns without calling the adapter.
				return rows.isEmpty() ? 0 : columnCount(objectToRow, rows.get(0));
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				return objectToRow.getValue(rows.get(rowIndex), columnIndex);
			}
		});
		table.setTableHeader(null);
		table.setRowHeight(30);
		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * The adapter gives "" (or null) past its last column.
	 */
	private static <T> int columnCount(DynamicTableModel.ObjectToRow<T> objectToRow, T row) {
		// Probes columns 0 to 19 and stops at the first null or empty value. Example: values "A",
		// "B", "" give 2. More than 20 filled columns still count as 20.
		int count = 0;
		while (count < 20) {
			Object value = objectToRow.getValue(row, count);
			if (null == value || "".equals(value)) {
				break;
			}
			count++;
		}
		return count;
	}

	@Override
	protected boolean canCommit() {
		return true;
	}

	@Override
	protected boolean canCancel() {
		return true;
	}

	@Override
	protected JPanel getButtonsPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(getOkButton());
		return buttonPanel;
	}
}
