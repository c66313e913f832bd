package hr.taltalix.pos.data;

import java.io.Serializable;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

/**
 * What a kasa prints at the top and bottom of its bills: header and footer text and the logo,
 * each for the 60 mm and 80 mm roll printers and for A4, with flags that switch them on.
 */
public class PrintParametri implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Kasa kasa;
    private String racunHeader;
    private String racunFooter;
    private byte[] image60;
    private byte[] image80;
    private byte[] imageA4;
    private boolean koristiHeader60;
    private boolean koristiHeader80;
    private boolean koristiHeaderA4;
    private boolean koristiImage60;
    private boolean koristiImage80;
    private boolean koristiImageA4;

    public PrintParametri() {
    }

    /**
     * Copies everything but the id and the kasa (the copy gets its own). The images are the same
     * arrays.
     */
    public PrintParametri(PrintParametri original) {
        this.racunHeader = original.racunHeader;
        this.racunFooter = original.racunFooter;
        this.image60 = original.image60;
        this.image80 = original.image80;
        this.imageA4 = original.imageA4;
        this.koristiHeader60 = original.koristiHeader60;
        this.koristiHeader80 = original.koristiHeader80;
        this.koristiHeaderA4 = original.koristiHeaderA4;
        this.koristiImage60 = original.koristiImage60;
        this.koristiImage80 = original.koristiImage80;
        this.koristiImageA4 = original.koristiImageA4;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Kasa getKasa() {
        return kasa;
    }

    public void setKasa(Kasa kasa) {
        this.kasa = kasa;
    }

    public String getRacunHeader() {
        return racunHeader;
    }

    public void setRacunHeader(String racunHeader) {
        this.racunHeader = racunHeader;
    }

    public String getRacunFooter() {
        return racunFooter;
    }

    public void setRacunFooter(String racunFooter) {
        this.racunFooter = racunFooter;
    }

    public byte[] getImage60() {
        return image60;
    }

    public void setImage60(byte[] image60) {
        this.image60 = image60;
    }

    public byte[] getImage80() {
        return image80;
    }

    public void setImage80(byte[] image80) {
        this.image80 = image80;
    }

    public byte[] getImageA4() {
        return imageA4;
    }

    public void setImageA4(byte[] imageA4) {
        this.imageA4 = imageA4;
    }

    /** The 80 mm logo as a blob for the export; null when there is none. */
    public SerialBlob getImage80Blob() {
        return toBlob(image80);
    }

    /** The A4 logo as a blob for the export; null when there is none. */
    public SerialBlob getImageA4Blob() {
        return toBlob(imageA4);
    }

    private static SerialBlob toBlob(byte[] image) {
        if (null == image) {
            return null;
        }
        try {
            return new SerialBlob(image);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public boolean isKoristiHeader60() {
        return koristiHeader60;
    }

    public void setKoristiHeader60(boolean koristiHeader60) {
        this.koristiHeader60 = koristiHeader60;
    }

    public boolean isKoristiHeader80() {
        return koristiHeader80;
    }

    public void setKoristiHeader80(boolean koristiHeader80) {
        this.koristiHeader80 = koristiHeader80;
    }

    public boolean isKoristiHeaderA4() {
        return koristiHeaderA4;
    }

    public void setKoristiHeaderA4(boolean koristiHeaderA4) {
        this.koristiHeaderA4 = koristiHeaderA4;
    }

    public boolean isKoristiImage60() {
        return koristiImage60;
    }

    public void setKoristiImage60(boolean koristiImage60) {
        this.koristiImage60 = koristiImage60;
    }

    public boolean isKoristiImage80() {
        return koristiImage80;
    }

    public void setKoristiImage80(boolean koristiImage80) {
        this.koristiImage80 = koristiImage80;
    }

    public boolean isKoristiImageA4() {
        return koristiImageA4;
    }

    public void setKoristiImageA4(boolean koristiImageA4) {
        this.koristiImageA4 = koristiImageA4;
    }
}
