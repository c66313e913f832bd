/*
 * Pairs the tax lines with a total as given. The constructor neither sums porezi nor copies the
 * list, so the two agree only if the caller makes them agree.
 */
package hr.taltalix.pos.invoice_preview;

import java.math.BigDecimal;
import java.util.List;

/**
 * Porezi racuna i njihov ukupni iznos.
 */
public class InvoicePorezData {

	private final List<InvoicePreviewPorez> porezi;
	private final BigDecimal ukupnoPorez;

	public InvoicePorezData(List<InvoicePreviewPorez> porezi, BigDecimal ukupnoPorez) {
		this.porezi = porezi;
		this.ukupnoPorez = ukupnoPorez;
	}

	public List<InvoicePreviewPorez> getPorezi() {
		return porezi;
	}

	public BigDecimal getUkupnoPorez() {
		return ukupnoPorez;
	}
}
