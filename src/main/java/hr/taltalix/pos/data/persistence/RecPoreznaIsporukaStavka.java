/*
 * Holds one line item of a receipt (code, name, unit, quantity, price, discount and tax figures)
 * and carries two mappings of the same fields. The StoredFPCall annotations pair each field with a
 * parameter name and a java.sql.Types code, and the Gson annotations give the JSON keys. The
 * nested builder collects values, calls the eleven-argument constructor, and then sets the one
 * JSON-only amount itself. The receipt id is never set by the builder, so callers must call
 * setRacunId before the record is passed on with that id.
 */
package hr.taltalix.pos.data.persistence;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;

import java.math.BigDecimal;
import java.sql.Types;

public class RecPoreznaIsporukaStavka {

    /**
     * The key names are compile-time constants because SerializedName only accepts constant
     * values. They are the JSON names only; the StoredFPCall parameter names are written out on
     * each field.
     */
    private static final String SIFRA_NAME = "sifra";

    private static final String NAZIV_NAME = "naziv";

    private static final String JEDINICA_MJERE_NAME = "jm";

    private static final String KOLICINA_NAME = "kolicina";

    private static final String CIJENA_NAME = "cijena";

    private static final String POPUST_STOPA_NAME = "stopa_popusta";

    private static final String POREZ_IZNOS_NAME = "iznos_ppot";

    private static final String PDV_STOPA_NAME = "stopa_pdv";

    private static final String PDV_IZNOS_NAME = "iznos_pdv";

    private static final String VRSTA_PREZNE_ISPORUKE_Z_ID_NAME = "vrsta_porezne_isporukez_id";

    private static final String IZN_PNAKNADE_NAME = "iznos_povratne_naknade";

    /**
     * The no-argument constructor leaves every field null and lets Gson create an instance when
     * reading JSON.
     */
    public RecPoreznaIsporukaStavka() {
    }

    /**
     * This field and racunId have no Expose or SerializedName, so a Gson set to require Expose
     * leaves them out of the JSON. They appear only under their StoredFPCall parameter names.
     */
    @StoredFPCall(parametarName = "ZMPOJR_ID_P", targetType = Types.NUMERIC)
    private Long organizacijskaJedinicaId;

    /**
     * Neither constructor nor builder sets this field; it stays null until setRacunId is called.
     */
    @StoredFPCall(parametarName = "PKARNK_ID_P", targetType = Types.NUMERIC)
    private Long racunId;

    @StoredFPCall(parametarName = "SIFRA_P", targetType = Types.VARCHAR)
    @SerializedName(SIFRA_NAME)
    @Expose
    private String sifra;

    @StoredFPCall(parametarName = "NAZIV_P", targetType = Types.VARCHAR)
    @SerializedName(NAZIV_NAME)
    @Expose
    private String naziv;

    @StoredFPCall(parametarName = "JM_P", targetType = Types.VARCHAR)
    @SerializedName(JEDINICA_MJERE_NAME)
    @Expose
    private String jedinicaMjere;

    @StoredFPCall(parametarName = "KOLICINA_P", targetType = Types.NUMERIC)
    @SerializedName(KOLICINA_NAME)
    @Expose
    private BigDecimal kolicina;

    @StoredFPCall(parametarName = "CIJENA_P", targetType = Types.NUMERIC)
    @SerializedName(CIJENA_NAME)
    @Expose
    private BigDecimal cijena;

    @StoredFPCall(parametarName = "STOPA_POPUSTA_P", targetType = Types.NUMERIC)
    @SerializedName(POPUST_STOPA_NAME)
    @Expose
    private BigDecimal stopaPopusta;

    @StoredFPCall(parametarName = "VPISPZ_ID_P", targetType = Types.NUMERIC)
    @SerializedName(VRSTA_PREZNE_ISPORUKE_Z_ID_NAME)
    @Expose
    private Long vrstaPorezneIsporukeZId;

    @StoredFPCall(parametarName = "STOPA_PDV_P", targetType = Types.NUMERIC)
    @SerializedName(PDV_STOPA_NAME)
    @Expose
    private BigDecimal stopaPdv;

    @StoredFPCall(parametarName = "IZN_PPOT_P", targetType = Types.NUMERIC)
    @SerializedName(POREZ_IZNOS_NAME)
    @Expose
    private BigDecimal iznosPpot;

    @StoredFPCall(parametarName = "IZN_PDV_P", targetType = Types.NUMERIC)
    @SerializedName(PDV_IZNOS_NAME)
    @Expose
    private BigDecimal iznosPdv;

    /**
     * Sent in the JSON form only: the direct INSERT_PKARNKISP call keeps its twelve parameters.
     */
    @SerializedName(IZN_PNAKNADE_NAME)
    @Expose
    private BigDecimal iznosPovratneNaknade;

    /**
     * This setter is the only way to fill racunId, so it must run after build() when the receipt
     * id is needed.
     */
    public void setRacunId(Long racunId) {
        this.racunId = racunId;
    }

    public Long getRacunId() {
        return racunId;
    }

    public String getSifra() {
        return sifra;
    }

    public String getNaziv() {
        return naziv;
    }

