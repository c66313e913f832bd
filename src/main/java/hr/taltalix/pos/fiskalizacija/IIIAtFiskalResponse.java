package hr.taltalix.pos.fiskalizacija;

import hr.taltalix.common.utilities.UtilitiesText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the AT fiscal service for one signed receipt (a bill or a monthly/yearly closing):
 * its id and number, the signature, the QR code text to print, the signing time and the tax per
 * VAT group. A refused request carries an error code and message instead.
 */
public class IIIAtFiskalResponse {

	@SerializedName("_id")
	private String id;

	@SerializedName("cash_register_id")
	private String kasaId;

	@SerializedName("receipt_number")
	private String brojRacuna;

	@SerializedName("receipt_type")
	private String tipRacuna;

	@SerializedName("signature")
	private String potpis;

	@SerializedName("qr_code_data")
	private String qrKod;

	@SerializedName("time_signature")
	@JsonAdapter(UnixTimestampAdapter.class)
	private Date vrijemePotpisa;

	@SerializedName("amounts_per_vat_rate")
	private Collection<FiskalniPorez> porezi = new ArrayList<FiskalniPorez>();

	@SerializedName("code")
	private String sifraGreske;

	@SerializedName("message")
	private String porukaGreske;

	public String getId() {
		return id;
	}

	public String getKasaId() {
		return kasaId;
	}

	public String getBrojRacuna() {
		return brojRacuna;
	}

	public String getTipRacuna() {
		return tipRacuna;
	}

	public String getPotpis() {
		return potpis;
	}

	public String getQrKod() {
		return qrKod;
	}

	public Date getVrijemePotpisa() {
		return vrijemePotpisa;
	}

	public Collection<FiskalniPorez> getPorezi() {
		return porezi;
	}

	public String getSifraGreske() {
		return sifraGreske;
	}

	public String getPorukaGreske() {
		return porukaGreske;
	}

	/** True when the service answered with an error code, or with no receipt id at all. */
	public boolean isErrorResponse() {
		return !UtilitiesText.isNullOrEmpty(sifraGreske) || UtilitiesText.isNullOrEmpty(id);
	}
}
