/*
 * Holds a PorezniDogadjaj for the XML transfer. Unlike the neighbouring classes, its fields carry
 * JAXB attribute bindings but no StoredFPCall mapping, and the accessors simply read and write
 * them.
 */
package hr.taltalix.pos.data.maticni;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Porezni dogadjaj u izvozu maticnih podataka; na kasi se pronalazi po sifri.
 */
@XmlRootElement(name = "PorezniDogadjaj")
@XmlAccessorType(XmlAccessType.FIELD)
public class PorezniDogadjaj {

    /**
     * Every field is a reference type, so any attribute absent from the XML unmarshals as null.
     * Aktivno null is distinct from false.
     */
    @XmlAttribute(name = "Aktivno")
    private Boolean aktivno;

    @XmlAttribute(name = "GasId")
    private Long gasId;

    @XmlAttribute(name = "Sifra")
    private String sifra;

    @XmlAttribute(name = "Naziv")
    private String naziv;

    @XmlAttribute(name = "Opis")
    private String opis;

    public Boolean getAktivno() {
        return aktivno;
    }

    public void setAktivno(Boolean aktivno) {
        this.aktivno = aktivno;
    }

    public Long getGasId() {
        return gasId;
    }

    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }
}
