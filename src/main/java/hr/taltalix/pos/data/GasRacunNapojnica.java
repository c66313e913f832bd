/*
 * Carries one tip record to GAS. Each field is exposed to Gson under a snake_case name and bound
 * to a stored-procedure parameter of the given SQL type. Only getters exist, so the values are
 * fixed once constructed.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;

import java.math.BigDecimal;

/**
 * Fiskalizirana napojnica racuna za prijenos u GAS, po uzoru na GasRacunJIR: racun je odredjen
 * kasom, rednim brojem (sest znamenki) i godinom, uz iznos napojnice i JIR njezine prijave.
 */
public class GasRacunNapojnica {

    /**
     * These strings are the JSON keys of the exchanged record, so renaming one changes the wire
     * format.
     */
    private static final String KASA_ID_NAME = "kasa_id";
    private static final String RBR_NAME = "rbr";
    private static final String GODINA_NAME = "godina";
    private static final String IZNOS_NAME = "iznos_napojnice";
    private static final String JIR_NAME = "jir";

    @Expose
    @SerializedName(KASA_ID_NAME)
    @StoredFPCall(parametarName = "KASE_ID_P", targetType = java.sql.Types.NUMERIC)
    private Long kasaId;

    /**
     * The number is kept as text in the zero-padded form built by the constructor and bound as
     * VARCHAR.
     */
    @Expose
    @SerializedName(RBR_NAME)
    @StoredFPCall(parametarName = "RBR_P", targetType = java.sql.Types.VARCHAR)
    private String rbr;

    @Expose
    @SerializedName(GODINA_NAME)
    @StoredFPCall(parametarName = "GODINA_P", targetType = java.sql.Types.VARCHAR)
    private Integer godina;

    @Expose
    @SerializedName(IZNOS_NAME)
    @StoredFPCall(parametarName = "IZNOS_NAPOJNICE_P", targetType = java.sql.Types.NUMERIC)
    private BigDecimal iznosNapojnice;

    @Expose
    @SerializedName(JIR_NAME)
    @StoredFPCall(parametarName = "JIR_P", targetType = java.sql.Types.VARCHAR)
    private String jir;

    /**
     * Leaves every field null, for callers that fill the object by reflection, such as Gson.
     */
    public GasRacunNapojnica() {
    }

    public GasRacunNapojnica(Long kasaId, Integer rbr, Integer godina, BigDecimal iznosNapojnice, String jir) {
        this.kasaId = kasaId;
        // Pads to at least six digits, so 42 becomes "000042" and -42 becomes "-00042". A number
        // of seven or more digits is kept whole, not cut.
        this.rbr = String.format("%06d", rbr);
        this.godina = godina;
        this.iznosNapojnice = iznosNapojnice;
        this.jir = jir;
    }

    public Long getKasaId() {
        return kasaId;
    }

    public String getRbr() {
        return rbr;
    }

    public Integer getGodina() {
        return godina;
    }

    public BigDecimal getIznosNapojnice() {
        return iznosNapojnice;
    }

    public String getJir() {
        return jir;
    }
}
