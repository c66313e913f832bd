/*
 * Holds one receipt record as a flat set of identifiers, amounts, texts and dates, plus two lists
 * of tax lines and tax-supply lines. Most scalar fields carry two mappings: a Gson JSON key
 * through @Expose and @SerializedName using the string constants, and a @StoredFPCall parameter
 * name with a java.sql.Types target type. Instances come either from Gson through the no-argument
 * constructor or from the nested builder. The builder gathers values with chained with-methods and
 * passes them positionally to the all-argument constructor in build(). The only logic beyond plain
 * assignment is the builder's receipt-number setter, which can prefix the number, and isFound,
 * which answers the multitenant response check.
 */
package hr.taltalix.pos.data.persistence;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.multitenant.MultitenantResponseValidator;
import hr.taltalix.pos.data.TipDokumenta;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;
import java.util.List;

/**
 * The class exposes getters for only five of its fields, so most fields are never read through
 * Java code in this class; the suppression keeps those fields from being flagged. It implements
 * MultitenantResponseValidator only through isFound.
 */
@SuppressWarnings("unused")
public class RecRacun implements MultitenantResponseValidator {

  private static final String KASA_ID_NAME = "kasa_id";
  private static final String VRSTA_PLACANJA_ID_NAME = "vrsta_placanja_id";
  private static final String GOST_P_ID_NAME = "gostp_id";
  private static final String AGENCIJA_P_ID_NAME = "agencijap_id";
  private static final String ADRESA_P_ID_NAME = "adresap_id";
  private static final String POSLOVNA_GODINA_NAME = "poslovna_godina";
  private static final String RBR_NAME = "rbr";
  private static final String DATUM_NAME = "datum";
  private static final String IZNOS_PLACANJA_NAME = "iznos_placanja";
  private static final String IZNOS_PPOT_NAME = "iznos_ppot";
  private static final String OPIS_1_NAME = "opis_1";
  private static final String OPIS_2_NAME = "opis_2";
  private static final String REC_ARA_ID_NAME = "recara_id";
  private static final String VRSTA_POREZNOG_DOGADAJA_ID_NAME = "vrsta_poreznog_dogadaja_id";
  private static final String CJENIK_ID_NAME = "cjenik_id";
  private static final String STOPA_PPOT_NAME = "stopa_ppot";
  private static final String OSNOVICA_PPOT_NAME = "iznos_osnovice_ppot";
  private static final String PKAKAR_ID_NAME = "pkakar_id";
  private static final String GOST_ID_NAME = "gost_id";
  private static final String AGENCIJA_ID_NAME = "agencija_id";
  private static final String ADRESA_ID_NAME = "adresa_id";
  private static final String POPUST_NAME = "iznos_popusta";
  private static final String POREZI_NAME = "porezi";
  private static final String POREZNE_ISPORUKE_NAME = "pisporuke";
  private static final String OLD_RACUN_ID_NAME = "racun_id";
  private static final String RBR_STORNO_RC = "rbr_storno";
  private static final String GODINA_STORNO_RC = "godina_storno";
  private static final String IZNOS_PLACANJA2_NAME = "iznos_placanja_2";
  private static final String VRSTA_PLACANJA_ID2_NAME = "vrsta_placanja_2_id";
  private static final String PD_ZKI_NAME = "pd_zki";
  private static final String PD_JIR_NAME = "pd_jir";
  private static final String PD_NAPOMENA_NAME = "pd_napomena";
  /**
   * Prefix that withRbr puts in front of the receipt number when a separate IRN counter is in use.
   * It is public, so other code can use the same marker when building or recognising such numbers.
   */
  public static final String IRN_RC_OZNAKA = "i";
  public static final String IZN_PNAKNADE_NAME = "iznos_povratne_naknade";
  public static final String VPLA_NAPOJNICE_ID_NAME = "vrsta_placanja_napojnice_id";
  public static final String IZN_NAPOJNICE_NAME = "iznos_napojnice";
  public static final String OIB_OPERATERA_NAME = "oib_operatera";
  public static final String NAZ_OPERATERA_NAME = "naziv_operatera";
  public static final String DAT_FNAPOJNICE_NAME = "datum_fiskalne_napojnice";

