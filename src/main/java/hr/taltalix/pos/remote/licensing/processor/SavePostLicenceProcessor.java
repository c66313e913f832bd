/*
 * Processor that receives a device's licence payload, signature and key id through setData before
 * it runs.
 */
package hr.taltalix.pos.remote.licensing.processor;

import hr.taltalix.common.processor.Processor;

public interface SavePostLicenceProcessor extends Processor {
    void setData(String deviceId, String payloadJson, String signatureBase64, String kid);
}
