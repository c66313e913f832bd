/*
 * Carries one prepaid transaction record as an object that is filled once through the nested
 * builder and afterwards only read through getters. Most fields carry two mappings: a JSON key
 * given by @SerializedName, and a stored-call parameter name with a java.sql.Types target given by
 * StoredFPCall. This lets the same instance be serialized with Gson and described as stored-call
 * parameters. Every field flagged isInParametar is set through the builder. racunId,
 * organizacijskaJedinicaId and soId lack the flag, and the last two are set by neither the
 * constructor nor the builder.
 */
package hr.taltalix.pos.data.persistence;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.multitenant.MultitenantResponseValidator;
import hr.taltalix.pos.data.DetaljiNaplateEnum;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

public class PrepaidRacun implements MultitenantResponseValidator {

    private static final String KARTICA_ID_NAME = "kartica_id";
    private static final String METCVOR_SIFRA_NAME = "metcvor_sifra";
    private static final String PIN_NAME = "pin";
    private static final String KASA_ID_NAME = "kasa_id";
    private static final String POSLOVNA_GODINAP_NAME = "poslovna_godinap";
    private static final String REDNI_BROJ_NAME = "redni_broj";
    private static final String DATUM_NAME = "datum";
    private static final String IZNOS_NAME = "iznos";
    private static final String OZNAKA_NAME = "oznaka";
    private static final String CJENIK_ID_NAME = "cjenik_id";
    private static final String IZNOS_RACUNA_NAME = "iznos_racuna";
    private static final String IZNOS_POPUSTA_NAME = "iznos_popusta";
    private static final String RACUN_ID_NAME = "racun_id";

    @SerializedName(KARTICA_ID_NAME)
    @StoredFPCall(parametarName = "PKAKAR_ID_P", targetType = Types.NUMERIC, isInParametar = true)
    @Expose
    private Long karticaId;

    @SerializedName(METCVOR_SIFRA_NAME)
    @StoredFPCall(parametarName = "METCVOR_SIFRA_P", targetType = Types.VARCHAR, isInParametar = true)
    @Expose
    private String sifraCvora;

    @SerializedName(PIN_NAME)
    @StoredFPCall(parametarName = "PKAKAR_PIN4_P", targetType = Types.VARCHAR, isInParametar = true)
    @Expose
    private String pin;

    @SerializedName(KASA_ID_NAME)
    @StoredFPCall(parametarName = "GMPKAS_ID_P", targetType = Types.NUMERIC, isInParametar = true)
    @Expose
    private Long kasaId;

    @SerializedName(POSLOVNA_GODINAP_NAME)
    @StoredFPCall(parametarName = "GOD_POSLOVNA_P", targetType = Types.NUMERIC, isInParametar = true)
    @Expose
    private Integer poslovnaGodina;

    @SerializedName(REDNI_BROJ_NAME)
    @StoredFPCall(parametarName = "RBR_P", targetType = Types.NUMERIC, isInParametar = true)
    @Expose
    private Integer redniBroj;

    /**
     * The constructor and the getter pass the same Date reference through without copying, so
     * mutating the object given to the builder after build changes this record's date too.
     */
    @SerializedName(DATUM_NAME)
    @StoredFPCall(parametarName = "DATUM_P", targetType = Types.DATE, isInParametar = true)
    @Expose
    private Date datum;

    /**
     * iznos, iznosRacuna and iznosPopusta use BigDecimal so amounts keep their exact decimal
     * digits, matching their NUMERIC targets.
     */
    @SerializedName(IZNOS_NAME)
    @StoredFPCall(parametarName = "IZNOS_P", targetType = Types.NUMERIC, isInParametar = true)
    @Expose
    private BigDecimal iznos;

    @SerializedName(OZNAKA_NAME)
    @StoredFPCall(parametarName = "OZNAKA_P", targetType = Types.NUMERIC, isInParametar = true)
    @Expose
    private Integer oznaka;

