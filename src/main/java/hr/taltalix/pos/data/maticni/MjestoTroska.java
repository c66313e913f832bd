/*
 * Carries one MjestoTroska record between XML and the database layer. Each field is bound, by
 * field access, to an XML attribute and through StoredFPCall to a named parameter with a
 * java.sql.Types code. The accessors only read and write the fields, so they play no part in
 * marshalling.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.sql.Types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Mjesto troska artikla cjenika u izvozu maticnih podataka; pri uvozu se uparuje po sifri.
 */
@XmlRootElement(name = "MjestoTroska")
@XmlAccessorType(XmlAccessType.FIELD)
public class MjestoTroska {

    /**
     * All fields are boxed types, so an attribute missing from the XML leaves its field null
     * rather than false or 0.
     */
    @StoredFPCall(parametarName = "MT_SIFRA", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Sifra")
    private String sifra;

    @StoredFPCall(parametarName = "MT_NAZIV", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Naziv")
    private String naziv;

    /**
     * A null ispisNarudzbe or aktivno means the value was not supplied, and callers must handle it
     * apart from false.
     */
    @StoredFPCall(parametarName = "MT_ISPIS_NARUDZBE", targetType = Types.BOOLEAN)
    @XmlAttribute(name = "IspisNarudzbe")
    private Boolean ispisNarudzbe;

    @StoredFPCall(parametarName = "MT_AKTIVNO", targetType = Types.BOOLEAN)
    @XmlAttribute(name = "Aktivno")
    private Boolean aktivno;

    /**
     * The id is mapped as NUMERIC and held as a Long, which is null when the XML has no GasId
     * attribute.
     */
    @StoredFPCall(parametarName = "MT_GAS_ID", targetType = Types.NUMERIC)
    @XmlAttribute(name = "GasId")
    private Long gasId;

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

    public Boolean getIspisNarudzbe() {
        return ispisNarudzbe;
    }

    public void setIspisNarudzbe(Boolean ispisNarudzbe) {
        this.ispisNarudzbe = ispisNarudzbe;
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
}
