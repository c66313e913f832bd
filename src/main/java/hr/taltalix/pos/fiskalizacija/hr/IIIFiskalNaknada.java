package hr.taltalix.pos.fiskalizacija.hr;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.eclipse.persistence.oxm.annotations.XmlPath;

/**
 * A fee on a Croatian fiscal bill (Naknada: NazivN, IznosN), such as the return fee on packaging.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IIIFiskalNaknada {

    @XmlPath("NazivN/text()")
    private String naziv;

    @XmlPath("IznosN/text()")
    private String iznos;

    public IIIFiskalNaknada() {
    }

    public IIIFiskalNaknada(String naziv, String iznos) {
        this.naziv = naziv;
        this.iznos = iznos;
    }

    public String getNaziv() {
        return naziv;
    }

    public String getIznos() {
        return iznos;
    }

    @Override
    public String toString() {
        return "IIIFiskalNaknada{naziv=" + naziv + ", iznos=" + iznos + "}";
    }
}