    @SerializedName(CJENIK_ID_NAME)
    @StoredFPCall(parametarName = "NAC_ID_P", targetType = Types.NUMERIC, isInParametar = true)
    @Expose
    private Long cjenikId;

    @SerializedName(IZNOS_RACUNA_NAME)
    @StoredFPCall(parametarName = "IZN_RNK_P", targetType = Types.NUMERIC, isInParametar = true)
    @Expose
    private BigDecimal iznosRacuna;

    @SerializedName(IZNOS_POPUSTA_NAME)
    @StoredFPCall(parametarName = "IZN_POPUSTA_P", targetType = Types.NUMERIC, isInParametar = true)
    @Expose
    private BigDecimal iznosPopusta;

    /**
     * This mapping and the two below omit isInParametar, so they take that attribute's default
     * instead of the explicit true used above.
     */
    @SerializedName(RACUN_ID_NAME)
    @StoredFPCall(parametarName = "PKAKARRNK_ID_P", targetType = Types.NUMERIC)
    @Expose
    private String racunId;

    @StoredFPCall(parametarName = "ZMPOJR_ID_P", targetType = Types.NUMERIC)
    private Long organizacijskaJedinicaId;

    /**
     * Like organizacijskaJedinicaId, it has only the stored-call mapping and is not set by the
     * constructor, so getSoId returns null on a built record.
     */
    @StoredFPCall(parametarName = "SO_ID_P", targetType = Types.NUMERIC)
    private Long soId;

    /**
     * Has neither a stored-call mapping nor Gson annotations; it is set only through the builder
     * and read with getResultDetalj.
     */
    private DetaljiNaplateEnum resultDetalj;

    /**
     * Private, so records come only from PrepaidRacunBuilder.build, which passes arguments by
     * position; several parameters share a type (three BigDecimal, three Long, three Integer), so
     * reordering them here without matching build would still compile but swap values.
     */
    private PrepaidRacun(Long karticaId, String sifraCvora, String pin, Long kasaId, Integer poslovnaGodina, Integer redniBroj, Date datum, BigDecimal iznos, Integer oznaka, Long cjenikId, BigDecimal iznosRacuna, BigDecimal iznosPopusta, String ojZaspolenikaSifra, String racunId, DetaljiNaplateEnum resultDetalj) {
        this.karticaId = karticaId;
        this.sifraCvora = sifraCvora;
        this.pin = pin;
        this.kasaId = kasaId;
        this.poslovnaGodina = poslovnaGodina;
        this.redniBroj = redniBroj;
        this.datum = datum;
        this.iznos = iznos;
        this.oznaka = oznaka;
        this.cjenikId = cjenikId;
        this.iznosRacuna = iznosRacuna;
        this.iznosPopusta = iznosPopusta;
        this.racunId = racunId;
        this.resultDetalj = resultDetalj;
    }

    public Long getKarticaId() {
        return karticaId;
    }

    public String getSifraCvora() {
        return sifraCvora;
    }

    public String getPin() {
        return pin;
    }

    public Long getKasaId() {
        return kasaId;
    }

    public Integer getPoslovnaGodina() {
        return poslovnaGodina;
    }

    public Integer getRedniBroj() {
        return redniBroj;
    }

    /**
     * Returns the stored Date itself rather than a copy, so a caller changing it alters this
     * record.
     */
    public Date getDatum() {
        return datum;
    }

    public BigDecimal getIznos() {
        return iznos;
    }

    public Integer getOznaka() {
        return oznaka;
    }

    public Long getCjenikId() {
        return cjenikId;
    }

    public BigDecimal getIznosRacuna() {
        return iznosRacuna;
    }

    public BigDecimal getIznosPopusta() {
        return iznosPopusta;
    }

    public String getRacunId() {
        return racunId;
    }

    public DetaljiNaplateEnum getResultDetalj() {
        return resultDetalj;
    }

    public Long getOrganizacijskaJedinicaId() {
        return organizacijskaJedinicaId;
    }

