/*
 * Holds one data record for an offline transfer. JAXB writes and reads the root element
 * KasaPromet, with seven scalar values as attributes and a nested list of OfflineRacun under
 * Racuni. Each scalar field also carries a StoredFPCall that pairs it with an upper-case parameter
 * name and a java.sql.Types code; the list field has none. The getters return the stored
 * references directly.
 */
package hr.taltalix.pos.data.offline_data_transfer;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.dataSerilaizers.DateAdapter;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "KasaPromet")
@XmlAccessorType(XmlAccessType.FIELD)
public class OfflineKasa {

    @XmlAttribute(name = "sifra")
    @StoredFPCall(parametarName = "SIFRA", targetType = Types.VARCHAR)
    private String sifra;
    @XmlAttribute(name = "godina")
    @StoredFPCall(parametarName = "GODINA", targetType = Types.NUMERIC)
    private Integer godina;
    /**
     * The attribute text for this date passes through DateAdapter in both directions, so its
     * format is decided there, not here.
     */
    @XmlAttribute(name = "datum")
    @XmlJavaTypeAdapter(DateAdapter.class)
    @StoredFPCall(parametarName = "DATUM", targetType = Types.DATE)
    private Date datum;
    @XmlAttribute(name = "tecaj")
    @StoredFPCall(parametarName = "TECAJ", targetType = Types.NUMERIC)
    private BigDecimal tecaj;
    /**
     * Here the field name differs from both external names: Java code uses redniBrojNarudzbe,
     * while the XML attribute and the StoredFPCall parameter use the sljedeci forms shown. The
     * next field follows the same pattern.
     */
    @XmlAttribute(name = "sljedeciBrojNarudzbe")
    @StoredFPCall(parametarName = "SLJEDECI_BROJ_NARUDZBE", targetType = Types.NUMERIC)
    private Integer redniBrojNarudzbe;
    @XmlAttribute(name = "sljedeciBrojRacuna")
    @StoredFPCall(parametarName = "SLJEDECI_BROJ_RACUNA", targetType = Types.NUMERIC)
    private Integer redniBrojRacuna;
    @XmlAttribute(name = "verzijaBaze")
    @StoredFPCall(parametarName = "VERZIJA_BAZE", targetType = Types.NUMERIC)
    private Integer verzijaBaze;

    /**
     * Marshals as a Racuni wrapper that holds one Racun element per entry. A null list leaves the
     * wrapper out, while an empty list writes an empty Racuni element. With no StoredFPCall, this
     * list travels only in the XML.
     */
    @XmlElementWrapper(name = "Racuni")
    @XmlElement(name = "Racun")
    private List<OfflineRacun> offlineRacuni;

    /**
     * Fills every scalar field but leaves offlineRacuni null, so setOfflineRacuni must be called
     * before marshalling if the Racuni wrapper is to appear.
     */
    public OfflineKasa(String sifra, Integer godina, Date datum, BigDecimal tecaj, Integer redniBrojNarudzbe, Integer redniBrojRacuna, Integer verzijaBaze) {
        this.sifra = sifra;
        this.godina = godina;
        this.datum = datum;
        this.tecaj = tecaj;
        this.redniBrojNarudzbe = redniBrojNarudzbe;
        this.redniBrojRacuna = redniBrojRacuna;
        this.verzijaBaze = verzijaBaze;
    }

    /**
     * JAXB needs this no-argument constructor to create the object when unmarshalling, after which
     * it sets the fields directly.
     */
    public OfflineKasa() {}

    public List<OfflineRacun> getOfflineRacuni() {
        return offlineRacuni;
    }

    public void setOfflineRacuni(List<OfflineRacun> offlineRacuni) {
        this.offlineRacuni = offlineRacuni;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public Integer getGodina() {
        return godina;
    }

    public void setGodina(Integer godina) {
        this.godina = godina;
    }

    public Date getDatum() {
        return datum;
    }

    public void setDatum(Date datum) {
        this.datum = datum;
    }

    public BigDecimal getTecaj() {
        return tecaj;
    }

    public void setTecaj(BigDecimal tecaj) {
        this.tecaj = tecaj;
    }

    public Integer getRedniBrojNarudzbe() {
        return redniBrojNarudzbe;
    }

    public void setRedniBrojNarudzbe(Integer redniBrojNarudzbe) {
        this.redniBrojNarudzbe = redniBrojNarudzbe;
    }

    public Integer getRedniBrojRacuna() {
        return redniBrojRacuna;
    }

    public void setRedniBrojRacuna(Integer redniBrojRacuna) {
        this.redniBrojRacuna = redniBrojRacuna;
    }

    public Integer getVerzijaBaze() {
        return verzijaBaze;
    }

    public void setVerzijaBaze(Integer verzijaBaze) {
        this.verzijaBaze = verzijaBaze;
    }
}
