/*
 * Immutable tax summary row for the preview JSON. All four values are set once in the constructor.
 * Gson writes the @Expose fields under their field names.
 */
package hr.taltalix.pos.invoice_preview;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;

/**
 * Jedan redak rekapitulacije poreza za invoice preview (JSON).
 */
public class InvoicePreviewPorez {

	@Expose private final String naziv;
	/**
	 * Rate kept as text. The loader fills it with String.valueOf of the source value, so a null
	 * source value arrives here as the four-letter string null rather than as a null field.
	 */
	@Expose private final String stopa;
	@Expose private final BigDecimal osnovica;
	@Expose private final BigDecimal iznos;

	public InvoicePreviewPorez(String naziv, String stopa, BigDecimal osnovica, BigDecimal iznos) {
		this.naziv = naziv;
		this.stopa = stopa;
		this.osnovica = osnovica;
		this.iznos = iznos;
	}

	public String getNaziv() {
		return naziv;
	}

	public String getStopa() {
		return stopa;
	}

	public BigDecimal getOsnovica() {
		return osnovica;
	}

	public BigDecimal getIznos() {
		return iznos;
	}
}
