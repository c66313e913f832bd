package hr.taltalix.pos.remote.licensing;

/**
 * Content of a signed licence as sent by the licensing service (read from JSON with Gson): the
 * device it belongs to, its status and the end of its validity (an ISO-8601 instant).
 */
public class LicensePayload {

    /**
     * Status of a licence. NOT_FOUND, EXPIRED and INVALID are reasons the device reports when
     * there is no usable licence.
     */
    public enum LICENCE_STATUS {
        PENDING, ACTIVE, REVOKED, EXPIRED, NOT_FOUND, INVALID
    }

    private String deviceId;
    private LICENCE_STATUS status;
    private String validTo;

    public String getDeviceId() {
        return deviceId;
    }

    public LICENCE_STATUS getStatus() {
        return status;
    }

    public String getValidTo() {
        return validTo;
    }

    @Override
    public String toString() {
        return "LicensePayload{deviceId='" + deviceId + "', status=" + status + ", validTo='" + validTo + "'}";
    }
}
