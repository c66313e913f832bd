/*
 * Holds the three values that name the invoice a storno refers to. MOXy maps them, through the
 * fields, to the BusinessPremiseID, ElectronicDeviceID and InvoiceNumber child elements.
 */
package hr.taltalix.pos.fiskalizacija.si;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.eclipse.persistence.oxm.annotations.XmlPath;

/**
 * Identifies the original invoice a Slovenian storno refers to (premise, device, number).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IIIFiskalReferenceInvoice {

    @XmlPath("BusinessPremiseID/text()")
    private String oznakaPoslovnogProstora;

    @XmlPath("ElectronicDeviceID/text()")
    private String oznakaNaplatnogUredjaja;

    /**
     * Integer rather than String, so the number is written as plain digits with no text
     * formatting.
     */
    @XmlPath("InvoiceNumber/text()")
    private Integer brojcanaOznakaRacuna;

    /**
     * The XML binding needs this constructor to create instances.
     */
    public IIIFiskalReferenceInvoice() {
    }

    public IIIFiskalReferenceInvoice(String oznakaPoslovnogProstora, String oznakaNaplatnogUredjaja, Integer brojcanaOznakaRacuna) {
        this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
        this.oznakaNaplatnogUredjaja = oznakaNaplatnogUredjaja;
        this.brojcanaOznakaRacuna = brojcanaOznakaRacuna;
    }

    public String getOznakaPoslovnogProstora() {
        return oznakaPoslovnogProstora;
    }

    public String getOznakaNaplatnogUredjaja() {
        return oznakaNaplatnogUredjaja;
    }

    public Integer getBrojcanaOznakaRacuna() {
        return brojcanaOznakaRacuna;
    }
}