  @StoredFPCall(parametarName = "ZMPOJR_ID_P", targetType = Types.NUMERIC)
  private Long organizacijskaJedinicaId;

  /**
   * The same pattern repeats for every field below: the JSON key comes from a constant, and the
   * stored-call annotation names the parameter and its JDBC type. Whenever a field is added, all
   * three annotations, the all-argument constructor, the builder field, its with-method and
   * build() must be updated together.
   */
  @Expose
  @SerializedName(KASA_ID_NAME)
  @StoredFPCall(parametarName = "GMPKAS_ID_P", targetType = Types.NUMERIC)
  private Long kasaId;

  @Expose
  @SerializedName(VRSTA_PLACANJA_ID_NAME)
  @StoredFPCall(parametarName = "VPLA_ID_P", targetType = Types.NUMERIC)
  private Long vrstaPlacanjaId;

  @Expose
  @SerializedName(GOST_P_ID_NAME)
  @StoredFPCall(parametarName = "GOSTP_ID_P", targetType = Types.NUMERIC)
  private Long gostpId;

  @Expose
  @SerializedName(AGENCIJA_P_ID_NAME)
  @StoredFPCall(parametarName = "AGEP_ID_P", targetType = Types.NUMERIC)
  private Long agencijapId;

  @Expose
  @SerializedName(ADRESA_P_ID_NAME)
  @StoredFPCall(parametarName = "PKAADRP_ID_P", targetType = Types.NUMERIC)
  private Long adresapId;

  /**
   * The business year and receipt number are Strings mapped to VARCHAR, not numbers. This lets rbr
   * hold the letter prefix that withRbr may add.
   */
  @Expose
  @SerializedName(POSLOVNA_GODINA_NAME)
  @StoredFPCall(parametarName = "GOD_POSLOVNA_P", targetType = Types.VARCHAR)
  private String poslovnaGodina;

  @Expose
  @SerializedName(RBR_NAME)
  @StoredFPCall(parametarName = "RBR_P", targetType = Types.VARCHAR)
  private String rbr;

  /**
   * A java.util.Date mapped to Types.DATE; its JSON form depends on the date settings of the Gson
   * instance that handles this object.
   */
  @Expose
  @SerializedName(DATUM_NAME)
  @StoredFPCall(parametarName = "DATUM_P", targetType = Types.DATE)
  private Date datum;

  /**
   * Amounts are BigDecimal so decimal values keep exact scale between JSON and the NUMERIC
   * parameters; nothing here rounds or validates them.
   */
  @Expose
  @SerializedName(IZNOS_PLACANJA_NAME)
  @StoredFPCall(parametarName = "IZN_PLACANJA_P", targetType = Types.NUMERIC)
  private BigDecimal iznosPlacanja;

  @Expose
  @SerializedName(IZNOS_PPOT_NAME)
  @StoredFPCall(parametarName = "IZN_PPOT_P", targetType = Types.NUMERIC)
  private BigDecimal iznosPpot;

  @Expose
  @SerializedName(OPIS_1_NAME)
  @StoredFPCall(parametarName = "OPIS1_P", targetType = Types.VARCHAR)
  private String opis1;

  @Expose
  @SerializedName(OPIS_2_NAME)
  @StoredFPCall(parametarName = "OPIS2_P", targetType = Types.VARCHAR)
  private String opis2;

  @Expose
  @SerializedName(REC_ARA_ID_NAME)
  @StoredFPCall(parametarName = "RECARA_ID_P", targetType = Types.NUMERIC)
  private Long recAraId;

  @Expose
  @SerializedName(VRSTA_POREZNOG_DOGADAJA_ID_NAME)
  @StoredFPCall(parametarName = "VPDOG_ID_P", targetType = Types.NUMERIC)
  private Long vrstaPoreznogDogadajaId;

