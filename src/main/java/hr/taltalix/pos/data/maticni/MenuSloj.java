/*
 * JAXB bean for one menu layer of the POS screen. The scalar fields are attributes, and each is
 * also tagged with an MS_-prefixed @StoredFPCall parameter. The buttons on the layer form two
 * nested lists: MenuArtikal entries inside MenuArtikli and MenuFunkcija entries inside
 * MenuFunkcije. Those two sets have no @StoredFPCall, so they appear only in the XML. The getters
 * return the live sets, so callers add buttons through getMenuArtikli().add or
 * getMenuFunkcija().add, or swap a whole set through its setter.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Sloj izbornika kase u izvozu maticnih podataka, s artiklima i funkcijama na njemu.
 */
@XmlRootElement(name = "MenuSloj")
@XmlAccessorType(XmlAccessType.FIELD)
public class MenuSloj {

    @StoredFPCall(parametarName = "MS_NAZIV", targetType = Types.VARCHAR)
    @XmlAttribute(name = "Naziv")
    private String naziv;

    /**
     * Tip is a numeric code here, unlike the String tip of KomponentaStola, and this class does
     * not limit its range.
     */
    @StoredFPCall(parametarName = "MS_TIP", targetType = Types.NUMERIC)
    @XmlAttribute(name = "Tip")
    private Integer tip;

    @StoredFPCall(parametarName = "MS_REDOSLJED", targetType = Types.NUMERIC)
    @XmlAttribute(name = "Redosljed")
    private Integer redosljed;

    @StoredFPCall(parametarName = "MS_SIRINA", targetType = Types.NUMERIC)
    @XmlAttribute(name = "Sirina")
    private Integer sirina;

    @StoredFPCall(parametarName = "MS_VISINA", targetType = Types.NUMERIC)
    @XmlAttribute(name = "Visina")
    private Integer visina;

    @StoredFPCall(parametarName = "MS_BG_COLOR", targetType = Types.NUMERIC)
    @XmlAttribute(name = "BgColor")
    private Integer bgColor;

    @StoredFPCall(parametarName = "MS_FG_COLOR", targetType = Types.NUMERIC)
    @XmlAttribute(name = "FgColor")
    private Integer fgColor;

    /**
     * This is BigDecimal, like the VelicinaFonta of MenuFunkcija, so a size such as 10.5 is kept
     * exactly, whereas Sirina and Visina hold only whole numbers.
     */
    @StoredFPCall(parametarName = "MS_VELICINA_FONTA", targetType = Types.NUMERIC)
    @XmlAttribute(name = "VelicinaFonta")
    private BigDecimal velicinaFonta;

    @StoredFPCall(parametarName = "MS_FONT_BOLD", targetType = Types.BOOLEAN)
    @XmlAttribute(name = "FontBold")
    private Boolean fontBold;

    @XmlElementWrapper(name = "MenuArtikli")
    @XmlElement(name = "MenuArtikal")
    private Set<MenuArtikal> menuArtikli = new HashSet<MenuArtikal>();

    /**
     * MenuFunkcija defines no equals or hashCode, so this set keeps two functions with identical
     * attributes as separate entries, and on export their order follows HashSet iteration rather
     * than file order. A layer whose file has no MenuFunkcije wrapper keeps the initial empty set.
     */
    @XmlElementWrapper(name = "MenuFunkcije")
    @XmlElement(name = "MenuFunkcija")
    private Set<MenuFunkcija> menuFunkcija = new HashSet<MenuFunkcija>();

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public Integer getTip() {
        return tip;
    }

    public void setTip(Integer tip) {
        this.tip = tip;
    }

    public Integer getRedosljed() {
        return redosljed;
    }

    public void setRedosljed(Integer redosljed) {
        this.redosljed = redosljed;
    }

    public Integer getSirina() {
        return sirina;
    }

    public void setSirina(Integer sirina) {
        this.sirina = sirina;
    }

    public Integer getVisina() {
        return visina;
    }

    public void setVisina(Integer visina) {
        this.visina = visina;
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

    public BigDecimal getVelicinaFonta() {
        return velicinaFonta;
    }

    public void setVelicinaFonta(BigDecimal velicinaFonta) {
        this.velicinaFonta = velicinaFonta;
    }

    public Boolean getFontBold() {
        return fontBold;
    }

    public void setFontBold(Boolean fontBold) {
        this.fontBold = fontBold;
    }

    public Set<MenuArtikal> getMenuArtikli() {
        return menuArtikli;
    }

    /**
     * Passing null makes the field null. JAXB then writes no MenuArtikli wrapper at all, and later
     * callers of getMenuArtikli receive null instead of an empty set.
     */
    public void setMenuArtikli(Set<MenuArtikal> menuArtikli) {
        this.menuArtikli = menuArtikli;
    }

    public Set<MenuFunkcija> getMenuFunkcija() {
        return menuFunkcija;
    }

    public void setMenuFunkcija(Set<MenuFunkcija> menuFunkcija) {
        this.menuFunkcija = menuFunkcija;
    }
}
