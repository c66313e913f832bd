/*
 * Holds one article button on a menu layer: the article's sifra, colours, font settings, a name,
 * two ints x and y, and a parametar string. A MenuSloj keeps an array of these, and equality over
 * all fields feeds that layer's own comparison.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Article button of a menu layer in the export.
 * Value object: equal when all its values are equal.
 */
public class MenuArtikal implements Serializable {

    private static final long serialVersionUID = 1L;

    private String artikalSifra;
    /**
     * Integer, so a colour can be absent; null and any number are unequal, and two nulls are
     * equal.
     */
    private Integer bgColor;
    private Integer fgColor;
    private boolean fontBold;
    /**
     * Boxed to Float in values(). Float.equals compares bit patterns, so 12.0f equals 12.0f, but
     * 0.0f and -0.0f differ and NaN equals NaN.
     */
    private float velicinaFonta;
    private int duljinaJednogRetka;
    private String menuNaziv;
    private int x;
    private int y;
    private String parametar;

    public String getArtikalSifra() {
        return artikalSifra;
    }

    public void setArtikalSifra(String artikalSifra) {
        this.artikalSifra = artikalSifra;
    }

    public Integer getBgColor() {
        return bgColor;
    }

    public void setBgColor(Integer bgColor) {
        this.bgColor = bgColor;
    }

    public Integer getFgColor() {
        return fgColor;
    }

    public void setFgColor(Integer fgColor) {
        this.fgColor = fgColor;
    }

    public boolean isFontBold() {
        return fontBold;
    }

    public void setFontBold(boolean fontBold) {
        this.fontBold = fontBold;
    }

    public float getVelicinaFonta() {
        return velicinaFonta;
    }

    public void setVelicinaFonta(float velicinaFonta) {
        this.velicinaFonta = velicinaFonta;
    }

    public int getDuljinaJednogRetka() {
        return duljinaJednogRetka;
    }

    public void setDuljinaJednogRetka(int duljinaJednogRetka) {
        this.duljinaJednogRetka = duljinaJednogRetka;
    }

    public String getMenuNaziv() {
        return menuNaziv;
    }

    public void setMenuNaziv(String menuNaziv) {
        this.menuNaziv = menuNaziv;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getParametar() {
        return parametar;
    }

    public void setParametar(String parametar) {
        this.parametar = parametar;
    }

    /**
     * Every field is included, with the ints and the boolean autoboxed, so a button with x 3
     * differs from one with x 4 even when everything else matches.
     */
    private Object[] values() {
        return new Object[] { artikalSifra, bgColor, fgColor, fontBold, velicinaFonta, duljinaJednogRetka, menuNaziv, x, y, parametar };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MenuArtikal && Arrays.deepEquals(values(), ((MenuArtikal) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