  @Expose
  @SerializedName(CJENIK_ID_NAME)
  @StoredFPCall(parametarName = "NAC_ID_P", targetType = Types.NUMERIC)
  private Long cjenikId;

  @Expose
  @SerializedName(STOPA_PPOT_NAME)
  @StoredFPCall(parametarName = "STOPA_PPOT_P", targetType = Types.NUMERIC)
  private BigDecimal stopaPpot;

  @Expose
  @SerializedName(OSNOVICA_PPOT_NAME)
  @StoredFPCall(parametarName = "IZN_OSNOVICE_PPOT_P", targetType = Types.NUMERIC)
  private BigDecimal ppotOsnovica;

  @Expose
  @SerializedName(PKAKAR_ID_NAME)
  @StoredFPCall(parametarName = "PKAKAR_ID_P", targetType = Types.NUMERIC)
  private Long pkakarId;

  @Expose
  @SerializedName(GOST_ID_NAME)
  @StoredFPCall(parametarName = "GOST_ID_P", targetType = Types.NUMERIC)
  private Long gostId;

  @Expose
  @SerializedName(AGENCIJA_ID_NAME)
  @StoredFPCall(parametarName = "AGE_ID_P", targetType = Types.NUMERIC)
  private Long agencijaId;

  @Expose
  @SerializedName(ADRESA_ID_NAME)
  @StoredFPCall(parametarName = "PKAADR_ID_P", targetType = Types.NUMERIC)
  private Long adresaId;

  @Expose
  @SerializedName(POPUST_NAME)
  @StoredFPCall(parametarName = "IZN_POPUSTA_P", targetType = Types.NUMERIC)
  private BigDecimal popust;

  @Expose
  @SerializedName(POREZI_NAME)
  private List<RecPorezStavka> porezi;

  @Expose
  @SerializedName(POREZNE_ISPORUKE_NAME)
  private List<RecPoreznaIsporukaStavka> porezneIsporuke;

  /**
   * This id is a String with a VARCHAR mapping, unlike the Long ids above. Together with the two
   * fields that follow, it refers to another receipt by id, number and year.
   */
  @Expose
  @SerializedName(OLD_RACUN_ID_NAME)
  @StoredFPCall(parametarName = "PKARNK_ID_P", targetType = Types.VARCHAR)
  private String oldRacunId;

  @Expose
  @SerializedName(RBR_STORNO_RC)
  @StoredFPCall(parametarName = "RBR_IZV_P", targetType = Types.VARCHAR)
  private String redniBrojStorna;

  @Expose
  @SerializedName(GODINA_STORNO_RC)
  @StoredFPCall(parametarName = "GOD_POSLOVNA_IZV_P", targetType = Types.VARCHAR)
  private String godinaStorna;

  /**
   * A second payment type and amount pair, with the same types and mappings as the first pair;
   * nothing here checks that the two amounts add up to anything.
   */
  @Expose
  @SerializedName(VRSTA_PLACANJA_ID2_NAME)
  @StoredFPCall(parametarName = "VPLA2_ID_P", targetType = Types.NUMERIC)
  private Long vrstaPlacanjaId2;

  @Expose
  @SerializedName(IZNOS_PLACANJA2_NAME)
  @StoredFPCall(parametarName = "IZN_PLACANJA2_P", targetType = Types.NUMERIC)
  private BigDecimal iznosPlacanja2;

  /**
   * These three free-form strings are passed through unchanged; the class does not check their
   * length or format.
   */
  @Expose
  @SerializedName(PD_ZKI_NAME)
  @StoredFPCall(parametarName = "PKAPD_ZKI_P", targetType = Types.VARCHAR)
  private String pdZki;

  @Expose
  @SerializedName(PD_JIR_NAME)
  @StoredFPCall(parametarName = "PKAPD_JIR_P", targetType = Types.VARCHAR)
  private String pdJir;

