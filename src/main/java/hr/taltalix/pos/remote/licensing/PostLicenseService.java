/*
 * Declares the device-licensing operations: ping, license check, failure reason and activation
 * start.
 */
package hr.taltalix.pos.remote.licensing;

public interface PostLicenseService {

    boolean ping();

    boolean isDeviceLicensed(String deviceId, String posId);


    LicensePayload.LICENCE_STATUS getLicenseFailureReason(String deviceId);

    String initiateActivation(String deviceId);
}
