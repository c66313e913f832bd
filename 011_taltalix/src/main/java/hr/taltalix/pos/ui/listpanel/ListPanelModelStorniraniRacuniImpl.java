/*
 * Formats reversed receipts as five table rows: receipt number, fiscalised yes/no, table and seat,
 * amount, and the linked storno record's order number. That record is found through the
 * RacunService captured by the anonymous row mapper.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;

import java.util.Collection;
import java.util.ResourceBundle;

public class ListPanelModelStorniraniRacuniImpl extends
		DefaultListPanelModel<Racun> implements ListPanelModel<Racun> {

	private static final ResourceBundle BUNDLE = UtilitiesText
			.getResourceBundleForName("ListPanel");

	public ListPanelModelStorniraniRacuniImpl(final RacunService racunService,
			Collection<Racun> racuni) {
		super(new String[] { BUNDLE.getString("label.racun"),
				BUNDLE.getString("label.fisk"),
				BUNDLE.getString("label.stol"),
				BUNDLE.getString("label.iznos"),
				BUNDLE.getString("label.storno") }, racuni,
				new DynamicTableModel.ObjectToRow<Racun>() {
					@Override
					public Object getValue(Racun rowObject, int col) {
						if (col == 0) {

							// Receipts whose isRacunMishSyncronized flag is false get a "?-"
							// prefix on their receipt number.
							if (rowObject.isRacunMishSyncronized()) {
								return rowObject.getRedniBrojRacuna()
										.toString();
							} else {
								return "?-"
										+ rowObject.getRedniBrojRacuna()
												.toString();
							}
						} else if (col == 1) {
							if (rowObject.isFiskaliziran()) {
								return BUNDLE.getString("label.da");
							} else {
								return BUNDLE.getString("label.ne");
							}

						} else if (col == 2) {
							return rowObject.getStolIStolica();

						} else if (col == 3) {
							// Here the total goes straight to the formatter, with no null-to-zero
							// substitution.
							return TextFormatter.getCurrency(rowObject.getTotal());

						} else if (col == 4) {
							// Returns the linked record's getRedniBrojNarudzbe value itself rather
							// than its string form, so the cell renderer receives that object
							// directly.
							return ((Racun) racunService
									.findById(rowObject.getStornoId()))
									.getRedniBrojNarudzbe();
						}
						return null;
					}
				});

	}

}
