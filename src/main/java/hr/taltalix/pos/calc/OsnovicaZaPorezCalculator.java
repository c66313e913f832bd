package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.StavkaPorezContext;

import java.math.BigDecimal;

/**
 * Tax base of an item: its amount without the return fee and without the VAT and consumption tax
 * it contains. For example 12.50 with 2.50 VAT and no fee gives 10.00.
 */
public class OsnovicaZaPorezCalculator {

    public BigDecimal calculate(StavkaPorezContext stavka) {
        BigDecimal osnovica = stavka.getIznosMinusPovratnaNaknada();
        if (null != stavka.getIznosPdv()) {
            osnovica = osnovica.subtract(stavka.getIznosPdv());
        }
        if (null != stavka.getIznosPpot()) {
            osnovica = osnovica.subtract(stavka.getIznosPpot());
        }
        return osnovica;
    }
}
