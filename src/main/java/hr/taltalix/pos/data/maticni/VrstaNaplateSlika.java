/*
 * Carries the image of one VrstaNaplate. It is linked by the payment type's sifra string and holds
 * the image as a SerialBlob. Only the sifra is an XML attribute, and the image moves through the
 * BLOB StoredFPCall parameter alone.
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
 * Slika vrste naplate u izvozu maticnih podataka; vrsta naplate putuje po sifri. Slika putuje
 * samo kroz bazu (BLOB); XML je ne nosi.
 */
@XmlRootElement(name = "VrstaNaplateSlika")
@XmlAccessorType(XmlAccessType.FIELD)
public class VrstaNaplateSlika {

    /**
     * The link is a sifra string, not an object reference, so it must match an existing
     * VrstaNaplate's Sifra exactly.
     */
    @StoredFPCall(parametarName = "VNS_VRSTA_NAPLATE_SIFRA", targetType = Types.VARCHAR)
    @XmlAttribute(name = "VrstaNaplateSifra")
    private String vrstaNaplateSifra;

    @StoredFPCall(parametarName = "VNS_SLIKA", targetType = Types.BLOB)
    @XmlTransient
    private SerialBlob slikaBlob;

    public String getVrstaNaplateSifra() {
        return vrstaNaplateSifra;
    }

    public void setVrstaNaplateSifra(String vrstaNaplateSifra) {
        this.vrstaNaplateSifra = vrstaNaplateSifra;
    }

    public SerialBlob getSlikaBlob() {
        return slikaBlob;
    }

    public void setSlikaBlob(SerialBlob slikaBlob) {
        this.slikaBlob = slikaBlob;
    }
}
