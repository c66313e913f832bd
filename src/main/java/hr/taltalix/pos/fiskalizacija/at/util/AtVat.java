package hr.taltalix.pos.fiskalizacija.at.util;

import java.math.BigDecimal;

/**
 * Austrian VAT groups as the AT fiscal service names them, with their rate in percent (the same
 * rates AtPorezneGrupe maps from).
 */
public enum AtVat {
    STANDARD(new BigDecimal("20.00")),
    REDUCED_1(new BigDecimal("13.00")),
    REDUCED_2(new BigDecimal("10.00")),
    SPECIAL(new BigDecimal("2.50")),
    ZERO(new BigDecimal("0.00"));

    private final BigDecimal stopa;

    AtVat(BigDecimal stopa) {
        this.stopa = stopa;
    }

    public BigDecimal getStopa() {
        return stopa;
    }
}
