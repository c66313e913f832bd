/*
 * Represents one VAT line, holding rate, taxable base and tax amount as strings that are written
 * as three child elements. createFromBigDecimal turns BigDecimal values into two-decimal strings,
 * and the getters serve the FiskalniPorez interface whose entries IIIFiskalSalesBookRequest
 * collects.
 */
package hr.taltalix.pos.fiskalizacija.si;

import hr.taltalix.pos.fiskalizacija.FiskalniPorez;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.eclipse.persistence.oxm.annotations.XmlPath;

/**
 * A Slovenian VAT line under TaxesPerSeller (VAT: TaxRate, TaxableAmount, TaxAmount).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IIIFiskalTaxesPerSeller implements FiskalniPorez {

    @XmlPath("TaxRate/text()")
    private String stopa;

    @XmlPath("TaxableAmount/text()")
    private String osnovica;

    @XmlPath("TaxAmount/text()")
    private String iznos;

    public IIIFiskalTaxesPerSeller() {
    }

    /**
     * Stores the strings unchanged; use it when the values are already formatted, otherwise use
     * createFromBigDecimal.
     */
    public IIIFiskalTaxesPerSeller(String stopa, String osnovica, String iznos) {
        this.stopa = stopa;
        this.osnovica = osnovica;
        this.iznos = iznos;
    }

    /**
     * Formats each value with two decimals, rounded half up; null stays null.
     */
    public static IIIFiskalTaxesPerSeller createFromBigDecimal(BigDecimal stopa, BigDecimal osnovica, BigDecimal iznos) {
        return new IIIFiskalTaxesPerSeller(format(stopa), format(osnovica), format(iznos));
    }

    /**
     * setScale(2, HALF_UP) pads or rounds to exactly two decimals: 22 gives "22.00", 9.5 gives
     * "9.50", 1.005 gives "1.01" and 1.004 gives "1.00".
     */
    private static String format(BigDecimal value) {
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
        // Shows the three stored strings, with null ones printed as the text null.
        return "IIIFiskalTaxesPerSeller{stopa=" + stopa + ", osnovica=" + osnovica + ", iznos=" + iznos + "}";
    }
}
