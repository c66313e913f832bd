/*
 * JAXB bean for a customer, with six String fields. Each field is written as an XML attribute and
 * each is tagged with a KUP_-prefixed @StoredFPCall parameter of type VARCHAR. It has no nested
 * elements, so a Kupac element consists only of its attributes. The accessors just read and write
 * the fields, and JAXB bypasses them because access is by field.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.sql.Types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Kupac u izvozu maticnih podataka; pri uvozu se uparuje samo po sifri.
 */
@XmlRootElement(name = "Kupac")
@XmlAccessorType(XmlAccessType.FIELD)
public class Kupac {

    @StoredFPCall(parametarName = "KUP_SIFRA", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Sifra")
    private String sifra;

    @StoredFPCall(parametarName = "KUP_NAZIV", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Naziv")
    private String naziv;

    /**
     * The OIB is kept exactly as given, and this class does no length or checksum check.
     */
    @StoredFPCall(parametarName = "KUP_OIB", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Oib")
    private String oib;

    @StoredFPCall(parametarName = "KUP_ADRESA", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Adresa")
    private String adresa;

    /**
     * The postal code is kept as VARCHAR text rather than a number, so a leading zero in the file
     * is preserved and its format is not validated.
     */
    @StoredFPCall(parametarName = "KUP_POSTANSKI_BROJ", targetType = Types.VARCHAR)
    @XmlAttribute(name = "PostanskiBroj")
    private String postanskiBroj;

    @StoredFPCall(parametarName = "KUP_GRAD", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Grad")
    private String grad;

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

    public String getOib() {
        return oib;
    }

    public void setOib(String oib) {
        this.oib = oib;
    }

    public String getAdresa() {
        return adresa;
    }

    public void setAdresa(String adresa) {
        this.adresa = adresa;
    }

    public String getPostanskiBroj() {
        return postanskiBroj;
    }

    public void setPostanskiBroj(String postanskiBroj) {
        this.postanskiBroj = postanskiBroj;
    }

    public String getGrad() {
        return grad;
    }

    public void setGrad(String grad) {
        this.grad = grad;
    }
}
