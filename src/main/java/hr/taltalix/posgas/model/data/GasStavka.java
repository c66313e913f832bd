/*
 * Holds one item of a gas bill as a mutable bean. It carries product, tax and MjestoTroska ids,
 * quantity, price, rates and amounts, plus three header values copied from the owning GasRacun.
 * Each item field has a Gson @SerializedName key with @Expose and a @StoredFPCall parameter name
 * with a java.sql.Types target, so the object maps both to JSON and to named NUMERIC or VARCHAR
 * parameters. Quantity, price and the PDV and PPOT rates can never be null: their fields start at
 * zero and their setters turn null into zero. The other amounts start at zero but accept null, and
 * the header values stay null until setZaglavlje is called.
 */
package hr.taltalix.posgas.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;

import java.math.BigDecimal;
import java.sql.Types;

public class GasStavka {

    private static final String RBR_NAME = "rbr_stavke";
    private static final String PROIZVOD_SIFRA_NAME = "pro_sifra";
    private static final String SIFGR_ID_NAME = "sifgr_id";
    private static final String POREZNA_GRUPA_ID_NAME = "gpor_id";
    private static final String MT_ID_NAME = "mt_id";
    private static final String KOLICINA_NAME = "kolicina";
    private static final String CIJENA_NAME = "cijena";
    private static final String PDV_NAME = "pdv";
    private static final String PPOT_NAME = "ppot";
    private static final String VPISPZ_ID_NAME = "vpispz";
    private static final String POPUST_NAME = "popust";
    private static final String IZNOS_POPUST_NAME = "iznos_popust";
    private static final String MATKALK_ID_NAME = "matkalk_id";
    private static final String PROIZVOD_ID_NAME = "pro_id";
    private static final String IZNOS_PDV_NAME = "iznos_pdv";
    private static final String IZNOS_PPOT_NAME = "iznos_ppot";
    private static final String IZNOS_NAME = "iznos";
    private static final String IZNOS_PNAKNADE_NAME = "iznos_pnaknade";
    private static final String ZMPDJE_ID_NAME = "zmpdje_id";
    @SerializedName("gpor_id")
    @Expose
    @StoredFPCall(parametarName = "GPOR_ID_P", targetType = Types.NUMERIC)
    private Long poreznaGrupaId;
    @SerializedName("mt_id")
    @Expose
    @StoredFPCall(parametarName = "MT_ID_P", targetType = Types.NUMERIC)
    private Long mjestoTroskaId;
    /**
     * Starts at zero so that arithmetic on a freshly built item sees a number rather than null.
     */
    @SerializedName("kolicina")
    @Expose
    @StoredFPCall(parametarName = "KOLICINA_P", targetType = Types.NUMERIC)
    private BigDecimal kolicina = BigDecimal.ZERO;
    @SerializedName("cijena")
    @Expose
    @StoredFPCall(parametarName = "CIJENA_P", targetType = Types.NUMERIC)
    private BigDecimal cijena = BigDecimal.ZERO;
    @SerializedName("pro_sifra")
    @Expose
    @StoredFPCall(parametarName = "PRO_SIFRA_P", targetType = Types.VARCHAR)
    private String proizvodSifra;
    @SerializedName("sifgr_id")
    @Expose
    @StoredFPCall(parametarName = "SIFGR_ID_P", targetType = Types.NUMERIC)
    private Long proizvodId;
    @SerializedName("vpispz")
    @Expose
    @StoredFPCall(parametarName = "VPISPZ_ID_P", targetType = Types.NUMERIC)
    private Long poreznaIsporukaId;
    @SerializedName("matkalk_id")
    @Expose
    @StoredFPCall(parametarName = "MATKALK_ID_P", targetType = Types.NUMERIC)
    private Long idKalkulacije;
    @SerializedName("pro_id")
    @Expose
    @StoredFPCall(parametarName = "PRO_ID_P", targetType = Types.NUMERIC)
    private Long gasId;
    @SerializedName("pdv")
    @Expose
    @StoredFPCall(parametarName = "PDV_P", targetType = Types.NUMERIC)
    private BigDecimal stopaPdv = BigDecimal.ZERO;
    @SerializedName("ppot")
    @Expose
    @StoredFPCall(parametarName = "PPOT_P", targetType = Types.NUMERIC)
    private BigDecimal stopaPpot = BigDecimal.ZERO;
    @SerializedName("popust")
    @Expose
    @StoredFPCall(parametarName = "POPUST_P", targetType = Types.NUMERIC)
    private BigDecimal stopaPopust = BigDecimal.ZERO;
    @SerializedName("iznos")
    @Expose
    @StoredFPCall(parametarName = "IZNOS_P", targetType = Types.NUMERIC)
    private BigDecimal iznos = BigDecimal.ZERO;
    @SerializedName("iznos_popust")
    @Expose
    @StoredFPCall(parametarName = "IZNOS_POPUST_P", targetType = Types.NUMERIC)
    private BigDecimal iznosPopust = BigDecimal.ZERO;
    @SerializedName("iznos_pdv")
    @Expose
    @StoredFPCall(parametarName = "IZNOS_PDV_P", targetType = Types.NUMERIC)
    private BigDecimal iznosPdv = BigDecimal.ZERO;
    @SerializedName("iznos_ppot")
    @Expose
    @StoredFPCall(parametarName = "IZNOS_PPOT_P", targetType = Types.NUMERIC)
    private BigDecimal iznosPpot = BigDecimal.ZERO;
    @SerializedName("iznos_pnaknade")
    @Expose
    @StoredFPCall(parametarName = "IZNOS_PNAKNADE_P", targetType = Types.NUMERIC)
    private BigDecimal iznosPovratneNaknade = BigDecimal.ZERO;
    @SerializedName("zmpdje_id")
    @Expose
    @StoredFPCall(parametarName = "ZMPDJE_ID_P", targetType = Types.NUMERIC)
    private Long idTerapeuta;
    /**
     * Numeric rbr of this item, sent as NUMERIC; distinct from rbrRacuna, which is copied from
     * GasRacun.getRbr() and sent as VARCHAR.
     */
    @SerializedName("rbr_stavke")
    @Expose
    @StoredFPCall(parametarName = "RBR_STAVKE_P", targetType = Types.NUMERIC)
    private Long rbr;

