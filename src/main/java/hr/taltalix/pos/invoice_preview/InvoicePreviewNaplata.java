/*
 * Copies one payment of a bill into a JSON-ready object. createNaplata is the way to fill it,
 * since the fields are private and there are no setters. The copy is a snapshot taken at call
 * time.
 */
package hr.taltalix.pos.invoice_preview;

import com.google.gson.annotations.Expose;

import hr.taltalix.pos.data.NaplataRacuna;

import java.math.BigDecimal;

/**
 * Jedna naplata racuna za invoice preview (JSON).
 */
public class InvoicePreviewNaplata {

	@Expose private String sifra;
	@Expose private String naziv;
	@Expose private BigDecimal iznos;
	@Expose private int redniBroj;
	@Expose private boolean ukljucenUTotal;

	/**
	 * A null naplataRacuna throws NullPointerException on the first getter call. Later changes to
	 * naplataRacuna don't reach the copy, and iznos is an immutable BigDecimal.
	 */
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
