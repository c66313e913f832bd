package hr.taltalix.pos.data.offline_data_transfer;

import hr.taltalix.dataSerilaizers.DateAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Root of an offline transfer file: the till's data with its bills (KasaPromet) and the date the
 * data was exported for.
 */
@XmlRootElement(name = "RacunList")
@XmlAccessorType(XmlAccessType.FIELD)
public class OfflineRacunList {

    @XmlAttribute(name = "datum")
    @XmlJavaTypeAdapter(DateAdapter.class)
    private Date datum;

    @XmlElement(name = "KasaPromet")
    private OfflineKasa offlineKasa;

    public Date getDatum() {
        return datum;
    }

    public void setDatum(Date datum) {
        this.datum = datum;
    }

    public OfflineKasa getOfflineKasa() {
        return offlineKasa;
    }

    public void setOfflineKasa(OfflineKasa offlineKasa) {
        this.offlineKasa = offlineKasa;
    }
}
