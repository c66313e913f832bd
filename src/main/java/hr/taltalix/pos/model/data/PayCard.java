/*
 * Holds one payment card as two parts: the request values kasaId, brojKartice, pin, datum, iznos
 * and oibKase, and the card details returned for them, such as price lists, discount rates, names,
 * balance and refund amount. Each exposed field has two names: a JSON key for Gson and a
 * parameterName in its StoredFPCall annotation. isInParametar marks the six request values.
 * addRequestedData copies five of the request values from one instance onto another. Getters fill
 * in defaults ("-", "", zero) for missing values, and the static discount helpers read the same
 * rates back from a NaplataRacuna and combine them the same way.
 */
package hr.taltalix.pos.model.data;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.multitenant.MultitenantResponseValidator;
import hr.taltalix.multitenant.StandardBooleanTypeAdapter;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.NaplataRacuna;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * isFound, required by MultitenantResponseValidator, judges an instance only by whether id is set,
 * so a lookup with no card id counts as not found even if other fields came back.
 */
public class PayCard implements MultitenantResponseValidator {

    /**
     * This is what getIme and getPrezime return in place of a missing name, so callers should test
     * against it rather than null.
     */
    public static final String PAYCARD_NULL_SIGN = "-";

    private static final String ID_SERIALIZED_NAME = "kartica_id";
    private static final String CVOR_SERIALIZED_NAME = "metcvor_sifra";
    private static final String CJENIK_GAS_ID_SERIALIZED_NAME = "cjenik_id";
    private static final String CJENIK_GAS_ID_2_SERIALIZED_NAME = "cjenik2_id";
    private static final String ZMP_OJR_SIFRA_SERIALIZED_NAME = "organizacijska_jedinica_sifra";
    private static final String STOPA_POPUSTA_1_SERIALIZED_NAME = "stopa_popusta_pos1";
    private static final String STOPA_POPUSTA_2_SERIALIZED_NAME = "stopa_popusta_pos2";
    private static final String GOST_ID_SERIALIZED_NAME = "gost_id";
    private static final String AGENCIJA_ID_SERIALIZED_NAME = "agencija_id";
    private static final String ADRESA_ID_SERIALIZED_NAME = "adresa_id";
    private static final String IZNOS_NA_KARTICI_SERIALIZED_NAME = "neiskoristen_iznos";
    private static final String IZNOS_POVRATA_SERIALIZED_NAME = "iznos_povrat";
    private static final String PREPAID_TIP_SERIALIZED_NAME = "oznaka_prepaid";
    private static final String IME_SERIALIZED_NAME = "ime";
    private static final String PIN_SERIALIZED_NAME = "pin";
    private static final String PREZIME_SERIALIZED_NAME = "prezime";
    private static final String DATUM_SERIALIZED_NAME = "datum_zavrsetka";
    private static final String KR_KARTICE_SIFRA_NAME = "knjiga_racuna_kartice_sifra";
    private static final String CVOR_VLASNIKA_KARTICE_SERIALIZED_NAME = "metcvor_sifra2";
    private static final String IZNOS_SERIALIZED_NAME = "iznos";
    private static final String KR_KARTICE_NAZIV_NAME = "knjiga_racuna_kartice_naziv";
    private static final String BROJ_KARTICE_SERIALIED_NAME = "broj_kartice";
    private static final String OIB_SERIALIZED_NAME = "kasa_oib";
    private static final String BROJ_SOBE_VANJSKI_SUSTAV_SERIALIZED_NAME = "sifra";
    private static final String PROVJERI_LIMIT_SERIALIZED_NAME = "provjeri_limit";
    private static final String NEPOVRATNI_IZNOS_SERIALIZED_NAME = "nepovratni_iznos";
    private static final String BASIC_PAYCARD_NUMBER_NAME = "basic_paycard_number";
    private static final String TIP_SERIALIZED_NAME = "tip_serialized";

