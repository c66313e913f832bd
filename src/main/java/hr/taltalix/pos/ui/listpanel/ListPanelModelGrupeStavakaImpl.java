/*
 * Builds a one-column list panel model over a collection of item groups. The column header comes
 * from the ListPanel resource bundle, and each row shows the group's naziv value.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.GrupaStavaka;

import java.util.Collection;
import java.util.ResourceBundle;

public class ListPanelModelGrupeStavakaImpl extends hr.taltalix.pos.ui.listpanel.DefaultListPanelModel<GrupaStavaka> implements ListPanelModel<GrupaStavaka> {
        private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("ListPanel");

        public ListPanelModelGrupeStavakaImpl(Collection<? extends GrupaStavaka> allItems) {
                // The raw Collection cast lets a collection of any GrupaStavaka subtype reach the
                // superclass constructor. The header array and the row mapper below must agree on
                // the column count.
                super(new String[] { BUNDLE.getString("label.naziv") }, (Collection) allItems, new DynamicTableModel.ObjectToRow<GrupaStavaka>() {
                        @Override
                        public Object getValue(GrupaStavaka grupa, int column) {
                                switch (column) {
                                case 0:
                                        return grupa.getNaziv();
                                }
                                // Any column index other than 0 gives null, so a new header needs
                                // a matching case here.
                                return null;
                        }
                });
        }
}
