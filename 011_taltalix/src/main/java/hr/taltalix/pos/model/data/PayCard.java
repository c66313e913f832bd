/*
 * Models a pay card returned by a multitenant lookup. Gson fills the fields annotated with
 * @SerializedName and @Expose from JSON keys such as kartica_id. The card number, price-list code,
 * prepaid type and credit-card code and name are set only through the constructor or setters.
 * Discount rates can come either from the card itself or from the payment details of a
 * NaplataRacuna. Both routes end in the same two-argument getStopaPopusta, which treats a missing
 * rate as zero and rounds the sum to two places. isFound reports whether the lookup returned a
 * card at all, and the name getters replace missing values with a placeholder.
 */
package hr.taltalix.pos.model.data;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import hr.taltalix.multitenant.MultitenantResponseValidator;
import hr.taltalix.multitenant.StandardBooleanTypeAdapter;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.NaplataRacuna;

import java.io.IOException;
import java.math.BigDecimal;

public class PayCard implements MultitenantResponseValidator {
    private final static String ID_SERIALIZED_NAME = "kartica_id";
    private final static String CVOR_SERIALIZED_NAME = "metcvor_sifra";
    private final static String CJENIK_GAS_ID_SERIALIZED_NAME = "cjenik_id";
    private final static String CJENIK_GAS_ID_2_SERIALIZED_NAME = "cjenik2_id";
    private final static String ZMP_OJR_SIFRA_SERIALIZED_NAME = "organizacijska_jedinica_sifra";
    private final static String STOPA_POPUSTA_1_SERIALIZED_NAME = "stopa_popusta_pos1";
    private final static String STOPA_POPUSTA_2_SERIALIZED_NAME = "stopa_popusta_pos2";
    private final static String GOST_ID_SERIALIZED_NAME = "gost_id";
    private final static String AGENCIJA_ID_SERIALIZED_NAME = "agencija_id";
    private final static String ADRESA_ID_SERIALIZED_NAME = "adresa_id";
    private final static String IZNOS_NA_KARTICI_SERIALIZED_NAME = "neiskoristen_iznos";
    private final static String PREPAID_TIP_SERIALIZED_NAME = "oznaka_prepaid";
    private final static String IME_SERIALIZED_NAME = "ime";
    private final static String PREZIME_SERIALIZED_NAME = "prezime";


    @SerializedName(value = ID_SERIALIZED_NAME)
    @Expose
    private Long id;

    @SerializedName(value = CVOR_SERIALIZED_NAME)
    @Expose
    private String cvor;

    @SerializedName(value = CJENIK_GAS_ID_SERIALIZED_NAME)
    @Expose
    private Long cjenikGasId;

    @SerializedName(value = CJENIK_GAS_ID_2_SERIALIZED_NAME)
    @Expose
    private Long cjenikGasId2;

    @SerializedName(value = ZMP_OJR_SIFRA_SERIALIZED_NAME)
    @Expose
    private String ojZaposlenika;

    /**
     * This field has no serialization annotations and the full constructor does not set it either,
     * so it stays null until setCjenikSifra is called.
     */
    private String cjenikSifra;

    @SerializedName(value = STOPA_POPUSTA_1_SERIALIZED_NAME)
    @Expose
    private BigDecimal stopaPopusta1;

    @SerializedName(value = STOPA_POPUSTA_2_SERIALIZED_NAME)
    @Expose
    private BigDecimal stopaPopusta2;

    @SerializedName(value = GOST_ID_SERIALIZED_NAME)
    @Expose
    private Long gostId;

    @SerializedName(value = AGENCIJA_ID_SERIALIZED_NAME)
    @Expose
    private Long agencijaId;

    @SerializedName(value = ADRESA_ID_SERIALIZED_NAME)
    @Expose
    private Long adresaId;

    /**
     * It starts at zero so getIznosNaKarticiString works on a default-constructed card. The full
     * constructor and the setter overwrite it without a null check, and that method calls equals
     * on it, so it must not be set to null.
     */
    @SerializedName(value = IZNOS_NA_KARTICI_SERIALIZED_NAME)
    @Expose
    private BigDecimal iznosNaKartici = BigDecimal.ZERO;

    /**
     * The value is read and written through StandardBooleanTypeAdapter instead of Gson's default
     * boolean handling. A response without this key leaves the initializer's false in place,
     * because Gson builds the object through the no-argument constructor.
     */
    @SerializedName(value = PREPAID_TIP_SERIALIZED_NAME)
    @Expose
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    private boolean prepaid = false;

