/*
 * Abstract base for a button placed on a menu layer. It holds the layer, a grid position, packed
 * RGB colours, optional image bytes and font settings, and turns them into Swing Color and
 * ImageIcon values on request. An item can be copied in three ways: through the copy constructor,
 * through the static create factory, which picks the concrete subclass, or through copyFrom, which
 * carries over only layout and colours.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.model.data.Idable;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.ImageIcon;

public abstract class MenuItem extends VersionControl implements Serializable, Idable, MenuSlojDependent {

    public static final int DUZINA_MENU_ITEMA = 40;

    /**
     * Defaults to -1 until setId runs. Because the field is a primitive long, setId(null) fails
     * with a NullPointerException on unboxing, and getId never returns null.
     */
    protected long id = -1L;

    /**
     * The layer object and its id are stored separately. Only the (MenuSloj, x, y) constructor
     * sets both together, and each setter updates just one of them.
     */
    protected MenuSloj menuSloj;
    protected Long menuSlojId;
    protected String menuNaziv;

    protected int x;
    protected int y;

    /**
     * Colours are 0xRRGGBB ints read by new Color(int), which ignores the top byte, so the fgColor
     * default from Color.WHITE.getRGB() still gives opaque white.
     */
    protected Integer bgColor = 0x757575;
    protected Integer fgColor = Color.WHITE.getRGB();
    protected byte[] image = null;
    protected float velicinaFonta = 13f;
    protected int duljinaJednogRetka = 13;
    protected boolean fontBold = true;

    public MenuItem() {
    }

    /**
     * Reads menuSloj.getId() at once, so a null layer throws a NullPointerException; id stays -1.
     */
    public MenuItem(MenuSloj menuSloj, int x, int y) {
        this.menuSloj = menuSloj;
        this.menuSlojId = menuSloj.getId();
        this.x = x;
        this.y = y;
    }

    /**
     * Copies every field, including id. The image array reference is shared, so changing its bytes
     * affects both items.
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
     * Builds a new ImageIcon from the stored bytes on every call, and returns null when no image
     * is set.
     */
    public ImageIcon getIcon() {
        if (null == this.image) {
            return null;
        }

        return new ImageIcon(this.image);
    }

    public byte[] getImage() {
        return this.image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    /**
     * Copies only position, layer id and colours. The layer object, name, id, image and font
     * settings of this item stay as they were.
     */
    public void copyFrom(MenuItem original) {
        this.setX(original.getX());
        this.setY(original.getY());
        this.setMenuSlojId(original.getMenuSlojId());
        this.setBgColor(original.getBgColor());
        this.setFgColor(original.getFgColor());
    }

    /**
     * Chooses the copy constructor by runtime type. Any other subclass, or null, throws
     * IllegalArgumentException, because instanceof is false for both.
     */
    public static MenuItem create(MenuItem menuItem) {
        if (menuItem instanceof MenuArtikal) {
            return new MenuArtikal((MenuArtikal) menuItem);
        }
        if (menuItem instanceof MenuFunkcija) {
            return new MenuFunkcija((MenuFunkcija) menuItem);
        }
        throw new IllegalArgumentException();
    }

    public abstract void copy(MenuItem item);

    /**
     * Falls back to CYAN only if the colour was explicitly set to null, since the field default is
     * not null.
     */
    public Color getBackground() {
        Integer color = getBgColor();
        return null != color ? new Color(color)
            : Color.CYAN;
    }

    public Color getForeground() {
        Integer color = getFgColor();
        return null != color ? new Color(color)
            : Color.WHITE;
    }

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
