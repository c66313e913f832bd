package hr.taltalix.pos.data;

import java.math.BigDecimal;

/**
 * The return fee (deposit on packaging) of a bill: how many pieces carry it and the fee per piece.
 * A bill without such items gets the empty instance, whose total is zero.
 */
public class PovratnaNaknada {

    private BigDecimal kolicina = BigDecimal.ZERO;
    private BigDecimal iznosPovratneNaknade = BigDecimal.ZERO;

    public PovratnaNaknada() {
    }

    public PovratnaNaknada(BigDecimal kolicina, BigDecimal iznosPovratneNaknade) {
        this.kolicina = null == kolicina ? BigDecimal.ZERO : kolicina;
        this.iznosPovratneNaknade = null == iznosPovratneNaknade ? BigDecimal.ZERO : iznosPovratneNaknade;
    }

    public BigDecimal getKolicina() {
        return kolicina;
    }

    public BigDecimal getIznosPovratneNaknade() {
        return iznosPovratneNaknade;
    }

    /**
     * Pieces times the fee per piece.
     */
    public BigDecimal getTotalPovratneNaknade() {
        return kolicina.multiply(iznosPovratneNaknade);
    }

    public boolean isNotZero() {
        return BigDecimal.ZERO.compareTo(getTotalPovratneNaknade()) != 0;
    }

    @Override
    public String toString() {
        return "PovratnaNaknada{kolicina=" + kolicina + ", iznosPovratneNaknade=" + iznosPovratneNaknade + "}";
    }
}
