/*
 * Encrypts and decrypts short strings with password-based DES. Both ciphers are built once in the
 * constructor from a constant passphrase, salt and iteration count, so text encrypted by one
 * instance decrypts with any other instance, including in later runs. encrypt and decrypt share
 * only these two ciphers, and neither method throws the security exceptions it catches: each
 * failure is logged as a warning and the method returns null.
 */
package hr.taltalix.common.utilities;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Enkripcija lozinki koje se spremaju u postavke (PREFERENCES): DES s kljucem izvedenim iz
 * lozinke (PBEWithMD5AndDES), rezultat zapisan kao Base64 tekst. decrypt vraca null kada se
 * zapis ne moze dekriptirati, pa pozivatelji taj slucaj tretiraju kao praznu lozinku.
 */
public class DesEncrypter {

    private static final Log LOG = LogFactory.getLog(DesEncrypter.class);

    private static final String ALGORITAM = "PBEWithMD5AndDES";
    /**
     * Key material shared by every instance; changing the passphrase, salt or count makes all
     * previously stored values undecryptable.
     */
    private static final char[] PASS_PHRASE = "hr.taltalix.common.utilities.DesEncrypter".toCharArray();
    private static final byte[] SALT = {
        (byte) 0x3A, (byte) 0x91, (byte) 0x5C, (byte) 0x07,
        (byte) 0xE2, (byte) 0x4F, (byte) 0xB8, (byte) 0x16
    };
    private static final int ITERATION_COUNT = 19;

    /**
     * Both stay null when the constructor's setup fails; encrypt and decrypt then return null for
     * every input instead of throwing.
     */
    private Cipher ecipher;
    private Cipher dcipher;

    public DesEncrypter() {
        try {
            KeySpec keySpec = new PBEKeySpec(PASS_PHRASE, SALT, ITERATION_COUNT);
            SecretKey key = SecretKeyFactory.getInstance(ALGORITAM).generateSecret(keySpec);
            // The same salt and count are passed as cipher parameters, matching those used in the
            // key spec.
            AlgorithmParameterSpec paramSpec = new PBEParameterSpec(SALT, ITERATION_COUNT);
            ecipher = Cipher.getInstance(ALGORITAM);
            dcipher = Cipher.getInstance(ALGORITAM);
            // doFinal returns a cipher to this initialised state, so one instance can serve
            // repeated calls.
            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (GeneralSecurityException e) {
            LOG.error("DES enkripcija nije dostupna", e);
        }
    }

    public String encrypt(String str) {
        if (null == str || null == ecipher) {
            return null;
        }
        try {
            // The input is encrypted as UTF-8 bytes, which decrypt turns back with the same
            // charset.
            byte[] enc = ecipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(enc);
        } catch (GeneralSecurityException e) {
            LOG.warn(e.getMessage());
            return null;
        }
    }

    public String decrypt(String str) {
        if (null == str || null == dcipher) {
            return null;
        }
        try {
            // Text that is not valid Base64 throws IllegalArgumentException here; it is caught
            // below together with padding or key errors, and in every case null is returned.
            byte[] dec = Base64.getDecoder().decode(str);
            return new String(dcipher.doFinal(dec), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LOG.warn(e.getMessage());
            return null;
        }
    }
}
