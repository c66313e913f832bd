/*
 * Carries a receipt's fiscal identifiers (register id, zero-padded sequence number, year, JIR and
 * protective code) in a form Gson reads and writes under the snake_case keys below. A
 * stored-procedure call binds each field through its StoredFPCall parameter name and
 * java.sql.Types code. The full constructor takes JIR and code either from the receipt's own pair
 * or from the pdJir/pdZki pair.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.utilities.UtilitiesText;

public class GasRacunJIR {

    /**
     * JSON keys used by the SerializedName annotations of the five fields.
     */
    private static final String GODINA_NAME = "godina";
	private static final String KASA_ID_NAME = "kasa_id";
	private static final String RBR_NAME = "rbr";
	private static final String JIR_NAME = "jir";
	private static final String ZASTITNI_KOD_NAME = "zastitni_kod";

	@Expose
	@SerializedName(KASA_ID_NAME)
	@StoredFPCall(parametarName = "KASE_ID_P",
			targetType = java.sql.Types.NUMERIC)
	private Long kasaId;

	@Expose
	@SerializedName(RBR_NAME)
	@StoredFPCall(parametarName = "RBR_P",
			targetType = java.sql.Types.VARCHAR)
	private String rbr;

    @Expose
    @SerializedName(GODINA_NAME)
    @StoredFPCall(parametarName = "GODINA_P",
            targetType = java.sql.Types.VARCHAR)
    private Integer godina;

	@Expose
	@SerializedName(JIR_NAME)
	@StoredFPCall(parametarName = "JIR_P",
			targetType = java.sql.Types.VARCHAR)
	private String jir;

	@Expose
	@SerializedName(ZASTITNI_KOD_NAME)
	@StoredFPCall(parametarName = "ZASTITNI_KOD_P",
			targetType = java.sql.Types.VARCHAR)
	private String zastitniKod;



	/**
	 * Leaves every field null, for filling through setters or by Gson.
	 */
	public GasRacunJIR() {
	}

	public GasRacunJIR(Long kasaId, Integer rbr, Integer godina, String jir, String zastitniKod, String pdZki, String pdJir) {
		this.kasaId = kasaId;
		// Pads to six digits, so 42 becomes 000042; wider numbers keep all their digits.
		this.rbr = String.format("%06d", rbr);
        this.godina = godina;
		// When the receipt has no protective code but pdZki has text, both JIR and code come from
		// the pd pair. For example, zastitniKod "" and pdZki "abc" set jir to pdJir and
		// zastitniKod to "abc".
		this.jir = isPrateciDokument(pdZki, zastitniKod) ? pdJir : jir;
		this.zastitniKod = isPrateciDokument(pdZki, zastitniKod) ? pdZki : zastitniKod;
	}

	public Long getKasaId() {
		return kasaId;
	}

	public void setKasaId(Long kasaId) {
		this.kasaId = kasaId;
	}

	public String getRbr() {
		return rbr;
	}

	public void setRbr(String rbr) {
		this.rbr = rbr;
	}

    public Integer getGodina() {return godina;}

    public void setGodina(Integer godina) {this.godina = godina;}

	public String getJir() {
		return jir;
	}

	public void setJir(String jir) {
		this.jir = jir;
	}

	public String getZastitniKod() {
		return zastitniKod;
	}

	public void setZastitniKod(String zastitniKod) {
		this.zastitniKod = zastitniKod;
	}

	/**
	 * True only when pdZKI has text and zastitniKod is null or empty; a receipt with its own code
	 * never switches to the pd pair.
	 */
	public Boolean isPrateciDokument(String pdZKI, String zastitniKod){
		return (! UtilitiesText.isNullOrEmpty(pdZKI) && UtilitiesText.isNullOrEmpty(zastitniKod)) ;
	}

    @Override
    public String toString() {
        return "GasRacunJIR{" +
                "kasaId=" + kasaId +
                ", rbr='" + rbr + '\'' +
                ", godina='" + godina + '\'' +
                ", jir='" + jir + '\'' +
                ", zastitniKod='" + zastitniKod + '\'' +
                '}';
    }
}
