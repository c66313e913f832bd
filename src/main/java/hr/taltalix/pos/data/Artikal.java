/*
 * Article record filled from JSON by Gson and passed to stored-procedure calls. Each persisted
 * field is mapped by one of the key constants to the same name in both. compareTo picks the fields
 * whose change makes updateNeeded true, while equals and hashCode use a much smaller set, so a
 * renamed or repriced article keeps its identity. gasId marks an article as found and is the key
 * for equalsByGasId. A private helper derives a subtotal id from the accounting group and the tax
 * group's rates.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.data.SuperClass;
import hr.taltalix.multitenant.MultitenantResponseValidator;
import hr.taltalix.multitenant.StandardBooleanTypeAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

/**
 * Objekt koji predstavlja artikal.
 */
@SuperClass(superClass = BaseArtikal.class)
public class Artikal extends BaseArtikal implements GasLinkedKasaDependent, MultitenantResponseValidator,ExportOptimizable {

    /**
     * Each constant is used twice on its field, as the Gson name and as the stored-call parameter,
     * so editing one renames the field in JSON and in stored calls together. postotakRacuna
     * travels under the key held by POSTOTAK_RACUNA, not under a name of its own.
     */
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
    private static final String SUBTOTAL = "subtotal";

    /**
     * A value of -1 marks an article with no id yet. Every constructor without an id argument
     * leaves it at -1.
     */
    protected Long id = -1L;
    @Expose
    @SerializedName(KRACI_NAZIV)
    @StoredFPCall(parametarName = KRACI_NAZIV, targetType = Types.VARCHAR)
    protected String kraciNaziv;
    /**
     * Has no JSON or stored-call mapping, unlike poreznaGrupaId; it is set only through
     * constructors or setPoreznaGrupa.
     */
    protected PoreznaGrupa poreznaGrupa;
    @Expose
    @SerializedName(IZMJENJIVA_CIJENA)
    @StoredFPCall(parametarName = IZMJENJIVA_CIJENA, targetType = Types.BOOLEAN)
    @JsonAdapter(value = StandardBooleanTypeAdapter.class)
    protected boolean izmjenjivaCijena;

    @Expose
    @JsonAdapter(value = StandardBooleanTypeAdapter.class)
    @SerializedName(POSTOTAK_RACUNA)
    @StoredFPCall(parametarName = POSTOTAK_RACUNA, targetType = Types.BOOLEAN)
    protected boolean postotakRacuna;
    @Expose
    protected Long kasaId;
    @Expose
    @SerializedName(GAS_ID)
    @StoredFPCall(parametarName = GAS_ID, targetType = Types.NUMERIC)
    private Long gasId;
    @Expose
    @SerializedName(BAR_CODE)
    @StoredFPCall(parametarName = BAR_CODE, targetType = Types.VARCHAR)
    private String barCode;
    @Expose
    @SerializedName(GAS_ID_KALKULACIJE)
    @StoredFPCall(parametarName = GAS_ID_KALKULACIJE, targetType = Types.NUMERIC)
    private Long idKalkulacije;
    /**
     * Starts at zero, but the full constructors and the copy constructor store whatever they are
     * given, null included; compareTo then treats null as equal only to null.
     */
    @Expose
    @SerializedName(POVRATNA_NAKNADA)
    @StoredFPCall(parametarName = POVRATNA_NAKNADA, targetType = Types.NUMERIC)
    protected BigDecimal povratnaNaknada = BigDecimal.ZERO;
    @Expose
    @SerializedName(KNJIGOVODSTVENA_GRUPA)
    @StoredFPCall(parametarName = KNJIGOVODSTVENA_GRUPA, targetType = Types.VARCHAR)
    private String knjigovodstvenaGrupa;
    @Expose
    @SerializedName(TEHNOLOSKA_GRUPA)
    @StoredFPCall(parametarName = TEHNOLOSKA_GRUPA, targetType = Types.VARCHAR)
    private String tehnoloskaGrupa;
    /**
     * Defaults to 1 when neither JSON nor a setter supplies a value.
     */
    @Expose
    @SerializedName(OZNAKA_PROIZVODA)
    @StoredFPCall(parametarName = OZNAKA_PROIZVODA, targetType = Types.NUMERIC)
    private Integer oznakaProizvoda = 1;
    /**
     * Holds whatever JSON, a constructor or setSubtotal supplies; checkForSubtotal returns an id
     * without storing it here.
     */
    @Expose
    @SerializedName(SUBTOTAL)
    @StoredFPCall(parametarName = SUBTOTAL, targetType = Types.NUMERIC)
    private Integer subtotal;
    @Expose
    @SerializedName(POREZNA_GRUPA_ID)
    @StoredFPCall(parametarName = POREZNA_GRUPA_ID, targetType = Types.NUMERIC)
    private Long poreznaGrupaId;
    /**
     * Plain holders with no Gson, stored-call or compareTo role, so setting them never makes
     * updateNeeded true.
     */
    private String komentari;
    private String parametar;
    private String prilozi;

