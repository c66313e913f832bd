package hr.taltalix.common.ui.table;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of objects: one object per row, the cells of a row come from an
 * ObjectToRow adapter. A List passed in is used as it is, so changes to it (followed by
 * fireTableDataChanged) show in the table; any other collection is copied.
 */
public class DynamicTableModel<T> extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Gives the value of column col for one row object.
	 */
	public interface ObjectToRow<T> {
		Object getValue(T rowObject, int col);
	}

	private final List<T> items;
	private final String[] columnNames;
	private final ObjectToRow<T> objectToRow;
	private Comparator<T> comparator;

	public DynamicTableModel(Collection<T> items, String[] columnNames, ObjectToRow<T> objectToRow) {
		this.items = items instanceof List ? (List<T>) items : new ArrayList<T>(items);
		this.columnNames = columnNames;
		this.objectToRow = objectToRow;
	}

	/**
	 * Sorts the rows (when a comparator is set) and shows them: the listeners are told on the
	 * event dispatch thread, and a caller on another thread waits for that.
	 */
	public void start() throws InterruptedException {
		sort();
		if (SwingUtilities.isEventDispatchThread()) {
			fireTableDataChanged();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					fireTableDataChanged();
				}
			});
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	public Collection<T> getItems() {
		return items;
	}

	public void setComparator(Comparator<T> comparator) {
		this.comparator = comparator;
	}

	/** Sorts the rows with the comparator set; without one the order stays. */
	public void sort() {
		if (null != comparator) {
			Collections.sort(items, comparator);
		}
	}

	@Override
	public int getRowCount() {
		return items.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return objectToRow.getValue(items.get(rowIndex), columnIndex);
	}

	/** The object shown in row. */
	public T getValueAt(int row) {
		return items.get(row);
	}

	/** Puts value in place of the object shown in row. */
	@SuppressWarnings("unchecked")
	public void setValueAt(Object value, int row) {
		items.set(row, (T) value);
		fireTableRowsUpdated(row, row);
	}

	/** The row of o, or -1 when it is not shown. */
	public int getRow(Object o) {
		return items.indexOf(o);
	}

	public void addRow(T o) {
		items.add(o);
		int row = items.size() - 1;
		fireTableRowsInserted(row, row);
	}

	public void removeRow(int row) {
		items.remove(row);
		fireTableRowsDeleted(row, row);
	}
}
