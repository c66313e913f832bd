package hr.taltalix.common.utilities;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes the password of the PostgreSQL upgrade user ("pos") that the database function p1()
 * returns. p1() gives the password as Base64 text of its UTF-8 bytes (for example, in SQL:
 * encode(convert_to('lozinka', 'UTF8'), 'base64')), so it never stands in the function as plain
 * text.
 */
public final class PostgresHashEncrypterDecrypter {

    private PostgresHashEncrypterDecrypter() {
    }

    /**
     * @param coded
     *            password as returned by p1()
     * @return plain password; null for null
     * @throws IllegalArgumentException
     *             if the text is not valid Base64
     */
    public static String decrypt(String coded) {
        if (null == coded) {
            return null;
        }
        // The MIME decoder skips the line breaks that PostgreSQL's encode puts after 76 characters.
        return new String(Base64.getMimeDecoder().decode(coded.trim()), StandardCharsets.UTF_8);
    }
}
