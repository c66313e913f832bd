package hr.taltalix.pos.invoice_preview;

/**
 * Kasa racuna za invoice preview (JSON).
 */
public class InvoicePreviewKasa {

	private final String sifra;
	private final String naziv;
	private final String organizacijskaJedinica;
	private final String oib;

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
