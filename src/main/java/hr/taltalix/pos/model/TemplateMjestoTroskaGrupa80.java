package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;

/**
 * Arome
==============================================
Stopa PDV-a: 25,00%
Stopa PoT-a:          2.880,00kn
This is an example of a
very long line that will
be done with wrapping.
Fourth line of this long
text.
Fifth line.
This is an example of a
very long line that will
be done with wrapping.
Fourth line of this long
ukupan promet:           2.880,00kn
Stopa PDV-a: 10,00%
Stopa PoT-a:             180,00kn
Unpromet:                  180,00kn
 */
public class TemplateMjestoTroskaGrupa80 {
    
    /**
     * Cost-centre totals are summed from each article group's own totals and cached until
     * setPodgrupe replaces the collection.
     */
    private String mjestoTroskaNaziv;
    private BigDecimal ukupanPromet;
    private BigDecimal ukupanPdv;
    private BigDecimal ukupanPpot;
    
    private Collection<TemplateGrupaArtikalaGrupa80> podgrupe;
    
    private boolean summed = false;

    public TemplateMjestoTroskaGrupa80() {
    }
    
    public TemplateMjestoTroskaGrupa80(String mjestoTroskaNaziv, Collection<TemplateGrupaArtikalaGrupa80> podgrupe) {
        this.mjestoTroskaNaziv = mjestoTroskaNaziv;
        setPodgrupe(podgrupe);
    }        

    public void setMjestoTroskaNaziv(String mjestoTroskaNaziv) {
        this.mjestoTroskaNaziv = mjestoTroskaNaziv;
    }

    public String getMjestoTroskaNaziv() {
        // The name wraps at 40 characters.
        return WrappedText.wrap(mjestoTroskaNaziv, 40, true).getText();
    }

    /**
     * These totals come back unpadded, unlike the article-group getters.
     */
    public String getUkupanPromet() {
        sumIfNeeded();
        return TextFormatter.getCurrency(ukupanPromet, 2);
    }

    public String getUkupanPdv() {
        sumIfNeeded();
        return TextFormatter.getCurrency(ukupanPdv, 2);
    }

    public String getUkupanPpot() {
        sumIfNeeded();
        return TextFormatter.getCurrency(ukupanPpot, 2);
    }

    /**
     * Tax is PDV plus PoT, so 25,00 and 10,00 give 35,00.
     */
    public String getUkupanPorez() {
        sumIfNeeded();
        return TextFormatter.getCurrency(ukupanPdv.add(ukupanPpot), 2);
    }

    public void setPodgrupe(Collection<TemplateGrupaArtikalaGrupa80> podgrupe) {
        this.podgrupe = podgrupe;
        
        invalidateSum();
    }

    private void invalidateSum() {
        summed = false;
    }
    
    /**
     * Null podgrupe yields three 0.00 totals. Changes inside the collection after summing are not
     * seen.
     */
    private void sumIfNeeded() {
        if (summed) return;
        summed = true;
        
        ukupanPromet = new BigDecimal(new BigInteger("0"), 2);
        ukupanPdv = new BigDecimal(new BigInteger("0"), 2);
        ukupanPpot = new BigDecimal(new BigInteger("0"), 2);
        // Each group sums its own details first, through its own cache.
        if (null != podgrupe) {
            for (TemplateGrupaArtikalaGrupa80 d : podgrupe) {
                ukupanPromet = ukupanPromet.add(d.getUkupanPrometAsNumber());   
                ukupanPdv = ukupanPdv.add(d.getUkupanPdvAsNumber());   
                ukupanPpot = ukupanPpot.add(d.getUkupanPpotAsNumber());   
            }
        }
    }

    public Collection<TemplateGrupaArtikalaGrupa80> getPodgrupe() {
        return podgrupe;
    }
    
    
}
