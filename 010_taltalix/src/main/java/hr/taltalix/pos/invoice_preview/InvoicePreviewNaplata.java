package hr.taltalix.pos.invoice_preview;

import hr.taltalix.pos.data.NaplataRacuna;

import java.math.BigDecimal;

/**
 * Jedna naplata racuna za invoice preview (JSON).
 */
public class InvoicePreviewNaplata {

	private String sifra;
	private String naziv;
	private BigDecimal iznos;
	private int redniBroj;
	private boolean ukljucenUTotal;

	public static InvoicePreviewNaplata createNaplata(NaplataRacuna naplataRacuna) {
		InvoicePreviewNaplata naplata = new InvoicePreviewNaplata();
		naplata.sifra = naplataRacuna.getSredstvoPlacanjaSifra();
		naplata.naziv = naplataRacuna.getSredstvoPlacanjaNaziv();
		naplata.iznos = naplataRacuna.getTotal();
		naplata.redniBroj = naplataRacuna.getRedniBroj();
		naplata.ukljucenUTotal = naplataRacuna.isIznosUkljucenUTotal();
		return naplata;
	}

	public String getSifra() {
		return sifra;
	}

	public String getNaziv() {
		return naziv;
	}

	public BigDecimal getIznos() {
		return iznos;
	}

	public int getRedniBroj() {
		return redniBroj;
	}

	public boolean isUkljucenUTotal() {
		return ukljucenUTotal;
	}
}
