/*
 * Carries the new payment types of a bill that already exists, identified by its id: the first,
 * second and tip payment type ids. All four fields are @Expose, so Gson writes each under its key,
 * and each is bound as a numeric stored-call parameter. Records are made through the constructor
 * or the builder and are not changed afterwards, as there are no setters.
 */
package hr.taltalix.pos.data.persistence;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;

import java.sql.Types;

/**
 * New payment types of a bill already in PKA (after a change of payment): the first and second
 * payment type and the tip's payment type, all as GAS ids. Field names follow RecRacun's.
 */
public class RecVrstaPlacanjaRacunUpdate {

    /**
     * Same value as the private bill id key in RecNapojnica. Each class declares its own, so both
     * must change together.
     */
    private static final String PKARNK_ID_NAME = "racun_id";
    /**
     * Keys for the first and second payment type are local. Only the tip payment type takes its
     * key from RecRacun.
     */
    private static final String VRSTA_PLACANJA_ID_NAME = "vrsta_placanja_id";
    private static final String VRSTA_PLACANJA_ID2_NAME = "vrsta_placanja_2_id";

    @Expose
    @SerializedName(PKARNK_ID_NAME)
    @StoredFPCall(parametarName = "PKARNK_ID_P", targetType = Types.NUMERIC)
    private Long pkaRnkId;

    @Expose
    @SerializedName(VRSTA_PLACANJA_ID_NAME)
    @StoredFPCall(parametarName = "VPLA_ID_P", targetType = Types.NUMERIC)
    private Long vrstaPlacanjaId;

    /**
     * Stays null when the builder was never given a second payment type, since build passes unset
     * fields on as null.
     */
    @Expose
    @SerializedName(VRSTA_PLACANJA_ID2_NAME)
    @StoredFPCall(parametarName = "VPLA2_ID_P", targetType = Types.NUMERIC)
    private Long drugaVrstaPlacanjaId;

    @Expose
    @SerializedName(RecRacun.VPLA_NAPOJNICE_ID_NAME)
    @StoredFPCall(parametarName = "VPLA_NAPOJNICE_ID_P", targetType = Types.NUMERIC)
    private Long vrstaPlacanjaNapojniceId;

    /**
     * The order is bill, first, second, then tip type. All four are Long, so swapped arguments
     * compile without error and bind the wrong stored-call parameters.
     */
    public RecVrstaPlacanjaRacunUpdate(Long pkaRnkId, Long vrstaPlacanjaId, Long drugaVrstaPlacanjaId, Long vrstaPlacanjaNapojniceId) {
        this.pkaRnkId = pkaRnkId;
        this.vrstaPlacanjaId = vrstaPlacanjaId;
        this.drugaVrstaPlacanjaId = drugaVrstaPlacanjaId;
        this.vrstaPlacanjaNapojniceId = vrstaPlacanjaNapojniceId;
    }

    public Long getPkaRnkId() {
        return pkaRnkId;
    }

    public Long getVrstaPlacanjaId() {
        return vrstaPlacanjaId;
    }

    public Long getDrugaVrstaPlacanjaId() {
        return drugaVrstaPlacanjaId;
    }

    public Long getVrstaPlacanjaNapojniceId() {
        return vrstaPlacanjaNapojniceId;
    }

    @Override
    public String toString() {
        // Lists all four fields, unlike RecNapojnica's toString, because every field here is also
        // written to the JSON.
        return "RecVrstaPlacanjaRacunUpdate{pkaRnkId=" + pkaRnkId + ", vrstaPlacanjaId=" + vrstaPlacanjaId
                + ", drugaVrstaPlacanjaId=" + drugaVrstaPlacanjaId + ", vrstaPlacanjaNapojniceId=" + vrstaPlacanjaNapojniceId + "}";
    }

    /**
     * Fields left unset are passed to the constructor as null.
     */
    public static final class RecVrstaPlacanjaRacunUpdateBuilder {
        private Long pkaRnkId;
        private Long vrstaPlacanjaId;
        private Long drugaVrstaPlacanjaId;
        private Long vrstaPlacanjaNapojniceId;

        private RecVrstaPlacanjaRacunUpdateBuilder() {
        }

        public static RecVrstaPlacanjaRacunUpdateBuilder aRecVrstaPlacanjaRacunUpdateBuilder() {
            return new RecVrstaPlacanjaRacunUpdateBuilder();
        }

        public RecVrstaPlacanjaRacunUpdateBuilder withPkaRnkId(Long pkaRnkId) {
            this.pkaRnkId = pkaRnkId;
            return this;
        }

        public RecVrstaPlacanjaRacunUpdateBuilder withVrstaPlacanjaId(Long vrstaPlacanjaId) {
            this.vrstaPlacanjaId = vrstaPlacanjaId;
            return this;
        }

        public RecVrstaPlacanjaRacunUpdateBuilder withDrugaVrstaPlacanjaId(Long drugaVrstaPlacanjaId) {
            this.drugaVrstaPlacanjaId = drugaVrstaPlacanjaId;
            return this;
        }

        public RecVrstaPlacanjaRacunUpdateBuilder withVrstaPlacanjaNapojniceId(Long vrstaPlacanjaNapojniceId) {
            this.vrstaPlacanjaNapojniceId = vrstaPlacanjaNapojniceId;
            return this;
        }

        /**
         * Passes the fields in the constructor's order, which matters because all four share one
         * type. Each call returns a new record.
         */
        public RecVrstaPlacanjaRacunUpdate build() {
            return new RecVrstaPlacanjaRacunUpdate(pkaRnkId, vrstaPlacanjaId, drugaVrstaPlacanjaId, vrstaPlacanjaNapojniceId);
        }
    }
}
