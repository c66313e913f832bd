/*
 * Serves GET requests that start licence activation for a device. A match needs exactly three path
 * parameters with the third equal to activate, and the second is taken as the device id. The id
 * goes to LicenseBootstrapServiceImpl.initiateActivation, and the returned code is sent back as
 * JSON with the keys deviceId and activationCode. The static verify helper checks an RSA signature
 * over SHA-256 and takes no part in request handling.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.pos.remote.licensing.LicenseBootstrapServiceImpl;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.security.PublicKey;
import java.security.Signature;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

public class AppActivation extends AbstractRequestHandlerChainLink {

	private static final Log LOGGER = LogFactory.getLog(AppActivation.class);
	
	/**
	 * Looked up from the bean licenseBootstrapService in the constructor; the setter can replace
	 * it afterwards.
	 */
	private LicenseBootstrapServiceImpl licenseBootstrapService;
	
	public AppActivation(ApplicationContext applicationContext) {
		licenseBootstrapService = (LicenseBootstrapServiceImpl) applicationContext.getBean("licenseBootstrapService");
	}
	
	/**
	 * Setter for {@link #licenseBootstrapService}
	 * @param licenseBootstrapService the licenseBootstrapService to set
	 */
	public void setLicenseBootstrapService(LicenseBootstrapServiceImpl licenseBootstrapService) {
		this.licenseBootstrapService = licenseBootstrapService;
	}

	@Override
	protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
	    // Example: a GET with parameters 1, 2 and 3, where 3 is activate, matches; a POST to the
	    // same path or a fourth parameter does not.
	    return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "GET")
                && parameters.get("3").equals("activate");
    }

	@Override
	protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters,
			String requestBodyContent) {
	    
	    // Extract deviceId from path parameter 2
	    String deviceId = String.valueOf(parameters.get("2"));
	    
	    // Initiate activation
	    String activationCode = licenseBootstrapService.initiateActivation(deviceId);
	    
	    // A null code is the only failure checked here; it is logged and raised as a 400
	    // exception, so no JSON body is built.
	    if (activationCode == null) {
	    	LOGGER.error("Failed to initiate activation for device: " + deviceId); 
	        throw new RequestProcessingException(400, "Failed to initiate activation");
	    }
	    
	    // Create response with deviceId and activationCode
	    ActivationCodeResponse response = new ActivationCodeResponse(deviceId, activationCode);
	    
	    // The SerializedName values fix the JSON keys, e.g. a device dev-7 yields an object with
	    // deviceId dev-7 and the activationCode returned by the service.
	    String json = gson.toJson(response);
	    
	    LOGGER.info("Activation initiated successfully for device: " + deviceId);
	    return new DefaultRequestResponse(200, json);
	}
	
    /**
     * Returns true only when signature is a valid SHA256withRSA signature of data under publicKey;
     * an unavailable algorithm or an unsuitable key surfaces as the declared Exception.
     */
    public static boolean verify(byte[] data, byte[] signature, PublicKey publicKey) throws Exception {
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(publicKey);
        sig.update(data);
        return sig.verify(signature);
    }
    
    /**
     * Response model for activation code generation
     */
    static class ActivationCodeResponse {
        @SerializedName("deviceId")
        @Expose
        private String deviceId;
        
        @SerializedName("activationCode")
        @Expose
        private String activationCode;
        
        public ActivationCodeResponse(String deviceId, String activationCode) {
            this.deviceId = deviceId;
            this.activationCode = activationCode;
        }
        
        public String getDeviceId() {
            return deviceId;
        }
        
        public String getActivationCode() {
            return activationCode;
        }
    }
}
