/*
 * Licence bootstrap request: the inherited deviceId, oib and poslovniProstor fields plus the
 * activation code, each marked @Expose.
 */
package hr.taltalix.pos.remote.licensing.domain;

import com.google.gson.annotations.Expose;

public class BootstrapLicenceRequestDTO extends InitActivatioRequestDTO {

    @Expose
    private String activationCode;

    public BootstrapLicenceRequestDTO(String deviceId, String oib, String poslovniProstor, String activationCode) {
        super(deviceId, oib, poslovniProstor);
        this.activationCode = activationCode;
    }
}