    /*---------Zaglavlje---------*/
    @StoredFPCall(parametarName = "RBR_P", targetType = Types.VARCHAR)
    private String rbrRacuna;
    @StoredFPCall(parametarName = "GODINA_P", targetType = Types.VARCHAR)
    private String godina;
    @StoredFPCall(parametarName = "KASE_ID_P", targetType = Types.NUMERIC)
    private Long kasaId;
    /*---------Zaglavlje---------*/
    public Long getPoreznaGrupaId() {
        return poreznaGrupaId;
    }

    public void setPoreznaGrupaId(Long poreznaGrupaId) {
        this.poreznaGrupaId = poreznaGrupaId;
    }

    public Long getMjestoTroskaId() {
        return mjestoTroskaId;
    }

    public void setMjestoTroskaId(Long mjestoTroskaId) {
        this.mjestoTroskaId = mjestoTroskaId;
    }

    public BigDecimal getKolicina() {
        return kolicina;
    }

    /**
     * Null is stored as zero, which keeps getKolicina non-null; setCijena, setStopaPdv and
     * setStopaPpot follow the same rule.
     */
    public void setKolicina(BigDecimal kolicina) {
        this.kolicina = (null != kolicina) ? kolicina : BigDecimal.ZERO;
    }

    public BigDecimal getCijena() {
        return cijena;
    }

    public void setCijena(BigDecimal cijena) {
        this.cijena = (null != cijena) ? cijena : BigDecimal.ZERO;
    }

