/*
 * Models an Artikal record as Gson maps it: each @Expose field is read from or written to the JSON
 * key named in its constant. The fields id, poreznaGrupa, komentari and parametar have no @Expose
 * and stay local to the object. Two kinds of sameness exist side by side. equals and hashCode use
 * only sifra and kasaId, while compareTo checks almost every exposed field, and updateNeeded
 * returns the negation of compareTo. isFound depends on gasId, which createArtikalFromGasId fills
 * in on an otherwise bare instance.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.multitenant.MultitenantResponseValidator;
import hr.taltalix.multitenant.StandardBooleanTypeAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Artikal extends BaseArtikal implements GasLinkedKasaDependent, MultitenantResponseValidator, ExportOptimizable {

    private static final String GAS_ID = "gas_pro_id";
    private static final String IZMJENJIVA_CIJENA = "izmjenjiva_cijena";
    private static final String POSTOTAK_RACUNA = "room_service";
    private static final String GAS_ID_KALKULACIJE = "gas_id_kalkulacije";
    private static final String KRACI_NAZIV = "naziv_kratki";
    private static final String BAR_CODE = "ean_kod";
    private static final String OZNAKA_PROIZVODA = "oznaka_proizvoda";
    private static final String POVRATNA_NAKNADA = "iznos_pn";
    private static final String KNJIGOVODSTVENA_GRUPA = "knjigo_grupa";
    private static final String TEHNOLOSKA_GRUPA = "gtehpro_naziv";
    private static final String POREZNA_GRUPA_ID = "gas_gpor_id";
    private static final String SUBTOTAL ="subtotal" ;

    protected Long id = -1L;

    @Expose
    @SerializedName(KRACI_NAZIV)
    protected String kraciNaziv = null;

    /**
     * Set only through the constructors and the setter, and not mapped to JSON. The exposed
     * poreznaGrupaId below is filled separately, and nothing in this class derives one from the
     * other.
     */
    protected PoreznaGrupa poreznaGrupa = null;

    /**
     * Converted through StandardBooleanTypeAdapter instead of Gson's default boolean handling.
     * isNestandardniProizvod returns this same flag.
     */
    @Expose
    @SerializedName(IZMJENJIVA_CIJENA)
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    protected boolean izmjenjivaCijena = false;

    /**
     * Stored under the JSON key "room_service" and converted through the same boolean adapter.
     */
    @Expose
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    @SerializedName(POSTOTAK_RACUNA)
    protected boolean postotakRacuna = false;

    @Expose
    protected Long kasaId = null;

    @Expose
    @SerializedName(GAS_ID)
    private Long gasId = null;

    @Expose
    @SerializedName(BAR_CODE)
    private String barCode;

    @Expose
    @SerializedName(GAS_ID_KALKULACIJE)
    private Long idKalkulacije = null;

    /**
     * Starts as BigDecimal.ZERO, but any constructor that takes this value stores whatever it is
     * given, including null.
     */
    @Expose
    @SerializedName(POVRATNA_NAKNADA)
    protected BigDecimal povratnaNaknada = BigDecimal.ZERO;

    @Expose
    @SerializedName(KNJIGOVODSTVENA_GRUPA)
    private String knjigovodstvenaGrupa;

    @Expose
    @SerializedName(TEHNOLOSKA_GRUPA)
    private String tehnoloskaGrupa;

    /**
     * Defaults to 1. isPrepaidtype compares it with the prepaid codes in Stavka, and compareTo
     * includes it.
     */
    @Expose
    @SerializedName(OZNAKA_PROIZVODA)
    private Integer oznakaProizvoda = 1;

    /**
     * Has no default, so it is null unless Gson, a constructor or setSubtotal fills it.
     */
    @Expose
    @SerializedName(SUBTOTAL)
    private Integer subtotal;

    /**
     * Filled only by Gson deserialization: this class has a getter but no setter for it.
     */
    @Expose
    @SerializedName(POREZNA_GRUPA_ID)
    private Long poreznaGrupaId;
    /**
     * komentari and parametar start as empty strings rather than null. They are not exposed, not
     * copied by the copy constructor and not checked by compareTo.
     */
    private String komentari = "";
    private String parametar = "";

    public Artikal() {
    }

    /**
     * Only id is given. oznakaProizvoda stays 1, povratnaNaknada stays zero and the other Artikal
     * fields stay null.
     */
    public Artikal(Long id) {
        this.id = id;
    }

    /**
     * id keeps its default of -1.
     */
    public Artikal(String sifra, String naziv) {
        this.sifra = sifra;
        this.naziv = naziv;
    }

    public Artikal(Long id, String sifra, String naziv) {
        this.id = id;
        this.sifra = sifra;
        this.naziv = naziv;
    }

    public Artikal(Long id, String sifra, String naziv, String kraciNaziv, PoreznaGrupa poreznaGrupa, boolean izmjenjivaCijena, Long idKalkulacije, String barCode, BigDecimal povratnaNaknada, Integer subtotal) {
        // Delegates to the full constructor with postotakRacuna fixed to false.
        this(id, sifra, naziv, kraciNaziv, poreznaGrupa, izmjenjivaCijena, false, idKalkulacije, barCode, povratnaNaknada, subtotal);
    }

    public Artikal(Long id, String sifra, String naziv, String kraciNaziv, PoreznaGrupa poreznaGrupa, boolean izmjenjivaCijena, boolean postotakRacuna, Long idKalkulacije, String barCode, BigDecimal povratnaNaknada,Integer subtotal) {
        // kasaId, gasId, knjigovodstvenaGrupa, tehnoloskaGrupa and poreznaGrupaId stay null, and
        // oznakaProizvoda stays 1.
        this.id = id;
        this.sifra = sifra;
        this.naziv = naziv;
        this.kraciNaziv = kraciNaziv;
        this.poreznaGrupa = poreznaGrupa;
        this.izmjenjivaCijena = izmjenjivaCijena;
        this.postotakRacuna = postotakRacuna;
        this.idKalkulacije = idKalkulacije;
        this.barCode = barCode;
        this.povratnaNaknada = povratnaNaknada;
        this.subtotal = subtotal;
    }

    public Artikal(Artikal a) {
        // A null source throws IllegalArgumentException before any field is read.
        if (a == null)
            throw new IllegalArgumentException();
        // Assigns references, so the copy shares the same PoreznaGrupa object. kasaId, gasId, both
        // grupa strings, oznakaProizvoda, poreznaGrupaId, komentari and parametar are not copied
        // and keep their field defaults.
        this.id = a.id;
        this.naziv = a.naziv;
        this.sifra = a.sifra;
        this.kraciNaziv = a.kraciNaziv;
        this.poreznaGrupa = a.poreznaGrupa;
        this.izmjenjivaCijena = a.izmjenjivaCijena;
        this.postotakRacuna = a.postotakRacuna;
        this.idKalkulacije = a.idKalkulacije;
        this.barCode = a.barCode;
        this.povratnaNaknada = a.povratnaNaknada;
        this.subtotal=a.subtotal;
    }

    public Artikal(BaseArtikal baseArtikal) {
        if (baseArtikal == null)
            throw new IllegalArgumentException();
        // Only naziv and sifra are taken over; id stays -1 and every Artikal-specific field keeps
        // its default.
        this.naziv = baseArtikal.naziv;
        this.sifra = baseArtikal.sifra;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getKraciNaziv() {
        return kraciNaziv;
    }

    public void setKraciNaziv(String kraciNaziv) {
        this.kraciNaziv = kraciNaziv;
    }

    public PoreznaGrupa getPoreznaGrupa() {
        return poreznaGrupa;
    }

    public void setPoreznaGrupa(PoreznaGrupa poreznaGrupa) {
        this.poreznaGrupa = poreznaGrupa;
    }

    public boolean isIzmjenjivaCijena() {
        return izmjenjivaCijena;
    }

    public void setIzmjenjivaCijena(boolean izmjenjivaCijena) {
        this.izmjenjivaCijena = izmjenjivaCijena;
    }

    public boolean isPostotakRacuna() {
        return postotakRacuna;
    }

    public void setPostotakRacuna(boolean postotakRacuna) {
        this.postotakRacuna = postotakRacuna;
    }

    public Long getIdKalkulacije() {
        return idKalkulacije;
    }

    public void setIdKalkulacije(Long idKalkulacije) {
        this.idKalkulacije = idKalkulacije;
    }

    @Override
    public Long getGasId() {
        return gasId;
    }

    @Override
    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    @Override
    public boolean isAktivno() {
        return true;
    }

    @Override
    public void setAktivno(boolean aktivno) {

    }

    public Long getPoreznaGrupaId() {
        return poreznaGrupaId;
    }

    @Override
    public boolean updateNeeded(Object o) {
        return !compareTo(o);
    }

    @Override
    public Long getKasaId() {
        return this.kasaId;
    }

    @Override
    public void setKasaId(Long kasaId) {
        this.kasaId = kasaId;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public BigDecimal getPovratnaNaknada() {
        return povratnaNaknada;
    }

    public void setPovratnaNaknada(BigDecimal povratnaNaknada) {
        this.povratnaNaknada = povratnaNaknada;
    }

    public void setKnjigovodstvenaGrupa(String knjigovodstvenaGrupa) {
        this.knjigovodstvenaGrupa = knjigovodstvenaGrupa;
    }

    public String getKnjigovodstvenaGrupa() {
        return knjigovodstvenaGrupa;
    }

    public String getTehnoloskaGrupa() {
        return tehnoloskaGrupa;
    }

    public void setTehnoloskaGrupa(String tehnoloskaGrupa) {
        this.tehnoloskaGrupa = tehnoloskaGrupa;
    }

    public String getParametar() {
        return parametar;
    }

    public void setParametar(String parametar) {
        this.parametar = parametar;
    }

    public String getKomentari() {
        return komentari;
    }

    public void setKomentari(String komentari) {
        this.komentari = komentari;
    }

    public Integer getSubtotal() {
        return subtotal;
    }

    // Maps "<knjigovodstvena grupa> <pdv>+<ppot>" to a subtotal index, -1 if unknown
    private Integer checkForSubtotal(){
        PoreznaGrupa poreznaGrupa=getPoreznaGrupa();
        BigDecimal pdv = poreznaGrupa.getPdv().multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.DOWN);
        BigDecimal ppot = poreznaGrupa.getPpot().multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.DOWN);
        String subtotal =String.format("%s %s+%s",getKnjigovodstvenaGrupa(),pdv,ppot);
        switch (subtotal){
            case "HR 13+0":
                return 1;
            case "PI 13+0":
                return 2;
            case "HR 25+0":
                return 3;
            case "PI 13+3":
                return 4;
            case "PI 25+0":
                return 5;
            case "PI 25+3":
                return 6;
            case "OS 25+0":
                return 7;
            case "HR 5+0":
                return 8;
            case "S1 25+0":
                return 9;
            case "TR 25+0":
                return 10;
            case "S2 25+0":
                return 11;
            case "S3 25+0":
                return 12;
            case "IZ 0+0":
                return  13;
            case "OS 0+0":
                return 14;
            case "PR 25+0":
                return 15;
            default:
                 return -1;
        }
    }

    public void setSubtotal(Integer subtotal) {
        this.subtotal = subtotal;
    }

    /**
     * Compares field by field: two nulls match, while a null against a value does not. The same
     * reference returns true at once, and anything that is not an Artikal returns false.
     */
    public boolean compareTo(Object o) {
        if (this == o) return true;
        if (!(o instanceof Artikal)) return false;

        Artikal artikal = (Artikal) o;

        if (barCode != null ? !barCode.equals(artikal.barCode) : artikal.barCode != null) return false;
        // BigDecimal.equals also compares scale, so 1.0 and 1.00 count as different here, and
        // updateNeeded then returns true.
        if (povratnaNaknada != null ? !povratnaNaknada.equals(artikal.povratnaNaknada) : artikal.povratnaNaknada != null)
            return false;
        if (izmjenjivaCijena != artikal.izmjenjivaCijena) return false;
        if (postotakRacuna != artikal.postotakRacuna) return false;
        if (kasaId != null ? !kasaId.equals(artikal.kasaId) : artikal.kasaId != null) return false;
        if (naziv != null ? !naziv.equals(artikal.naziv) : artikal.naziv != null) return false;
        // PoreznaGrupa is matched through its equalsByGasId method, not through equals. A null on
        // only one side is a mismatch.
        if (poreznaGrupa != null ? !poreznaGrupa.equalsByGasId(artikal.poreznaGrupa) : artikal.poreznaGrupa != null)
            return false;
        if (kraciNaziv != null ? !kraciNaziv.equals(artikal.kraciNaziv) : artikal.kraciNaziv != null) return false;
        if (sifra != null ? !sifra.equals(artikal.sifra) : artikal.sifra != null) return false;
        if (oznakaProizvoda != null ? !oznakaProizvoda.equals(artikal.oznakaProizvoda) : artikal.oznakaProizvoda != null)
            return false;
        if (gasId != null ? !gasId.equals(artikal.gasId) : artikal.gasId != null)
            return false;
        if (idKalkulacije != null ? !idKalkulacije.equals(artikal.idKalkulacije) : artikal.idKalkulacije != null)
            return false;
        if (knjigovodstvenaGrupa != null ? !knjigovodstvenaGrupa.equals(artikal.knjigovodstvenaGrupa) : artikal.knjigovodstvenaGrupa != null)
            return false;
        if (tehnoloskaGrupa != null ? !tehnoloskaGrupa.equals(artikal.tehnoloskaGrupa) : artikal.tehnoloskaGrupa != null)
            return false;
        if (subtotal != null ? !subtotal.equals(artikal.subtotal) : artikal.subtotal != null)
            return false;
        return true;
    }

    public Integer getOznakaProizvoda() {
        return oznakaProizvoda;
    }

    public void setOznakaProizvoda(Integer oznakaProizvoda) {
        this.oznakaProizvoda = oznakaProizvoda;
    }

    public boolean isNestandardniProizvod() {
        // Nestandardni artikal = izmjenjiva cijena
        return izmjenjivaCijena;
    }

    /**
     * Performs equality condition by gasId attribute.
     * */
    public boolean equalsByGasId(Artikal o) {
        // Two null gasIds count as equal. o must not be null, because its gasId is read directly.
        return gasId != null ? gasId.equals(o.gasId) : o.gasId == null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Artikal)) return false;

        Artikal artikal = (Artikal) o;

        // Only kasaId and sifra decide equality. Two instances that differ in naziv, price flags
        // or gasId are still equal, and compareTo is the check that covers those fields.
        if (kasaId != null ? !kasaId.equals(artikal.kasaId) : artikal.kasaId != null) return false;
        if (sifra != null ? !sifra.equals(artikal.sifra) : artikal.sifra != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines sifra and kasaId with the multiplier 29, matching equals. For example, a null
        // sifra and kasaId 5 give 29*0 + Long.valueOf(5).hashCode() = 5.
        int result = sifra != null ? sifra.hashCode() : 0;
        result = 29 * result + (kasaId != null ? kasaId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Artikal{" +
                "sifra=" + sifra +
                ", naziv=" + naziv +
                ", barCode=" + barCode +
                ", id=" + id +
                ", poreznaGrupa=" + poreznaGrupa +
                ", kraciNaziv=" + kraciNaziv +
                ", izmjenjivaCijena=" + izmjenjivaCijena +
                ", postotakRacuna=" + postotakRacuna +
                ", kasaId=" + kasaId +
                ", gasId=" + gasId +
                ", idKalkulacije=" + idKalkulacije +
                ", povratnaNaknada=" + povratnaNaknada +
                ", knjigovodstvenaGrupa=" + knjigovodstvenaGrupa +
                ", oznakaProizvoda=" + oznakaProizvoda +
                ", oznakaProizvoda=" + oznakaProizvoda +
                '}';
    }

    public boolean isPrepaidtype(){

        // A null oznakaProizvoda returns false instead of throwing. Otherwise the result is true
        // when the value equals Stavka.PREPAID_UPLATA or Stavka.PREPAID.
        if(null==oznakaProizvoda){
            return false;
        }else
            return (oznakaProizvoda.equals(Stavka.PREPAID_UPLATA) || oznakaProizvoda.equals(Stavka.PREPAID)) ;

    }

    /**
     * Returns an instance that carries only gasId: id is -1 and every other field keeps its
     * default. isFound on it is true exactly when artikalGasId is non-null.
     */
    public static Artikal createArtikalFromGasId(Long artikalGasId){
        Artikal artikal=new Artikal();
        artikal.setGasId(artikalGasId);
        return artikal;
    }
    @Override
    public Boolean isFound() {
        // Being found depends on gasId, not on id, so an instance with id -1 still counts as found
        // once gasId is set.
        if(this.gasId!=null){
            return  true;
        }
        return false;
    }
}
