/*
 * Holds one guest order and its items, for JSON through Gson and for stored-procedure calls
 * through StoredFPCall, which pairs each annotated field with a parameter name and SQL type.
 * Fields without these annotations (id, the two labels, the item list) stay outside those
 * annotation-driven mappings and are set only in code. getKomentarNarudzbe builds the order note
 * from the free comment plus the labelled delivery time and location name, so callers must set
 * both labels first. isFound always returns true, so a validator never treats an order as not
 * found.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;
import java.util.List;

/**
 * Klasa predstavlja model narudzbe
 */
public class NarudzbaGosta implements MultitenantResponseValidator {
    /**
     * Each key serves as both the JSON name and the stored-procedure parameter name, so renaming
     * one changes the wire format and the procedure binding together.
     */
    private static final String GAS_ID = "nar_id";
    private static final String SIFRA_CJENIKA = "sifra_nacpot";
    private static final String SIFRA_LOKACIJE = "sifra_lokacije";
    private static final String NAZIV_LOKACIJE = "naziv_lokacije";
    private static final String RBR = "rbr";
    private static final String DATUM_I_VRIJEME = "datum_vrijeme";
    private static final String TOTAL = "total";
    private static final String SIFRA_VRSTE_PLACANJA = "sifra_vpla";
    private static final String BROJ_SOBE = "broj_sobe";

    private static final String SO_GAS_ID = "so_id";

    private static final String KOMENTAR = "komentar";
    private static final String VRIJEME_DOSTAVE = "vrijeme_dostave";

    /**
     * Starts at -1 instead of null and carries no Gson or StoredFPCall annotation, so it travels
     * only through getId and setId.
     */
    private Long id = -1L;

    @Expose
    @SerializedName(RBR)
    @StoredFPCall(parametarName = RBR, targetType = Types.VARCHAR)
    private String rbr;

    @Expose
    @SerializedName(SIFRA_CJENIKA)
    @StoredFPCall(parametarName = SIFRA_CJENIKA, targetType = Types.VARCHAR)
    private String sifraCjenika;

    @Expose
    @SerializedName(DATUM_I_VRIJEME)
    @StoredFPCall(parametarName = DATUM_I_VRIJEME, targetType = Types.DATE)
    private Date datumIVrijeme;

    /**
     * The field is named stol, but it maps to the location code key, not to a table key.
     */
    @Expose
    @SerializedName(SIFRA_LOKACIJE)
    @StoredFPCall(parametarName = SIFRA_LOKACIJE, targetType = Types.VARCHAR)
    private String stol;

    /**
     * Initialised to zero, so getTotal returns null only after an explicit setTotal(null).
     */
    @Expose
    @SerializedName(TOTAL)
    @StoredFPCall(parametarName = TOTAL, targetType = Types.NUMERIC)
    private BigDecimal total = BigDecimal.ZERO;

    @Expose
    @SerializedName(GAS_ID)
    @StoredFPCall(parametarName = GAS_ID, targetType = Types.NUMERIC)
    private Long gasId;

    @Expose
    @SerializedName(SIFRA_VRSTE_PLACANJA)
    @StoredFPCall(parametarName = SIFRA_VRSTE_PLACANJA, targetType = Types.VARCHAR)
    private String sifraVrstePlacanja;

    @Expose
    @SerializedName(NAZIV_LOKACIJE)
    @StoredFPCall(parametarName = NAZIV_LOKACIJE, targetType = Types.VARCHAR)
    private String nazivLokacije;

    @Expose
    @SerializedName(BROJ_SOBE)
    @StoredFPCall(parametarName = BROJ_SOBE, targetType = Types.VARCHAR)
    private String brojSobe;

    @Expose
    @SerializedName(SO_GAS_ID)
    @StoredFPCall(parametarName = SO_GAS_ID, targetType = Types.VARCHAR)
    private Long soGasId;

    @Expose
    @SerializedName(KOMENTAR)
    @StoredFPCall(parametarName = KOMENTAR, targetType = Types.VARCHAR)
    private String komentar;

    @Expose
    @SerializedName(VRIJEME_DOSTAVE)
    @StoredFPCall(parametarName = VRIJEME_DOSTAVE, targetType = Types.VARCHAR)
    private String vrijemeDostave;

