/**
 * Fiskalizacija u Sloveniji: zahtjevi prema FURS-u u imenskom prostoru http://www.fu.gov.si/,
 * s prefiksom fu koji koriste MOXy XmlPath mapiranja (npr. "fu:Invoice/fu:TaxesPerSeller/fu:VAT").
 */
@XmlSchema(namespace = "http://www.fu.gov.si/",
        elementFormDefault = XmlNsForm.QUALIFIED,
        xmlns = {@XmlNs(prefix = "fu", namespaceURI = "http://www.fu.gov.si/")})
package hr.taltalix.pos.fiskalizacija.si;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
