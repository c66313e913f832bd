/*
 * Gson request body carrying deviceId, oib and poslovniProstor, each marked @Expose;
 * BootstrapLicenceRequestDTO extends it with activationCode.
 */
package hr.taltalix.pos.remote.licensing.domain;

import com.google.gson.annotations.Expose;

public class InitActivatioRequestDTO {

    @Expose
    private String deviceId;

    @Expose
    private String oib;

    @Expose
    private String poslovniProstor;

    public InitActivatioRequestDTO(String deviceId, String oib, String poslovniProstor) {
        this.deviceId = deviceId;
        this.oib = oib;
        this.poslovniProstor = poslovniProstor;
    }
}