    private String brojKartice;

    /**
     * The default "A" makes isPluginTipPaycard true for any card built with the no-argument
     * constructor. The full constructor replaces it, possibly with null.
     */
    private String prepaidTip = "A";

    @SerializedName(value = IME_SERIALIZED_NAME)
    @Expose
    private String ime;

    @SerializedName(value = PREZIME_SERIALIZED_NAME)
    @Expose
    private String prezime;

    private String krKarticeSifra;

    private String krKarticeNaziv;


    public PayCard() {
    }

    /**
     * Parameters are not in field order, and several neighbouring ones share the type Long or
     * String; for example, cjenikGasId2 comes after prezime. Callers that swap two of them still
     * compile. cjenikSifra is not among the parameters.
     */
    public PayCard(Long id, String cvor, Long cjenikGasId, BigDecimal stopaPopusta1, BigDecimal stopaPopusta2,
                   Long gostId, Long agencijaId, Long adresaId, boolean prepaid,
                   BigDecimal iznosNaKartici, String brojKartice, String prepaidTip, String ime, String prezime,
                   Long cjenikGasId2, String ojZaposlenika, String krKarticeSifra, String krKarticeNaziv) {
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
        this.prepaidTip = prepaidTip;
        this.ime = ime;
        this.prezime = prezime;
        this.cjenikGasId2 = cjenikGasId2;
        this.ojZaposlenika = ojZaposlenika;

        this.krKarticeSifra = krKarticeSifra;
        this.krKarticeNaziv = krKarticeNaziv;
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

    public Long getCjenikGasId2() {
        return cjenikGasId2;
    }

    public void setCjenikGasId2(Long cjenikGasId2) {
        this.cjenikGasId2 = cjenikGasId2;
    }

    public BigDecimal getStopaPopusta1() {
        return stopaPopusta1;
    }


    public void setStopaPopusta1(BigDecimal stopaPopusta1) {
        this.stopaPopusta1 = stopaPopusta1;
    }


    public BigDecimal getStopaPopusta2() {
        return stopaPopusta2;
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

    /**
     * Reads the first discount rate from the payment's details under the PAY_CARD_STOPA_POPUSTA_1
     * name. A payment without that detail gives null rather than zero, and the combining
     * getStopaPopusta then turns that null into zero.
     */
    public static BigDecimal getStopaPopusta1(NaplataRacuna naplata) {
        DetaljNaplate popust1 = naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_STOPA_POPUSTA_1.getName());
        return null != popust1 ? new BigDecimal(popust1.getVrijednost()) : null;
    }

    /**
     * Does the same lookup as the method above, for the second rate, under
     * PAY_CARD_STOPA_POPUSTA_2.
     */
    public static BigDecimal getStopaPopusta2(NaplataRacuna naplata) {
        DetaljNaplate popust2 = naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_STOPA_POPUSTA_2.getName());
        return null != popust2 ? new BigDecimal(popust2.getVrijednost()) : null;
    }

    /**
     * vraća sumarni popust pay carda iz naplate
     */
    public static BigDecimal getStopaPopusta(NaplataRacuna naplata){
        return getStopaPopusta(getStopaPopusta1(naplata), getStopaPopusta2(naplata));
    }

