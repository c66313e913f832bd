/*
 * Describes one scheduled job for the master-data transfer. Each field is bound both to an
 * attribute of a ChronJob element and, through StoredFPCall, to a procedure parameter with its
 * java.sql.Types code. JAXB works on the fields under FIELD access, so data moves in and out of
 * XML without passing through the accessors.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.sql.Types;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Zakazani posao kase u izvozu maticnih podataka. Tip ponavljanja putuje kao naziv konstante
 * PonavljanjeType.
 */
@XmlRootElement(name = "ChronJob")
@XmlAccessorType(XmlAccessType.FIELD)
public class ChronJob {

    @StoredFPCall(parametarName = "CJ_NAZIV", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Naziv")
    private String naziv;

    @StoredFPCall(parametarName = "CJ_SIFRA", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Sifra")
    private String sifra;

    /**
     * Period is an Integer with no unit stated here; null stays distinct from zero.
     */
    @StoredFPCall(parametarName = "CJ_PERIOD", targetType = Types.NUMERIC)
    @XmlAttribute(name = "Period")
    private Integer period;

    /**
     * TIMESTAMP keeps the time of day as well as the date; the mutable Date held here is returned
     * as is by its getter.
     */
    @StoredFPCall(parametarName = "CJ_VRIJEME", targetType = Types.TIMESTAMP)
    @XmlAttribute(name = "Vrijeme")
    private Date vrijeme;

    @StoredFPCall(parametarName = "CJ_VRIJEME_ZAVRSAVA", targetType = Types.TIMESTAMP)
    @XmlAttribute(name = "VrijemeZavrsava")
    private Date vrijemeZavrsava;

    /**
     * A Boolean, so an absent attribute leaves null rather than false.
     */
    @StoredFPCall(parametarName = "CJ_AKTIVNO", targetType = Types.BOOLEAN)
    @XmlAttribute(name = "Aktivno")
    private Boolean aktivno;

    @StoredFPCall(parametarName = "CJ_CONSUMES", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Consumes")
    private String consumes;

    @StoredFPCall(parametarName = "CJ_PARAMETAR", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Parametar")
    private String parametar;

    /**
     * Held as a plain String, so nothing here checks that the text matches a PonavljanjeType
     * constant.
     */
    @StoredFPCall(parametarName = "CJ_TIP_PONAVLJANJA", targetType = Types.VARCHAR)
    @XmlAttribute(name = "TipPonavljanja")
    private String tipPonavljanja;

    /**
     * The days travel as one VARCHAR string; this class does not split or parse it.
     */
    @StoredFPCall(parametarName = "CJ_DANI_PONAVLJANJA", targetType = Types.VARCHAR)
    @XmlAttribute(name = "DaniPonavljanja")
    private String daniPonavljanja;

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public Date getVrijeme() {
        return vrijeme;
    }

    public void setVrijeme(Date vrijeme) {
        this.vrijeme = vrijeme;
    }

    public Date getVrijemeZavrsava() {
        return vrijemeZavrsava;
    }

    public void setVrijemeZavrsava(Date vrijemeZavrsava) {
        this.vrijemeZavrsava = vrijemeZavrsava;
    }

    public Boolean getAktivno() {
        return aktivno;
    }

    public void setAktivno(Boolean aktivno) {
        this.aktivno = aktivno;
    }

    public String getConsumes() {
        return consumes;
    }

    public void setConsumes(String consumes) {
        this.consumes = consumes;
    }

    public String getParametar() {
        return parametar;
    }

    public void setParametar(String parametar) {
        this.parametar = parametar;
    }

    public String getTipPonavljanja() {
        return tipPonavljanja;
    }

    public void setTipPonavljanja(String tipPonavljanja) {
        this.tipPonavljanja = tipPonavljanja;
    }

    /**
     * This field has a getter but no setter; JAXB still fills it from the DaniPonavljanja
     * attribute because FIELD access writes the field directly.
     */
    public String getDaniPonavljanja() {
        return daniPonavljanja;
    }
}
