/*
 * Wraps a licence payload and its Base64 signature, recording the moment of construction as
 * validatedAt. isValid combines three checks on the payload: the status must equal ACTIVE and must
 * not equal REVOKED, and the current time must not be after validTo.
 */
package hr.taltalix.pos.remote.licensing.domain;

import hr.taltalix.pos.remote.licensing.LicensePayload;

import java.time.Instant;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidatedLicense {

    private static final Log LOGGER = LogFactory.getLog(ValidatedLicense.class);

    private final LicensePayload payload;
    private final String signatureBase64;
    private final Instant validatedAt;

    public ValidatedLicense(LicensePayload payload, String signatureBase64) {
        this.payload = payload;
        this.signatureBase64 = signatureBase64;
        this.validatedAt = Instant.now();
    }

    public boolean isActive() {
        // The constant is the receiver of equals, so a null status gives false rather than an
        // exception.
        return LicensePayload.LICENCE_STATUS.ACTIVE.equals(payload.getStatus());
    }

    public boolean isRevoked() {
        return LicensePayload.LICENCE_STATUS.REVOKED.equals(payload.getStatus());
    }

    public boolean isExpired() {
        try {
            // validTo must be an ISO-8601 instant with a trailing Z; a null or unparsable value
            // lands in the catch, is logged and counts as expired, so such a licence never passes
            // isValid.
            Instant validTo = Instant.parse(payload.getValidTo());
            return Instant.now().isAfter(validTo);
        } catch (Exception e) {
            LOGGER.error("Invalid validTo date: " + payload.getValidTo(), e);
            return true;
        }
    }

    public LicensePayload getPayload() {
        return payload;
    }

    public String getSignatureBase64() {
        return signatureBase64;
    }

    public Instant getValidatedAt() {
        return validatedAt;
    }

    public boolean isValid() {
        return isActive() && !isExpired() && !isRevoked();
    }
}
