package hr.taltalix.common.ui.table;

import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Column widths of tables.
 */
public final class TableUtil {

	private static final int MARGIN = 10;

	private TableUtil() {
	}

	/**
	 * Fixes the column at the given width in pixels.
	 */
	public static void adjustColumnWidth(JTable table, int column, int width) {
		TableColumn tableColumn = table.getColumnModel().getColumn(column);
		tableColumn.setMinWidth(width);
		tableColumn.setPreferredWidth(width);
		tableColumn.setMaxWidth(width);
	}

	/**
	 * Fixes the column at the width of the sample text in the table's font (with a margin).
	 */
	public static void adjustColumnWidth(JTable table, int column, String sampleText) {
		FontMetrics metrics = table.getFontMetrics(table.getFont());
		adjustColumnWidth(table, column, metrics.stringWidth(null == sampleText ? "" : sampleText) + MARGIN);
	}
}
