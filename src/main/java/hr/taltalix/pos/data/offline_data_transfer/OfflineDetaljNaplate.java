/*
 * Holds one name and value pair of a payment in the offline transfer XML, bound to the lowercase
 * attributes naziv and vrijednost. It has no @XmlRootElement, so it is written as part of an
 * enclosing element.
 */
package hr.taltalix.pos.data.offline_data_transfer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One payment detail (name and value) in the offline transfer file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OfflineDetaljNaplate {

    @XmlAttribute(name = "naziv")
    private String naziv;

    /**
     * The value is held as a String whatever the detail's kind, so any parsing falls to the
     * reader.
     */
    @XmlAttribute(name = "vrijednost")
    private String vrijednost;

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getVrijednost() {
        return vrijednost;
    }

    public void setVrijednost(String vrijednost) {
        this.vrijednost = vrijednost;
    }
}