    /**
     * Leaves id at -1, gasId null and oznakaProizvoda at 1.
     */
    public Artikal() {
    }

    public Artikal(Long id) {
        this.id = id;
    }

    /**
     * id stays -1 until setId, and gasId stays null, so isFound is false.
     */
    public Artikal(String sifra, String naziv) {
        this.sifra = sifra;
        this.naziv = naziv;
    }

    /**
     * gasId stays null here too, so isFound is false until setGasId.
     */
    public Artikal(Long id, String sifra, String naziv) {
        this.id = id;
        this.sifra = sifra;
        this.naziv = naziv;
    }

    /**
     * Same as the full constructor with postotakRacuna fixed to false.
     */
    public Artikal(Long id, String sifra, String naziv, String kraciNaziv, PoreznaGrupa poreznaGrupa, boolean izmjenjivaCijena, Long idKalkulacije, String barCode, BigDecimal povratnaNaknada, Integer subtotal) {
        this(id, sifra, naziv, kraciNaziv, poreznaGrupa, izmjenjivaCijena, false, idKalkulacije, barCode, povratnaNaknada, subtotal);
    }

    /**
     * kasaId, gasId, poreznaGrupaId and the two group names stay null and oznakaProizvoda stays 1,
     * since this constructor does not take them.
     */
    public Artikal(Long id, String sifra, String naziv, String kraciNaziv, PoreznaGrupa poreznaGrupa, boolean izmjenjivaCijena, boolean postotakRacuna, Long idKalkulacije, String barCode, BigDecimal povratnaNaknada, Integer subtotal) {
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

    /**
     * Copies references, so poreznaGrupa and povratnaNaknada are shared with the source. Fields
     * not listed below, such as kasaId, gasId and oznakaProizvoda, keep their initial values
     * (oznakaProizvoda stays 1).
     */
    public Artikal(Artikal artikal) {
        // Null is refused before any field is read, with an IllegalArgumentException that carries
        // no message.
        if (artikal == null) throw new IllegalArgumentException();
        this.id = artikal.id;
        this.naziv = artikal.naziv;
        this.sifra = artikal.sifra;
        this.kraciNaziv = artikal.kraciNaziv;
        this.poreznaGrupa = artikal.poreznaGrupa;
        this.izmjenjivaCijena = artikal.izmjenjivaCijena;
        this.postotakRacuna = artikal.postotakRacuna;
        this.idKalkulacije = artikal.idKalkulacije;
        this.barCode = artikal.barCode;
        this.povratnaNaknada = artikal.povratnaNaknada;
        this.subtotal = artikal.subtotal;
    }

    /**
     * Takes only naziv and sifra. The id stays -1 and every other field keeps its initial value.
     */
    public Artikal(BaseArtikal baseArtikal) {
        if (baseArtikal == null) throw new IllegalArgumentException();
        this.naziv = baseArtikal.naziv;
        this.sifra = baseArtikal.sifra;
    }

    @Override
    public Long getId() {
        return id;
    }

    /**
     * id takes no part in compareTo, equals or hashCode, so changing it alters neither
     * updateNeeded nor identity.
     */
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

    /**
     * gasId alone decides isFound and equalsByGasId, and a change in it also makes updateNeeded
     * true.
     */
    @Override
    public Long getGasId() {
        return gasId;
    }

    /**
     * Passing null makes isFound false.
     */
    @Override
    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    /**
     * Always true. The setAktivno and deactivate methods store nothing, so an article cannot be
     * made inactive through this class.
     */
    @Override
    public boolean isAktivno() {
        return true;
    }

    /**
     * No setter exists in this class, so here only deserialization fills this value.
     */
    public Long getPoreznaGrupaId() {
        return poreznaGrupaId;
    }

    @Override
    public boolean updateNeeded(Object object) {
        // True when compareTo finds any difference in the compared fields.
        return !compareTo(object);
    }

    @Override
    public Long getKasaId() {
        return kasaId;
    }

    /**
     * kasaId is part of equals and hashCode, so changing it on an article already held in a
     * HashSet or used as a HashMap key leaves the entry under its old hash and lookups miss it.
     */
    @Override
    public void setKasaId(Long kasaId) {
        this.kasaId = kasaId;
    }

    public String getBarCode() {
        return this.barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public BigDecimal getPovratnaNaknada() {
        return this.povratnaNaknada;
    }

    public void setPovratnaNaknada(BigDecimal povratnaNaknada) {
        this.povratnaNaknada = povratnaNaknada;
    }

    public void setKnjigovodstvenaGrupa(String knjigovodstvenaGrupa) {
        this.knjigovodstvenaGrupa = knjigovodstvenaGrupa;
    }

    public String getKnjigovodstvenaGrupa() {
        return this.knjigovodstvenaGrupa;
    }

    public String getTehnoloskaGrupa() {
        return this.tehnoloskaGrupa;
    }

    public void setTehnoloskaGrupa(String tehnoloskaGrupa) {
        this.tehnoloskaGrupa = tehnoloskaGrupa;
    }


    @Override
    public void deactivate() {
    }

    @Override
    public void setAktivno(boolean aktivno) {
    }

    public String getParametar() {
        return this.parametar;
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

    public String getPrilozi() {
        return prilozi;
    }

    public void setPrilozi(String prilozi) {
        this.prilozi = prilozi;
    }

    /**
     * @return ID subtotala.
     */
    public Integer getSubtotal() {
        return this.subtotal;
    }

    /**
     * Odredjuje subtotal prema knjigovodstvenoj grupi i poreznim stopama artikla.
     *
     * @return ID subtotala ili -1 ako nema odgovarajuceg.
     */
    private Integer checkForSubtotal() {
            PoreznaGrupa poreznaGrupa = this.getPoreznaGrupa();
            // The rates are expected as fractions and are truncated to whole percent, so a pdv of
            // 0.25 becomes 25 and 0.055 becomes 5 (not 6). A null PoreznaGrupa throws
            // NullPointerException here.
            BigDecimal pdv = poreznaGrupa.getPdv().multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.DOWN);
            // ppot goes through the same truncation, so 0.03 becomes 3 and fits the +3 keys, and a
            // ppot of 0.035 also gives 3.
            BigDecimal ppot = poreznaGrupa.getPpot().multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.DOWN);

            // The key looks like "PI 25+3" (group, pdv, ppot), which maps to 6. A null
            // knjigovodstvena grupa gives "null 25+0", which matches no case and so yields -1.
            String subtotal = String.format("%s %s+%s", this.getKnjigovodstvenaGrupa(), pdv, ppot);

            // A String switch matches with equals, so only these fifteen exact keys map to ids 1
            // to 15; a group in other letter case or any other rate pair falls to default. For
            // example group "HR" with pdv 0.13 and ppot 0 gives 13.00 and 0, truncated to 13 and
            // 0, so the key "HR 13+0" returns 1.
            switch (subtotal) {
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
                    return 13;
                case "OS 0+0":
                    return 14;
                case "PR 25+0":
                    return 15;
                default:
                    return -1;
            }
    }

    /**
     * subtotal is one of the compared fields, so a new value here makes updateNeeded report a
     * change.
     */
    public void setSubtotal(Integer subtotal) {
        this.subtotal = subtotal;
    }

    /**
     * Compares every persisted field, so updateNeeded is true when any of them differs. The id,
     * poreznaGrupaId, komentari and parametar fields are not compared. PoreznaGrupa is compared
     * only by its gas id.
     */
    public boolean compareTo(Object object) {
        // Null and objects of other types give false, so updateNeeded(null) is true and any
        // non-Artikal argument always asks for an update.
        if (this == object) return true;
        if (!(object instanceof Artikal)) return false;

        Artikal artikal = (Artikal) object;
        if (barCode != null ? !barCode.equals(artikal.barCode) : artikal.barCode != null) return false;
        // These checks use equals, so BigDecimal scale counts: a povratnaNaknada of 1.0 against
        // 1.00 reads as different and makes updateNeeded true.
        if (povratnaNaknada != null ? !povratnaNaknada.equals(artikal.povratnaNaknada) : artikal.povratnaNaknada != null)
            return false;
        if (izmjenjivaCijena != artikal.izmjenjivaCijena) return false;
        if (postotakRacuna != artikal.postotakRacuna) return false;
        if (kasaId != null ? !kasaId.equals(artikal.kasaId) : artikal.kasaId != null) return false;
        if (naziv != null ? !naziv.equals(artikal.naziv) : artikal.naziv != null) return false;
        if (poreznaGrupa != null ? !poreznaGrupa.equalsByGasId(artikal.poreznaGrupa) : artikal.poreznaGrupa != null)
            return false;
        if (kraciNaziv != null ? !kraciNaziv.equals(artikal.kraciNaziv) : artikal.kraciNaziv != null)
            return false;
        if (sifra != null ? !sifra.equals(artikal.sifra) : artikal.sifra != null) return false;
        // Both sides start at 1, so this differs only when JSON or setOznakaProizvoda changed one
        // of them.
        if (oznakaProizvoda != null ? !oznakaProizvoda.equals(artikal.oznakaProizvoda) : artikal.oznakaProizvoda != null)
            return false;
        if (gasId != null ? !gasId.equals(artikal.gasId) : artikal.gasId != null) return false;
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

    /**
     * Same flag as izmjenjivaCijena: an article with a changeable price counts as non-standard.
     */
    public boolean isNestandardniProizvod() {
        return izmjenjivaCijena;
    }

    /**
     * Two null gas ids count as equal. A null argument throws NullPointerException.
     */
    public boolean equalsByGasId(Artikal o) {
        return gasId != null ? gasId.equals(o.gasId) : o.gasId == null;
    }

    /**
     * Identity is sifra plus kasaId only, so the same sifra on different kase gives different
     * articles. Keep this in step with hashCode.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof Artikal)) return false;

        Artikal artikal = (Artikal) object;

        if (kasaId != null ? !kasaId.equals(artikal.kasaId) : artikal.kasaId != null) return false;
        if (sifra != null ? !sifra.equals(artikal.sifra) : artikal.sifra != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals uses (sifra and kasaId). Changing either method alone
        // breaks hash-based collections.
        int result = sifra != null ? sifra.hashCode() : 0;
        // 29 * result may overflow int and wrap, which still gives a stable hash; with both fields
        // null the hash is 0.
        result = 29 * result + (kasaId != null ? kasaId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // tehnoloskaGrupa, subtotal, poreznaGrupaId and the plain-text fields are not printed.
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

    /**
     * Decided only by oznakaProizvoda; since it defaults to 1, an article whose mark was never set
     * is prepaid exactly when one of the two Stavka constants equals 1.
     */
    public boolean isPrepaidtype() {
        // A null product mark is never prepaid.
        if (null == oznakaProizvoda) return false;
        return oznakaProizvoda.equals(Stavka.PREPAID_UPLATA) || oznakaProizvoda.equals(Stavka.PREPAID);
    }

    /**
     * Only gasId is set, so the result has id -1 and is found (isFound returns true) exactly when
     * artikalGasId is not null.
     */
    public static Artikal createArtikalFromGasId(Long artikalGasId) {
        Artikal obj = new Artikal();
        obj.setGasId(artikalGasId);
        return obj;
    }

    @Override
    public Boolean isFound() {
        // An article counts as found only when it has a gas id.
        if(gasId != null){
            return true;
        }
        return false;
    }
}