    /**
     * Has a JSON annotation but no StoredFPCall and no setter, so deserialization is the only way
     * it gets a value.
     */
    @Expose
    @SerializedName("broj_gostiju")
    private Integer brojGostiju;

    /**
     * Neither label is serialized or bound. They feed only the WithLabel getters and must be set
     * before those getters are called.
     */
    private String vrijemeDostaveLabel;
    private String nazivLokacijeLabel;

    /**
     * Not annotated, so the order's items are attached in code and not read from this object's
     * JSON keys.
     */
    private List<StavkaNarudzbeGosta> stavkeNarudzbeGosta;

    public NarudzbaGosta() {
    }

    public String getRbr() {
        return rbr;
    }

    public void setRbr(String rbr) {
        this.rbr = rbr;
    }

    public Date getDatumIVrijeme() {
        return datumIVrijeme;
    }

    public void setDatumIVrijeme(Date datumIVrijeme) {
        this.datumIVrijeme = datumIVrijeme;
    }

    public String getStol() {
        return stol;
    }

    public void setStol(String stol) {
        this.stol = stol;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSifraCjenika() {
        return sifraCjenika;
    }

    public void setSifraCjenika(String sifraCjenika) {
        this.sifraCjenika = sifraCjenika;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public Long getGasId() {
        return gasId;
    }

    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    public String getSifraVrstePlacanja() {
        return sifraVrstePlacanja;
    }

    public void setSifraVrstePlacanja(String sifraVrstePlacanja) {
        this.sifraVrstePlacanja = sifraVrstePlacanja;
    }

    public String getNazivLokacije() {
        return nazivLokacije;
    }

    public void setNazivLokacije(String nazivLokacije) {
        this.nazivLokacije = nazivLokacije;
    }

    public String getBrojSobe() {
        return brojSobe;
    }

    public void setBrojSobe(String brojSobe) {
        this.brojSobe = brojSobe;
    }

    public Long getSoGasId() {
        return soGasId;
    }

    public void setSoGasId(Long soGasId) {
        this.soGasId = soGasId;
    }

    public void setKomentar(String komentar) {
        this.komentar = komentar;
    }

    /**
     * Joins three parts with new lines: the raw comment, then the labelled delivery time and
     * location, each of which is an empty string when its value is null. For example, comment "Bez
     * luka", delivery "19:30" with label "Vrijeme" and no location give the parts "Bez luka",
     * "Vrijeme: 19:30" and "".
     */
    public String getKomentarNarudzbe() {
        return UtilitiesText.concatenateWithNewLines(
                new String[]{komentar, getVrijemeDostaveWithLabel(), getNazivLokacijeWithLabel()});
    }

    public String getKomentar() {
        return komentar;
    }

    public String getVrijemeDostave() {
        return vrijemeDostave;
    }

    public String getVrijemeDostaveWithLabel() {
        // Checks only the value. If the label was never set, string concatenation yields "null:
        // 19:30".
        return null != vrijemeDostave ? vrijemeDostaveLabel + ": " + vrijemeDostave : "";
    }

    public String getNazivLokacijeWithLabel() {
        // Same rule as the delivery-time getter, using nazivLokacijeLabel.
        return null != nazivLokacije ? nazivLokacijeLabel + ": " + nazivLokacije : "";
    }

    public void setVrijemeDostaveLabel(String vrijemeDostaveLabel) {
        this.vrijemeDostaveLabel = vrijemeDostaveLabel;
    }

    public void setVrijemeDostave(String vrijemeDostave) {
        this.vrijemeDostave = vrijemeDostave;
    }

    public List<StavkaNarudzbeGosta> getStavkeNarudzbeGosta() {
        return stavkeNarudzbeGosta;
    }

    public void setStavkeNarudzbeGosta(List<StavkaNarudzbeGosta> stavkeNarudzbeGosta) {
        this.stavkeNarudzbeGosta = stavkeNarudzbeGosta;
    }

    public Integer getBrojGostiju() {
        return brojGostiju;
    }

    @Override
    public Boolean isFound() {
        // No lookup happens here. Every instance reports itself as found, whatever its fields
        // hold.
        return true;//Svaka se narudzba smatra pronadjenom
    }

    public void setNazivLokacijeLabel(String nazivLokacijeLabel) {
        this.nazivLokacijeLabel = nazivLokacijeLabel;
    }
}
