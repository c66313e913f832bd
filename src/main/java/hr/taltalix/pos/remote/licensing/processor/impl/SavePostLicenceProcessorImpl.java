/*
 * Holds a device's licence data given through setData and, when run, hands the stored values to
 * RemoteDeviceLicenseService.upsert. The service setter and setData must both be called before
 * processing, since doProcessorStuff reads only these fields.
 */
package hr.taltalix.pos.remote.licensing.processor.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.remote.licensing.RemoteDeviceLicenseService;
import hr.taltalix.pos.remote.licensing.processor.SavePostLicenceProcessor;

public class SavePostLicenceProcessorImpl extends AbstractProcessor implements SavePostLicenceProcessor {

    private String deviceId;
    private String payload;
    private String signature;
    private String kid;
    private RemoteDeviceLicenseService remoteDeviceLicenseService;

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        // Uses the values from the latest setData call; any field never set is passed as null.
        remoteDeviceLicenseService.upsert(deviceId, payload, signature, kid);
    }

    public void setRemoteDeviceLicenseService(RemoteDeviceLicenseService remoteDeviceLicenseService) {
        this.remoteDeviceLicenseService = remoteDeviceLicenseService;
    }

    @Override
    public void setData(String deviceId, String payload, String signature, String kid) {
        this.deviceId = deviceId;
        this.payload = payload;
        this.signature = signature;
        this.kid = kid;
    }
}
