/*
 * Describes one guest-order item that could not be taken over, with its item code, item name and
 * reason text, each null until its setter runs. Instances are collected in ErrorDataNarudzbi
 * through addErrorDataStavki.
 */
package hr.taltalix.pos.guestordering;

/**
 * Stavka narudzbe gosta koju nije moguce preuzeti, s razlogom.
 */
public class ErrorDataStavkiNarudzbi {

	private String sifraStavke;
	private String nazivStavke;
	private String errorMessage;

	public String getSifraStavke() {
		return sifraStavke;
	}

	public void setSifraStavke(String sifraStavke) {
		this.sifraStavke = sifraStavke;
	}

	public String getNazivStavke() {
		return nazivStavke;
	}

	public void setNazivStavke(String nazivStavke) {
		this.nazivStavke = nazivStavke;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