    private static final String ID_SERIALIZED_DIRECT_NAME = "PKAKAR_ID_P";
    private static final String CVOR_SERIALIZED_DIRECT_NAME = "METCVOR_SIFRA_P";
    private static final String CJENIK_GAS_ID_SERIALIZED_DIRECT_NAME = "NAC_ID_P";
    private static final String CJENIK_GAS_ID_2_SERIALIZED_DIRECT_NAME = "NAC2_ID_P";
    private static final String ZMP_OJR_SIFRA_SERIALIZED_DIRECT_NAME = "OJ_SIFRA_P";
    private static final String STOPA_POPUSTA_1_SERIALIZED_DIRECT_NAME = "STOPA_POPUSTA_POS1_P";
    private static final String STOPA_POPUSTA_2_SERIALIZED_DIRECT_NAME = "STOPA_POPUSTA_POS2_P";
    private static final String GOST_ID_SERIALIZED_DIRECT_NAME = "GOST_ID_P";
    private static final String AGENCIJA_ID_SERIALIZED_DIRECT_NAME = "AGE_ID_P";
    private static final String ADRESA_ID_SERIALIZED_DIRECT_NAME = "PKAADR_ID_P";
    private static final String IZNOS_NA_KARTICI_SERIALIZED_DIRECT_NAME = "IZN_NEISKORISTEN_P";
    private static final String PREPAID_TIP_SERIALIZED_DIRECT_NAME = "OZN_PREPAID_P";
    private static final String IME_SERIALIZED_DIRECT_NAME = "IME_P";
    private static final String PREZIME_SERIALIZED_DIRECT_NAME = "PREZIME_P";
    private static final String KR_KARTICE_SIFRA_SERIALIZED_DIRECT_NAME = "ZMPOJR_SIFRA_P";
    private static final String KR_KARTICE_NAZIV_SERIALIZED_DIRECT_NAME = "ZMPOJR_NAZIV_P";
    private static final String CVOR_VLASNIKA_KARTICE_SERIALIZED_DIRECT_NAME = "METCVOR_SIFRA2_P";
    private static final String KASA_GAS_ID_SERIALIZED_DIRECT_NAME = "GMPKAS_ID_P";
    private static final String BROJ_KARTICE_SERIALIZED_DIRECT_NAME = "PKAKAR_BROJ_P";
    private static final String PIN_SERIALIZED_DIRECT_NAME = "PKAKAR_PIN4_P";
    private static final String DATUM_SERIALIZED_DIRECT_NAME = "DATUM_P";
    private static final String IZNOS_SERIALIZED_DIRECT_NAME = "IZNOS_P";
    private static final String OIB_SERIALIZED_DIRECT_NAME = "GMPKAS_OIB_P";
    private static final String IZNOS_POVRATA_SERIALIZED_DIRECT_NAME = "IZN_POVRATA_P";
    private static final String BROJ_SOBE_VANJSKI_SUSTAV_DIRECT_NAME = "SIFRA_P";
    private static final String PROVJERI_LIMIT_DIRECT_NAME = "OZN_PROVJERI_LIMIT_P";
    private static final String NEPOVRATNI_IZNOS_DIRECT_NAME = "IZN_ODOBREN0_P";
    private static final String TIP_SERIALIZED_DIRECT_NAME = "PREPAID_TYPE_P";
    private static final String BASIC_PAYCARD_NUMBER_DIRECT_NAME = "BASIC_PAYCARD_NUMBER_P";

    /**
     * PayCard request data fields
     */
    @StoredFPCall(parametarName = KASA_GAS_ID_SERIALIZED_DIRECT_NAME, targetType = 2, isInParametar = true)
    private Long kasaId;
    /**
     * brojKartice, pin, datum, iznos and the unannotated kasaId above are the request group that
     * addRequestedData copies. oibKase, further down, is also marked isInParametar but is not
     * copied by it.
     */
    @SerializedName(BROJ_KARTICE_SERIALIED_NAME)
    @Expose
    @StoredFPCall(parametarName = BROJ_KARTICE_SERIALIZED_DIRECT_NAME, targetType = 12, isInParametar = true)
    private String brojKartice;
    @SerializedName(PIN_SERIALIZED_NAME)
    @StoredFPCall(parametarName = PIN_SERIALIZED_DIRECT_NAME, targetType = 12, isInParametar = true)
    @Expose
    private String pin;
    @SerializedName(DATUM_SERIALIZED_NAME)
    @StoredFPCall(parametarName = DATUM_SERIALIZED_DIRECT_NAME, targetType = 91, isInParametar = true)
    @Expose
    private Date datum;
    @SerializedName(IZNOS_SERIALIZED_NAME)
    @StoredFPCall(parametarName = IZNOS_SERIALIZED_DIRECT_NAME, targetType = 2, isInParametar = true)
    @Expose
    private BigDecimal iznos;

