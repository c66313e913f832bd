package hr.taltalix.pos.data;

import java.math.BigDecimal;

/**
 * The tax view of an item: amount, VAT and consumption-tax rates and amounts, return fee.
 */
public interface StavkaPorezContext {

    BigDecimal getIznos();

    BigDecimal getIznosPdv();

    void setIznosPdv(BigDecimal iznosPdv);

    BigDecimal getIznosPpot();

    void setIznosPpot(BigDecimal iznosPpot);

    BigDecimal getStopaPdv();

    BigDecimal getStopaPpot();

    BigDecimal getIznosMinusPovratnaNaknada();

    BigDecimal calculatePovratnaNaknada();

    BigDecimal getIznosPovratneNaknade();
}
