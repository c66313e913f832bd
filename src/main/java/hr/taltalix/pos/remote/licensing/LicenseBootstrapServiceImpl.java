/*
 * Decides whether a device is licensed by looking for a signed license in three places in turn:
 * the in-memory cache, the database through RemoteDeviceLicenseService, and the licensing server
 * through LicensingApiClient. Every payload goes through validateAndCache, which checks the RSA
 * signature and the deviceId before caching it. A cached license is fetched again from the server
 * at most once per 24 hours per device, which picks up revocations. Server responses are stored
 * through a processor from createSavePostLicenceProcessor. initiateActivation obtains an
 * activation code, which isDeviceLicensed can later pass into the bootstrap request.
 */
package hr.taltalix.pos.remote.licensing;

import com.google.gson.Gson;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.remote.RemoteDeviceLicense;
import hr.taltalix.pos.remote.licensing.LicensePayload.LICENCE_STATUS;
import hr.taltalix.pos.remote.licensing.domain.BootstrapLicenceRequestDTO;
import hr.taltalix.pos.remote.licensing.domain.DummyLicense;
import hr.taltalix.pos.remote.licensing.domain.InitActivatioRequestDTO;
import hr.taltalix.pos.remote.licensing.domain.SignedLicenceResponseDTO;
import hr.taltalix.pos.remote.licensing.domain.ValidatedLicense;
import hr.taltalix.pos.remote.licensing.processor.SavePostLicenceProcessor;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class LicenseBootstrapServiceImpl implements PostLicenseService
{

    private static final Log LOGGER = LogFactory.getLog(LicenseBootstrapServiceImpl.class);

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. This fits in int arithmetic before being widened to
     * long.
     */
    private static final long REFRESH_INTERVAL_MS = 24 * 60 * 60 * 1000;

    private final LicensingApiClient apiClient;
    private final RemoteDeviceLicenseService licenseService;
    private final KagApplication kagApplication;
    private final Gson gson = new Gson();

    /**
     * Holds, per deviceId, licenses that passed signature and device checks, or a DummyLicense
     * placeholder. Refresh removes an entry on a failed signature or on revocation.
     */
    private final Map<String, ValidatedLicense> cache = new ConcurrentHashMap<>();
    /**
     * A missing entry means a refresh is due. This is always the case for a device's first lookup
     * after startup.
     */
    private final Map<String, Long> lastRefreshTime = new ConcurrentHashMap<>();

    protected LicenseBootstrapServiceImpl(LicensingApiClient apiClient, RemoteDeviceLicenseService licenseService,
            KagApplication kagApplication)
    {
        this.apiClient = apiClient;
        this.licenseService = licenseService;
        this.kagApplication = kagApplication;
    }

    private String urlEncode(String value)
    {
        try
        {
            // If encoding fails, the raw value is used in the URL unchanged.
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (Exception e)
        {
            return value;
        }
    }

    /**
     * updateLicense asks for a new processor on every save.
     */
    public abstract SavePostLicenceProcessor createSavePostLicenceProcessor();

    @Override
    public boolean ping()
    {
        return apiClient.ping();
    }

    /**
     * Returns a license only if it is valid, otherwise null. A cache hit that is still valid after
     * an optional refresh returns at once. Otherwise the database is tried, then the server, so a
     * cache entry that failed refresh falls through to the later sources.
     */
    private ValidatedLicense getOrBootstrapLicense(String deviceId, String activationCode, String oib,
            String poslovniProstor)
    {
        ValidatedLicense cached = cache.get(deviceId);
        if (cached != null && cached.isValid())
        {
            if (shouldRefreshLicense(deviceId))
            {
                LOGGER.info("Refreshing license for blacklist check: " + deviceId);
                refreshLicenseFromServer(deviceId);

                cached = cache.get(deviceId);
                if (cached != null && cached.isValid())
                {
                    return cached;
                }
            }
            else
            {
                LOGGER.info("License found in cache for device: " + deviceId);
                return cached;
            }
        }

        try
        {
            RemoteDeviceLicense dbLicense = licenseService.findByDeviceId(deviceId);
            if (dbLicense != null)
            {
                // Also puts the database copy into the cache when it verifies.
                ValidatedLicense validated = validateAndCache(deviceId, dbLicense.getPayloadJson(),
                        dbLicense.getSignatureBase64());

                if (validated != null && validated.isValid())
                {
                    LOGGER.info("License loaded from database for device: " + deviceId);
                    // Right after startup lastRefreshTime is empty, so the first database load
                    // always triggers a server check.
                    if (shouldRefreshLicense(deviceId))
                    {
                        refreshLicenseFromServer(deviceId);
                        // If the refresh removed the entry (bad signature or REVOKED), this is
                        // null. If the server was unreachable, the database copy stays.
                        validated = cache.get(deviceId);
                    }
                    return validated;
                }
                else
                {
                    LOGGER.warn("License from database is invalid or expired for device: " + deviceId);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.error("Failed to load license from database for device: " + deviceId, e);
        }

        try
        {
            SignedLicenceResponseDTO response = null;

            // With an activation code the device is bootstrapped by POST. Without one, the
            // existing license is fetched by deviceId.
            if (activationCode != null && !activationCode.trim().isEmpty())
            {
                response = getBootstrapLicense(deviceId, activationCode, oib, poslovniProstor);
            }
            else
            {
                LOGGER.info("Refreshing license for device: " + deviceId);
                response = apiClient.provideGetResponse(
                        "/api/licensing/pos/by-device?deviceId=" + urlEncode(deviceId),
                        SignedLicenceResponseDTO.class);
            }

            if (response == null)
            {
                LOGGER.error("No license returned from server for device: " + deviceId);
                return null;
            }

            // With an empty payload and a non-empty activation code, the four-argument overload
            // caches a DummyLicense instead of verifying a signature.
            ValidatedLicense validated = validateAndCache(deviceId, response.getPayload(), response.getSignatureBase64(), response.getActivationCode());
           
            if (validated == null)
            {
                LOGGER.error("License signature verification failed for device: " + deviceId);
                return null;
            }

            // updateLicense skips empty payloads, so a placeholder is not persisted. The timestamp
            // below postpones the next refresh by 24 hours.
            updateLicense(response, deviceId);
            LOGGER.info("License successfully stored for device: " + deviceId);
            lastRefreshTime.put(deviceId, System.currentTimeMillis());

            // A license that verifies but is not valid stays cached, yet the caller gets null.
            return validated.isValid() ? validated : null;
        }
        catch (Exception e)
        {
            LOGGER.error("Unexpected error during license bootstrap for device: " + deviceId, e);
        }

        return null;
    }

    private SignedLicenceResponseDTO getBootstrapLicense(String deviceId, String activationCode, String oib, String poslovniProstor)
    {

        if (!ping())
        {
            // When the server does not answer a ping, a response built from the activation code
            // alone is returned without any request being sent.
            return new SignedLicenceResponseDTO(activationCode);
        }

        LOGGER.info("Bootstrapping license for device: " + deviceId);

        BootstrapLicenceRequestDTO bootstrapLicenceRequestDTO = new BootstrapLicenceRequestDTO(deviceId, oib,poslovniProstor, activationCode);

        return apiClient.providePostResponse("/api/licensing/pos/bootstrap",
                bootstrapLicenceRequestDTO,
                SignedLicenceResponseDTO.class);

    }

    /**
     * Example: last refresh at t and now t + 86,400,000 gives elapsed equal to the interval, so
     * the method returns true.
     */
    private boolean shouldRefreshLicense(String deviceId)
    {
        Long lastRefresh = lastRefreshTime.get(deviceId);
        if (lastRefresh == null)
        {
            return true;
        }

        long elapsed = System.currentTimeMillis() - lastRefresh;
        return elapsed >= REFRESH_INTERVAL_MS;
    }

    private void refreshLicenseFromServer(String deviceId)
    {
        try
        {
            if (!apiClient.ping())
            {
                LOGGER.info("Service is not available, check skipped");
                // Recording the time even though the check was skipped means an unreachable server
                // is retried only after another full interval, not on every call.
                lastRefreshTime.put(deviceId, System.currentTimeMillis());
                return;
            }

            LOGGER.info("Performing blacklist check for device: " + deviceId);

            SignedLicenceResponseDTO response = apiClient.provideGetResponse("/api/licensing/pos/by-device?deviceId=" + urlEncode(deviceId), SignedLicenceResponseDTO.class);
                        
            if (response == null)
            {
                LOGGER.warn("No license found on server for device: " + deviceId);
                // The timestamp is not updated here, so the next call tries again.
                return;
            }

            // The three-argument overload has no placeholder path. On success it overwrites the
            // cache entry with the fresh payload.
            ValidatedLicense validated = validateAndCache(deviceId, response.getPayload(), response.getSignatureBase64());

            if (validated == null)
            {
                LOGGER.error("License signature verification failed during refresh for device: " + deviceId);
                // Removing the entry makes the next cached check miss and fall back to the
                // database.
                cache.remove(deviceId);
                return;
            }

            if (LICENCE_STATUS.REVOKED.equals(validated.getPayload().getStatus()))
            {
                LOGGER.warn("License REVOKED for device: " + deviceId + " - removing from cache");
                // The revoked license leaves the cache but is still persisted, so the stored copy
                // carries the revoked status.
                cache.remove(deviceId);
                updateLicense(response, deviceId);
            }
            else
            {
                LOGGER.info("License refresh successful for device: " + deviceId + ", status: " + validated.getPayload().getStatus());
                updateLicense(response, deviceId);
            }

            lastRefreshTime.put(deviceId, System.currentTimeMillis());

        }
        catch (Exception e)
        {
            LOGGER.error("Failed to refresh license from server for device: " + deviceId, e);
        }
    }

    private void updateLicense(SignedLicenceResponseDTO response, String deviceId)
    {
        // Empty payloads are not stored, which covers placeholder responses.
        if (UtilitiesText.isNullOrEmpty(response.getPayload()))
        {
            return;
        }
        
        SavePostLicenceProcessor savePostLicenceProcessor = createSavePostLicenceProcessor();
        savePostLicenceProcessor.setData(deviceId, response.getPayload(), response.getSignatureBase64(), response.getKid());
        savePostLicenceProcessor.finish();
    }

    private ValidatedLicense validateAndCache(String deviceId, String payloadJson, String signatureBase64, String activationCode)
    {
    	// A placeholder is cached only when the payload is empty and an activation code exists.
    	// Any other combination is verified normally.
    	if (UtilitiesText.isNullOrEmpty(payloadJson) && !UtilitiesText.isNullOrEmpty(activationCode))
    	{
    		ValidatedLicense dummyValidatedLicense = new DummyLicense(new LicensePayload(), "");
    		cache.put(deviceId, dummyValidatedLicense);
    		return dummyValidatedLicense;
    	}
    	
    	return validateAndCache(deviceId, payloadJson, signatureBase64);
    	
    }
    
    private ValidatedLicense validateAndCache(String deviceId, String payloadJson, String signatureBase64)
    {
        // A failed check returns null without touching any existing cache entry for the device.
        if (!RsaSignatureVerifier.verify(payloadJson, signatureBase64))
        {
            LOGGER.error("Invalid signature for device: " + deviceId);
            return null;
        }

        try
        {
            LicensePayload payload = gson.fromJson(payloadJson, LicensePayload.class);

            // A payload with no deviceId fails this comparison. A null deviceId argument throws
            // here and is caught below as a parse failure.
            if (!deviceId.equals(payload.getDeviceId()))
            {
                LOGGER.error("DeviceId mismatch in payload for device: " + deviceId);
                return null;
            }

            ValidatedLicense validated = new ValidatedLicense(payload, signatureBase64);
            cache.put(deviceId, validated);
            return validated;
        }
        catch (Exception e)
        {
            LOGGER.error("Failed to parse license payload for device: " + deviceId, e);
            return null;
        }
    }

    @Override
    public boolean isDeviceLicensed(String deviceId, String activationCode)
    {
        // Requires kagApplication to hold a Kasa, since its OIB and business-premises mark are
        // sent with a bootstrap request.
        Kasa kasa = kagApplication.getKasa();
        String oib = kasa.getOibObveznika();
        String poslovniProstor = kasa.getOznakaPoslovnogProstora();

        ValidatedLicense license = getOrBootstrapLicense(deviceId, activationCode, oib, poslovniProstor);

        if (license == null)
        {
            return false;
        }

        // Revocation is checked and logged separately before the general validity result.
        if (license.isRevoked())
        {
            LOGGER.error("Device " + deviceId + " license is REVOKED");
            return false;
        }

        return license.isValid();
    }

    /**
     * Reads only the cache, so it reflects the most recent lookup. Checks go from most to least
     * specific, and INVALID covers any status not matched earlier.
     */
    @Override
    public LICENCE_STATUS getLicenseFailureReason(String deviceId)
    {
        ValidatedLicense license = cache.get(deviceId);

        if (license == null)
        {
            return LICENCE_STATUS.NOT_FOUND;
        }

        if (license.isRevoked())
        {
            return LICENCE_STATUS.REVOKED;
        }

        if (license.isExpired())
        {
            return LICENCE_STATUS.EXPIRED;
        }

        if (LICENCE_STATUS.PENDING.equals(license.getPayload().getStatus())){
        	return LICENCE_STATUS.PENDING;
        }

        return LICENCE_STATUS.INVALID;
    }

    private ValidatedLicense getLocalLicense(String deviceId)
    {
    	// A cached entry is returned even if it is invalid or a placeholder.
    	if (cache.containsKey(deviceId))
    	{
    		return cache.get(deviceId);
    	}
    	
        RemoteDeviceLicense licenseFromDb = licenseService.findByDeviceId(deviceId);

        // A stored license that fails verification yields null here, so it does not block
        // activation.
        return licenseFromDb != null ? validateAndCache(deviceId, licenseFromDb.getPayloadJson(),
                licenseFromDb.getSignatureBase64()) : null;

    }

    @Override
    public String initiateActivation(String deviceId){
        
    	// Any license found locally, whatever its status, stops a new activation with a
    	// ServiceException.
    	ValidatedLicense localLicense = getLocalLicense(deviceId);
        
    	if (Objects.nonNull(localLicense))
        {
        	throw new ServiceException(String.format("Device %1$s has existing license with status %2$s", deviceId, localLicense.getPayload().getStatus()));
        }

        String oib = kagApplication.getKasa().getOibObveznika();
        String poslovniProstor = kagApplication.getKasa().getOznakaPoslovnogProstora();
        
        InitActivatioRequestDTO initActivatioRequestDTO = new InitActivatioRequestDTO(deviceId, oib, poslovniProstor);
        
        SignedLicenceResponseDTO response = apiClient.providePostResponse("/api/licensing/pos/initiate-activation", initActivatioRequestDTO, SignedLicenceResponseDTO.class);
            
        // The response is persisted before verification. A failed verification is only logged, and
        // the activation code is still returned.
        if (response != null && response.getActivationCode() != null)
        {
            updateLicense(response, deviceId);
            LOGGER.info("PENDING license stored for device: " + deviceId);
            ValidatedLicense validated = validateAndCache(deviceId, response.getPayload(), response.getSignatureBase64());
                        
            if (validated == null)
            {
                LOGGER.warn("License signature verification failed for device: " + deviceId);
            }
            
            return response.getActivationCode();
        }
        
        LOGGER.error("No activation code returned from server for device: " + deviceId);
        return null;
    }
}