    /**
     * Drives isFound: only a non-null id makes the lookup count as found.
     */
    @SerializedName(ID_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = ID_SERIALIZED_DIRECT_NAME, targetType = 2)
    private Long id;

    @SerializedName(CVOR_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = CVOR_SERIALIZED_DIRECT_NAME, targetType = 12)
    private String cvor;

    @SerializedName(CVOR_VLASNIKA_KARTICE_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = CVOR_VLASNIKA_KARTICE_SERIALIZED_DIRECT_NAME, targetType = 12)
    private String cvorVlasnikaKartice;

    @SerializedName(OIB_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = OIB_SERIALIZED_DIRECT_NAME, targetType = 12, isInParametar = true)
    private String oibKase;

    /**
     * Whether this is null decides isCjenikChanging. Any non-null id, even one equal to the
     * current price list, reports a change.
     */
    @SerializedName(CJENIK_GAS_ID_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = CJENIK_GAS_ID_SERIALIZED_DIRECT_NAME, targetType = 2)
    private Long cjenikGasId;

    /**
     * Whether this is null decides isCjenik2Changing, independently of cjenikGasId.
     */
    @SerializedName(CJENIK_GAS_ID_2_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = CJENIK_GAS_ID_2_SERIALIZED_DIRECT_NAME, targetType = 2)
    private Long cjenikGasId2;

    @SerializedName(ZMP_OJR_SIFRA_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = ZMP_OJR_SIFRA_SERIALIZED_DIRECT_NAME, targetType = 12)
    private String ojZaposlenika;

    /**
     * Carries no Gson or StoredFPCall annotation, so it is neither read from JSON nor named as a
     * stored-call parameter. It is filled only through setCjenikSifra and shown only in toString.
     */
    private String cjenikSifra;

    /**
     * May be null here. The instance getters turn null into zero before getPopustPostotak adds the
     * two rates.
     */
    @SerializedName(STOPA_POPUSTA_1_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = STOPA_POPUSTA_1_SERIALIZED_DIRECT_NAME, targetType = 2)
    private BigDecimal stopaPopusta1;

    @SerializedName(STOPA_POPUSTA_2_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = STOPA_POPUSTA_2_SERIALIZED_DIRECT_NAME, targetType = 2)
    private BigDecimal stopaPopusta2;

    @SerializedName(GOST_ID_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = GOST_ID_SERIALIZED_DIRECT_NAME, targetType = 2)
    private Long gostId;

    @SerializedName(AGENCIJA_ID_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = AGENCIJA_ID_SERIALIZED_DIRECT_NAME, targetType = 2)
    private Long agencijaId;

    @SerializedName(ADRESA_ID_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = ADRESA_ID_SERIALIZED_DIRECT_NAME, targetType = 2)
    private Long adresaId;

    /**
     * Starts at zero, so Gson, which calls the no-argument constructor, leaves zero when the key
     * is absent. The full constructor can still set it to null. The value -1 has a special display
     * in getIznosNaKarticiString.
     */
    @SerializedName(IZNOS_NA_KARTICI_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = IZNOS_NA_KARTICI_SERIALIZED_DIRECT_NAME, targetType = 2)
    private BigDecimal iznosNaKartici = BigDecimal.ZERO;

    /**
     * Read through StandardBooleanTypeAdapter. The field is a Boolean, but isPrepaid returns a
     * primitive, so it must be set by JSON, the full constructor or setPrepaid before isPrepaid is
     * called. Otherwise unboxing throws a NullPointerException.
     */
    @SerializedName(PREPAID_TIP_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = PREPAID_TIP_SERIALIZED_DIRECT_NAME, targetType = 2)
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    private Boolean prepaid;

    /**
     * getIme substitutes PAYCARD_NULL_SIGN when this is null. The same holds for prezime below.
     */
    @SerializedName(IME_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = IME_SERIALIZED_DIRECT_NAME, targetType = 12)
    private String ime;

