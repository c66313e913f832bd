/*
 * Reads tax rows from a JasperReports data source into InvoicePreviewPorez objects and sums their
 * amounts. getPorezData walks the source once and looks up each field by name through a freshly
 * built JRDesignField. It returns the rows and the total together as an InvoicePorezData.
 */
package hr.taltalix.pos.invoice_preview;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.design.JRDesignField;

/**
 * Cita obracun poreza (polja Naziv, Stopa, Osnovica, Iznos, kao i za ispis racuna) iz izvora
 * podataka i zbraja ukupni porez.
 */
public final class InvoicePreviewPorezDataLoader {

	private InvoicePreviewPorezDataLoader() {
	}

	/**
	 * Advances the source to its end, so the same source has no rows left afterwards. A row with a
	 * null Iznos is kept in the list but adds nothing to the total: amounts 10.00, null and 2.50
	 * give 12.50. An empty source gives an empty list and a total of zero.
	 */
	public static InvoicePorezData getPorezData(JRDataSource dataSource) {
		List<InvoicePreviewPorez> porezi = new ArrayList<>();
		BigDecimal ukupno = BigDecimal.ZERO;
		try {
			while (dataSource.next()) {
				BigDecimal iznos = (BigDecimal) dataSource.getFieldValue(field("Iznos"));
				porezi.add(new InvoicePreviewPorez((String) dataSource.getFieldValue(field("Naziv")),
						String.valueOf(dataSource.getFieldValue(field("Stopa"))),
						(BigDecimal) dataSource.getFieldValue(field("Osnovica")), iznos));
				if (null != iznos) {
					ukupno = ukupno.add(iznos);
				}
			}
		} catch (JRException e) {
			// A JRException stops the walk; the rows read so far are dropped and the caller gets
			// an unchecked IllegalStateException wrapping it.
			throw new IllegalStateException(e);
		}
		return new InvoicePorezData(porezi, ukupno);
	}

	/**
	 * Builds a field object carrying only a name. No value class is set, and a new object is made
	 * for every lookup.
	 */
	private static JRDesignField field(String name) {
		JRDesignField field = new JRDesignField();
		field.setName(name);
		return field;
	}
}
