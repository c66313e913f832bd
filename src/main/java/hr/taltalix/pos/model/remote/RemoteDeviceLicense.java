/*
 * Holds the stored licence data of one remote device as a plain serializable bean, with a getter
 * and a setter for each field.
 */
package hr.taltalix.pos.model.remote;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Stored licence of a remote device (one row per deviceId): the signed payload as received from
 * the licensing service, its signature and key id, and when it was last synchronised.
 */
public class RemoteDeviceLicense implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Neither constructor sets it, so a newly built record has a null id.
     */
    private Long id;
    private String deviceId;
    private String payloadJson;
    private String signatureBase64;
    private String kid;
    private Timestamp lastSyncAt;

    /**
     * For Hibernate.
     */
    public RemoteDeviceLicense() {
    }

    /**
     * A new record counts as synchronised now.
     */
    public RemoteDeviceLicense(String deviceId, String payloadJson, String signatureBase64, String kid) {
        this.deviceId = deviceId;
        this.payloadJson = payloadJson;
        this.signatureBase64 = signatureBase64;
        this.kid = kid;
        // Taken from the system clock, in milliseconds, at construction; the no-argument
        // constructor leaves it null.
        this.lastSyncAt = new Timestamp(System.currentTimeMillis());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPayloadJson() {
        return payloadJson;
    }

    public void setPayloadJson(String payloadJson) {
        this.payloadJson = payloadJson;
    }

    public String getSignatureBase64() {
        return signatureBase64;
    }

    public void setSignatureBase64(String signatureBase64) {
        this.signatureBase64 = signatureBase64;
    }

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public Timestamp getLastSyncAt() {
        return lastSyncAt;
    }

    /**
     * Apart from the constructor, this setter is the only way lastSyncAt changes.
     */
    public void setLastSyncAt(Timestamp lastSyncAt) {
        this.lastSyncAt = lastSyncAt;
    }

    @Override
    public String toString() {
        // The payload and signature are left out, so the text stays short; a record for device
        // "A1" with kid "k1" prints as RemoteDeviceLicense{id=..., deviceId='A1', kid='k1',
        // lastSyncAt=...}.
        return "RemoteDeviceLicense{id=" + id + ", deviceId='" + deviceId + "', kid='" + kid + "', lastSyncAt=" + lastSyncAt + "}";
    }
}