    @SerializedName(PREZIME_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = PREZIME_SERIALIZED_DIRECT_NAME, targetType = 12)
    private String prezime;

    @SerializedName(KR_KARTICE_SIFRA_NAME)
    @Expose
    @StoredFPCall(parametarName = KR_KARTICE_SIFRA_SERIALIZED_DIRECT_NAME, targetType = 12)
    private String krKarticeSifra;

    @SerializedName(KR_KARTICE_NAZIV_NAME)
    @Expose
    @StoredFPCall(parametarName = KR_KARTICE_NAZIV_SERIALIZED_DIRECT_NAME, targetType = 12)
    private String krKarticeNaziv;

    /**
     * Defaults to zero like iznosNaKartici. The full constructor and setIznosPovrata can still
     * store null.
     */
    @SerializedName(IZNOS_POVRATA_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = IZNOS_POVRATA_SERIALIZED_DIRECT_NAME, targetType = 2)
    private BigDecimal iznosPovrata = BigDecimal.ZERO;

    @SerializedName(BROJ_SOBE_VANJSKI_SUSTAV_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = BROJ_SOBE_VANJSKI_SUSTAV_DIRECT_NAME, targetType = 12)
    private String brojSobeVs;

    /**
     * Returned boxed by getProvjerLimitRequired, so callers get null when neither JSON nor a
     * constructor supplied it. No constructor here sets it.
     */
    @SerializedName(PROVJERI_LIMIT_SERIALIZED_NAME)
    @Expose
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    @StoredFPCall(parametarName = PROVJERI_LIMIT_DIRECT_NAME, targetType = 2)
    private Boolean provjerLimitRequired;

    /**
     * getNepovratniIznos reports zero instead of null.
     */
    @SerializedName(NEPOVRATNI_IZNOS_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = NEPOVRATNI_IZNOS_DIRECT_NAME, targetType = 2)
    private BigDecimal nepovratniIznos;

    @SerializedName(BASIC_PAYCARD_NUMBER_NAME)
    @Expose
    @StoredFPCall(parametarName = BASIC_PAYCARD_NUMBER_DIRECT_NAME, targetType = 12)
    private String basicPaycardNumber;

    /**
     * getTip reports an empty string instead of null.
     */
    @SerializedName(TIP_SERIALIZED_NAME)
    @Expose
    @StoredFPCall(parametarName = TIP_SERIALIZED_DIRECT_NAME, targetType = 12)
    private String tip;

   public PayCard() { }

   /**
    * Builds a request-only instance. Every response field is left at its default: null, or zero
    * for the two amounts.
    */
   public static PayCard createPaycardRequestData(Long kasaId, String brojKartice, String pin, Date datum, BigDecimal iznos, String oibKase) {
       return new PayCard(kasaId, brojKartice, pin, datum, iznos, oibKase);
   }

    /**
     * Copies kasaId, brojKartice, pin, datum and iznos from requetedData, overwriting this
     * object's values, including a brojKartice that came back in a response. oibKase is not
     * copied, so this object keeps its own. requetedData must be non-null.
     */
    public void addRequestedData(PayCard requetedData) {
        this.kasaId = requetedData.kasaId;
        this.brojKartice = requetedData.brojKartice;
        this.pin = requetedData.pin;
        this.datum = requetedData.datum;
        this.iznos = requetedData.iznos;
    }

   /**
    * Sets only the six request values. id stays null, so isFound is false until a response fills
    * it.
    */
   public PayCard(Long kasaId, String brojKartice, String pin, Date datum, BigDecimal iznos, String oibKase) {
       this.kasaId = kasaId;
       this.brojKartice = brojKartice;
       this.pin = pin;
       this.datum = datum;
       this.iznos = iznos;
       this.oibKase = oibKase;
   }

   /**
    * Short response form of the card lookup: the card, its price list and discounts, and the
    * guest, agency or address it is charged to.
    */
   public PayCard(Long id, String cvor, Long cjenikGasId, BigDecimal stopaPopusta1, BigDecimal stopaPopusta2, Long gostId, Long agencijaId, Long adresaId) {
        // Fields not listed stay at their defaults: prepaid null, the two amounts zero and the
        // names null.
        this.id = id;
        this.cvor = cvor;
        this.cjenikGasId = cjenikGasId;
        this.stopaPopusta1 = stopaPopusta1;
        this.stopaPopusta2 = stopaPopusta2;
        this.gostId = gostId;
        this.agencijaId = agencijaId;
        this.adresaId = adresaId;
    }

