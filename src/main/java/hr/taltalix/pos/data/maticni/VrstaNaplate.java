/*
 * Carries one VrstaNaplate. Each field has both an XmlAttribute name and a StoredFPCall parameter
 * with a java.sql.Types code, and the accessors only read and write the fields. Unlike the
 * prefixed names in the neighbouring classes, the parameter names here have no prefix. The XML
 * attribute names are capitalised forms of the parameter names, except SifraZaFiskalizaciju and
 * Redosljed.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.math.BigDecimal;
import java.sql.Types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Field access binds every non-transient field to XML, annotated or not, so getters and setters do
 * not affect marshalling.
 */
@XmlRootElement(name = "VrstaNaplate")
@XmlAccessorType(XmlAccessType.FIELD)
public class VrstaNaplate {

    /**
     * All fields are boxed, so an attribute missing from the XML stays null rather than false or
     * 0. Code reading obr, obavezniPodaci or the counts must allow for null.
     */
    @XmlAttribute(name = "Sifra")
    @StoredFPCall(parametarName = "SIFRA", targetType = Types.VARCHAR)
    private String sifra;
    /**
     * Naziv is free text, and nothing here checks its length or whether it is empty.
     */
    @XmlAttribute(name = "Naziv")
    @StoredFPCall(parametarName = "NAZIV", targetType = Types.VARCHAR)
    private String naziv;
    /**
     * Irn is an Integer sent as NUMERIC. It is null when the attribute is missing, so unboxing it
     * without a check throws a NullPointerException.
     */
    @XmlAttribute(name = "Irn")
    @StoredFPCall(parametarName = "IRN", targetType = Types.NUMERIC)
    private Integer irn;
    @XmlAttribute(name = "Obr")
    @StoredFPCall(parametarName = "OBR", targetType = Types.BOOLEAN)
    private Boolean obr;
    @XmlAttribute(name = "ObavezniPodaci")
    @StoredFPCall(parametarName = "OBAVEZNI_PODACI", targetType = Types.BOOLEAN)
    private Boolean obavezniPodaci;
    /**
     * The plugin type is a plain Integer, not an enum. Nothing in this class limits which values
     * it may hold.
     */
    @XmlAttribute(name = "PluginTip")
    @StoredFPCall(parametarName = "PLUGIN_TIP", targetType = Types.NUMERIC)
    private Integer pluginTip;
    /**
     * BrojKopija has no default here. A missing attribute gives null, not 0 or 1, so a caller that
     * prints copies must supply its own fallback.
     */
    @XmlAttribute(name = "BrojKopija")
    @StoredFPCall(parametarName = "BROJ_KOPIJA", targetType = Types.NUMERIC)
    private Integer brojKopija;
    /**
     * The id is held as a Long and mapped as NUMERIC, the same way as the GasId fields of the
     * other master-data classes.
     */
    @XmlAttribute(name = "GasId")
    @StoredFPCall(parametarName = "GAS_ID", targetType = Types.NUMERIC)
    private Long gasId;
    /**
     * XML and parameter names differ here: attribute SifraZaFiskalizaciju maps to parameter
     * FISKALIZACIJA.
     */
    @XmlAttribute(name = "SifraZaFiskalizaciju")
    @StoredFPCall(parametarName = "FISKALIZACIJA", targetType = Types.VARCHAR)
    private String sifraZaFiskalizaciju;
    /**
     * The attribute and the parameter use the spelling Redosljed/REDOSLJED. Changing either breaks
     * the match with existing XML or with the procedure.
     */
    @XmlAttribute(name = "Redosljed")
    @StoredFPCall(parametarName = "REDOSLJED", targetType = Types.NUMERIC)
    private Integer redosljed;

    /**
     * The maximum amount is a BigDecimal with no bound or scale enforced here. It is null when no
     * limit is given in the XML.
     */
    @XmlAttribute(name = "MaksimalniIznos")
    @StoredFPCall(parametarName = "MAKSIMALNI_IZNOS", targetType = Types.NUMERIC)
    private BigDecimal maksimalniIznos;

    /**
     * OznakaNapojnice is boxed like the other flags, so it can be true, false or null.
     */
    @XmlAttribute(name = "OznakaNapojnice")
    @StoredFPCall(parametarName = "OZNAKA_NAPOJNICE", targetType = Types.BOOLEAN)
    private Boolean oznakaNapojnice;

    /**
     * These accessors come before the rest but behave the same: they return and set the field
     * unchanged.
     */
    public BigDecimal getMaksimalniIznos() {
        return maksimalniIznos;
    }

    public void setMaksimalniIznos(BigDecimal maksimalniIznos) {
        this.maksimalniIznos = maksimalniIznos;
    }

    public Boolean getOznakaNapojnice() {
        return oznakaNapojnice;
    }

    public void setOznakaNapojnice(Boolean oznakaNapojnice) {
        this.oznakaNapojnice = oznakaNapojnice;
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
	public Integer getIrn() {
		return irn;
	}
	public void setIrn(Integer irn) {
		this.irn = irn;
	}
	public Boolean getObr() {
		return obr;
	}
	public void setObr(Boolean obr) {
		this.obr = obr;
	}
	public Boolean getObavezniPodaci() {
		return obavezniPodaci;
	}
	public void setObavezniPodaci(Boolean obavezniPodaci) {
		this.obavezniPodaci = obavezniPodaci;
	}
	public Integer getPluginTip() {
		return pluginTip;
	}
	public void setPluginTip(Integer pluginTip) {
		this.pluginTip = pluginTip;
	}
	public Integer getBrojKopija() {
		return brojKopija;
	}
	public void setBrojKopija(Integer brojKopija) {
		this.brojKopija = brojKopija;
	}
	public Long getGasId() {
		return gasId;
	}
	public void setGasId(Long gasId) {
		this.gasId = gasId;
	}
	public String getSifraZaFiskalizaciju() {
		return sifraZaFiskalizaciju;
	}
	public void setSifraZaFiskalizaciju(String sifraZaFiskalizaciju) {
		this.sifraZaFiskalizaciju = sifraZaFiskalizaciju;
	}
	public Integer getRedosljed() {
		return redosljed;
	}
	public void setRedosljed(Integer redosljed) {
		this.redosljed = redosljed;
	}
}
