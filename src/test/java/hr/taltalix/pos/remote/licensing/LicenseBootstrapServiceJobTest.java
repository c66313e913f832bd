package hr.taltalix.pos.remote.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.google.gson.Gson;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.remote.RemoteDeviceLicense;
import hr.taltalix.pos.remote.licensing.LicensePayload.LICENCE_STATUS;
import hr.taltalix.pos.remote.licensing.domain.ValidatedLicense;
import hr.taltalix.pos.remote.licensing.processor.SavePostLicenceProcessor;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.AppActivation;
import hr.taltalix.standin.LicencniServer;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Remote device licensing. The licensing server is its stand-in on 127.0.0.1, which answers
 * ping and refuses every licence and activation request; the till's POST_LICENCA_URL parameter
 * points the program's own LicensingApiClient at it.
 */
public class LicenseBootstrapServiceJobTest {

    private static final int PORT = 16105;
    private final LicencniServer server = new LicencniServer();
    private ParametarService parametri;
    private RemoteDeviceLicenseService licenseService;
    private SavePostLicenceProcessor saveProcessor;
    private LicenseBootstrapServiceImpl service;

    @Before
    public void setUp() throws Exception {
        server.start(PORT);

        parametri = mock(ParametarService.class);
        when(parametri.getString("POST_LICENCA_URL"))
                .thenReturn("http://127.0.0.1:" + PORT);
        when(parametri.getLong("POST_LICENCA_TIMEOUT", 1000L)).thenReturn(2000L);

        Kasa kasa = mock(Kasa.class);
        when(kasa.getOibObveznika()).thenReturn("12345678903");
        when(kasa.getOznakaPoslovnogProstora()).thenReturn("PP1");
        KagApplication kagApplication = mock(KagApplication.class);
        when(kagApplication.getKasa()).thenReturn(kasa);

        licenseService = mock(RemoteDeviceLicenseService.class);
        saveProcessor = mock(SavePostLicenceProcessor.class);
        service = new LicenseBootstrapServiceImpl(new LicensingApiClient(parametri), licenseService, kagApplication) {
            @Override
            public SavePostLicenceProcessor createSavePostLicenceProcessor() {
                return saveProcessor;
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refusingServerLeavesDeviceUnlicensed() {
        assertTrue(service.ping());

        assertFalse(service.isDeviceLicensed("tablet-1", "ACT-777"));
        assertEquals(LICENCE_STATUS.NOT_FOUND, service.getLicenseFailureReason("tablet-1"));

        // Without an activation code the device's licence is asked for by device id: refused too.
        assertFalse(service.isDeviceLicensed("tablet 2", null));

        // Activation (GET /{x}/{deviceId}/activate) is refused for the device and OIB sent: no code, nothing stored.
        try {
            service.initiateActivation("tablet-3");
            fail("activation must be refused");
        } catch (ServiceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("activation refused for device tablet-3 (OIB 12345678903)"));
        }
        assertEquals(LICENCE_STATUS.NOT_FOUND, service.getLicenseFailureReason("tablet-3"));
        verify(saveProcessor, never()).finish();
    }

    @Test
    public void licenceSignedWithForeignKeyIsRejected() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair foreign = generator.generateKeyPair();
        String payload = "{\"deviceId\":\"tablet-9\",\"status\":\"ACTIVE\",\"validTo\":\"2099-01-01T00:00:00Z\"}";
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(foreign.getPrivate());
        signer.update(payload.getBytes(StandardCharsets.UTF_8));
        byte[] signature = signer.sign();
        String signatureBase64 = Base64.getEncoder().encodeToString(signature);

        // The signature itself is sound (it checks against the key that made it) ...
        assertTrue(AppActivation.verify(payload.getBytes(StandardCharsets.UTF_8), signature, foreign.getPublic()));
        // ... but not against the built-in key, nor when malformed or missing.
        assertFalse(RsaSignatureVerifier.verify(payload, signatureBase64));
        assertFalse(RsaSignatureVerifier.verify(payload, "not base64 !"));
        assertFalse(RsaSignatureVerifier.verify(null, signatureBase64));

        // Stored in the till's database, it does not license the device either.
        when(licenseService.findByDeviceId("tablet-9"))
                .thenReturn(new RemoteDeviceLicense("tablet-9", payload, signatureBase64, "test-kid"));
        assertFalse(service.isDeviceLicensed("tablet-9", null));
        assertEquals(LICENCE_STATUS.NOT_FOUND, service.getLicenseFailureReason("tablet-9"));
        verify(saveProcessor, never()).finish();

        // And it does not count as an existing licence that would block a new activation request.
        try {
            service.initiateActivation("tablet-9");
            fail("activation must be refused");
        } catch (ServiceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("activation refused for device tablet-9"));
        }
    }

    @Test
    public void onlyActiveUnexpiredLicenceIsValid() {
        Gson gson = new Gson();
        String future = "2099-01-01T00:00:00Z";
        assertTrue(licence(gson, "ACTIVE", future).isValid());
        for (String status : new String[] {"PENDING", "REVOKED", "EXPIRED"}) {
            assertFalse(status, licence(gson, status, future).isValid());
        }
        assertTrue(licence(gson, "REVOKED", future).isRevoked());
        ValidatedLicense past = licence(gson, "ACTIVE", "2020-01-01T00:00:00Z");
        assertTrue(past.isExpired());
        assertFalse(past.isValid());
        // An unreadable or missing end date counts as expired.
        assertFalse(licence(gson, "ACTIVE", "2099-01-01").isValid());
        assertFalse(licence(gson, "ACTIVE", null).isValid());
    }

    private static ValidatedLicense licence(Gson gson, String status, String validTo) {
        String json = "{\"deviceId\":\"d\",\"status\":\"" + status + "\""
                + (validTo == null ? "" : ",\"validTo\":\"" + validTo + "\"") + "}";
        return new ValidatedLicense(gson.fromJson(json, LicensePayload.class), "sig");
    }

    @Test
    public void clientWithoutUrlReportsServerDown() {
        when(parametri.getString("POST_LICENCA_URL")).thenReturn("");
        assertFalse(new LicensingApiClient(parametri).ping());
        server.stop();
        // A till pointed at a server that is not there sees it as down.
        assertFalse(service.ping());
    }
}
