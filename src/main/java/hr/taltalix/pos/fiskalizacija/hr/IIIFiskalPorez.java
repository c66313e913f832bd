/*
 * Holds one tax line as three strings that MOXy maps, through the fields, to the Stopa, Osnovica
 * and Iznos child elements. The no-argument constructor lets the XML binding create instances.
 * createFromBigDecimal turns numbers into the two-decimal text a request carries.
 */
package hr.taltalix.pos.fiskalizacija.hr;

import hr.taltalix.pos.fiskalizacija.FiskalniPorez;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.eclipse.persistence.oxm.annotations.XmlPath;

/**
 * A Croatian tax line (Porez: Stopa, Osnovica, Iznos) of the PDV or PNP list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IIIFiskalPorez implements FiskalniPorez {

    @XmlPath("Stopa/text()")
    private String stopa;

    @XmlPath("Osnovica/text()")
    private String osnovica;

    @XmlPath("Iznos/text()")
    private String iznos;

    public IIIFiskalPorez() {
    }

    public IIIFiskalPorez(String stopa, String osnovica, String iznos) {
        this.stopa = stopa;
        this.osnovica = osnovica;
        this.iznos = iznos;
    }

    /**
     * Formats each value with two decimals, rounded half up; null stays null.
     */
    public static IIIFiskalPorez createFromBigDecimal(BigDecimal stopa, BigDecimal osnovica, BigDecimal iznos) {
        return new IIIFiskalPorez(format(stopa), format(osnovica), format(iznos));
    }

    static String format(BigDecimal value) {
        // HALF_UP to two places, so 25 becomes "25.00" and 12.345 becomes "12.35". A null value
        // stays null instead of turning into "0.00".
        return null == value ? null : value.setScale(2, RoundingMode.HALF_UP).toString();
    }

    @Override
    public String getStopa() {
        return stopa;
    }

    @Override
    public String getOsnovica() {
        return osnovica;
    }

    @Override
    public String getIznos() {
        return iznos;
    }

    @Override
    public String toString() {
        return "IIIFiskalPorez{stopa=" + stopa + ", osnovica=" + osnovica + ", iznos=" + iznos + "}";
    }
}
