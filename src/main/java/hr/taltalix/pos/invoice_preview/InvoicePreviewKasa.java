/*
 * Immutable holder of the till's code, name, organisational unit and tax number, all Strings
 * marked @Expose for JSON. The constructor takes them by position in that order, so a swap still
 * compiles.
 */
package hr.taltalix.pos.invoice_preview;

import com.google.gson.annotations.Expose;

/**
 * Kasa racuna za invoice preview (JSON).
 */
public class InvoicePreviewKasa {

	@Expose private final String sifra;
	@Expose private final String naziv;
	@Expose private final String organizacijskaJedinica;
	@Expose private final String oib;

	public InvoicePreviewKasa(String sifra, String naziv, String organizacijskaJedinica, String oib) {
		this.sifra = sifra;
		this.naziv = naziv;
		this.organizacijskaJedinica = organizacijskaJedinica;
		this.oib = oib;
	}

	public String getSifra() {
		return sifra;
	}

	public String getNaziv() {
		return naziv;
	}

	public String getOrganizacijskaJedinica() {
		return organizacijskaJedinica;
	}

	public String getOib() {
		return oib;
	}
}
