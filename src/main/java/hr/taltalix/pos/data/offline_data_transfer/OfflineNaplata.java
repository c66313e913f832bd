/*
 * Holds one payment record, the NaplataRacuna element, for the offline transfer. JAXB writes the
 * scalar fields and a list of OfflineDetaljNaplate under DetaljiNaplate, and reads them back the
 * same way. Every scalar field carries a StoredFPCall with a parameter name and a java.sql.Types
 * code, while the detail list has none. The class declares no constructor, so the implicit
 * no-argument one serves JAXB and all other state is set through the plain setters.
 */
package hr.taltalix.pos.data.offline_data_transfer;

import hr.taltalix.common.data.StoredFPCall;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "NaplataRacuna")
@XmlAccessorType(XmlAccessType.FIELD)
public class OfflineNaplata {

    /**
     * Field access binds every non-static, non-transient field even without an annotation, so id,
     * which has no XmlAttribute, is written as a child element named id rather than as an
     * attribute.
     */
    @StoredFPCall(parametarName = "ID", targetType = Types.NUMERIC)
    private Long id;

    /**
     * The parameter name SIFRA differs from both this field and its XML attribute name
     * cjenikVnSifra, so a lookup by parameter name and one by attribute name use different keys.
     */
    @StoredFPCall(parametarName = "SIFRA", targetType = Types.VARCHAR)
    @XmlAttribute(name = "cjenikVnSifra")
    private String cjenikVnSifra;

    /**
     * As a primitive int, this value is always written and reads as 0 when the attribute is
     * absent. The boxed fields behave differently: a null value leaves their attribute out.
     */
    @StoredFPCall(parametarName = "BROJ_GOSTIJU", targetType = Types.NUMERIC)
    @XmlAttribute(name = "brojGostiju")
    private int brojGostiju;

    @StoredFPCall(parametarName = "SREDSTVO_PLA_NAZIV", targetType = Types.VARCHAR)
    @XmlAttribute(name = "sredstvoPlaNaziv")
    private String sredstvoPlaNaziv;

    @StoredFPCall(parametarName = "SREDSTVO_PLA_SIFRA", targetType = Types.VARCHAR)
    @XmlAttribute(name = "sredstvoPlaSifra")
    private String sredstvoPlaSifra;

    @StoredFPCall(parametarName = "POPUST_TIP", targetType = Types.VARCHAR)
    @XmlAttribute(name = "popustTip")
    private String popustTip;

    @StoredFPCall(parametarName = "STOPA_POPUST", targetType = Types.NUMERIC)
    @XmlAttribute(name = "stopaPopust")
    private BigDecimal stopaPopust;

    @StoredFPCall(parametarName = "IZNOS_POPUST", targetType = Types.NUMERIC)
    @XmlAttribute(name = "iznosPopust")
    private BigDecimal iznosPopust;

    /**
     * Like the discount amounts, this is a BigDecimal, so the written value keeps its scale; for
     * example, 12.50 stays 12.50 rather than becoming 12.5.
     */
    @StoredFPCall(parametarName = "TOTAL", targetType = Types.NUMERIC)
    @XmlAttribute(name = "total")
    private BigDecimal total;

    /**
     * Also a primitive int, so it is never null and defaults to 0, including when the attribute is
     * absent on input.
     */
    @StoredFPCall(parametarName = "REDNI_BROJ", targetType = Types.NUMERIC)
    @XmlAttribute(name = "redniBroj")
    private int redniBroj;

    @StoredFPCall(parametarName = "EXPORT_VANJSKI_SUSTAV", targetType = Types.VARCHAR)
    @XmlAttribute(name = "exportVanjskiSustav")
    private String exportVanjskiSustav;

    /**
     * "Y" when the amount counts toward the bill total, "N" otherwise.
     */
    @StoredFPCall(parametarName = "IZNOS_UKLJUCEN_U_TOTAL", targetType = Types.VARCHAR)
    @XmlAttribute(name = "iznosUkljucenUTotal")
    private String iznosUkljucenUTotal;

    /**
     * Id of the payment this one reverses, or null.
     */
    @StoredFPCall(parametarName = "STORNO_ID", targetType = Types.NUMERIC)
    @XmlAttribute(name = "stornoId")
    private Long stornoId;

    /**
     * A null list leaves out the DetaljiNaplate wrapper, while an empty list writes the wrapper
     * with no DetaljNaplate children.
     */
    @XmlElementWrapper(name = "DetaljiNaplate")
    @XmlElement(name = "DetaljNaplate")
    private List<OfflineDetaljNaplate> detaljiNaplate;

    public Long getId() {
        return id;
    }

    public String getCjenikVnSifra() {
        return cjenikVnSifra;
    }

    public int getBrojGostiju() {
        return brojGostiju;
    }

    public String getSredstvoPlaNaziv() {
        return sredstvoPlaNaziv;
    }

    public String getSredstvoPlaSifra() {
        return sredstvoPlaSifra;
    }

    public String getPopustTip() {
        return popustTip;
    }

    public BigDecimal getStopaPopust() {
        return stopaPopust;
    }

    public BigDecimal getIznosPopust() {
        return iznosPopust;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public int getRedniBroj() {
        return redniBroj;
    }

    public String getExportVanjskiSustav() {
        return exportVanjskiSustav;
    }

    public List<OfflineDetaljNaplate> getDetaljiNaplate() {
        return detaljiNaplate;
    }

    public void setDetaljiNaplate(List<OfflineDetaljNaplate> detaljiNaplate) {
        this.detaljiNaplate = detaljiNaplate;
    }

    /**
     * None of the setters check their input, so null strings, amounts or ids are stored exactly as
     * given and then omitted from the XML output.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setCjenikVnSifra(String cjenikVnSifra) {
        this.cjenikVnSifra = cjenikVnSifra;
    }

    public void setBrojGostiju(int brojGostiju) {
        this.brojGostiju = brojGostiju;
    }

    public void setSredstvoPlaNaziv(String sredstvoPlaNaziv) {
        this.sredstvoPlaNaziv = sredstvoPlaNaziv;
    }

    public void setSredstvoPlaSifra(String sredstvoPlaSifra) {
        this.sredstvoPlaSifra = sredstvoPlaSifra;
    }

    public void setPopustTip(String popustTip) {
        this.popustTip = popustTip;
    }

    public void setStopaPopust(BigDecimal stopaPopust) {
        this.stopaPopust = stopaPopust;
    }

    public void setIznosPopust(BigDecimal iznosPopust) {
        this.iznosPopust = iznosPopust;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public void setRedniBroj(int redniBroj) {
        this.redniBroj = redniBroj;
    }

    public void setExportVanjskiSustav(String exportVanjskiSustav) {
        this.exportVanjskiSustav = exportVanjskiSustav;
    }


    public String getIznosUkljucenUTotal() {
        return iznosUkljucenUTotal;
    }

    public void setIznosUkljucenUTotal(String iznosUkljucenUTotal) {
        this.iznosUkljucenUTotal = iznosUkljucenUTotal;
    }

    public Long getStornoId() {
        return stornoId;
    }

    public void setStornoId(Long stornoId) {
        this.stornoId = stornoId;
    }
}
