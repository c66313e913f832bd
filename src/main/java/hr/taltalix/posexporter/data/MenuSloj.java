/*
 * Holds one menu layer: colours, a name, several ints, and the arrays of MenuArtikal and
 * MenuFunkcija buttons placed on it. Kasa stores these in an array, and comparing two layers walks
 * both button arrays element by element through each button's equals.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Menu layer in the export, with its article and function buttons.
 * Value object: equal when all its values are equal.
 */
public class MenuSloj implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer bgColor;
    private Integer fgColor;
    /**
     * The order of buttons matters: the same two buttons in swapped positions make two layers
     * unequal, and null differs from an empty array.
     */
    private MenuArtikal[] menuArtikal;
    private MenuFunkcija[] menuFunkcija;
    private String naziv;
    /**
     * Primitive ints default to 0, so an unset redosljed, sirina, tip or visina cannot be told
     * apart from a real 0.
     */
    private int redosljed;
    private int sirina;
    private int tip;
    private int visina;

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

    public MenuArtikal[] getMenuArtikal() {
        return menuArtikal;
    }

    /**
     * Keeps the caller's array; editing it afterwards changes this layer and the hash of any Kasa
     * that holds it.
     */
    public void setMenuArtikal(MenuArtikal[] menuArtikal) {
        this.menuArtikal = menuArtikal;
    }

    public MenuFunkcija[] getMenuFunkcija() {
        return menuFunkcija;
    }

    public void setMenuFunkcija(MenuFunkcija[] menuFunkcija) {
        this.menuFunkcija = menuFunkcija;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public int getRedosljed() {
        return redosljed;
    }

    public void setRedosljed(int redosljed) {
        this.redosljed = redosljed;
    }

    public int getSirina() {
        return sirina;
    }

    public void setSirina(int sirina) {
        this.sirina = sirina;
    }

    public int getTip() {
        return tip;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }

    public int getVisina() {
        return visina;
    }

    public void setVisina(int visina) {
        this.visina = visina;
    }

    private Object[] values() {
        return new Object[] { bgColor, fgColor, menuArtikal, menuFunkcija, naziv, redosljed, sirina, tip, visina };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MenuSloj && Arrays.deepEquals(values(), ((MenuSloj) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
