package hr.taltalix.pos.ui.listpanel;

import javax.swing.table.TableModel;

/**
 * What a ListPanel shows: a table model that can be filtered by the text typed in the panel,
 * and the object behind each shown row.
 */
public interface ListPanelModel<T> {

	/** Shows only the rows matching filter; null shows all rows. */
	void apply(String filter);

	TableModel getModel();

	/** The object behind the shown (filtered) row. */
	T getValueAtRow(int row);
}
