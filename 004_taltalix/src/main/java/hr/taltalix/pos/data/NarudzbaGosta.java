/*
 * Holds one guest order as a flat record. Each annotated field uses the same key constant three
 * ways: as its Gson property name (@SerializedName), in the @Expose marker, and as its
 * stored-procedure parameter name (@StoredFPCall) with a SQL type. id, the two label texts and the
 * item list carry none of these annotations. getKomentarNarudzbe builds one text from the comment,
 * the delivery time and the location. The label setters must be called before it, or the text gets
 * a literal "null" prefix. isFound answers the multitenant validator and always reports the order
 * as found.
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

public class NarudzbaGosta implements MultitenantResponseValidator {
   
    /**
     * Each constant names one field both in JSON and in the stored call. GAS_ID belongs to gasId,
     * not to id.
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
     * Starts at -1 rather than null and has no annotations, so neither Gson nor the stored-call
     * mapping uses it.
     */
    private Long id = -1L;
    @Expose
    @SerializedName(RBR)
    @StoredFPCall(parametarName=RBR, targetType= Types.VARCHAR)
    private String rbr;
    
    @Expose
    @SerializedName(SIFRA_CJENIKA)
    @StoredFPCall(parametarName=SIFRA_CJENIKA, targetType= Types.VARCHAR)
    private String sifraCjenika;
    
    @Expose
    @SerializedName(DATUM_I_VRIJEME)
    @StoredFPCall(parametarName=DATUM_I_VRIJEME, targetType= Types.DATE)
    private Date datumIVrijeme;
    
    /**
     * The field is named stol but is bound to sifra_lokacije. getNazivLokacijeWithLabel prints it
     * as the location code.
     */
    @Expose
    @SerializedName(SIFRA_LOKACIJE)
    @StoredFPCall(parametarName=SIFRA_LOKACIJE, targetType= Types.VARCHAR)
    private String stol;
    
    /**
     * Starts at zero, so a new order without items reports a zero total rather than null.
     */
    @Expose
    @SerializedName(TOTAL)
    @StoredFPCall(parametarName=TOTAL, targetType= Types.NUMERIC)
    private BigDecimal total = BigDecimal.ZERO;
    
    @Expose
    @SerializedName(GAS_ID)
    @StoredFPCall(parametarName=GAS_ID, targetType= Types.NUMERIC)
    private Long gasId;
    
    @Expose
    @SerializedName(SIFRA_VRSTE_PLACANJA)
    @StoredFPCall(parametarName=SIFRA_VRSTE_PLACANJA, targetType= Types.VARCHAR)
    private String sifraVrstePlacanja;
    
    @Expose
    @SerializedName(NAZIV_LOKACIJE)
    @StoredFPCall(parametarName=NAZIV_LOKACIJE, targetType= Types.VARCHAR)
    private String nazivLokacije;
    
    @Expose
    @SerializedName(BROJ_SOBE)
    @StoredFPCall(parametarName=BROJ_SOBE, targetType= Types.VARCHAR)
    private String brojSobe;
    
    @Expose
    @SerializedName(SO_GAS_ID)
    @StoredFPCall(parametarName=SO_GAS_ID, targetType= Types.VARCHAR)
    private Long soGasId;
    
    @Expose
    @SerializedName(KOMENTAR)
    @StoredFPCall(parametarName=KOMENTAR, targetType= Types.VARCHAR)
    private String komentar;
    
    @Expose
    @SerializedName(VRIJEME_DOSTAVE)
    @StoredFPCall(parametarName=VRIJEME_DOSTAVE, targetType= Types.VARCHAR)
    private String vrijemeDostave;
    
    @Expose
    @SerializedName("broj_gostiju")
    private Integer brojGostiju;

    /**
     * Prefix texts used only by the WithLabel getters. They stay null until their setters run, and
     * string concatenation then writes "null".
     */
    private String vrijemeDostaveLabel;
    private String nazivLokacijeLabel;

    /**
     * Order items kept apart from the annotated fields; nothing in this class fills or sums them.
     */
    private List<StavkaNarudzbeGosta> stavkeNarudzbeGosta;

    // <editor-fold defaultstate="collapsed" desc="get/set metode">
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
    
    //Jedan string koji oznacava sve informacije o narudzbi
    public String getKomentarNarudzbe() {
        // Joins the free comment, the labelled delivery time and the labelled location. For
        // komentar "Bez luka" with vrijemeDostave "12:30" under label "Dostava" and no location,
        // the parts are "Bez luka", "Dostava: 12:30" and "".
        return UtilitiesText.concatenateWithNewLines(komentar, getVrijemeDostaveWithLabel(), getNazivLokacijeWithLabel());
    }

    public String getKomentar() {
        return komentar;
    }
    
    public String getVrijemeDostave() {
        return vrijemeDostave;
    }
    
    public String getVrijemeDostaveWithLabel(){
        // Yields "" instead of null when no delivery time is set. With label "Dostava" and time
        // "12:30" it gives "Dostava: 12:30".
        return null != vrijemeDostave ? vrijemeDostaveLabel + ": " + vrijemeDostave : ""; 
    }
    
    public String getNazivLokacijeWithLabel(){
        // Both the location code and the name must be present, otherwise the result is "". With
        // label "Lokacija", stol "T5" and name "Terasa" it gives "Lokacija: T5 - Terasa".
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

    @Override
    public Boolean isFound() {
        // Unconditional true: an instance of this class never signals a missing result to the
        // validator.
        return true;
    }

    public void setNazivLokacijeLabel(String nazivLokacijeLabel) {
        this.nazivLokacijeLabel = nazivLokacijeLabel;
    }
    
    // </editor-fold>

}
