/*
 * Holds one order line for printing: grupa, naziv, a BigDecimal kolicina, an optional komentar, a
 * slikovniKomentar string and a cancellation flag. The kolicina and komentar getters return text
 * ready to print rather than the stored values: kolicina is formatted by
 * TextFormatter.getCurrency(…, 2) and padded on the left to end at column 40, and komentar carries
 * its own leading newline.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

public class TemplateNarudzbaStavka80 {

    private String grupa;
    private String naziv;
    private BigDecimal kolicina;
    private String komentar;
    private String slikovniKomentar;
    /**
     * Starts as false so getKolicina can unbox it on a new object; setting it to null makes
     * getKolicina throw a NullPointerException.
     */
    private Boolean storniranaStavka = false;

    public TemplateNarudzbaStavka80() {
    }

    public TemplateNarudzbaStavka80(String grupa, String naziv, BigDecimal kolicina, String komentar) {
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

    // desno poravnat
    public String getKolicina() {
        // The filler count is 40 minus the formatted length, so a 6-character amount asks for 34
        // and filler plus amount spans 40.
        String kolicinaString = TextFormatter.getCurrency(kolicina, 2);
        int fillHorizontal = 0;
        String oznakaStorna40 = "";
        // A cancelled line also takes the 10-character length of the marker text out of the
        // filler, so a 6-character amount gets 40 - 10 - 6 = 24.
        if (storniranaStavka) {
            oznakaStorna40 = " -STORNO- ";
            return UtilitiesText.getEmptyString(40 - oznakaStorna40.length() - kolicinaString.length()).concat(kolicinaString);
        }
        return UtilitiesText.getEmptyString(40 - kolicinaString.length()).concat(kolicinaString);
    }
    
    // desno poravnat za razmaknuti ispis
    public String getKolicinaFill() {
        // Adding one leaves room for a separator after the name on the same line, so a 4-character
        // name and a 4-character amount give 40 - 5 - 4 = 31 filler; naziv must not be null.
        int duzinaNaziva = naziv.length() + 1;
        String kolicinaString = TextFormatter.getCurrency(kolicina, 2);
        return UtilitiesText.getEmptyString(40 - duzinaNaziva - kolicinaString.length()).concat(kolicinaString);
    }

    public void setKolicina(BigDecimal kolicina) {
        this.kolicina = kolicina;
    }

    public String getKomentar() {
        if (null != komentar) {
            // The leading newline puts the comment on its own line below the item, and a null
            // komentar gives an empty string so nothing extra is printed.
            return "\n" + komentar;
        }
        return "";
    }

    public void setKomentar(String komentar) {
        this.komentar = komentar;
    }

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
        // slikovniKomentar and the cancellation flag are left out of this text.
        return "TemplateNarudzbaStavka80{"
                + "grupa=" + grupa + ", naziv=" + naziv
                + ", kolicina=" + kolicina + ", komentar='" + komentar + '\'' + '}';
    }

}
