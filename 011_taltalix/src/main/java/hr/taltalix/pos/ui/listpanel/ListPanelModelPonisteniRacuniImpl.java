/*
 * Formats cancelled orders as four table rows: order number, table and seat, amount, and the order
 * number of the linked storno record. The storno column is resolved through the RacunService
 * passed to the constructor. That service is captured by the anonymous row mapper and queried each
 * time that cell's value is requested.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.ResourceBundle;

public class ListPanelModelPonisteniRacuniImpl extends
		DefaultListPanelModel<Racun> implements ListPanelModel<Racun> {

	private static final ResourceBundle BUNDLE = UtilitiesText
			.getResourceBundleForName("ListPanel");

	public ListPanelModelPonisteniRacuniImpl(final RacunService racunService,
			Collection<Racun> racuni) {
		super(new String[] { BUNDLE.getString("label.nar"),
				BUNDLE.getString("label.stol"),
				BUNDLE.getString("label.iznos"),
				BUNDLE.getString("label.storno") }, racuni,
				new DynamicTableModel.ObjectToRow<Racun>() {
					@Override
					public Object getValue(Racun rowObject, int col) {
						if (col == 0) {

							if (rowObject.isRacunMishSyncronized()) {
								return rowObject.getRedniBrojNarudzbe()
										.toString();
							} else {
								return "?-"
										+ rowObject.getRedniBrojNarudzbe()
												.toString();
							}
						} else if (col == 1) {
							return rowObject.getStolIStolica();

						} else if (col == 2) {
							// A null total is formatted as zero rather than passed on as null.
							BigDecimal total = rowObject.getTotal();
							if (null == total) {
								total = BigDecimal.ZERO;
							}
							return TextFormatter.getCurrency(total);

						} else if (col == 3) {
							// Loads the record whose id is this row's getStornoId through the
							// service and shows that record's order number as text. This costs one
							// lookup each time the cell's value is read.
							return ((Racun) racunService
									.findById(rowObject.getStornoId()))
									.getRedniBrojNarudzbe().toString();
						}
						return null;
					}
				});

	}

}
