package hr.taltalix.pos.data;

import java.math.BigDecimal;

/**
 * Zbroj loyalty popusta stavaka racuna za jedan par poreznih stopa (PDV, PPOT), za prijavu
 * iskoristenja loyalty kartice u Operi. Konstruktor odgovara HQL obliku
 * "select new OperaLoyaltyTaxItem(s.stopaPdv, s.stopaPpot, SUM(s.loyaltyIznosPopust))".
 */
public class OperaLoyaltyTaxItem {

    private final BigDecimal stopaPdv;
    private final BigDecimal stopaPpot;
    private final BigDecimal iznos;

    public OperaLoyaltyTaxItem(BigDecimal stopaPdv, BigDecimal stopaPpot, BigDecimal iznos) {
        this.stopaPdv = stopaPdv;
        this.stopaPpot = stopaPpot;
        this.iznos = iznos;
    }

    public BigDecimal getStopaPdv() {
        return stopaPdv;
    }

    public BigDecimal getStopaPpot() {
        return stopaPpot;
    }

    public BigDecimal getIznos() {
        return iznos;
    }
}
