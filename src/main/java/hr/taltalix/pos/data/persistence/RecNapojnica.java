/*
 * Carries a tip for a bill that already exists in two forms. For JSON through Gson, only the four
 * @Expose fields are written, under keys declared here or taken from RecRacun. For a stored call,
 * each of the five fields is bound by its @StoredFPCall parameter name and java.sql.Types type.
 * Records come from the public constructor or from RecNapojnicaBuilder, whose build passes its
 * five fields straight to that constructor. No setters exist, so fields are assigned once and then
 * only read through getters.
 */
package hr.taltalix.pos.data.persistence;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

/**
 * The tip (napojnica) of a bill already in PKA: sent on its own to update that bill with the
 * tip's payment type, amount and fiscalisation time. Field names follow RecRacun's tip fields.
 */
public class RecNapojnica {

    /**
     * JSON key for the bill id, declared privately, so RecVrstaPlacanjaRacunUpdate keeps its own
     * constant with the same value and a renamed key must be changed in both.
     */
    private static final String PKARNK_ID_NAME = "racun_id";

    @StoredFPCall(parametarName = "ZMPOJR_ID_P", targetType = Types.NUMERIC)
    private Long organizacijskaJedinicaId;

    @Expose
    @SerializedName(PKARNK_ID_NAME)
    @StoredFPCall(parametarName = "PKARNK_ID_P", targetType = Types.NUMERIC)
    private Long pkarnkId;

    /**
     * Takes its key from RecRacun, so a tip sent alone uses the same JSON key as the tip fields of
     * a whole bill; renaming that constant changes both.
     */
    @Expose
    @SerializedName(RecRacun.VPLA_NAPOJNICE_ID_NAME)
    @StoredFPCall(parametarName = "VPLA_NAPOJNICE_ID_P", targetType = Types.NUMERIC)
    private Long vrstaPlacanjaNapojniceId;

    @Expose
    @SerializedName(RecRacun.IZN_NAPOJNICE_NAME)
    @StoredFPCall(parametarName = "IZN_NAPOJNICE_P", targetType = Types.NUMERIC)
    private BigDecimal iznosNapojnice;

    /**
     * The Date object given to the constructor is kept by reference and returned as is by the
     * getter, so changing it afterwards changes this record.
     */
    @Expose
    @SerializedName(RecRacun.DAT_FNAPOJNICE_NAME)
    @StoredFPCall(parametarName = "DAT_FNAPOJNICE_P", targetType = Types.DATE)
    private Date datumFiskalneNapojnice;

    /**
     * Stores every argument as given with no checks; any of them may be null, and the builder
     * relies on that for fields it never received.
     */
    public RecNapojnica(Long organizacijskaJedinicaId, Long pkarnkId, Long vrstaPlacanjaNapojniceId, BigDecimal iznosNapojnice, Date datumFiskalneNapojnice) {
        this.organizacijskaJedinicaId = organizacijskaJedinicaId;
        this.pkarnkId = pkarnkId;
        this.vrstaPlacanjaNapojniceId = vrstaPlacanjaNapojniceId;
        this.iznosNapojnice = iznosNapojnice;
        this.datumFiskalneNapojnice = datumFiskalneNapojnice;
    }

    public Long getOrganizacijskaJedinicaId() {
        return organizacijskaJedinicaId;
    }

    public Long getPkarnkId() {
        return pkarnkId;
    }

    public Long getVrstaPlacanjaNapojniceId() {
        return vrstaPlacanjaNapojniceId;
    }

    public BigDecimal getIznosNapojnice() {
        return iznosNapojnice;
    }

    public Date getDatumFiskalneNapojnice() {
        return datumFiskalneNapojnice;
    }

    @Override
    public String toString() {
        // Leaves out organizacijskaJedinicaId, so text made from it shows only the four fields
        // that also go into the JSON.
        return "RecNapojnica{pkarnkId=" + pkarnkId + ", vrstaPlacanjaNapojniceId=" + vrstaPlacanjaNapojniceId
                + ", iznosNapojnice=" + iznosNapojnice + ", datumFiskalneNapojnice=" + datumFiskalneNapojnice + "}";
    }

    /**
     * Fields left unset are passed to the constructor as null.
     */
    public static final class RecNapojnicaBuilder {
        private Long organizacijskaJedinicaId;
        private Long pkarnkId;
        private Long vrstaPlacanjaNapojniceId;
        private BigDecimal iznosNapojnice;
        private Date datumFiskalneNapojnice;

        private RecNapojnicaBuilder() {
        }

        public static RecNapojnicaBuilder aRecNapojnicaBuilder() {
            return new RecNapojnicaBuilder();
        }

        public RecNapojnicaBuilder withOrganizacijskaJedinicaId(Long organizacijskaJedinicaId) {
            this.organizacijskaJedinicaId = organizacijskaJedinicaId;
            return this;
        }

        public RecNapojnicaBuilder withPkarnkId(Long pkarnkId) {
            this.pkarnkId = pkarnkId;
            return this;
        }

        public RecNapojnicaBuilder withVrstaPlacanjaNapojniceId(Long vrstaPlacanjaNapojniceId) {
            this.vrstaPlacanjaNapojniceId = vrstaPlacanjaNapojniceId;
            return this;
        }

        public RecNapojnicaBuilder withIznosNapojnice(BigDecimal iznosNapojnice) {
            this.iznosNapojnice = iznosNapojnice;
            return this;
        }

        public RecNapojnicaBuilder withDatumFiskalneNapojnice(Date datumFiskalneNapojnice) {
            this.datumFiskalneNapojnice = datumFiskalneNapojnice;
            return this;
        }

        /**
         * Each call makes a new record from the builder's current values, so one builder can yield
         * several records that differ only in fields changed between calls.
         */
        public RecNapojnica build() {
            return new RecNapojnica(organizacijskaJedinicaId, pkarnkId, vrstaPlacanjaNapojniceId, iznosNapojnice, datumFiskalneNapojnice);
        }
    }
}
