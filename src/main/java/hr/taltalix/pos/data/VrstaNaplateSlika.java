/*
 * Ties a picture, kept as a SerialBlob, to a kasa id and a payment type id, on top of
 * VersionControl; getSlika unwraps the blob into bytes each time it is called.
 */
package hr.taltalix.pos.data;

import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

/**
 * The picture shown on a payment type's button, per kasa.
 */
public class VrstaNaplateSlika extends VersionControl {

    private Long id;
    private Long kasaId;
    private Long vrstaNaplateId;
    private SerialBlob slikaBlob;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getKasaId() {
        return kasaId;
    }

    public void setKasaId(Long kasaId) {
        this.kasaId = kasaId;
    }

    public Long getVrstaNaplateId() {
        return vrstaNaplateId;
    }

    public void setVrstaNaplateId(Long vrstaNaplateId) {
        this.vrstaNaplateId = vrstaNaplateId;
    }

    public SerialBlob getSlikaBlob() {
        return slikaBlob;
    }

    public void setSlikaBlob(SerialBlob slikaBlob) {
        this.slikaBlob = slikaBlob;
    }

    /**
     * The picture's bytes, or null when there is no picture.
     */
    public byte[] getSlika() {
        if (null == slikaBlob) {
            return null;
        }
        try {
            // Blob positions start at 1, so reading from position 1 for the blob's full length
            // returns the whole picture.
            return slikaBlob.getBytes(1, (int) slikaBlob.length());
        } catch (SQLException e) {
            // Turns the checked SQLException into an unchecked one and keeps it as the cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
