/*
 * Table model for tax mapping rows. It shows the PDV and PPOT rates as whole percentages alongside
 * an editable Protel tax code. A DynamicTableModel is wrapped in a FilterTableModel. Edits and row
 * lookups map view rows through getRealRowIndex onto the list passed to the constructor, and
 * sorting reorders that same list in place. getList returns that instance, so a caller sees every
 * edit and the current order.
 */
package hr.taltalix.pos.protel.ui;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.ui.FilterTableModel;
import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.pos.data.ProtelPorez;
import hr.taltalix.pos.ui.listpanel.ListPanelModel;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.TableModel;

public class ProtelPorezModel implements ListPanelModel {

    private FilterTableModel filteredModel;
    /**
     * The caller's list instance, changed in place by cell edits and by sorting.
     */
    private List<ProtelPorez> protelPorezList;
    private DynamicTableModel.ObjectToRow<ProtelPorez> protelPorezToRow = new DynamicTableModel.ObjectToRow<ProtelPorez>() {

        @Override
        public Object getValue(ProtelPorez object, int columnIndex) {
            Object result;

            if (0 == columnIndex) {
                // The fraction is scaled to percent and rounded half up: 0.25 shows as "25%" and
                // 0.125 as "13%".
                result = object.getStopaPdv().multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + "%";
            } else if (1 == columnIndex) {
                result = object.getStopaPpot().multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + "%";
            } else if (2 == columnIndex) {
                result = object.getSifra();
            } else {
                // Any column other than the three defined yields null.
                result = null;
            }

            return result;
        }
    };

    public ProtelPorezModel(List<ProtelPorez> protelPorezList) {
        DynamicTableModel dynamicTableModel;

        this.protelPorezList = protelPorezList;
        dynamicTableModel = new DynamicTableModel(protelPorezList, new String[]{"PDV", "PPOT", "Protel porez"}, protelPorezToRow) {

            @Override
            public boolean isCellEditable(int row, int column) {
                // Column 2, the Protel tax code, is editable; other columns follow the base model.
                return 2 == column ? true : super.isCellEditable(row, column);
            }

            @Override
            public void setValueAt(Object aValue, int row, int column) {
                // Starts at 0, so input that does not parse as an integer, such as "abc", stores
                // code 0.
                int iValue = 0;

                try {
                    iValue = Integer.parseInt(aValue.toString());
                } catch (NumberFormatException nfex) {
                }

                // The field filteredModel is read when an edit happens; it is assigned further
                // down, before the table can be edited.
                protelPorezList.get(filteredModel.getRealRowIndex(row)).setSifra(iValue);
            }
        };
        try {
            dynamicTableModel.start();
        } catch (InterruptedException ex) {
            // start can be interrupted; the checked InterruptedException is rethrown wrapped.
            throw ExceptionUtils.wrap(ex);
        }

        filteredModel = new FilterTableModel(dynamicTableModel) {

            @Override
            public void sort(final int columnIndex, final int order) {
                Comparator<ProtelPorez> comparator = new Comparator<ProtelPorez>() {

                    @Override
                    public int compare(ProtelPorez o1, ProtelPorez o2) {
                        // The display values are used for the null checks and for comparing the
                        // code column.
                        Object value1 = protelPorezToRow.getValue(o1, columnIndex);
                        Object value2 = protelPorezToRow.getValue(o2, columnIndex);

                        // Null handling ignores order, so rows with null values stay last in both
                        // ascending and descending sorts.
                        if (null == value1 && null == value2) {
                            return 0; // equal;
                        } else if (null == value1) {
                            return 1; // null last;
                        } else if (null == value2) {
                            return -1; // null last;
                        }

                        // Comparing the displayed strings would place "9%" after "25%".
                        if (0 == columnIndex) {
                            // The rate columns compare by their numeric rates.
                            return o1.getStopaPdv().compareTo(o2.getStopaPdv()) * order;
                        } else if (1 == columnIndex) {
                            return o1.getStopaPpot().compareTo(o2.getStopaPpot()) * order;
                        } else if (value1 instanceof Comparable && value1 instanceof Comparable) {
                            // Multiplying by order reverses the result when order is negative.
                            return ((Comparable) value1).compareTo((Comparable) value2) * order;
                        } else {
                            return value1.toString().compareTo(value2.toString()) * order;
                        }
                    }
                };

                // Sorting the list alone would not update the dynamic model; it also gets the
                // comparator, then re-sorts and notifies listeners so the views redraw.
                dynamicTableModel.setComparator(comparator);
                // the backing list is sorted too, so row indexes keep mapping onto it
                Collections.sort(protelPorezList, comparator);

                dynamicTableModel.sort();
                dynamicTableModel.fireTableDataChanged();
            }
        };
    }

    @Override
    public void apply(String filter) {
        // A null filter removes filtering; SubstringFilter handles any other text.
        if (filter == null) {
            filteredModel.setFilter(null);
        } else {
            filteredModel.setFilter(new SubstringFilter(filter));
        }
    }

    @Override
    public TableModel getModel() {
        return filteredModel;
    }

    @Override
    public Object getValueAtRow(int row) {
        // Returns the list element itself, so changes to it reach the list that getList returns.
        return protelPorezList.get(filteredModel.getRealRowIndex(row));
    }

    public List<ProtelPorez> getList() {
        return protelPorezList;
    }

    private class SubstringFilter implements FilterTableModel.Filter {

        private String filter;

        public SubstringFilter(String filter) {
            this.filter = filter;
        }

        @Override
        public boolean accept(Object value) {
            // Case-insensitive substring match: "pdv" matches "PDV". An empty filter matches every
            // value, since indexOf("") is 0.
            return (((String) value).toUpperCase().indexOf(filter.toUpperCase())) >= 0;
        }
    }
}