    public Long getSoId() {
        return soId;
    }

    /**
     * Returns true for every instance, whatever its fields hold, including a record built with all
     * fields null.
     */
    @Override
    public Boolean isFound() {
        return true;
    }

    /**
     * Mutable staging area: each with method stores one value and returns this so calls chain;
     * build performs no checks, so any value never supplied simply stays null in the record.
     */
    public static final class PrepaidRacunBuilder {
        private Long karticaId;
        private String sifraCvora;
        private String pin;
        private Long kasaId;
        private Integer poslovnaGodina;
        private Integer redniBroj;
        private Date datum;
        private BigDecimal iznos;
        private Integer oznaka;
        private Long cjenikId;
        private BigDecimal iznosRacuna;
        private BigDecimal iznosPopusta;
        private String ojZaposlenikaSifra;
        private String racunId;
        private DetaljiNaplateEnum resultDetalj;

        private PrepaidRacunBuilder() {
        }

        /**
         * Static entry point needed because the constructor is private; each call returns a fresh
         * builder with every field null, independent of earlier builders.
         */
        public static PrepaidRacunBuilder aPrepaidRacunBuilder() {
            return new PrepaidRacunBuilder();
        }

        public PrepaidRacunBuilder withKarticaId(Long karticaId) {
            this.karticaId = karticaId;
            return this;
        }

        public PrepaidRacunBuilder withSifraCvora(String sifraCvora) {
            this.sifraCvora = sifraCvora;
            return this;
        }

        public PrepaidRacunBuilder withPin(String pin) {
            this.pin = pin;
            return this;
        }

        public PrepaidRacunBuilder withKasaId(Long kasaId) {
            this.kasaId = kasaId;
            return this;
        }

        public PrepaidRacunBuilder withPoslovnaGodina(Integer poslovnaGodina) {
            this.poslovnaGodina = poslovnaGodina;
            return this;
        }

        public PrepaidRacunBuilder withRedniBroj(Integer redniBroj) {
            this.redniBroj = redniBroj;
            return this;
        }

        public PrepaidRacunBuilder withDatum(Date datum) {
            this.datum = datum;
            return this;
        }

        public PrepaidRacunBuilder withIznos(BigDecimal iznos) {
            this.iznos = iznos;
            return this;
        }

        public PrepaidRacunBuilder withOznaka(Integer oznaka) {
            this.oznaka = oznaka;
            return this;
        }

        public PrepaidRacunBuilder withCjenikId(Long cjenikId) {
            this.cjenikId = cjenikId;
            return this;
        }

        public PrepaidRacunBuilder withIznosRacuna(BigDecimal iznosRacuna) {
            this.iznosRacuna = iznosRacuna;
            return this;
        }

        public PrepaidRacunBuilder withIznosPopusta(BigDecimal iznosPopusta) {
            this.iznosPopusta = iznosPopusta;
            return this;
        }

        public PrepaidRacunBuilder withOjZaposlenikaSifra(String ojZaposlenikaSifra) {
            this.ojZaposlenikaSifra = ojZaposlenikaSifra;
            return this;
        }

        public PrepaidRacunBuilder withRacunId(String racunId) {
            this.racunId = racunId;
            return this;
        }

        public PrepaidRacunBuilder withResultDetalj(DetaljiNaplateEnum resultDetalj) {
            this.resultDetalj = resultDetalj;
            return this;
        }

        /**
         * Creates a new record from the builder's current values; the builder stays usable, and a
         * second build after further with calls yields a separate record while the first keeps its
         * values, apart from a shared Date object.
         */
        public PrepaidRacun build() {
            PrepaidRacun prepaidRacun = new PrepaidRacun(karticaId, sifraCvora, pin, kasaId, poslovnaGodina, redniBroj, datum, iznos, oznaka, cjenikId, iznosRacuna, iznosPopusta, ojZaposlenikaSifra, racunId, resultDetalj);
            return prepaidRacun;
        }
    }
}
