/*
 * JAXB bean for one table-layout layer. Its name, order and default flag go out as attributes, and
 * its components go out as KomponentaStola elements inside a KomponenteStola wrapper. The fields
 * tagged with @StoredFPCall, the image included, supply LS_-prefixed procedure parameters, while
 * the component set has no such mapping. Callers fill or read the components through the getter,
 * which returns the live HashSet.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

import javax.sql.rowset.serial.SerialBlob;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Sloj layouta stolova u izvozu maticnih podataka, sa svojim komponentama (stolovima).
 * Slika putuje samo kroz bazu (BLOB); XML je ne nosi.
 */
@XmlRootElement(name = "LayoutStola")
@XmlAccessorType(XmlAccessType.FIELD)
public class LayoutStola {

    @StoredFPCall(parametarName = "LS_NAZIV", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Naziv")
    private String naziv;

    @StoredFPCall(parametarName = "LS_REDOSLJED", targetType = Types.NUMERIC)
    @XmlAttribute(name = "Redosljed")
    private Integer redosljed;

    /**
     * This is Boolean, so a missing ZadaniSloj stays null rather than false. Nothing in this class
     * limits how many layers are flagged as the default.
     */
    @StoredFPCall(parametarName = "LS_ZADANI_SLOJ", targetType = Types.BOOLEAN)
    @XmlAttribute(name = "ZadaniSloj")
    private Boolean zadaniSloj;

    @StoredFPCall(parametarName = "LS_SLIKA", targetType = Types.BLOB)
    @XmlTransient
    private SerialBlob slikaBlob;

    @XmlElementWrapper(name = "KomponenteStola")
    @XmlElement(name = "KomponentaStola")
    private Set<KomponentaStola> komponenteStola = new HashSet<KomponentaStola>();

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public Integer getRedosljed() {
        return redosljed;
    }

    public void setRedosljed(Integer redosljed) {
        this.redosljed = redosljed;
    }

    public Boolean getZadaniSloj() {
        return zadaniSloj;
    }

    public void setZadaniSloj(Boolean zadaniSloj) {
        this.zadaniSloj = zadaniSloj;
    }

    public SerialBlob getSlikaBlob() {
        return slikaBlob;
    }

    public void setSlikaBlob(SerialBlob slikaBlob) {
        this.slikaBlob = slikaBlob;
    }

    public Set<KomponentaStola> getKomponenteStola() {
        return komponenteStola;
    }

    public void setKomponenteStola(Set<KomponentaStola> komponenteStola) {
        this.komponenteStola = komponenteStola;
    }
}