  @Expose
  @SerializedName(PD_NAPOMENA_NAME)
  @StoredFPCall(parametarName = "PKAPD_NAPOMENA_P", targetType = Types.VARCHAR)
  private String pdNapomena;

  /**
   * The remaining fields are public-key fields covering a return fee, a tip payment type and
   * amount, the operator's OIB and name, and a tip date. They follow the same annotation pattern
   * as the fields above.
   */
  @Expose
  @SerializedName(IZN_PNAKNADE_NAME)
  @StoredFPCall(parametarName = "IZN_PNAKNADE_P", targetType = Types.NUMERIC)
  private BigDecimal iznosPovratneNaknade;

  @Expose
  @SerializedName(VPLA_NAPOJNICE_ID_NAME)
  @StoredFPCall(parametarName = "VPLA_NAPOJNICE_ID_P", targetType = Types.NUMERIC)
  private Long vrstaPlacanjaNapojniceId;

  @Expose
  @SerializedName(IZN_NAPOJNICE_NAME)
  @StoredFPCall(parametarName = "IZN_NAPOJNICE_P", targetType = Types.NUMERIC)
  private BigDecimal iznosNapojnice;

  @Expose
  @SerializedName(OIB_OPERATERA_NAME)

  @StoredFPCall(parametarName = "OIB_OPERATERA_P", targetType = Types.VARCHAR)
  private String oibOperatera;

  @Expose
  @SerializedName(NAZ_OPERATERA_NAME)
  @StoredFPCall(parametarName = "NAZ_OPERATERA_P", targetType = Types.VARCHAR)
  private String nazivOperatera;

  @Expose
  @SerializedName(DAT_FNAPOJNICE_NAME)
  @StoredFPCall(parametarName = "DAT_FNAPOJNICE_P", targetType = Types.DATE)
  private Date datumFiskalneNapojnice;

  /**
   * Gson uses a no-argument constructor when one exists to create the instance before filling
   * fields from JSON. Any field missing from the JSON stays null.
   */
  public RecRacun() {
  }

  /**
   * Returns the organizational unit id even though the getter name is shorter than the field name.
   * It is the only way to read this non-exposed field.
   */
  public Long getOjId() {
    return organizacijskaJedinicaId;
  }

  public String getRbr() {
    return rbr;
  }

  /**
   * Returns the stored list itself, so changes made by the caller show up in this record and in
   * any builder that passed the same list.
   */
  public List<RecPorezStavka> getPorezi() {
    return porezi;
  }

  public List<RecPoreznaIsporukaStavka> getPorezneIsporuke() {
    return porezneIsporuke;
  }

  public Long getKasaId() {
    return kasaId;
  }

