package hr.taltalix.pos.remote.requesthandlers.model;

import com.google.gson.annotations.Expose;

/**
 * A price list of a pay card as sent to the remote device: its code and name (or an error text in
 * place of the name), the card it belongs to and whether the order needs a remark for it.
 */
public class MishObjectDTO {

	@Expose
	private final String sifra;
	@Expose
	private final String naziv;
	@Expose
	private final String paycardId;
	@Expose
	private final boolean napomenaRequired;

	public MishObjectDTO(String sifra, String naziv, String paycardId, boolean napomenaRequired) {
		this.sifra = sifra;
		this.naziv = naziv;
		this.paycardId = paycardId;
		this.napomenaRequired = napomenaRequired;
	}

	public String getSifra() {
		return sifra;
	}

	public String getNaziv() {
		return naziv;
	}

	public String getPaycardId() {
		return paycardId;
	}

	public boolean isNapomenaRequired() {
		return napomenaRequired;
	}
}
