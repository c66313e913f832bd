package hr.taltalix.pos.remote.licensing;

import hr.taltalix.pos.remote.requesthandlers.handlerlinks.AppActivation;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Verificira RSA potpis licence.
 *
 * Javni ključ je ugrađen direktno u aplikaciju.
 */
public final class RsaSignatureVerifier {

    // Javni ključ, Base64-encoded X.509 SubjectPublicKeyInfo (DER)
    private static final String PUBLIC_KEY_BASE64 =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt0RtVO29J1kMPk7O6vA9tJBgAUruIUotj2CA1MyJJkhFd6fV3qxAvl0R3SXF6jeThKFOM4FjWxhLchURx1giPQXY9xweNI5F0ANYLvgZD21sB7Ni0FiihjhYL8KL+fK7pd+RMTYxH3pXhA2K/DcouQ5EX9HWt19pzEePvf3cnqQU2k3Wp3KnXI4u0RLETykqj5Xs01190dZB8szcmkvtbsF7h7J05LK9NmZi22+o0FpUNGKGVS8fJlRK8RMJN5OZ0ARolO/P98UcS+WAVyWwWH+FyJvrR9sp/ph+tuWsUrndJarotCa50JAOzPxovMz7X3WD7tWyIbIxnv7LjzaH1QIDAQAB";

    /**
     * Loaded once during class initialisation. If loading fails, the class cannot initialise and
     * every later use of the class fails.
     */
    private static PublicKey publicKey;

    static {
        try {
            publicKey = loadPublicKey(PUBLIC_KEY_BASE64);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to load RSA public key", e);
        }
    }

    /**
     * Provjerava potpis nad UTF-8 bajtovima payloadJson.
     *
     * @param payloadJson   String koji je potpisan
     * @param signatureBase64  Base64-encoded potpis
     * @return true ako potpis valjan, false ako nije ili ako dođe do greške
     */
    public static boolean verify(String payloadJson, String signatureBase64) {
        try {
            // The signature covers the exact UTF-8 bytes of payloadJson. Any change in whitespace,
            // key order or escaping makes verification fail, so the stored string must be kept
            // unchanged. A null payload also ends up as false.
            byte[] data = payloadJson.getBytes(StandardCharsets.UTF_8);
            // The basic Base64 decoder rejects whitespace and URL-safe characters with
            // IllegalArgumentException, which is caught below and reported as false.
            byte[] signatureBytes = Base64.getDecoder().decode(signatureBase64);
            return AppActivation.verify(data, signatureBytes, publicKey);
        } catch (Exception e) {
            // Logiramo ali ne bacamo — tretirati kao neispravan potpis
            System.err.println("Signature verification failed: " + e.getMessage());
            return false;
        }
    }

    private static PublicKey loadPublicKey(String base64PublicKey) throws Exception {
        // Whitespace is removed first so a key split across lines still decodes.
        byte[] keyBytes = Base64.getDecoder().decode(base64PublicKey.replaceAll("\\s", ""));
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(spec);
    }

    /**
     * Only static members are used, so no instances are made.
     */
    private RsaSignatureVerifier() {}
}
