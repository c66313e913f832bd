/*
 * Holds one tax line of a bill: rate, base, amount and a delivery type id. Gson writes these four
 * under the keys declared at the top, and each field is also bound to a stored call through its
 * @StoredFPCall parameter. The organisational unit and bill id lack @Expose and go only to the
 * stored call. Constructor and builder fill every field except racunId, which stays null until
 * setRacunId is called on the finished record.
 */
package hr.taltalix.pos.data.persistence;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * One tax (PDV) line of a bill sent to PKA: rate, base and amount for one tax delivery type
 * (vrsta porezne isporuke). Bound to the stored call like RecPoreznaIsporukaStavka and sent in
 * RecRacun's porezi list.
 */
public class RecPorezStavka {

    /**
     * Changing any of these four constants changes the JSON key written for its field.
     */
    private static final String STOPA_NAME = "stopa";

    private static final String OSNOVICA_NAME = "osnovica";

    private static final String IZNOS_NAME = "iznos";

    private static final String VRSTA_PREZNE_ISPORUKE_Z_ID_NAME = "vrsta_porezne_isporukez_id";

    /**
     * Empty constructor for frameworks that create the record first and fill fields afterwards.
     */
    public RecPorezStavka() {
    }

    @StoredFPCall(parametarName = "ZMPOJR_ID_P", targetType = Types.NUMERIC)
    private Long organizacijskaJedinicaId;

    /**
     * Set only through setRacunId, once PKA has returned the bill's id.
     */
    @StoredFPCall(parametarName = "PKARNK_ID_P", targetType = Types.NUMERIC)
    private Long racunId;

    @StoredFPCall(parametarName = "STOPA_P", targetType = Types.NUMERIC)
    @SerializedName(STOPA_NAME)
    @Expose
    private BigDecimal stopa;

    @StoredFPCall(parametarName = "OSNOVICA_P", targetType = Types.NUMERIC)
    @SerializedName(OSNOVICA_NAME)
    @Expose
    private BigDecimal osnovica;

    @StoredFPCall(parametarName = "IZNOS_P", targetType = Types.NUMERIC)
    @SerializedName(IZNOS_NAME)
    @Expose
    private BigDecimal iznos;

    /**
     * Id of the tax delivery type for this line. Unlike the three amounts, it has no getter in
     * this class.
     */
    @StoredFPCall(parametarName = "VPISPZ_ID_P", targetType = Types.NUMERIC)
    @SerializedName(VRSTA_PREZNE_ISPORUKE_Z_ID_NAME)
    @Expose
    private Long vrstaPorezneIsporukeZId;

    /**
     * Leaves racunId null and stores the amounts as given, with no check that iznos agrees with
     * osnovica and stopa.
     */
    public RecPorezStavka(Long organizacijskaJedinicaId, BigDecimal stopa, BigDecimal osnovica, BigDecimal iznos, Long vrstaPorezneIsporukeZId) {
        this.organizacijskaJedinicaId = organizacijskaJedinicaId;
        this.stopa = stopa;
        this.osnovica = osnovica;
        this.iznos = iznos;
        this.vrstaPorezneIsporukeZId = vrstaPorezneIsporukeZId;
    }

    /**
     * The only way racunId gets a value. A later call overwrites it, and null clears it.
     */
    public void setRacunId(Long racunId) {
        this.racunId = racunId;
    }

    public Long getRacunId() {
        return racunId;
    }

    public BigDecimal getStopa() {
        return stopa;
    }

    public BigDecimal getOsnovica() {
        return osnovica;
    }

    public BigDecimal getIznos() {
        return iznos;
    }

    /**
     * Fields left unset are passed to the constructor as null.
     */
    public static final class RecPorezStavkaBuilder {
        private Long organizacijskaJedinicaId;
        private BigDecimal stopa;
        private BigDecimal osnovica;
        private BigDecimal iznos;
        private Long vrstaPorezneIsporukeZId;

        private RecPorezStavkaBuilder() {
        }

        public static RecPorezStavkaBuilder aPorezBuilder() {
            return new RecPorezStavkaBuilder();
        }

        public RecPorezStavkaBuilder withOrganizacijskaJedinicaId(Long organizacijskaJedinicaId) {
            this.organizacijskaJedinicaId = organizacijskaJedinicaId;
            return this;
        }

        public RecPorezStavkaBuilder withStopa(BigDecimal stopa) {
            this.stopa = stopa;
            return this;
        }

        public RecPorezStavkaBuilder withOsnovica(BigDecimal osnovica) {
            this.osnovica = osnovica;
            return this;
        }

        public RecPorezStavkaBuilder withIznos(BigDecimal iznos) {
            this.iznos = iznos;
            return this;
        }

        public RecPorezStavkaBuilder withVrstaPorezneIsporukeZId(Long vrstaPorezneIsporukeZId) {
            this.vrstaPorezneIsporukeZId = vrstaPorezneIsporukeZId;
            return this;
        }

        /**
         * Each call makes a new record from the current values. racunId is not part of the
         * builder, so it is set on the result through setRacunId when needed.
         */
        public RecPorezStavka build() {
            return new RecPorezStavka(organizacijskaJedinicaId, stopa, osnovica, iznos, vrstaPorezneIsporukeZId);
        }
    }
}
