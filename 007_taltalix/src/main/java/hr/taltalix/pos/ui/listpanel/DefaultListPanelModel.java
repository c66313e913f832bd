/*
 * Shows a list of objects in a Swing table that can be filtered and sorted. The objects are copied
 * into a list and wrapped in a started DynamicTableModel, which is in turn wrapped in a
 * FilterTableModel. Sorting orders both the list and the dynamic model with one comparator. View
 * rows map back to list positions through the filter's real row index.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.ui.FilterTableModel;
import hr.taltalix.common.ui.table.DynamicTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.TableModel;

public class DefaultListPanelModel<T> implements ListPanelModel<T> {

    protected FilterTableModel filteredModel;
    protected DynamicTableModel.ObjectToRow objectToRow;
    protected List<T> objects = new ArrayList<>();

    /**
     * Copies the caller's collection into this model's own list, so later changes to the caller's
     * collection do not reach the table.
     */
    public DefaultListPanelModel(String[] cols, Collection<T> objects, DynamicTableModel.ObjectToRow<T> objectToRow) {
        this.objects.clear();
        this.objects.addAll(objects);

        this.objectToRow = objectToRow;
        initilaize(new DynamicTableModel<>(this.objects, cols, objectToRow));
    }

    protected void initilaize(DynamicTableModel<T> model) {
        // start() can throw InterruptedException, which is rethrown wrapped by ExceptionUtils, so
        // callers do not need to catch it.
        try {
            model.start();
        } catch (InterruptedException e) {
            throw ExceptionUtils.wrap(e);
        }
        filteredModel = new FilterTableModel(model) {
            // Sorts the backing list and the dynamic model with the same comparator so that
            // getValueAtRow can use a real row index into objects.
            public void sort(final int index, final int sortOrder) {
                /* Also sort on filtered model */
                Comparator<T> comparator = new Comparator<T>() {

                    public int compare(T o1, T o2) {
                        Object value1 = objectToRow.getValue(o1, index);
                        Object value2 = objectToRow.getValue(o2, index);

                        // Null cells always sort last, because these returns are not multiplied by
                        // sortOrder. With descending order (-1), 5 comes before 3, but null still
                        // comes after both.
                        if (null == value1 && null == value2) {
                            return 0;
                        }
                        if (null == value1) {
                            return 1;
                        }
                        if (null == value2) {
                            return -1;
                        }

                        if (value1 instanceof Comparable && value2 instanceof Comparable) {
                            Comparable comparable1 = (Comparable) value1;
                            Comparable comparable2 = (Comparable) value2;
                            return comparable1.compareTo(comparable2) * sortOrder;
                        }

                        // Values that are not both Comparable are compared by their text.
                        return value1.toString().compareTo(value2.toString()) * sortOrder;
                    }
                };
                model.setComparator(comparator);
                Collections.sort(objects, comparator);
                model.sort();
                model.fireTableDataChanged();
            }

        };

    }

    public void apply(String filter) {
        if (filter == null) {
            filteredModel.setFilter(null);
            return;
        }

        filteredModel.setFilter(new SubstringFilter(filter));
    }

    public TableModel getModel() {
        return filteredModel;
    }

    public T getValueAtRow(int row) {
        return objects.get(filteredModel.getRealRowIndex(row));
    }

    private class SubstringFilter implements FilterTableModel.Filter {

        String filter;

        public SubstringFilter(String filter) {
            this.filter = filter;
        }

        /**
         * Null cells never match. Other cells match case-insensitively, so the filter "ab" accepts
         * "xABy".
         */
        public boolean accept(Object o) {
            if (null == o) {
                return false;
            }

            return o.toString().toUpperCase().indexOf(filter.toUpperCase()) >= 0;
        }
    }
}
