/*
 * Holds one guest order item: article code and name, quantity, unit price, amount and comment.
 * Each exposed field is bound under one name, taken from the constants, both as its Gson key and
 * as its StoredFPCall parameter. idNarudzbeGosta carries neither annotation and is set separately
 * through its setter. The read fields have getters only.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;

import java.math.BigDecimal;

/**
 * Stavka narudzbe gosta (PSO). Cita se iz kursora procedure za stavke narudzbe; narudzba kojoj
 * stavka pripada postavlja se nakon citanja (setIdNarudzbeGosta).
 */
public class StavkaNarudzbeGosta {

    /**
     * Each constant is used twice, in SerializedName and in StoredFPCall, so changing one renames
     * both the JSON key and the procedure parameter.
     */
    private static final String SIFRA_ARTIKLA = "sifra_artikla";
    private static final String NAZIV_ARTIKLA = "naziv_artikla";
    private static final String KOLICINA = "kolicina";
    private static final String JEDINICNA_CIJENA = "jedinicna_cijena";
    private static final String IZNOS = "iznos";
    private static final String KOMENTAR = "komentar";

    /**
     * This field has no StoredFPCall or SerializedName, so it is not bound to a procedure
     * parameter name.
     */
    private Long idNarudzbeGosta;

    @Expose
    @SerializedName(SIFRA_ARTIKLA)
    @StoredFPCall(parametarName = SIFRA_ARTIKLA, targetType = 12)
    private String sifraArtikla;

    @Expose
    @SerializedName(NAZIV_ARTIKLA)
    @StoredFPCall(parametarName = NAZIV_ARTIKLA, targetType = 12)
    private String nazivArtikla;

    @Expose
    @SerializedName(KOLICINA)
    @StoredFPCall(parametarName = KOLICINA, targetType = 2)
    private BigDecimal kolicina;

    @Expose
    @SerializedName(JEDINICNA_CIJENA)
    @StoredFPCall(parametarName = JEDINICNA_CIJENA, targetType = 2)
    private BigDecimal jedinicnaCijena;

    /**
     * iznos is kept as read and is never computed here from kolicina and jedinicnaCijena, so
     * nothing in this class checks that the three values agree.
     */
    @Expose
    @SerializedName(IZNOS)
    @StoredFPCall(parametarName = IZNOS, targetType = 2)
    private BigDecimal iznos;

    @Expose
    @SerializedName(KOMENTAR)
    @StoredFPCall(parametarName = KOMENTAR, targetType = 12)
    private String komentar;

    public Long getIdNarudzbeGosta() {
        return idNarudzbeGosta;
    }

    public void setIdNarudzbeGosta(Long idNarudzbeGosta) {
        this.idNarudzbeGosta = idNarudzbeGosta;
    }

    /**
     * These fields have no setters, so within this class only code that writes the fields
     * directly, such as Gson, can fill them.
     */
    public String getSifraArtikla() {
        return sifraArtikla;
    }

    public String getNazivArtikla() {
        return nazivArtikla;
    }

    public BigDecimal getKolicina() {
        return kolicina;
    }

    public BigDecimal getJedinicnaCijena() {
        return jedinicnaCijena;
    }

    public BigDecimal getIznos() {
        return iznos;
    }

    public String getKomentar() {
        return komentar;
    }
}
