package hr.taltalix.dataSerilaizers;

import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Pretvorbe slika izmedju polja bajtova (Hibernate) i SerialBlob-a (izvoz/uvoz maticnih podataka).
 */
public final class ConvertUtils {

    private static final Log LOG = LogFactory.getLog(ConvertUtils.class);

    private ConvertUtils() {
    }

    /**
     * Vraca postojeci blob; ako ga nema, a slika postoji kao polje bajtova, gradi blob iz nje.
     * Bez ijednog od njih vraca null.
     */
    public static SerialBlob getImageBlob(SerialBlob blob, byte[] bytes) {
        if (null != blob) {
            return blob;
        }
        if (null == bytes) {
            return null;
        }
        try {
            return new SerialBlob(bytes);
        } catch (SQLException e) {
            LOG.warn(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Cijeli sadrzaj bloba kao polje bajtova; null za null blob ili neuspjelo citanje.
     */
    public static byte[] getBytesFromBlob(SerialBlob blob) {
        if (null == blob) {
            return null;
        }
        try {
            return blob.getBytes(1, (int) blob.length());
        } catch (SQLException e) {
            LOG.warn(e.getMessage(), e);
            return null;
        }
    }
}
