/*
 * Formats orders (Racun objects) as four table rows: order number, table and seat, the waiter data
 * from getKonobarPodaci, and amount. The column indices follow the header array, whose labels come
 * from the "ListPanel" resource bundle.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Racun;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.ResourceBundle;

public class ListPanelModelNarudzbeImpl extends
		DefaultListPanelModel<Racun> implements ListPanelModel<Racun> {

	private static final ResourceBundle BUNDLE = UtilitiesText
			.getResourceBundleForName("ListPanel");

	public ListPanelModelNarudzbeImpl(Collection<Racun> racuni) {
		super(new String[] { BUNDLE.getString("label.nar"),
				BUNDLE.getString("label.stol"),
				BUNDLE.getString("label.otvorio"),
				BUNDLE.getString("label.iznos") }, racuni,
				new DynamicTableModel.ObjectToRow<Racun>() {
					@Override
					public Object getValue(Racun rowObject, int col) {
						if (col == 0) {
							
							
							
							// The number shown is the order number, not the receipt number, and it
							// is prefixed with "?-" when isRacunMishSyncronized is false.
							if(rowObject.isRacunMishSyncronized()){
								return rowObject.getRedniBrojNarudzbe()
										.toString();
							}else{
								return "?-"
										+ rowObject.getRedniBrojNarudzbe()
												.toString();
							}
						} else if (col == 1) {
							return rowObject.getStolIStolica();

						} else if (col == 2) {
							return rowObject.getKonobarPodaci();

						} else if (col == 3) {
							BigDecimal total = rowObject.getTotal();
							// A null total is shown as a formatted zero, so the cell is never
							// empty.
							if (null == total) {
								total = BigDecimal.ZERO;
							}
							return TextFormatter.getCurrency(total);
						}
						return null;
					}
				});

	}

}
