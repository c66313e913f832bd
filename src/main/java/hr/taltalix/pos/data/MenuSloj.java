/*
 * Describes one menu layer on which MenuItems are placed. A layer has a grid size (sirina by
 * visina, 4x4 by default), an ordering value, a type from five int constants, names in three
 * languages, colours, font settings and an owning register id. Items are not held here: every
 * collection method throws, and items point to their layer through MenuItem.menuSlojId instead.
 * Equality uses type, register id and Croatian name.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.Color;
import java.io.Serializable;
import java.util.Set;

public class MenuSloj extends VersionControl implements Serializable, IdableKasaDependent {

    /**
     * Values for tip. Only STALNI_VELIKI, STALNI_MALI and GRUPA have predicates below; REGULAR is
     * the default.
     */
    public static final int REGULAR = 0;

    public static final int STALNI_VELIKI = 1;

    public static final int STALNI_MALI = 2;

    public static final int GRUPA = 3;

    public static final int DALJINSKO = 4;

    protected long id = -1L;

    /**
     * Null until a register is assigned; hashCode and equals both handle null.
     */
    protected Long kasaId = null;

    /**
     * naziv na hrvatskom
     */
    protected String naziv;

    /**
     * naziv na en
     */
    protected String nazivEn;

    /**
     * naziv na ge
     */
    protected String nazivGe;

    protected int sirina = 4;

    protected int visina = 4;

    protected int redosljed = 0;

    protected float velicinaFonta = 15;

    protected boolean fontBold = true;

    /**
     * tip sloja (Stalni ili Regularni)
     */
    private int tip = REGULAR;

    /**
     * Packed RGB integer; when it is null, getBackground uses LIGHT_GRAY.
     */
    protected Integer bgColor = 10066329;

    protected Integer fgColor = Color.WHITE.getRGB();

    public MenuSloj() {

    }

    /**
     * Delegates with null English and German names and null colours, so both colour fields keep
     * their defaults.
     */
    public MenuSloj(final String naziv, final int sirina, final int visina, final int redosljed, float velicinaFonta, boolean fontBold) {
        this(naziv, null, null, sirina, visina, redosljed, null, null, velicinaFonta, fontBold);
    }

    public MenuSloj(final String naziv, final String nazivEn, final String nazivGe, final int sirina, final int visina,
            final int redosljed, final Color foreground, final Color background,
            final float velicinaFonta, final boolean fontBold) {

        this.naziv = naziv;
        this.nazivEn = nazivEn;
        this.nazivGe = nazivGe;
        this.sirina = sirina;
        this.visina = visina;
        this.redosljed = redosljed;
        // A null Color leaves the default packed value in place instead of clearing it.
        if (null != foreground) {
            fgColor = foreground.getRGB();
        }
        if (null != background) {
            bgColor = background.getRGB();
        }
        this.velicinaFonta = velicinaFonta;
        this.fontBold = fontBold;
    }

    /**
     * Rejects null with IllegalArgumentException. Copies everything except id, which stays -1.
     */
    public MenuSloj(final MenuSloj menuSloj) {
        if (null == menuSloj) {
            throw new IllegalArgumentException();
        }
        this.kasaId = menuSloj.kasaId;
        this.naziv = menuSloj.naziv;
        this.nazivEn = menuSloj.nazivEn;
        this.nazivGe = menuSloj.nazivGe;
        this.sirina = menuSloj.sirina;
        this.visina = menuSloj.visina;
        this.redosljed = menuSloj.redosljed;
        tip = menuSloj.tip;
        bgColor = menuSloj.bgColor;
        fgColor = menuSloj.fgColor;
        velicinaFonta = menuSloj.velicinaFonta;
        fontBold = menuSloj.fontBold;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }

    @Override
    public Long getKasaId() {
        return kasaId;
    }

    @Override
    public void setKasaId(Long kasaId) {
        this.kasaId = kasaId;
    }

    public String getNaziv() {
        return naziv;
    }

    public String getNazivEn() {
        return nazivEn;
    }

    public String getNazivGe() {
        return nazivGe;
    }

    /**
     * Falls back to naziv when the localized name is null or empty. Example: "de" with nazivGe ""
     * returns naziv.
     */
    public String getNazivLocalized(String jezik) {
        return UtilitiesText.isNullOrEmpty(getNazivLocalizedIfExists(jezik))
                ? naziv : getNazivLocalizedIfExists(jezik);
    }

    private String getNazivLocalizedIfExists(String jezik) {
        if (UtilitiesText.isNullOrEmpty(jezik)) {
            return naziv;
        }
        // Lower-cases the code, so "EN" and "en" match; other codes return naziv.
        switch (jezik.toLowerCase()) {
            case "en":
                return nazivEn;
            case "de":
                return nazivGe;
            default:
                return naziv;
        }
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public void setNazivEn(String nazivEn) {
        this.nazivEn = nazivEn;
    }

    public void setNazivGe(String nazivGe) {
        this.nazivGe = nazivGe;
    }

    public int getSirina() {
        return sirina;
    }

    public void setSirina(final int sirina) {
        this.sirina = sirina;
    }

    public int getVisina() {
        return visina;
    }

    public void setVisina(final int visina) {
        this.visina = visina;
    }

    /**
     * Always throws IllegalStateException, as do the other three item methods and
     * getMenuItemByPosition.
     */
    @Deprecated
    public Set<MenuItem> getMenuItems() {
        throw new IllegalStateException("Deprecated");
    }

    @Deprecated
    public void setMenuItems(final Set<MenuItem> menuItems) {
        throw new IllegalStateException("Deprecated");
    }

    @Deprecated
    public void addMenuItem(final MenuItem ma) {
        throw new IllegalStateException("Deprecated");
    }

    @Deprecated
    public void removeMenuItem(final MenuItem ma) {
        throw new IllegalStateException("Deprecated");
    }

    public int getRedosljed() {
        return redosljed;
    }

    public void setRedosljed(final int redosljed) {
        this.redosljed = redosljed;
    }

    /**
     * True only for STALNI_VELIKI; STALNI_MALI layers answer false here and true from isMali.
     */
    public boolean isStalni() {
        return tip == STALNI_VELIKI;
    }

    public boolean isMali() {
        return tip == STALNI_MALI;
    }

    public boolean isGrupa() {
        return tip == GRUPA;
    }

    public int getTip() {
        return tip;
    }

    public void setTip(final int tip) {
        this.tip = tip;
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

    @Deprecated
    public MenuItem getMenuItemByPosition(final int x, final int y) {
        throw new IllegalStateException("Deprecated");
    }

    public java.awt.Color getBackground() {
        final Integer color = getBgColor();
        if (null != color) {
            return new Color(color);
        } else {
            return Color.LIGHT_GRAY;
        }
    }

    public java.awt.Color getForeground() {
        final Integer color = getFgColor();
        if (null != color) {
            return new Color(color);
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Uses kasaId and naziv, a subset of the fields equals compares, so equal layers always hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = null != kasaId ? kasaId.hashCode() : 0;
        result = 29 * result + (naziv != null ? naziv.hashCode() : 0);
        return result;
    }

    /**
     * Compares tip, kasaId and naziv only; size, order, colours, font and id are ignored. Example:
     * two layers with the same kasaId and naziv but tips 0 and 3 hash alike yet are not equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MenuSloj)) {
            return false;
        }

        final MenuSloj menuSloj = (MenuSloj) o;
        if (tip != menuSloj.tip) {
            return false;
        }
        if (kasaId != null ? !kasaId.equals(menuSloj.kasaId) : menuSloj.kasaId != null) {
            return false;
        }
        if (naziv != null ? !naziv.equals(menuSloj.naziv) : menuSloj.naziv != null) {
            return false;
        }
        return true;
    }

    public float getVelicinaFonta() {
        return velicinaFonta;
    }

    /**
     * The parameter name differs from the field, but it sets the same velicinaFonta value.
     */
    public void setVelicinaFonta(float fontSize) {
        this.velicinaFonta = fontSize;
    }

    public boolean isFontBold() {
        return fontBold;
    }

    public void setFontBold(boolean fontBold) {
        this.fontBold = fontBold;
    }

}
