/*
 * Carries the bill print settings: header and footer texts, two images and the flags choosing
 * which of them are used. The texts and flags map to both XML attributes and StoredFPCall
 * parameters. The images are SerialBlob fields mapped only as BLOB parameters. The XML root
 * element is PrintParametri, which differs from the class name, so existing files depend on that
 * spelling.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.sql.Types;

import javax.sql.rowset.serial.SerialBlob;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Parametri ispisa racuna (zaglavlje, podnozje, slike za 80 mm i A4) u izvozu maticnih
 * podataka. Slike putuju samo kroz bazu (BLOB); XML ih ne nosi.
 */
@XmlRootElement(name = "PrintParametri")
@XmlAccessorType(XmlAccessType.FIELD)
public class PrintParametar {

    /**
     * The header and footer are plain VARCHAR strings, and no length or line limit is applied
     * here.
     */
    @StoredFPCall(parametarName = "PP_RACUN_HEADER", targetType = Types.VARCHAR)
    @XmlAttribute(name = "RacunHeader")
    private String racunHeader;

    @StoredFPCall(parametarName = "PP_RACUN_FOOTER", targetType = Types.VARCHAR)
    @XmlAttribute(name = "RacunFooter")
    private String racunFooter;

    @StoredFPCall(parametarName = "PP_IMAGE_80", targetType = Types.BLOB)
    @XmlTransient
    private SerialBlob image80;

    /**
     * The A4 image follows the same rule as image80: it is absent from XML and set only through
     * the BLOB parameter.
     */
    @StoredFPCall(parametarName = "PP_IMAGE_A4", targetType = Types.BLOB)
    @XmlTransient
    private SerialBlob imageA4;

    /**
     * The flag travels in XML although the image does not. An imported record can therefore say
     * the 80 mm image is used while image80 is still null.
     */
    @StoredFPCall(parametarName = "PP_KORISTI_IMAGE_80", targetType = Types.BOOLEAN)
    @XmlAttribute(name = "KoristiImage80")
    private Boolean koristiImage80;

    @StoredFPCall(parametarName = "PP_KORISTI_IMAGE_A4", targetType = Types.BOOLEAN)
    @XmlAttribute(name = "KoristiImageA4")
    private Boolean koristiImageA4;

    /**
     * The header flags for 80 mm and A4 are separate Booleans. Each may be null when its attribute
     * is missing, and callers must choose how to treat null.
     */
    @StoredFPCall(parametarName = "PP_KORISTI_ZAGLAVLJE_80", targetType = Types.BOOLEAN)
    @XmlAttribute(name = "KoristiZaglavlje80")
    private Boolean koristiZaglavlje80;

    @StoredFPCall(parametarName = "PP_KORISTI_ZAGLAVLJE_A4", targetType = Types.BOOLEAN)
    @XmlAttribute(name = "KoristiZaglavljeA4")
    private Boolean koristiZaglavljeA4;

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

    /**
     * The getter returns the held SerialBlob object itself, not a copy of its bytes.
     */
    public SerialBlob getImage80() {
        return image80;
    }

    public void setImage80(SerialBlob image80) {
        this.image80 = image80;
    }

    public SerialBlob getImageA4() {
        return imageA4;
    }

    public void setImageA4(SerialBlob imageA4) {
        this.imageA4 = imageA4;
    }

    public Boolean getKoristiImage80() {
        return koristiImage80;
    }

    public void setKoristiImage80(Boolean koristiImage80) {
        this.koristiImage80 = koristiImage80;
    }

    public Boolean getKoristiImageA4() {
        return koristiImageA4;
    }

    public void setKoristiImageA4(Boolean koristiImageA4) {
        this.koristiImageA4 = koristiImageA4;
    }

    public Boolean getKoristiZaglavlje80() {
        return koristiZaglavlje80;
    }

    public void setKoristiZaglavlje80(Boolean koristiZaglavlje80) {
        this.koristiZaglavlje80 = koristiZaglavlje80;
    }

    public Boolean getKoristiZaglavljeA4() {
        return koristiZaglavljeA4;
    }

    public void setKoristiZaglavljeA4(Boolean koristiZaglavljeA4) {
        this.koristiZaglavljeA4 = koristiZaglavljeA4;
    }
}