  /**
   * The parameter order must match the argument order in RecRacunBuilder.build() exactly. Many
   * neighbouring parameters share a type, such as Long, String or BigDecimal, so a swap would
   * still compile but would put values into the wrong fields. Lists are stored by reference and no
   * argument is checked for null.
   */
  public RecRacun(Long organizacijskaJedinicaId, Long kasaId, Long vrstaPlacanjaId, Long gostpId, Long agencijapId, Long adresapId, String poslovnaGodina, String rbr, Date datum, BigDecimal iznosPlacanja, BigDecimal iznosPpot, String opis1, String opis2, Long recAraId, Long vrstaPoreznogDogadajaId, Long cjenikId, BigDecimal stopaPpot, BigDecimal ppotOsnovica, Long pkakarId, Long gostId, Long agencijaId, Long adresaId, BigDecimal popust, List<RecPorezStavka> porezi, List<RecPoreznaIsporukaStavka> porezneIsporuke, String oldRacunId, String redniBrojStorna, String godinaStorna, Long vrstaPlacanjaId2, BigDecimal iznosPlacanja2, String pdZki, String pdJir, String pdNapomena, BigDecimal iznosPovratneNaknade, Long vrstaPlacanjaNapojniceId, BigDecimal iznosNapojnice, String oibOperatera, String nazivOperatera, Date datumFiskalneNapojnice) {
    this.organizacijskaJedinicaId = organizacijskaJedinicaId;
    this.kasaId = kasaId;
    this.vrstaPlacanjaId = vrstaPlacanjaId;
    this.gostpId = gostpId;
    this.agencijapId = agencijapId;
    this.adresapId = adresapId;
    this.poslovnaGodina = poslovnaGodina;
    this.rbr = rbr;
    this.datum = datum;
    this.iznosPlacanja = iznosPlacanja;
    this.iznosPpot = iznosPpot;
    this.opis1 = opis1;
    this.opis2 = opis2;
    this.recAraId = recAraId;
    this.vrstaPoreznogDogadajaId = vrstaPoreznogDogadajaId;
    this.cjenikId = cjenikId;
    this.stopaPpot = stopaPpot;
    this.ppotOsnovica = ppotOsnovica;
    this.pkakarId = pkakarId;
    this.gostId = gostId;
    this.agencijaId = agencijaId;
    this.adresaId = adresaId;
    this.popust = popust;
    this.porezi = porezi;
    this.porezneIsporuke = porezneIsporuke;
    this.oldRacunId = oldRacunId;
    this.redniBrojStorna = redniBrojStorna;
    this.godinaStorna = godinaStorna;
    this.vrstaPlacanjaId2 = vrstaPlacanjaId2;
    this.iznosPlacanja2 = iznosPlacanja2;
    this.pdZki = pdZki;
    this.pdJir = pdJir;
    this.pdNapomena = pdNapomena;
    this.iznosPovratneNaknade = iznosPovratneNaknade;
    this.vrstaPlacanjaNapojniceId = vrstaPlacanjaNapojniceId;
    this.iznosNapojnice = iznosNapojnice;
    this.oibOperatera = oibOperatera;
    this.nazivOperatera = nazivOperatera;
    this.datumFiskalneNapojnice = datumFiskalneNapojnice;
  }

  /**
   * Always reports true, whatever the fields hold. Any multitenant check that relies on this
   * method treats every RecRacun as a found response.
   */
  @Override
  public Boolean isFound() {
    return true;
  }

  /**
   * A mutable builder that mirrors every field of RecRacun. Unset fields stay null, so build()
   * succeeds with any subset of values. The same builder can call build() repeatedly, and each
   * call produces a new record from the values set so far.
   */
  public static final class RecRacunBuilder {
    private Long organizacijskaJedinicaId;
    private Long kasaId;
    private Long vrstaPlacanjaId;
    private Long gostpId;
    private Long agencijapId;
    private Long adresapId;
    private String poslovnaGodina;
    private String rbr;
    private Date datum;
    private BigDecimal iznosPlacanja;
    private BigDecimal iznosPpot;
    private String opis1;
    private String opis2;
    private Long recAraId;
    private Long vrstaPoreznogDogadajaId;
    private Long cjenikId;
    private BigDecimal stopaPpot;
    private BigDecimal ppotOsnovica;
    private Long pkakarId;
    private Long gostId;
    private Long agencijaId;
    private Long adresaId;
    private BigDecimal popust;
    private List<RecPorezStavka> porezi;
    private List<RecPoreznaIsporukaStavka> porezneIsporuke;
    private String oldRacunId;
    private String redniBrojStorna;
    private String godinaStorna;
    private Long vrstaPlacanjaId2;
    private BigDecimal iznosPlacanja2;
    private String pdZki;
    private String pdJir;
    private String pdNapomena;
    private BigDecimal iznosPovratneNaknade;
    private Long vrstaPlacanjaNapojniceId;
    private BigDecimal iznosNapojnice;
    private String oibOperatera;
    private String nazivOperatera;
    private Date datumFiskalneNapojnice;

    /**
     * The constructor is private, so instances come only from aRecRacunBuilder().
     */
    private RecRacunBuilder() {
    }

    public static RecRacunBuilder aRecRacunBuilder() {
      return new RecRacunBuilder();
    }

