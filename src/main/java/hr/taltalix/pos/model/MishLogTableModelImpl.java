/*
 * Table model that shows a list of KasaLog entries in two columns, the entry's naziv and its log
 * text, with headers read from CommonsBundle.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.KasaLog;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class MishLogTableModelImpl extends AbstractTableModel {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    private List<KasaLog> logs;

    public MishLogTableModelImpl(final List<KasaLog> logs) {
        this.logs = logs;
    }

    @Override
    public int getRowCount() {
        // A null list shows as an empty table, so a JTable asks getValueAt for no rows.
        if (null != logs) {
            return logs.size();
        }
        return 0;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        switch (columnIndex) {
        case 0:
            return BUNDLE.getString("title.rbr");
        case 1:
            return BUNDLE.getString("title.razlog");
        }
        // Any index other than 0 or 1 gets an empty header.
        return "";
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        switch (columnIndex) {
        case 0:
            return logs.get(rowIndex).getNaziv();
        case 1:
            return logs.get(rowIndex).getLog();
        default:
            return null;
        }
    }
}
