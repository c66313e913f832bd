/*
 * One line of an order ticket in the 60 family: group, item name, quantity, an optional comment,
 * an image-comment field and a cancelled flag. The quantity getters right-align the number within
 * 32 columns. getKolicina reserves room for a cancellation mark when the item is cancelled, and
 * getKolicinaFill aligns the quantity after the item name. getKomentar returns the comment already
 * preceded by a line break, or an empty string when there is none.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

/**
 *******************************************************************************
 * <p>Narudzba
 *
 ********************************************************************************
 *  Novac    * 15.01.09 19:20
*****************************************************
*                           75                      *

 *******************************************************************************
 *  Novac    * 15.01.09 19:20
*****************************************************

1Cappuccino             1,00 
2Cappuccino             2,00 
3Cappuccino             3,00 
4Cappuccino             4,00 
5Cappuccino             5,00 
6Cappuccino             6,00 
7Cappuccino             7,00 
8Cappuccino             8,00 
9Cappuccino             9,00 
                  Sous 1, dva dupla 
Espresso                1,00 

                    reee
Caffe free              1,00 

Espresso               10,20 
Caffe free           1523,23 

 *
 */

public class TemplateNarudzbaStavka60 {

    private String grupa;
    private String naziv;
    private BigDecimal kolicina;
    private String komentar;
    private String slikovniKomentar;
    /**
     * Boxed with a default of false. Setting null through the setter makes getKolicina throw when
     * the value is unboxed in the if.
     */
    private Boolean storniranaStavka = false;

    public TemplateNarudzbaStavka60() {
    }
    
    public TemplateNarudzbaStavka60(String grupa, String naziv, BigDecimal kolicina, String komentar) {
        this.grupa = grupa;
        this.naziv = naziv;
        this.kolicina = kolicina;
        this.komentar = komentar;
    }            

    public String getGrupa() {
        return grupa;
    }

    public void setGrupa(String grupa) {
        this.grupa = grupa;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    /**
     * The quantity is formatted with two decimals through the currency formatter, so 2 becomes
     * text with two decimal places.
     */
    public String getKolicina() {
        String s = TextFormatter.getCurrency(kolicina, 2);

        String minus = "";
        if (storniranaStavka) {
            // ostavlja mjesta za oznaku storna, koja se ne ispisuje ovdje
            minus = " -STORNO- ";
            // Only the length of minus is used, which is 10. For a 4-character quantity the filler
            // drops from 28 to 32 - 10 - 4 = 18.
            return UtilitiesText.getEmptyString(32 -minus.length() 
                                       - s.length()) + s;
        } else
            return UtilitiesText.getEmptyString(32 - s.length()) + s;
                
    }
    
    public String getKolicinaFill() {
        // 1 = "\n"
        int prefix = naziv.length() + 1; 
        String s = TextFormatter.getCurrency(kolicina, 2);
        // For "Espresso" (8 characters) and "1,00" (4 characters), prefix is 9 and the filler is
        // 32 - 9 - 4 = 19.
        return UtilitiesText.getEmptyString(32 - prefix - s.length()) + s;
    }

    public void setKolicina(BigDecimal kolicina) {
        this.kolicina = kolicina;
    }

    /**
     * Because the line break is built in, a template can append this directly after the item line
     * and a missing comment adds nothing.
     */
    public String getKomentar() {
        if (null != komentar) {
            return "\n" + komentar;
        } else {
            return "";
        }
    }

    public void setKomentar(String komentar) {
        this.komentar = komentar;
    }

    /**
     * Stored and returned unchanged; none of the formatting getters here use it.
     */
    public String getSlikovniKomentar() {
        return slikovniKomentar;
    }

    public void setSlikovniKomentar(String slikovniKomentar) {
        this.slikovniKomentar = slikovniKomentar;
    }

    public void setStorniranaStavka(Boolean storniranaStavka) {
        this.storniranaStavka = storniranaStavka;
    }

    public Boolean getStorniranaStavka() {
        return storniranaStavka;
    }

    @Override
    public String toString() {
        // Lists grupa, naziv, kolicina and komentar only. The cancelled flag and slikovniKomentar
        // are not included.
        return "TemplateNarudzbaStavka80{" + "grupa=" + grupa + ", naziv=" + naziv + ", kolicina=" + kolicina + ", komentar='" + komentar + '\'' + '}';
    }
    
}