   /**
    * prepaid is taken as a primitive, so after this constructor it is never null and isPrepaid is
    * safe. kasaId, pin, datum, iznos, brojSobeVs, provjerLimitRequired and cjenikSifra are not set
    * here.
    */
   public PayCard(Long id, String cvor, Long cjenikGasId, BigDecimal stopaPopusta1, BigDecimal stopaPopusta2, Long gostId, Long agencijaId, Long adresaId, boolean prepaid, BigDecimal iznosNaKartici, String brojKartice, String ime, String prezime, Long cjenikGasId2, String ojZaposlenika, String krKarticeSifra, String krKarticeNaziv, String cvorVlasnikaKartice, String oibKase, BigDecimal iznosPovrata, BigDecimal nepovratniIznos, String tip, String basicPaycardNumber) {
        this.adresaId = adresaId;
        this.agencijaId = agencijaId;
        this.gostId = gostId;
        this.id = id;
        this.cvor = cvor;
        this.cjenikGasId = cjenikGasId;
        this.stopaPopusta1 = stopaPopusta1;
        this.stopaPopusta2 = stopaPopusta2;
        this.prepaid = prepaid;
        this.iznosNaKartici = iznosNaKartici;
        this.brojKartice = brojKartice;
        this.ime = ime;
        this.prezime = prezime;
        this.cjenikGasId2 = cjenikGasId2;
        this.ojZaposlenika = ojZaposlenika;
        this.krKarticeSifra = krKarticeSifra;
        this.krKarticeNaziv = krKarticeNaziv;
        this.cvorVlasnikaKartice = cvorVlasnikaKartice;
        this.oibKase = oibKase;
        this.iznosPovrata = iznosPovrata;
        this.nepovratniIznos = nepovratniIznos;
        this.tip = tip;
        this.basicPaycardNumber = basicPaycardNumber;
    }

   public Long getKasaId() {
       return kasaId;
   }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCvor() {
        return cvor;
    }

    public void setCvor(String cvor) {
        this.cvor = cvor;
    }

    public Long getCjenikGasId() {
        return cjenikGasId;
    }

    public void setCjenikGasId(Long cjenikGasId) {
        this.cjenikGasId = cjenikGasId;
    }

    public Long getCjenikGasId2() { return cjenikGasId2; }

    public void setCjenikGasId2(Long cjenikGasId2) {
       this.cjenikGasId2 = cjenikGasId2;
    }

    public BigDecimal getStopaPopusta1() {
        // Null becomes zero here, while the static getStopaPopusta1(NaplataRacuna) overload
        // returns null for a missing rate.
        return null == this.stopaPopusta1 ? BigDecimal.ZERO : this.stopaPopusta1;
    }

    public void setStopaPopusta1(BigDecimal stopaPopusta1) {
        this.stopaPopusta1 = stopaPopusta1;
    }

    public BigDecimal getStopaPopusta2() {
        return null == this.stopaPopusta2 ? BigDecimal.ZERO : this.stopaPopusta2;
    }

    public void setStopaPopusta2(BigDecimal stopaPopusta2) {
        this.stopaPopusta2 = stopaPopusta2;
    }

    public Long getAgencijaId() {
        return agencijaId;
    }

    public void setAgencijaId(Long agencijaId) {
        this.agencijaId = agencijaId;
    }

    public Long getAdresaId() {
        return adresaId;
    }

    public void setAdresaId(Long adresaId) {
        this.adresaId = adresaId;
    }

    public Long getGostId() {
        return gostId;
    }

    public void setGostId(Long gostId) {
        this.gostId = gostId;
    }

    public String getCvorVlasnikaKartice() {
        return cvorVlasnikaKartice;
    }

    public String getOibKase() {
        return oibKase;
    }

