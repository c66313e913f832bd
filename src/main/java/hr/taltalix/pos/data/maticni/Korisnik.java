/*
 * JAXB bean for a POS user that also serves as the source of stored-procedure parameters. Each
 * scalar field carries both an XML attribute name and a @StoredFPCall parameter name with its
 * java.sql.Types code. The two code sets are nested elements rather than attributes and have no
 * @StoredFPCall, so they exist only on the XML side. JAXB uses FIELD access and fills the fields
 * directly, so the plain getters and setters are for callers only.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Korisnik (konobar) kase u izvozu maticnih podataka, s dozvoljenim akcijama i cjenicima po
 * sifri.
 */
@XmlRootElement(name = "Korisnik")
@XmlAccessorType(XmlAccessType.FIELD)
public class Korisnik {

    @StoredFPCall(parametarName = "KOR_SIFRA", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Sifra")
    private String sifra;

    @StoredFPCall(parametarName = "KOR_IME", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Ime")
    private String ime;

    @StoredFPCall(parametarName = "KOR_LOZINKA", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Lozinka")
    private String lozinka;

    /**
     * This is Boolean rather than boolean, so a missing Aktivno attribute leaves null, which is
     * distinct from false, and a null value is not written back out.
     */
    @StoredFPCall(parametarName = "KOR_AKTIVNO", targetType = Types.BOOLEAN)
    @XmlAttribute(name = "Aktivno")
    private Boolean aktivno;

    @StoredFPCall(parametarName = "KOR_GAS_ID", targetType = Types.NUMERIC)
    @XmlAttribute(name = "GasId")
    private Long gasId;

    @StoredFPCall(parametarName = "KOR_OIB", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Oib")
    private String oib;

    @StoredFPCall(parametarName = "KOR_FOREIGN_OPERATOR", targetType = Types.BOOLEAN)
    @XmlAttribute(name = "ForeignOperator")
    private Boolean foreignOperator;

    @StoredFPCall(parametarName = "KOR_NAZIV_ZA_ISPIS", targetType = Types.VARCHAR)
    @XmlAttribute(name = "NazivZaIspis")
    private String nazivZaIspis;

    /**
     * The set starts as an empty HashSet, so a file without a SifreAkcije wrapper still yields an
     * empty, non-null set. Repeated codes collapse: SifraAkcije values A, B, A give a set of two.
     * On export the element order follows HashSet iteration and is not fixed.
     */
    @XmlElementWrapper(name = "SifreAkcija")
    @XmlElement(name = "SifraAkcije")
    private Set<String> sifraAkcije = new HashSet<String>();

    @XmlElementWrapper(name = "DozvoljeniCjenici")
    @XmlElement(name = "DozvoljeniCjenik")
    private Set<String> dozvoljeniCjenik = new HashSet<String>();

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getIme() {
        return ime;
    }

    public void setIme(String ime) {
        this.ime = ime;
    }

    public String getLozinka() {
        return lozinka;
    }

    public void setLozinka(String lozinka) {
        this.lozinka = lozinka;
    }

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

    public String getOib() {
        return oib;
    }

    public void setOib(String oib) {
        this.oib = oib;
    }

    public Boolean getForeignOperator() {
        return foreignOperator;
    }

    public void setForeignOperator(Boolean foreignOperator) {
        this.foreignOperator = foreignOperator;
    }

    public String getNazivZaIspis() {
        return nazivZaIspis;
    }

    public void setNazivZaIspis(String nazivZaIspis) {
        this.nazivZaIspis = nazivZaIspis;
    }

    public Set<String> getSifraAkcije() {
        return sifraAkcije;
    }

    /**
     * Both setters replace the set itself, so passing null leaves the field null for every later
     * reader. Both getters return the live set, so changes made through them alter this object.
     */
    public void setSifraAkcije(Set<String> sifraAkcije) {
        this.sifraAkcije = sifraAkcije;
    }

    public Set<String> getDozvoljeniCjenik() {
        return dozvoljeniCjenik;
    }

    public void setDozvoljeniCjenik(Set<String> dozvoljeniCjenik) {
        this.dozvoljeniCjenik = dozvoljeniCjenik;
    }
}
