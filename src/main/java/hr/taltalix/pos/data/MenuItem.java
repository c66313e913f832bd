/*
 * Abstract base for a button placed on a menu layer (MenuSloj). It stores grid position x/y, the
 * layer reference and its id, names in three languages, colours as packed RGB integers, optional
 * image bytes and font settings. getBackground, getForeground and getIcon turn the stored values
 * into Swing objects. The static create method copies an item through the copy constructor of its
 * concrete subclass.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.model.data.Idable;
import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * Bazni element iz menua
 *
 */
public abstract class MenuItem extends VersionControl implements Serializable, Idable, MenuSlojDependent {
    public static final int DUZINA_MENU_ITEMA = 40;

    protected long id = -1L;

    protected MenuSloj menuSloj;

    protected Long menuSlojId;

    /**
     * naziv na hrvastkom
     */
    protected String menuNaziv;

    /**
     * naziv na engleskom
     */
    protected String nazivEn;

    /**
     * naziv na nemackom
     */
    protected String nazivGe;

    protected int x;

    protected int y;

    /**
     * Packed RGB integer read through new Color(int) in getBackground; when set to null,
     * getBackground falls back to CYAN.
     */
    protected Integer bgColor = 7697781;

    /**
     * Color.getRGB includes the alpha byte, which new Color(int) ignores, so the result is still
     * opaque white.
     */
    protected Integer fgColor = Color.WHITE.getRGB();

    protected byte[] image = null;

    protected float velicinaFonta = 13f;

    protected int duljinaJednogRetka = 13;

    protected boolean fontBold = true;

    public MenuItem() {
    }

    /**
     * menuSloj must be non-null, since its id is read here into menuSlojId.
     */
    public MenuItem(final MenuSloj menuSloj, final int x, final int y) {
        this.menuSloj = menuSloj;
        this.menuSlojId = menuSloj.getId();
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the id as well, and shares the same image array object rather than cloning it.
     */
    public MenuItem(MenuItem original) {
        this.menuSlojId = original.menuSlojId;
        this.menuSloj = original.menuSloj;
        this.x = original.x;
        this.y = original.y;
        this.menuNaziv = original.menuNaziv;
        this.nazivEn = original.nazivEn;
        this.nazivGe = original.nazivGe;
        this.id = original.id;
        this.bgColor = original.bgColor;
        this.fgColor = original.fgColor;
        this.image = original.image;
        this.velicinaFonta = original.velicinaFonta;
        this.duljinaJednogRetka = original.duljinaJednogRetka;
        this.fontBold = original.fontBold;
    }

    public MenuItem(final String menuNaziv) {
        this.menuNaziv = menuNaziv;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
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

    public void setMenuSloj(final MenuSloj menuSloj) {
        this.menuSloj = menuSloj;
    }

    public String getMenuNaziv() {
        return menuNaziv;
    }

    /**
     * Calls the lookup twice and falls back to menuNaziv when the localized name is null or empty.
     * Example: jezik "EN" with nazivEn null returns menuNaziv.
     */
    public String getNazivLocalized(String jezik) {
        return UtilitiesText.isNullOrEmpty(getNazivLocalizedIfExists(jezik))
                ? menuNaziv : getNazivLocalizedIfExists(jezik);
    }

    /**
     * Matching ignores case; null, empty or unknown codes give menuNaziv.
     */
    private String getNazivLocalizedIfExists(String jezik) {
        if (UtilitiesText.isNullOrEmpty(jezik)) {
            return menuNaziv;
        }
        switch (jezik.toLowerCase()) {
            case "en":
                return nazivEn;
            case "de":
                return nazivGe;
            default:
                return menuNaziv;
        }
    }

    public void setMenuNaziv(String menuNaziv) {
        this.menuNaziv = menuNaziv;
    }

    public void setNazivEn(String nazivEn) {
        this.nazivEn = nazivEn;
    }

    public void setNazivGe(String nazivGe) {
        this.nazivGe = nazivGe;
    }

    public String getNazivEn() {
        return nazivEn;
    }

    public String getNazivGe() {
        return nazivGe;
    }

    public int getX() {
        return x;
    }

    public void setX(final int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(final int y) {
        this.y = y;
    }

    public Integer getBgColor() {
        return bgColor;
    }

    public void setBgColor(final Integer bgColor) {
        this.bgColor = bgColor;
    }

    public Integer getFgColor() {
        return fgColor;
    }

    public void setFgColor(final Integer fgColor) {
        this.fgColor = fgColor;
    }

    /**
     * Builds a new ImageIcon from the bytes on every call; returns null when there is no image.
     */
    public ImageIcon getIcon() {
        if (null == image) {
            return null;
        }

        return new ImageIcon(image);
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    /**
     * Copies only position, layer id and colours. The menuSloj reference, names, image, font
     * settings and id are left untouched.
     */
    public void copyFrom(MenuItem original) {
        setX(original.getX());
        setY(original.getY());
        setMenuSlojId(original.getMenuSlojId());
        setBgColor(original.getBgColor());
        setFgColor(original.getFgColor());
    }

    /**
     * Handles only MenuArtikal and MenuFunkcija. Any other subclass, or null (instanceof is false
     * for null), throws IllegalArgumentException.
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

    public abstract void copy(MenuItem original);

    public Color getBackground() {
        final Integer color = getBgColor();
        if (null != color) {
            return new Color(color);
        } else {
            return Color.CYAN;
        }
    }

    public Color getForeground() {
        final Integer color = getFgColor();
        if (null != color) {
            return new Color(color);
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Returns null at this level.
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