    /**
     * Looks up the detail named by PAY_CARD_STOPA_POPUSTA_1 and builds a BigDecimal from its
     * value. It returns null when the detail is absent. A value that is not a valid decimal makes
     * the BigDecimal constructor throw NumberFormatException.
     */
    public static BigDecimal getStopaPopusta1(NaplataRacuna naplata) {
        DetaljNaplate popust1 = naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_STOPA_POPUSTA_1.getName());
        BigDecimal stopaPopusta1 = null != popust1 ? new BigDecimal(popust1.getVrijednost()) : null;
        return stopaPopusta1;
    }

    public static BigDecimal getStopaPopusta2(NaplataRacuna naplata) {
        DetaljNaplate popust2 = naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_STOPA_POPUSTA_2.getName());
        BigDecimal stopaPopusta2 = null != popust2 ? new BigDecimal(popust2.getVrijednost()) : null;
        return stopaPopusta2;
    }

    /**
     * Both rates come from naplata. A missing one is null here and becomes zero in the
     * two-argument overload.
     */
    public static BigDecimal getStopaPopusta(NaplataRacuna naplata) {
        return getStopaPopusta(getStopaPopusta1(naplata), getStopaPopusta2(naplata));
    }

    /**
     * Treats null as zero, adds the rates and rounds half-up to two decimals. For example, 10.125
     * and 5 give 15.125, which rounds to 15.13, and 12.5 with null gives 12.50.
     */
    public static BigDecimal getStopaPopusta(BigDecimal stopaPopusta1, BigDecimal stopaPopusta2) {
        stopaPopusta1 = null != stopaPopusta1 ? stopaPopusta1 : BigDecimal.ZERO;
        stopaPopusta2 = null != stopaPopusta2 ? stopaPopusta2 : BigDecimal.ZERO;
        return stopaPopusta1.add(stopaPopusta2).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Uses the same sum-and-round rule as the static overloads, on this card's own rates, so both
     * paths give equal results for equal inputs.
     */
    public BigDecimal getPopustPostotak() {
        return getStopaPopusta(getStopaPopusta1(), getStopaPopusta2());
    }

    public void setCjenikSifra(String cjenikSifra) {
        this.cjenikSifra = cjenikSifra;
    }

    public BigDecimal getIznosNaKartici() {
        return iznosNaKartici;
    }

    /**
     * Return neiskoristen iznos as string. If value is -1 and the card is not prepaid, return --.
     *
     * @return as described above
     */
    public String getIznosNaKarticiString() {
        // BigDecimal.equals compares scale as well as value. Only -1 with scale 0 matches, so
        // -1.00 is formatted as a currency amount. isPrepaid is evaluated only when the amount
        // equals -1, because && short-circuits.
        if (getIznosNaKartici().equals(BigDecimal.valueOf(-1)) && !isPrepaid()) {
            return "--";
        }
        // A prepaid card with -1 still reaches this line, so its balance is shown as a formatted
        // -1.
        return TextFormatter.getCurrency(getIznosNaKartici(), 2);
    }

    public BigDecimal getIznosPovrata() {
        return iznosPovrata;
    }

    public void setIznosPovrata(BigDecimal iznosPovrata) {
        this.iznosPovrata = iznosPovrata;
    }

    public void setIznosNaKartici(BigDecimal iznosNaKartici) {
        this.iznosNaKartici = iznosNaKartici;
    }

    /**
     * Auto-unboxes prepaid and throws NullPointerException if it was never set.
     */
    public boolean isPrepaid() {
        return prepaid;
    }

    public void setPrepaid(boolean prepaid) {
        this.prepaid = prepaid;
    }

    public String getBrojKartice() {
        return brojKartice;
    }

    public void setBrojKartice(String brojKartice) {
        this.brojKartice = brojKartice;
    }

    /**
     * True whenever a price list id came back, whatever its value.
     */
    public boolean isCjenikChanging() {
        return null != this.cjenikGasId;
    }

    public boolean isCjenik2Changing() { return null != this.cjenikGasId2; }

    public String getIme() {
        return null == ime ? PAYCARD_NULL_SIGN : ime;
    }

    public void setIme(String ime) {
        this.ime = ime;
    }

    public String getPrezime() {
        return null == prezime ? PAYCARD_NULL_SIGN : prezime;
    }

    public void setPrezime(String prezime) {
        this.prezime = prezime;
    }

    public String getBrojSobeVs() {
        return brojSobeVs;
    }

    public Boolean getProvjerLimitRequired() {
        return provjerLimitRequired;
    }

    @Override
    public String toString() {
        // Lists identification, price list, discount, owner and unit fields only. The card number,
        // pin, amounts, datum and tip are left out of the text.
        return "PayCard{" +
                "id=" + id +
                ", cvor='" + cvor + '\'' +
                ", cjenikGasId=" + cjenikGasId +
                ", cjenikGasId2=" + cjenikGasId2 +
                ", cjenikSifra='" + cjenikSifra + '\'' +
                ", stopaPopusta1=" + stopaPopusta1 +
                ", stopaPopusta2=" + stopaPopusta2 +
                ", gostId=" + gostId +
                ", agencijaId=" + agencijaId +
                ", adresaId=" + adresaId +
                ", prepaid=" + prepaid +
                ", ime=" + ime +
                ", prezime=" + prezime +
                ", zmpOjrSifra=" + ojZaposlenika +
                '}';
    }

    /**
     * Reads and writes the same ojZaposlenika field that getOjZaposlenika reads.
     */
    public String getZmpOjrSifra() {
        return ojZaposlenika;
    }

    public void setZmpOjrSifra(String zmpOjr) {
       this.ojZaposlenika = zmpOjr;
    }

    /** The same value as getZmpOjrSifra: the organisational unit of the card's employee. */
    public String getOjZaposlenika() {
        return ojZaposlenika;
    }

    public String getKrKarticeSifra() {
        return krKarticeSifra;
    }

    public void setKrKarticeSifra(String krKarticeSifra) {
        this.krKarticeSifra = krKarticeSifra;
    }

    public String getKrKarticeNaziv() {
        return krKarticeNaziv;
    }

    public void setKrKarticeNaziv(String krKarticeNaziv) {
        this.krKarticeNaziv = krKarticeNaziv;
    }

    public String getTip() {
        // Null becomes an empty string, so callers can call string methods without a null check.
        return Objects.isNull(tip) ? "" : tip;
    }

    public String getBasicPaycardNumber() {
        return basicPaycardNumber;
    }

    @Override
    public Boolean isFound() {
        // Returns a boxed Boolean, but it is never null: true exactly when id is set.
        return null != this.id;
    }

    public BigDecimal getNepovratniIznos() {
        return Objects.isNull(nepovratniIznos) ? BigDecimal.ZERO : nepovratniIznos;
    }

    /**
     * A Gson adapter for Boolean values that may arrive as JSON booleans, numbers or text. It is
     * an inner, non-static class, so an instance needs an enclosing PayCard.
     */
    class PrepaidTipTypeAdapter extends TypeAdapter<Boolean> {

        @Override
        public void write(JsonWriter out, Boolean aBoolean) throws IOException {
            // Writes a JSON null for null and a true/false literal otherwise. It never writes
            // numbers or text, even though read accepts them.
            if(aBoolean == null){
                out.nullValue();
            } else {
                out.value(aBoolean.booleanValue());
            }
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            // Dispatches on the next token's type without consuming it. Each case then consumes
            // exactly one value.
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                case NUMBER:
                    //0 is false, the rest is true
                    return in.nextInt() != 0;
                case STRING:
                    return getBooleanFromString(in.nextString());
                default:
                    // Objects, arrays and names are rejected, so a malformed field fails the whole
                    // parse rather than being skipped.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was "
                            + peek);
            }
        }

        /**
         * Upper-cases the text, then accepts "1", "-1", "DA", "D", "Y" or "TRUE" as true. So "da"
         * becomes "DA" and gives true. Anything else, including "0", "N", "yes" and the empty
         * string, gives false rather than an error.
         */
        private Boolean getBooleanFromString(String string) {
            if (string.toUpperCase().equals("1")) {
                return true;
            } else if (string.toUpperCase().equals("-1")) {
                return true;
            } else if (string.toUpperCase().equals("DA")) {
                return true;
            } else if (string.toUpperCase().equals("D")) {
                return true;
            } else if (string.toUpperCase().equals("Y")) {
                return true;
            } else if (string.toUpperCase().equals("TRUE")) {
                return true;
            }
            return false;
        }
    }
}
