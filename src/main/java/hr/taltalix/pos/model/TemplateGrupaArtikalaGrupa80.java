/*
 * Groups the turnover rows of one article group and totals their turnover, VAT and PoT amounts.
 * The totals are computed lazily: every total getter calls sumIfNeeded. That method walks the
 * detail collection once and caches the three sums until setDetalji clears the summed flag. The
 * string getters format the cached numbers and chain their filler widths, because the VAT and PoT
 * fillers subtract the lengths of the strings returned by the getters before them. The AsNumber
 * getters give parent groups the raw sums.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;

/**
 Arome
----------------------------------------
Stopa PDV-a: 25,00%       5.000,53kn 
Stopa PoT-a:               1.000,80kn 
         UKUPAN PROMET:    5.000,87kn

 */

public class TemplateGrupaArtikalaGrupa80 {
    
    private String grupaArtikala;
    private String stopaPdv;
    private String stopaPpot;
    private BigDecimal ukupanPromet;
    private BigDecimal ukupanPdv;
    private BigDecimal ukupanPpot;
    
    /**
     * Each row supplies turnover, VAT and PoT through its AsNumber getters.
     */
    private Collection<TemplatePrometGrupeByMjestaDetalj80> detalji;
    
    /**
     * True once the three totals reflect detalji. Changing the collection in place after a sum is
     * not picked up until setDetalji runs again.
     */
    private boolean summed = false;

    public TemplateGrupaArtikalaGrupa80() {
    }
    
    public TemplateGrupaArtikalaGrupa80(String grupaArtikala, String stopaPdv, String stopaPpot, Collection<TemplatePrometGrupeByMjestaDetalj80> detalji) {
        this.grupaArtikala = grupaArtikala;
        this.stopaPdv = stopaPdv;
        this.stopaPpot = stopaPpot;
        // Going through setDetalji also resets summed, so a reused instance is never left with
        // stale totals.
        setDetalji(detalji);
    }            

    public void setGrupaArtikala(String grupaArtikala) {
        this.grupaArtikala = grupaArtikala;
    }

    public String getGrupaArtikala() {
        // The rate and group getters all wrap at 30 characters, and they re-wrap on every call.
        return WrappedText.wrap(grupaArtikala, 30, true).getText();
    }

    /**
     * String tek zato da se wrappa kad je previ dug
     */
    public String getStopaPdv() {
        return WrappedText.wrap(stopaPdv, 30, true).getText();
    }

    public void setStopaPdv(String stopaPdv) {
        this.stopaPdv = stopaPdv;
    }

    /**
     * String tek zato da se wrappa kad je previ dug
     */
    public String getStopaPpot() {
        return WrappedText.wrap(stopaPpot, 30, true).getText();
    }

    public void setStopaPpot(String stopaPpot) {
        this.stopaPpot = stopaPpot;
    }

    public String getUkupanPromet() {
        sumIfNeeded();
        // The filler is 13 minus the amount length. An 8-character amount gets 5, so the whole
        // string is 13 characters long.
        int length = 13;
        String s = TextFormatter.getCurrency(ukupanPromet, 2);
        return UtilitiesText.getEmptyString(length - s.length()) + s;
    }

    public String getUkupanPdv() {
        sumIfNeeded();
        String s = TextFormatter.getCurrency(ukupanPdv, 2);
        // The VAT filler subtracts the full turnover string, this amount and 13 fixed columns from
        // 40. With 13 for turnover and 8 for VAT, it is 40 - 13 - 8 - 13 = 6.
        return UtilitiesText.getEmptyString(40 - this.getUkupanPromet().length() - s.length() - 13) + s;
    }

    public String getUkupanPpot() {
        sumIfNeeded();
        String s = TextFormatter.getCurrency(ukupanPpot, 2);
        // This calls the turnover and VAT getters to measure them. With a 13-character turnover, a
        // 14-character VAT string and an 8-character PoT, the filler is 40 - 13 - 14 - 8 - 2 = 3.
        return UtilitiesText.getEmptyString(40 - this.getUkupanPromet().length() - this.getUkupanPdv().length() - s.length() - 2) + s;
    }

    /**
     * Lets the cost-centre group add this group's totals without parsing formatted text.
     */
    public BigDecimal getUkupanPrometAsNumber() {
        sumIfNeeded();
        return ukupanPromet;
    }
    
    public BigDecimal getUkupanPdvAsNumber() {
        sumIfNeeded();
        return ukupanPdv;
    }
    
    public BigDecimal getUkupanPpotAsNumber() {
        sumIfNeeded();
        return ukupanPpot;
    }

    public void setDetalji(Collection<TemplatePrometGrupeByMjestaDetalj80> detalji) {
        this.detalji = detalji;
        
        // Only clears the flag. The summing happens on the next getter call, not here.
        invalidateSum();
    }
    
    private void invalidateSum() {
        summed = false;
    }
    
    private void sumIfNeeded() {
        // The flag is set before looping, so the totals are built once per invalidation.
        if (summed) return;
        summed = true;
        
        // Starting at scale 2 keeps the totals at two decimals, even when detalji is null or empty
        // and the result is 0.00.
        ukupanPromet = new BigDecimal(new BigInteger("0"), 2);
        ukupanPdv = new BigDecimal(new BigInteger("0"), 2);
        ukupanPpot = new BigDecimal(new BigInteger("0"), 2);
        
        // A null collection is allowed and yields zero totals. A row returning null from an
        // AsNumber getter would make add throw.
        if (null != detalji) {
            for (TemplatePrometGrupeByMjestaDetalj80 d : detalji) {
                ukupanPromet = ukupanPromet.add(d.getIznosAsNumber());
                ukupanPdv = ukupanPdv.add(d.getIznosPdvAsNumber());   
                ukupanPpot = ukupanPpot.add(d.getIznosPpotAsNumber());   
            }
        }
    }

    public Collection<TemplatePrometGrupeByMjestaDetalj80> getDetalji() {
        return detalji;
    }
    
    
}
