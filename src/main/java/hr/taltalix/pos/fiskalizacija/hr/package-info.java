/**
 * Fiskalizacija u Hrvatskoj: zahtjevi prema Poreznoj upravi u imenskom prostoru sheme f73,
 * s prefiksom tns koji koriste MOXy XmlPath mapiranja (npr. "tns:Racun/tns:Pdv/tns:Porez").
 */
@XmlSchema(namespace = "http://www.apis-it.hr/fin/2012/types/f73",
        elementFormDefault = XmlNsForm.QUALIFIED,
        xmlns = {@XmlNs(prefix = "tns", namespaceURI = "http://www.apis-it.hr/fin/2012/types/f73")})
package hr.taltalix.pos.fiskalizacija.hr;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