    /**
     * vraća sumarni popust zadanih parametara
     */
    public static BigDecimal getStopaPopusta(BigDecimal stopaPopusta1, BigDecimal stopaPopusta2){
        // Either rate may be missing, so a null counts as zero; with both null the result is 0.00.
        stopaPopusta1 = null != stopaPopusta1 ? stopaPopusta1 : BigDecimal.ZERO;
        stopaPopusta2 = null != stopaPopusta2 ? stopaPopusta2 : BigDecimal.ZERO;
        // Example: 10.125 and 5 add to 15.125, which rounds half up to 15.13. Rates such as 10 and
        // 2.5 only gain scale and give 12.50.
        return stopaPopusta1.add(stopaPopusta2).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Uses the rates stored on this card rather than those saved in a payment, with the same null
     * handling and rounding as the static versions.
     */
    public BigDecimal getPopustPostotak(){
        return getStopaPopusta(getStopaPopusta1(), getStopaPopusta2());
    }


    public String getCjenikSifra() {
        return cjenikSifra;
    }


    public void setCjenikSifra(String cjenikSifra) {
        this.cjenikSifra = cjenikSifra;
    }


    public BigDecimal getIznosNaKartici() {
        return iznosNaKartici;
    }


    public String getIznosNaKarticiString() {
        // -1 marks a card with no known balance and prints as "--", but only when the card is not
        // prepaid; a prepaid card with -1 prints "-1.00". BigDecimal.equals also compares scale,
        // so -1.00 does not match valueOf(-1) and is printed as a number too.
        if (getIznosNaKartici().equals(BigDecimal.valueOf(-1)) && !isPrepaid()) {
            return "--";
        } else {
            // Rounded half up to two places. 12.5 prints "12.50", and 12.345 prints
            // "12.35".
            return getIznosNaKartici().setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }
    }


    public void setIznosNaKartici(BigDecimal iznosNaKartici) {
        this.iznosNaKartici = iznosNaKartici;
    }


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
     * True whenever the card carries its own first price-list id, meaning cjenik_id came back
     * non-null or was set later.
     */
    public boolean isCjenikChanging() {
        return null != cjenikGasId;
    }

    /**
     * Applies the same test to the second price-list id, cjenik2_id.
     */
    public boolean isCjenik2Changing() {
        return null != cjenikGasId2;
    }

    public String getPrepaidTip() {
        return prepaidTip;
    }

    public void setPrepaidTip(String prepaidTip) {
        this.prepaidTip = prepaidTip;
    }

    /**
     * Matches "A" exactly and case-sensitively; putting the constant first means a null prepaidTip
     * gives false instead of throwing.
     */
    public boolean isPluginTipPaycard() {
        return "A".equals(prepaidTip);
    }

    public String getIme() {
        // Returns "-" for a missing first name so display code never shows null, while toString
        // still prints the raw field.
        if (null == ime) return "-";
        return ime;
    }

    public void setIme(String ime) {
        this.ime = ime;
    }

    public String getPrezime() {
        if (null == prezime) return "-";
        return prezime;
    }

    public void setPrezime(String prezime) {
        this.prezime = prezime;
    }

    @Override
    public Boolean isFound() {
        // A response without kartica_id leaves id null, so the card counts as not found even if
        // other fields were filled.
        return null != id;
    }

    @Override
    public String toString() {
        // Prints raw field values, so missing names show as null here. The card number, balance,
        // prepaid type and credit-card fields are left out.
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
     * This accessor pair serves ojZaposlenika, which Gson fills from
     * organizacijska_jedinica_sifra, so the method names differ from the field name.
     */
    public String getZmpOjrSifra() {
        return ojZaposlenika;
    }

    public void setZmpOjrSifra(String zmpOjr) {
        this.ojZaposlenika = zmpOjr;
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

    /**
     * Gson adapter that reads a Boolean from a JSON boolean, number, string or null. It writes the
     * value back as a plain JSON boolean or null.
     */
    class PrepaidTipTypeAdapter extends TypeAdapter<Boolean> {

        @Override

        public void write(JsonWriter out, Boolean aBoolean) throws IOException {

            // A null Boolean is written as JSON null rather than false.
            if (aBoolean == null) {

                out.nullValue();

            } else out.value(aBoolean.booleanValue());

        }


        @Override

        public Boolean read(JsonReader in) throws IOException {

            JsonToken peek = in.peek();

            // Each case consumes exactly one token before returning, which leaves the reader on
            // the next value.
            switch (peek) {

                case BOOLEAN:

                    return in.nextBoolean();

                case NULL:

                    in.nextNull();

                    return null;

                case NUMBER:

                    // Any non-zero integer means true: 1 and -1 give true, 0 gives false. The
                    // number must fit an int, since nextInt rejects fractions such as 0.5.
                    return in.nextInt() != 0;

                case STRING:

                    return getBooleanFromString(in.nextString());

            }

            // This is reached for tokens such as arrays or objects, and the exception propagates
            // out of read.
            throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);

        }

        private Boolean getBooleanFromString(String string) {
            // The comparison ignores case because the input is upper-cased first: "da", "D", "y"
            // and "True" all give true. "0", "N", "NE" or any other text gives false.
            if (string.toUpperCase().equals("1")) return true;
            if (string.toUpperCase().equals("-1")) return true;
            if (string.toUpperCase().equals("DA")) return true;
            if (string.toUpperCase().equals("D")) return true;
            if (string.toUpperCase().equals("Y")) return true;
            if (string.toUpperCase().equals("TRUE")) return true;
            return false;
        }

    }
}
