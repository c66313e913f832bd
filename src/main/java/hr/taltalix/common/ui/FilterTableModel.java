/*
 * Presents a filtered view of another table model. With a filter set, only rows with at least one
 * cell the filter accepts are shown, and view rows map to source rows through a list of indices.
 * Without a filter, each call passes straight through. The list is rebuilt on setFilter, on
 * refresh and on any change event from the source model.
 */
package hr.taltalix.common.ui;

import hr.taltalix.common.data.Sortable;

import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public abstract class FilterTableModel extends AbstractTableModel implements Sortable {
    private Filter filter;
    private TableModel model;
    private List<Integer> filteredRowIndices;
    public FilterTableModel(AbstractTableModel model) {
        this.model = model;
        // Builds the list even with no filter, so clearFilter never finds it null.
        loadFilteredRowIndices();
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // The list is rebuilt before the event is forwarded, so listeners reading the view
                // see the new rows. The event itself is passed on as received.
                loadFilteredRowIndices();
                fireTableChanged(e);
            }
        });
    }

    /**
     * Covers changes the source model does not announce, such as a filter whose own criteria
     * changed.
     */
    public void refresh() {
        loadFilteredRowIndices();
        fireTableDataChanged();
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
        loadFilteredRowIndices();
        fireTableDataChanged();
    }

    public Filter getFilter() {
        return filter;
    }

    public void clearFilter() {
        filter = null;
        filteredRowIndices.clear();
        fireTableDataChanged();
    }

    public int getRowCount() {
        if (null == filter) {
            return model.getRowCount();
        } else {
            return filteredRowIndices.size();
        }
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public Object getValueAt(int row, int column) {
        if (null == filter) {
            return model.getValueAt(row, column);
        } else {
            return model.getValueAt(getRealRowIndex(row), column);
        }
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }
    
    protected void loadFilteredRowIndices() {
        filteredRowIndices = new LinkedList<Integer>();
        if (null != filter) {
            int rowCount = model.getRowCount();
            int colCount = model.getColumnCount();
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < colCount; j++) {
                    // A row is kept on its first accepted cell. For example, if only rows 0 and 2
                    // hold an accepted value, the list is [0, 2], getRowCount returns 2 and view
                    // row 1 maps to source row 2.
                    boolean b = filter.accept(model.getValueAt(i, j));
                    if (b) {
                        filteredRowIndices.add(i);
                        break;
                    }
                }
            }
        }
    }

    public int getRealRowIndex(int filteredRowIndex) {
        if (null == filter) {
            return filteredRowIndex;
        } else {
            return filteredRowIndices.get(filteredRowIndex);
        }
    }

    public void sort(int sortOrder) {
        sort(0, sortOrder);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return model.isCellEditable(getRealRowIndex(rowIndex), columnIndex);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        model.setValueAt(aValue, getRealRowIndex(rowIndex), columnIndex);
    }

    public interface Filter {
        /**
         * @return true ako je vrijednost prihvatljiva.
         */
        boolean accept(Object value);
    }
}
