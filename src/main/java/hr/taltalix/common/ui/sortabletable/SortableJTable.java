package hr.taltalix.common.ui.sortabletable;

import hr.taltalix.common.data.Sortable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A table whose rows are sorted by its model: a click on a column header sorts the model by that
 * column, ascending first and descending on the next click on the same column. The model itself
 * reorders its rows, so view and model row indices stay equal.
 */
public class SortableJTable extends JTable {

    public static final int ASCENDING = 1;
    public static final int DESCENDING = -1;

    private int sortedColumn = -1;
    private int sortOrder = ASCENDING;

    public SortableJTable(TableModel model) {
        super(model);
        getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int viewColumn = getColumnModel().getColumnIndexAtX(e.getX());
                if (viewColumn < 0) {
                    return;
                }
                sortByColumn(convertColumnIndexToModel(viewColumn));
            }
        });
    }

    private void sortByColumn(int column) {
        if (!(getModel() instanceof Sortable)) {
            return;
        }
        sortOrder = column == sortedColumn ? -sortOrder : ASCENDING;
        sortedColumn = column;
        clearSelection();
        ((Sortable) getModel()).sort(column, sortOrder);
        repaint();
    }
}