    public RecRacunBuilder withOrganizacijskaJedinicaId(Long organizacijskaJedinicaId) {
      this.organizacijskaJedinicaId = organizacijskaJedinicaId;
      return this;
    }

    public RecRacunBuilder withKasaId(Long kasaId) {
      this.kasaId = kasaId;
      return this;
    }

    public RecRacunBuilder withVrstaPlacanjaId(Long vrstaPlacanjaId) {
      this.vrstaPlacanjaId = vrstaPlacanjaId;
      return this;
    }

    public RecRacunBuilder withGostpId(Long gostpId) {
      this.gostpId = gostpId;
      return this;
    }

    public RecRacunBuilder withAgencijapId(Long agencijapId) {
      this.agencijapId = agencijapId;
      return this;
    }

    public RecRacunBuilder withAdresapId(Long adresapId) {
      this.adresapId = adresapId;
      return this;
    }

    public RecRacunBuilder withPoslovnaGodina(String poslovnaGodina) {
      this.poslovnaGodina = poslovnaGodina;
      return this;
    }

    /**
     * Stores the receipt number and adds IRN_RC_OZNAKA in front only when both conditions hold.
     * For example, "125" with TipDokumenta.IRN and odvojeniIrnBrojac true becomes "i125". With the
     * flag false, or with any other document type, it stays "125".
     */
    public RecRacunBuilder withRbr(String rbr, TipDokumenta tipDokumenta, boolean odvojeniIrnBrojac) {
      this.rbr = rbr;
      // Calling equals on the constant means a null tipDokumenta simply fails the test instead of
      // throwing. A later call to withRbr replaces the earlier result entirely, because the value
      // is first reset to the plain argument.
      if (odvojeniIrnBrojac && TipDokumenta.IRN.equals(tipDokumenta)) {
        this.rbr = IRN_RC_OZNAKA + rbr;
      }
      return this;
    }

    public RecRacunBuilder withDatum(Date datum) {
      this.datum = datum;
      return this;
    }

    public RecRacunBuilder withIznosPlacanja(BigDecimal iznosPlacanja) {
      this.iznosPlacanja = iznosPlacanja;
      return this;
    }

    public RecRacunBuilder withIznosPpot(BigDecimal iznosPpot) {
      this.iznosPpot = iznosPpot;
      return this;
    }

    public RecRacunBuilder withOpis1(String opis1) {
      this.opis1 = opis1;
      return this;
    }

    public RecRacunBuilder withOpis2(String opis2) {
      this.opis2 = opis2;
      return this;
    }

    public RecRacunBuilder withRecAraId(Long recAraId) {
      this.recAraId = recAraId;
      return this;
    }

    public RecRacunBuilder withVrstaPoreznogDogadajaId(Long vrstaPoreznogDogadajaId) {
      this.vrstaPoreznogDogadajaId = vrstaPoreznogDogadajaId;
      return this;
    }

    public RecRacunBuilder withCjenikId(Long cjenikId) {
      this.cjenikId = cjenikId;
      return this;
    }

    public RecRacunBuilder withStopaPpot(BigDecimal stopaPpot) {
      this.stopaPpot = stopaPpot;
      return this;
    }

    public RecRacunBuilder withPpotOsnovica(BigDecimal ppotOsnovica) {
      this.ppotOsnovica = ppotOsnovica;
      return this;
    }

    public RecRacunBuilder withPkakarId(Long pkakarId) {
      this.pkakarId = pkakarId;
      return this;
    }

    public RecRacunBuilder withGostId(Long gostId) {
      this.gostId = gostId;
      return this;
    }

    public RecRacunBuilder withAgencijaId(Long agencijaId) {
      this.agencijaId = agencijaId;
      return this;
    }

    public RecRacunBuilder withAdresaId(Long adresaId) {
      this.adresaId = adresaId;
      return this;
    }

    public RecRacunBuilder withPopust(BigDecimal popust) {
      this.popust = popust;
      return this;
    }

