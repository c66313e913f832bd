/*
 * Holds a reference to an earlier sales-book invoice by its invoice, set and serial numbers,
 * mapped with JAXB to the child elements InvoiceNumber, SetNumber and SerialNumber. The no-arg
 * constructor lets JAXB create instances. The full constructor requires all three values.
 */
package hr.taltalix.pos.fiskalizacija.si;

import hr.taltalix.common.utilities.UtilitiesText;

import java.util.ResourceBundle;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.eclipse.persistence.oxm.annotations.XmlPath;

@XmlAccessorType(XmlAccessType.FIELD)
public class IIIFiskalReferenceSalesBook {

    @XmlPath("InvoiceNumber/text()")
    private String brojcanaOznakaRacuna;

    @XmlPath("SetNumber/text()")
    private String setNumber;

    @XmlPath("SerialNumber/text()")
    private String serialNumber;

    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    public IIIFiskalReferenceSalesBook() {
    }

    public IIIFiskalReferenceSalesBook(String brojcanaOznakaRacuna, String setNumber, String serialNumber) {
        // If any one of the three values is null, nothing is stored and a localized
        // IllegalArgumentException is thrown; empty strings are still accepted.
        if (null == brojcanaOznakaRacuna || null == setNumber || null == serialNumber) {
            throw new IllegalArgumentException(BUNDLE.getString("error.podaciOParagonu"));
        }

        this.brojcanaOznakaRacuna = brojcanaOznakaRacuna;
        this.setNumber = setNumber;
        this.serialNumber = serialNumber;
    }
}