    public BigDecimal getStopaPdv() {
        return stopaPdv;
    }

    public void setStopaPdv(BigDecimal stopaPdv) {
        this.stopaPdv = (null != stopaPdv) ? stopaPdv : BigDecimal.ZERO;
    }

    public BigDecimal getStopaPpot() {
        return stopaPpot;
    }

    public void setStopaPpot(BigDecimal stopaPpot) {
        this.stopaPpot = (null != stopaPpot) ? stopaPpot : BigDecimal.ZERO;
    }

    public String getProizvodSifra() {
        return proizvodSifra;
    }

    public void setProizvodSifra(String proizvodSifra) {
        this.proizvodSifra = proizvodSifra;
    }

    public Long getProizvodId() {
        return proizvodId;
    }

    public void setProizvodId(Long proizvodId) {
        this.proizvodId = proizvodId;
    }

    public Long getPoreznaIsporukaId() {
        return poreznaIsporukaId;
    }

    public void setPoreznaIsporukaId(Long poreznaIsporukaId) {
        this.poreznaIsporukaId = poreznaIsporukaId;
    }

    public BigDecimal getStopaPopust() {
        return stopaPopust;
    }

    /**
     * Unlike the PDV and PPOT rate setters, stores the argument as given, so passing null makes
     * getStopaPopust return null.
     */
    public void setStopaPopust(BigDecimal stopaPopust) {
        this.stopaPopust = stopaPopust;
    }

    public Long getIdKalkulacije() {
        return idKalkulacije;
    }

    public void setIdKalkulacije(Long idKalkulacije) {
        this.idKalkulacije = idKalkulacije;
    }

    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    public Long getGasId() {
        return gasId;
    }

    public BigDecimal getIznos() {
        return iznos;
    }

    /**
     * This and the amount setters after it store the value as given, null included, and compute
     * nothing; no code in this class derives iznos from kolicina, cijena or the rates.
     */
    public void setIznos(BigDecimal iznos) {
        this.iznos = iznos;
    }

    public BigDecimal getIznosPopust() {
        return iznosPopust;
    }

    public void setIznosPopust(BigDecimal iznosPopust) {
        this.iznosPopust = iznosPopust;
    }

    public BigDecimal getIznosPdv() {
        return iznosPdv;
    }

    public void setIznosPdv(BigDecimal iznosPdv) {
        this.iznosPdv = iznosPdv;
    }

    public BigDecimal getIznosPpot() {
        return iznosPpot;
    }

    public void setIznosPpot(BigDecimal iznosPpot) {
        this.iznosPpot = iznosPpot;
    }

    /**
     * Writes the iznosPovratneNaknade field that getIznosPovratneNaknade reads.
     */
    public void setIznosPovratnaNaknada(BigDecimal iznosPovratnaNaknada) {
        this.iznosPovratneNaknade = iznosPovratnaNaknada;
    }

    public BigDecimal getIznosPovratneNaknade() {
        return iznosPovratneNaknade;
    }

    public Long getIdTerapeuta() {
        return idTerapeuta;
    }

    public void setIdTerapeuta(Long idTerapeuta) {
        this.idTerapeuta = idTerapeuta;
    }

    public Long getRbr() {
        return rbr;
    }

    public void setRbr(Long rbr) {
        this.rbr = rbr;
    }

    public String getRbrRacuna() {
        return rbrRacuna;
    }

    public String getGodina() {
        return godina;
    }

    public Long getKasaId() {
        return kasaId;
    }

    /**
     * Copies kasaId, godina and rbr from gasRacun into the header fields; a null argument throws
     * NullPointerException at the first assignment. The values are read once, so later changes to
     * gasRacun show up here only after another call.
     */
    public void setZaglavlje(GasRacun gasRacun) {
        this.kasaId = gasRacun.getKasaId();
        this.godina = gasRacun.getGodina();
        this.rbrRacuna = gasRacun.getRbr();
    }
}
