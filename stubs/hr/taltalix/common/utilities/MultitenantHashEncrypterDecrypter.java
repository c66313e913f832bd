/*
 * Stand-in for the maker's decryption of the multitenant credentials (USER/PASS parameters) and
 * of encrypted offline export files. Its scheme and key belong to the maker and are not known, and
 * no decoder is written for them: every call refuses with an IllegalStateException, so nothing
 * encrypted by the product is read as if it were plain text.
 */
package hr.taltalix.common.utilities;

public final class MultitenantHashEncrypterDecrypter {

    private MultitenantHashEncrypterDecrypter() {
    }

    public static String decrypt(String encrypted) {
        throw new IllegalStateException("Encrypted multitenant data cannot be read: the maker's decryption is not available");
    }
}
