package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.multitenant.MultitenantResponseValidator;

/**
 * Member of the loyalty programme, as found by the loyalty card id.
 */
public class LoyaltyClan implements MultitenantResponseValidator {

	@Expose
	@SerializedName("loyalty_card_id")
	private String loyaltyCardId;

	@Expose
	@SerializedName("ime")
	private String ime;

	@Expose
	@SerializedName("prezime")
	private String prezime;

	public String getLoyaltyCardId() {
		return loyaltyCardId;
	}

	public void setLoyaltyCardId(String loyaltyCardId) {
		this.loyaltyCardId = loyaltyCardId;
	}

	public String getIme() {
		return ime;
	}

	public void setIme(String ime) {
		this.ime = ime;
	}

	public String getPrezime() {
		return prezime;
	}

	public void setPrezime(String prezime) {
		this.prezime = prezime;
	}

	/**
	 * The service knew the card: it returned the member's name.
	 */
	@Override
	public Boolean isFound() {
		return null != ime || null != prezime;
	}
}
