package hr.taltalix.pos.fiskalizacija.hr;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request to the fiscal service for the QR code printed on a fiscalised bill. The code carries
 * the bill's JIR (or, without one, its protective code ZKI), its date and time and its total.
 * All values are sent as the already formatted text.
 */
@XmlRootElement(name = "QRKodZahtjev")
@XmlAccessorType(XmlAccessType.FIELD)
public class IIIFiskalQRKodRequest {

    @XmlElement(name = "Jir")
    private String jir;
    @XmlElement(name = "ZastKod")
    private String zastitniKod;
    @XmlElement(name = "DatVrijeme")
    private String datumVrijeme;
    @XmlElement(name = "Iznos")
    private String iznos;

    /**
     * JAXB needs this to create instances.
     */
    public IIIFiskalQRKodRequest() {
    }

    public IIIFiskalQRKodRequest(String jir, String zastitniKod, String datumVrijeme, String iznos) {
        this.jir = jir;
        this.zastitniKod = zastitniKod;
        this.datumVrijeme = datumVrijeme;
        this.iznos = iznos;
    }

    public String getJir() {
        return jir;
    }

    public String getZastitniKod() {
        return zastitniKod;
    }

    public String getDatumVrijeme() {
        return datumVrijeme;
    }

    public String getIznos() {
        return iznos;
    }
}
