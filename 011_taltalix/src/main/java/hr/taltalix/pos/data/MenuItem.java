/*
 * Abstract base for items placed on a MenuSloj at x,y, holding colours as packed RGB integers,
 * optional image bytes and font settings. create duplicates an item through the copy constructor
 * of MenuArtikal or MenuFunkcija and rejects any other type. getBackground and getForeground turn
 * the stored integers into Color objects with fixed fallbacks. copyFrom transfers only layout and
 * colour fields between existing items.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.model.data.Idable;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.ImageIcon;

public abstract class MenuItem extends VersionControl implements Serializable, Idable, MenuSlojDependent {

    /**
     * -1 marks an item that has not been given an id. setId(null) throws NullPointerException when
     * the value is unboxed into this primitive.
     */
    protected long id = -1L;
    protected MenuSloj menuSloj;
    protected Long menuSlojId;
    protected String menuNaziv;
    protected int x;
    protected int y;
    /**
     * Packed RGB default for new items; getBackground falls back to CYAN only if this is later set
     * to null.
     */
    protected Integer bgColor = 7697781;
    protected Integer fgColor = Color.WHITE.getRGB();
    protected byte[] image = null;
    /**
     * velicinaFonta and duljinaJednogRetka both default to 13, and fontBold defaults to true, for
     * every new item.
     */
    protected float velicinaFonta = 13;
    protected int duljinaJednogRetka = 13;
    protected boolean fontBold = true;

    public MenuItem() {
    }

    /**
     * Reads menuSlojId from the layer at once, so menuSloj must not be null. A later setMenuSloj
     * does not update menuSlojId, so the two can drift apart.
     */
    public MenuItem(MenuSloj menuSloj, int x, int y) {
        this.menuSloj = menuSloj;
        menuSlojId = menuSloj.getId();
        this.x = x;
        this.y = y;
    }

    /**
     * Copies every field declared here, sharing the menuSloj and image references with the source
     * instead of duplicating them. VersionControl state is not copied, because only its no-arg
     * constructor runs.
     */
    public MenuItem(MenuItem item) {
        this.menuSlojId = item.menuSlojId;
        this.menuSloj = item.menuSloj;
        this.x = item.x;
        this.y = item.y;
        this.menuNaziv = item.menuNaziv;
        this.id = item.id;
        this.bgColor = item.bgColor;
        this.fgColor = item.fgColor;
        this.image = item.image;
        this.velicinaFonta = item.velicinaFonta;
        this.duljinaJednogRetka = item.duljinaJednogRetka;
        this.fontBold = item.fontBold;
    }


    public MenuItem(String menuNaziv) {
        this.menuNaziv = menuNaziv;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getMenuSlojId() {
        return menuSlojId;
    }

    @Override
    public void setMenuSlojId(Long menuSlojId) {
        this.menuSlojId = menuSlojId;
    }

    public MenuSloj getMenuSloj() {
        return menuSloj;
    }

    public void setMenuSloj(MenuSloj menuSloj) {
        this.menuSloj = menuSloj;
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


    /**
     * Builds a new ImageIcon from the stored bytes on each call; returns null when no image is
     * stored.
     */
    public ImageIcon getIcon() {
        if (null == image) return null;
        return new ImageIcon(image);
    }


    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    /**
     * Copies only position, layer id and the two colours; the name, id, image, font settings and
     * the menuSloj object keep their current values.
     */
    public void copyFrom(MenuItem original) {
        this.setX(original.getX());
        this.setY(original.getY());
        this.setMenuSlojId(original.getMenuSlojId());
        this.setBgColor(original.getBgColor());
        this.setFgColor(original.getFgColor());
    }

    /**
     * A null argument also fails both instanceof checks and ends in IllegalArgumentException.
     */
    public static MenuItem create(MenuItem menuItem) {
        if (menuItem instanceof MenuArtikal) {
            return new MenuArtikal((MenuArtikal) menuItem);
        } else if (menuItem instanceof MenuFunkcija) {
            return new MenuFunkcija((MenuFunkcija) menuItem);
        } else {
            throw new IllegalArgumentException();
        }

    }

    public abstract void copy(MenuItem menuArtikal);

    /**
     * Example: a bgColor of 0xFF0000 gives new Color(0xFF0000), opaque red, because the alpha bits
     * are ignored; a null bgColor gives Color.CYAN.
     */
    public Color getBackground() {
        Integer color = getBgColor();
        return null != color ? new Color(color) : Color.CYAN;
    }

    public Color getForeground() {
        Integer color = getFgColor();
        return null != color ? new Color(color) : Color.WHITE;
    }

    /**
     * Base items report no command; subclasses may override this.
     */
    public String getCommand() {
        return null;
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

    public boolean isFontBold() {
        return fontBold;
    }

    public void setFontBold(boolean fontBold) {
        this.fontBold = fontBold;
    }
}