    /**
     * Keeps the caller's list reference; the built record will share the same instance.
     */
    public RecRacunBuilder withPorezi(List<RecPorezStavka> porezi) {
      this.porezi = porezi;
      return this;
    }

    public RecRacunBuilder withPorezneIsporuke(List<RecPoreznaIsporukaStavka> porezneIsporuke) {
      this.porezneIsporuke = porezneIsporuke;
      return this;
    }

    public RecRacunBuilder withOldRacunId(String oldRacunId) {
      this.oldRacunId = oldRacunId;
      return this;
    }

    public RecRacunBuilder withRedniBrojStorna(String redniBrojStorna) {
      this.redniBrojStorna = redniBrojStorna;
      return this;
    }

    /**
     * This method's name differs from the field it sets, godinaStorna, which is worth knowing when
     * searching for where the field is set.
     */
    public RecRacunBuilder withGodinaStornoRacuna(String godinaStorna) {
      this.godinaStorna = godinaStorna;
      return this;
    }

    public RecRacunBuilder withVrstaPlacanjaId2(Long vrstaPlacanjaId2) {
      this.vrstaPlacanjaId2 = vrstaPlacanjaId2;
      return this;
    }

    public RecRacunBuilder withIznosPlacanja2(BigDecimal iznosPlacanja2) {
      this.iznosPlacanja2 = iznosPlacanja2;
      return this;
    }

    public RecRacunBuilder withPdZki(String pdZki) {
      this.pdZki = pdZki;
      return this;
    }

    public RecRacunBuilder withPdJir(String pdJir) {
      this.pdJir = pdJir;
      return this;
    }

    public RecRacunBuilder withPdNapomena(String pdNapomena) {
      this.pdNapomena = pdNapomena;
      return this;
    }

    public RecRacunBuilder withIznosPovratneNaknade(BigDecimal iznosPovratneNaknade) {
      this.iznosPovratneNaknade = iznosPovratneNaknade;
      return this;
    }

    public RecRacunBuilder withVrstaPlacanjaNapojniceId(Long vrstaPlacanjaNapojniceId) {
      this.vrstaPlacanjaNapojniceId = vrstaPlacanjaNapojniceId;
      return this;
    }

    public RecRacunBuilder withIznosNapojnice(BigDecimal iznosNapojnice) {
      this.iznosNapojnice = iznosNapojnice;
      return this;
    }

    public RecRacunBuilder withOibOperatera(String oibOperatera ) {
      this.oibOperatera = oibOperatera;
      return this;
    }

    public RecRacunBuilder withNazivOperatera(String nazivOperatera ) {
      this.nazivOperatera = nazivOperatera;
      return this;
    }

    public RecRacunBuilder withDatumFiskalneNapojnice(Date datumFiskalneNapojnice ) {
      this.datumFiskalneNapojnice = datumFiskalneNapojnice;
      return this;
    }


    /**
     * Creates a new RecRacun from the builder's current values on every call. The builder itself
     * is not reset, so the same builder can be changed and built again.
     */
    public RecRacun build() {
      // The arguments follow the all-argument constructor's parameter order position by position.
      // This line and that signature must change together.
      RecRacun recRacun = new RecRacun(organizacijskaJedinicaId, kasaId, vrstaPlacanjaId, gostpId, agencijapId, adresapId, poslovnaGodina, rbr, datum, iznosPlacanja, iznosPpot, opis1, opis2, recAraId, vrstaPoreznogDogadajaId, cjenikId, stopaPpot, ppotOsnovica, pkakarId, gostId, agencijaId, adresaId, popust, porezi, porezneIsporuke, oldRacunId, redniBrojStorna, godinaStorna, vrstaPlacanjaId2, iznosPlacanja2, pdZki, pdJir, pdNapomena, iznosPovratneNaknade, vrstaPlacanjaNapojniceId, iznosNapojnice, oibOperatera, nazivOperatera, datumFiskalneNapojnice);
      return recRacun;
    }
  }
}
