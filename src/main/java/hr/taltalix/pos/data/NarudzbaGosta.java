/*
 * Holds one guest order as it is read from and written to the backend. Exposed fields are mapped
 * by @SerializedName for Gson and by @StoredFPCall parameter name. The three label fields and the
 * item list are filled only through setters. The label setters must run before
 * getKomentarNarudzbe, which joins the free comment with delivery-time and location lines built
 * from those labels. isFound always reports true.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.multitenant.MultitenantResponseValidator;
import hr.taltalix.multitenant.StandardBooleanTypeAdapter;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class NarudzbaGosta extends VersionControl implements MultitenantResponseValidator {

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
    private static final String OZN_PLACENO = "ozn_placeno";
    private static final String NAPOJNICA = "izn_napojnice";
    private static final String CHANNEL = "izvor";

    /**
     * This field has no annotations, so it is not taken from the order payload; it stays -1 until
     * setId is called.
     */
    private Long id = -1L;

    @Expose
    @SerializedName(RBR)
    @StoredFPCall(parametarName = RBR, targetType = 12)
    private String rbr;

    @Expose
    @SerializedName(SIFRA_CJENIKA)
    @StoredFPCall(parametarName = SIFRA_CJENIKA, targetType = 12)
    private String sifraCjenika;

    @Expose
    @SerializedName(DATUM_I_VRIJEME)
    @StoredFPCall(parametarName = DATUM_I_VRIJEME, targetType = 91)
    private Date datumIVrijeme;

    /**
     * Stored under the sifra_lokacije key even though the field is named stol;
     * getNazivLokacijeWithLabel prints it before nazivLokacije.
     */
    @Expose
    @SerializedName(SIFRA_LOKACIJE)
    @StoredFPCall(parametarName = SIFRA_LOKACIJE, targetType = 12)
    private String stol;

    /**
     * Starts at zero rather than null, so getTotal returns BigDecimal.ZERO when no total was set.
     */
    @Expose
    @SerializedName(TOTAL)
    @StoredFPCall(parametarName = TOTAL, targetType = 2)
    private BigDecimal total = BigDecimal.ZERO;

    @Expose
    @SerializedName(GAS_ID)
    @StoredFPCall(parametarName = GAS_ID, targetType = 2)
    private Long gasId;

    @Expose
    @SerializedName(SIFRA_VRSTE_PLACANJA)
    @StoredFPCall(parametarName = SIFRA_VRSTE_PLACANJA, targetType = 12)
    private String sifraVrstePlacanja;

    @Expose
    @SerializedName(NAZIV_LOKACIJE)
    @StoredFPCall(parametarName = NAZIV_LOKACIJE, targetType = 12)
    private String nazivLokacije;

    @Expose
    @SerializedName(BROJ_SOBE)
    @StoredFPCall(parametarName = BROJ_SOBE, targetType = 12)
    private String brojSobe;
    @Expose
    @SerializedName(SO_GAS_ID)
    @StoredFPCall(parametarName = SO_GAS_ID, targetType = 12)
    private Long soGasId;


    @Expose
    @SerializedName(KOMENTAR)
    @StoredFPCall(parametarName = KOMENTAR, targetType = 12)
    private String komentar;


    @Expose
    @SerializedName(VRIJEME_DOSTAVE)
    @StoredFPCall(parametarName = VRIJEME_DOSTAVE, targetType = 12)
    private String vrijemeDostave;


    @Expose
    @SerializedName("broj_gostiju")
    private Integer brojGostiju;

    /**
     * Converted through StandardBooleanTypeAdapter instead of Gson's default boolean handling; as
     * a primitive it stays false when no value is assigned.
     */
    @Expose
    @SerializedName(OZN_PLACENO)
    @StoredFPCall(parametarName = OZN_PLACENO, targetType = 16)
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    private boolean oznakaPlaceno;

     @Expose
     @SerializedName(NAPOJNICA)
     @StoredFPCall(parametarName = NAPOJNICA, targetType = 2)
    private BigDecimal napojnica;

    @Expose
    @SerializedName(CHANNEL)
    @StoredFPCall(parametarName = CHANNEL, targetType = 12)
    private String channel;

    /**
     * These label fields are neither exposed nor mapped. They hold the captions that the WithLabel
     * getters put in front of each value, so the caller must set them.
     */
    private String vrijemeDostaveLabel;
    private String nazivLokacijeLabel;

    private String brojSobeLabel;

    /**
     * The order's items are not exposed or mapped here, so this stays null until
     * setStavkeNarudzbeGosta is called.
     */
    private List<StavkaNarudzbeGosta> stavkeNarudzbeGosta;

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

    public void setOznakaPlaceno(boolean oznakaPlaceno) {
        this.oznakaPlaceno = oznakaPlaceno;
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
     * Passes three parts to UtilitiesText.concatenateWithNewLines: the raw komentar, the
     * delivery-time line and the location line. Each of the last two is an empty string when its
     * data is missing.
     */
    public String getKomentarNarudzbe() {
        return UtilitiesText.concatenateWithNewLines(new String[]{komentar, getVrijemeDostaveWithLabel(), getNazivLokacijeWithLabel()});
    }

    public String getKomentar() {
        return komentar;
    }


    public String getVrijemeDostave() {
        return vrijemeDostave;
    }

    public String getVrijemeDostaveWithLabel() {
        // Returns "" when vrijemeDostave is null; otherwise label, colon and value, e.g. label
        // "Dostava" and value "12:30" give "Dostava: 12:30". An unset label is concatenated as the
        // text "null".
        return null != vrijemeDostave ? vrijemeDostaveLabel + ": " + vrijemeDostave : "";
    }


    public String getNazivLokacijeWithLabel() {
        // Needs both nazivLokacije and stol to be non-null, otherwise returns "". For example,
        // label "Lokacija", stol "7" and naziv "Terasa" give "Lokacija: 7 - Terasa".
        return null != nazivLokacije && null != stol ? nazivLokacijeLabel + ": " + stol + " - " + nazivLokacije : "";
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

    /**
     * MultitenantResponseValidator hook fixed to true, so an order object never reports a missing
     * result.
     */
    @Override
    public Boolean isFound() {
        return true;
    }

    public void setNazivLokacijeLabel(String nazivLokacijeLabel) {
        this.nazivLokacijeLabel = nazivLokacijeLabel;
    }

    public boolean isOznakaPlaceno() {
        return oznakaPlaceno;
    }

    public BigDecimal getNapojnica() {
        return napojnica;
    }

    public void setNapojnica(BigDecimal napojnica) {
        this.napojnica = napojnica;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

}
