/*
 * Formats paid receipts as six table rows: receipt number, fiscalised yes/no, table and seat,
 * amount, first payment method and second payment method. Each column index maps to the header at
 * the same position in the array passed to the superclass. Unlike the single-method model, the
 * amount column shows only the total, and each payment method gets its own column.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.RacunSNaplatom;

import java.util.Collection;
import java.util.ResourceBundle;

public class ListPanelModelNaplaceniRacuniViseVNImpl extends
		DefaultListPanelModel<RacunSNaplatom> implements
		ListPanelModel<RacunSNaplatom> {

	private static final ResourceBundle BUNDLE = UtilitiesText
			.getResourceBundleForName("ListPanel");

	public ListPanelModelNaplaceniRacuniViseVNImpl(
			Collection<RacunSNaplatom> racuniSNaplatom) {
		super(new String[] { BUNDLE.getString("label.racun"),
				BUNDLE.getString("label.fisk"),
				BUNDLE.getString("label.stol"),
				BUNDLE.getString("label.iznos"),
				BUNDLE.getString("label.prvaNaplata"),
				BUNDLE.getString("label.drugaNaplata") }, racuniSNaplatom,
				new DynamicTableModel.ObjectToRow<RacunSNaplatom>() {
					@Override
					public Object getValue(RacunSNaplatom rowObject, int col) {
						// The "?-" prefix marks receipts whose isRacunMishSyncronized flag is
						// false, for example "?-12" instead of "12".
						if (col == 0) {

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
							// The amount column holds only the formatted total, with no
							// per-payment breakdown.
							return TextFormatter.getCurrency(rowObject
									.getRacunTotal());

						} else if (col == 4) {
							return ((NaplataRacuna) rowObject.getNaplateRacuna().get(0))
									.getSredstvoPlacanjaNaziv();

						} else if (col == 5) {
							// The second-method column is an empty string when a receipt has only
							// one payment, so the cell renders blank rather than null.
							if(rowObject.getNaplateRacuna().size() > 1){
								return ((NaplataRacuna) rowObject.getNaplateRacuna().get(1))
										.getSredstvoPlacanjaNaziv();
							}
							return "";
						}
						return null;
					}
				});

	}

}
