/*
 * Holds the data of one sales-book invoice and maps it to XML elements through MOXy XmlPath
 * annotations, read on the fields directly. FiskalSalesBookRequestBuilder fills it, and
 * FiskalInvoiceRequestBuilder then nests it in an InvoiceRequest. All amounts and dates arrive as
 * ready strings, so no number formatting happens here. Only three getters exist; the other fields
 * have no getters and reach the XML through field access.
 */
package hr.taltalix.pos.fiskalizacija.si;

import hr.taltalix.pos.fiskalizacija.FiskalniPorez;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

import org.eclipse.persistence.oxm.annotations.XmlPath;
import org.eclipse.persistence.oxm.annotations.XmlPaths;

/**
 * A Slovenian sales-book (paragon) invoice, sent later for a bill written by hand from a
 * numbered paragon book (set and serial number).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IIIFiskalSalesBookRequest {

    @XmlPath("TaxNumber/text()")
    private String oib;

    @XmlPath("IssueDate/text()")
    private String datumRacuna;

    /**
     * InvoiceNumber, SetNumber and SerialNumber share the SalesBookIdentifier parent, so the three
     * are written as siblings inside one element.
     */
    @XmlPath("SalesBookIdentifier/InvoiceNumber/text()")
    private String brojcanaOznakaParagonRacuna;

    @XmlPath("SalesBookIdentifier/SetNumber/text()")
    private String setNumber;

    @XmlPath("SalesBookIdentifier/SerialNumber/text()")
    private String serialNumber;

    @XmlPath("BusinessPremiseID/text()")
    private String oznakaPoslovnogProstora;

    @XmlPath("CustomerVATNumber/text()")
    private String customerVatNumber;

    @XmlPath("InvoiceAmount/text()")
    private String iznosUkupno;

    @XmlPath("PaymentAmount/text()")
    private String iznosPlaceno;

    /**
     * Each entry of pdv becomes one VAT element under TaxesPerSeller and is marshalled with the
     * mappings of IIIFiskalTaxesPerSeller; this mapping is the only one here written with the fu
     * prefix.
     */
    @XmlPaths({ @XmlPath("fu:TaxesPerSeller/fu:VAT") })
    @XmlElements({ @XmlElement(type = IIIFiskalTaxesPerSeller.class) })
    private Collection<FiskalniPorez> pdv;

    /**
     * Shares the TaxesPerSeller path with pdv and iznosNePodlOpor, so these amounts sit beside the
     * VAT lines in the same parent.
     */
    @XmlPath("TaxesPerSeller/ExemptVATTaxableAmount/text()")
    private String iznosOslobodjenaPdv;

    @XmlPath("TaxesPerSeller/NontaxableAmount/text()")
    private String iznosNePodlOpor;

    public IIIFiskalSalesBookRequest() {
    }

    public IIIFiskalSalesBookRequest(String oib, String datumRacuna, String brojcanaOznakaParagonRacuna, String setNumber,
            String serialNumber, String oznakaPoslovnogProstora, String customerVatNumber, String iznosUkupno,
            String iznosPlaceno, Collection<FiskalniPorez> pdv, String iznosOslobodjenaPdv, String iznosNePodlOpor) {
        this.oib = oib;
        this.datumRacuna = datumRacuna;
        this.brojcanaOznakaParagonRacuna = brojcanaOznakaParagonRacuna;
        this.setNumber = setNumber;
        this.serialNumber = serialNumber;
        this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
        this.customerVatNumber = customerVatNumber;
        this.iznosUkupno = iznosUkupno;
        this.iznosPlaceno = iznosPlaceno;
        // The collection is stored as given, not copied, so later changes made by the caller
        // appear in the XML.
        this.pdv = pdv;
        this.iznosOslobodjenaPdv = iznosOslobodjenaPdv;
        this.iznosNePodlOpor = iznosNePodlOpor;
    }

    public String getOib() {
        return oib;
    }

    public String getBrojcanaOznakaParagonRacuna() {
        return brojcanaOznakaParagonRacuna;
    }

    public Collection<FiskalniPorez> getPdv() {
        return pdv;
    }
}
