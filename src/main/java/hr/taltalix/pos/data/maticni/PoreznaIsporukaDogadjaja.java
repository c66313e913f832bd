/*
 * Carries a link between a tax event and its tax supplies. The flag and the starting-supply id are
 * XML attributes. The supply and the event are nested elements, marked innerObject for the
 * StoredFPCall parameters. The accessors only read and write the fields.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.sql.Types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Veza poreznog dogadjaja i porezne isporuke u izvozu maticnih podataka: pocetna isporuka putuje
 * kao id, zavrsna (poreznaIsporuka) i dogadjaj kao cijeli objekti.
 */
@XmlRootElement(name = "PoreznaIsporukaDogadjaja")
@XmlAccessorType(XmlAccessType.FIELD)
public class PoreznaIsporukaDogadjaja {

    /**
     * Boxed, so a missing Aktivno attribute leaves null, not false.
     */
    @StoredFPCall(parametarName = "PID_AKTIVNO", targetType = Types.BOOLEAN)
    @XmlAttribute(name = "Aktivno")
    private Boolean aktivno;

    /**
     * Only the id of the starting supply is held, so it must refer to a supply the receiver
     * already has.
     */
    @StoredFPCall(parametarName = "PID_POCETNA_ISPORUKA_ID", targetType = Types.NUMERIC)
    @XmlAttribute(name = "PocetnaIsporukaId")
    private Long pocetnaIsporukaId;

    /**
     * The parameter is named for the closing supply, while the field and the element are named
     * PoreznaIsporuka. Renaming one side does not rename the other, and existing XML depends on
     * the element name.
     */
    @StoredFPCall(parametarName = "PID_ZAVRSNA_ISPORUKA", targetType = Types.VARCHAR, innerObject = PoreznaIsporuka.class)
    @XmlElement(name = "PoreznaIsporuka")
    private PoreznaIsporuka poreznaIsporuka;

    /**
     * PorezniDogadjaj's own fields carry only JAXB annotations and no StoredFPCall mapping.
     */
    @StoredFPCall(parametarName = "PID_POREZNI_DOGADJAJ", targetType = Types.VARCHAR, innerObject = PorezniDogadjaj.class)
    @XmlElement(name = "PorezniDogadjaj")
    private PorezniDogadjaj porezniDogadjaj;

    public Boolean getAktivno() {
        return aktivno;
    }

    public void setAktivno(Boolean aktivno) {
        this.aktivno = aktivno;
    }

    public Long getPocetnaIsporukaId() {
        return pocetnaIsporukaId;
    }

    public void setPocetnaIsporukaId(Long pocetnaIsporukaId) {
        this.pocetnaIsporukaId = pocetnaIsporukaId;
    }

    public PoreznaIsporuka getPoreznaIsporuka() {
        return poreznaIsporuka;
    }

    public void setPoreznaIsporuka(PoreznaIsporuka poreznaIsporuka) {
        this.poreznaIsporuka = poreznaIsporuka;
    }

    public PorezniDogadjaj getPorezniDogadjaj() {
        return porezniDogadjaj;
    }

    public void setPorezniDogadjaj(PorezniDogadjaj porezniDogadjaj) {
        this.porezniDogadjaj = porezniDogadjaj;
    }
}