    /**
     * The arguments are positional, and several BigDecimal values sit next to each other, so
     * swapping, for example, stopaPdv and iznosPpot still compiles and silently stores wrong
     * amounts. The organisation unit id comes last here but first among the fields.
     * iznosPovratneNaknade and racunId are not taken, so both start as null.
     */
    public RecPoreznaIsporukaStavka(String sifra, String naziv, String jedinicaMjere, BigDecimal kolicina, BigDecimal cijena, BigDecimal stopaPopusta, Long vrstaPorezneIsporukeZId, BigDecimal stopaPdv, BigDecimal iznosPpot, BigDecimal iznosPdv, Long organizacijskaJedinicaId) {
        this.sifra = sifra;
        this.naziv = naziv;
        this.jedinicaMjere = jedinicaMjere;
        this.kolicina = kolicina;
        this.cijena = cijena;
        this.stopaPopusta = stopaPopusta;
        this.vrstaPorezneIsporukeZId = vrstaPorezneIsporukeZId;
        this.stopaPdv = stopaPdv;
        this.iznosPpot = iznosPpot;
        this.iznosPdv = iznosPdv;
        this.organizacijskaJedinicaId = organizacijskaJedinicaId;
    }

    /**
     * Each with-method overwrites its field and returns the same builder, so calls chain in any
     * order. A value set twice keeps the last call, and any field never set reaches the record as
     * null.
     */
    public static final class RecPoreznaIsporukaStavkaBuilder {
        private String sifra;
        private String naziv;
        private String jedinicaMjere;
        private BigDecimal kolicina;
        private BigDecimal cijena;
        private BigDecimal stopaPopusta;
        private Long vrstaPorezneIsporukeZId;
        private BigDecimal stopaPdv;
        private BigDecimal iznosPpot;
        private BigDecimal iznosPdv;
        private Long organizacijskaJedinicaId;
        private BigDecimal iznosPovratneNaknade;

        /**
         * The private constructor means builders are created only through aPoreznaIsporukaBuilder.
         */
        private RecPoreznaIsporukaStavkaBuilder() {
        }

        public static RecPoreznaIsporukaStavkaBuilder aPoreznaIsporukaBuilder() {
            return new RecPoreznaIsporukaStavkaBuilder();
        }

        public RecPoreznaIsporukaStavkaBuilder withOrganizacijskaJedinicaId(Long organizacijskaJedinicaId) {
            this.organizacijskaJedinicaId = organizacijskaJedinicaId;
            return this;
        }

        public RecPoreznaIsporukaStavkaBuilder withSifra(String sifra) {
            this.sifra = sifra;
            return this;
        }

        public RecPoreznaIsporukaStavkaBuilder withNaziv(String naziv) {
            this.naziv = naziv;
            return this;
        }

        public RecPoreznaIsporukaStavkaBuilder withJedinicaMjere(String jedinicaMjere) {
            this.jedinicaMjere = jedinicaMjere;
            return this;
        }

        public RecPoreznaIsporukaStavkaBuilder withKolicina(BigDecimal kolicina) {
            this.kolicina = kolicina;
            return this;
        }

        public RecPoreznaIsporukaStavkaBuilder withCijena(BigDecimal cijena) {
            this.cijena = cijena;
            return this;
        }

        public RecPoreznaIsporukaStavkaBuilder withStopaPopusta(BigDecimal stopaPopusta) {
            this.stopaPopusta = stopaPopusta;
            return this;
        }

        public RecPoreznaIsporukaStavkaBuilder withVrstaPorezneIsporukeZId(Long vrstaPorezneIsporukeZId) {
            this.vrstaPorezneIsporukeZId = vrstaPorezneIsporukeZId;
            return this;
        }

        public RecPoreznaIsporukaStavkaBuilder withStopaPdv(BigDecimal stopaPdv) {
            this.stopaPdv = stopaPdv;
            return this;
        }

        public RecPoreznaIsporukaStavkaBuilder withIznosPpot(BigDecimal iznosPpot) {
            this.iznosPpot = iznosPpot;
            return this;
        }

        public RecPoreznaIsporukaStavkaBuilder withIznosPdv(BigDecimal iznosPdv) {
            this.iznosPdv = iznosPdv;
            return this;
        }

        /**
         * This is the only setter for the JSON-only amount. Leaving it out gives a null that Gson
         * by default omits from the output.
         */
        public RecPoreznaIsporukaStavkaBuilder withIznosPovratneNaknade(BigDecimal iznosPovratneNaknade) {
            this.iznosPovratneNaknade = iznosPovratneNaknade;
            return this;
        }

        /**
         * build() reads the builder's fields at the moment of the call, so the builder can be
         * changed and built again to produce a separate record.
         */
        public RecPoreznaIsporukaStavka build() {
            RecPoreznaIsporukaStavka recPoreznaIsporukaStavka = new RecPoreznaIsporukaStavka(sifra, naziv, jedinicaMjere, kolicina, cijena, stopaPopusta, vrstaPorezneIsporukeZId, stopaPdv, iznosPpot, iznosPdv, organizacijskaJedinicaId);
            // The constructor has no parameter for this amount, so it is assigned straight into
            // the new object's private field. This works because the builder is nested inside the
            // class.
            recPoreznaIsporukaStavka.iznosPovratneNaknade = iznosPovratneNaknade;
            return recPoreznaIsporukaStavka;
        }
    }
}
