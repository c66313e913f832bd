/*
 * Licence whose isValid always returns true, skipping the status and validTo checks that
 * ValidatedLicense combines.
 */
package hr.taltalix.pos.remote.licensing.domain;

import hr.taltalix.pos.remote.licensing.LicensePayload;

public class DummyLicense extends ValidatedLicense {

    public DummyLicense(LicensePayload payload, String signatureBase64) {
        super(payload, signatureBase64);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
