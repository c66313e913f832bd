/*
 * Gson model of a signed licence reply with payload, signatureBase64, kid and activationCode. It
 * has getters and no setters, so fields are filled by deserialization or, for activationCode
 * alone, by the one-argument constructor.
 */
package hr.taltalix.pos.remote.licensing.domain;

import com.google.gson.annotations.Expose;

public class SignedLicenceResponseDTO {

    @Expose
    private String payload;

    @Expose
    private String signatureBase64;

    @Expose
    private String kid;

    @Expose
    private String activationCode;

    /**
     * Leaves every field null until Gson populates it.
     */
    public SignedLicenceResponseDTO() { }

    public SignedLicenceResponseDTO(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getPayload() {
        return payload;
    }

    public String getSignatureBase64() {
        return signatureBase64;
    }

    public String getKid() {
        return kid;
    }

    public String getActivationCode() {
        return activationCode;
    }
}
