/*
 * Plain JAXB bean for one drawn element of a table layout: it is read from and written to the
 * attributes of a KomponentaStola element and held in the komponenteStola set of LayoutStola.
 * Every field is a boxed Integer or a String, so a value missing from the file stays null and is
 * left out on export instead of appearing as 0. Unlike the sibling classes, none of its fields
 * carries a @StoredFPCall mapping, so only the XML side is described here.
 */
package hr.taltalix.pos.data.maticni;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Komponenta grafickog rasporeda stolova (stol, stolica, linija, biljka) u izvozu maticnih
 * podataka: polozaj, velicina, boja i tip (ime konstante KomponentaStolaType).
 */
@XmlRootElement(name = "KomponentaStola")
@XmlAccessorType(XmlAccessType.FIELD)
public class KomponentaStola {

    /**
     * The class defines no equals or hashCode, so the HashSet in LayoutStola compares by identity
     * and keeps two components with identical attributes as separate entries.
     */
    @XmlAttribute(name = "BrojStola")
    private Integer brojStola;

    @XmlAttribute(name = "BrojStolica")
    private Integer brojStolica;

    @XmlAttribute(name = "X")
    private Integer x;

    @XmlAttribute(name = "Y")
    private Integer y;

    @XmlAttribute(name = "Width")
    private Integer width;

    @XmlAttribute(name = "Height")
    private Integer height;

    /**
     * The colour is kept as the single Integer found in the file; this class does no conversion or
     * range check on it.
     */
    @XmlAttribute(name = "BgColor")
    private Integer bgColor;

    @XmlAttribute(name = "Tip")
    private String tip;

    public Integer getBrojStola() {
        return brojStola;
    }

    public void setBrojStola(Integer brojStola) {
        this.brojStola = brojStola;
    }

    public Integer getBrojStolica() {
        return brojStolica;
    }

    public void setBrojStolica(Integer brojStolica) {
        this.brojStolica = brojStolica;
    }

    public Integer getX() {
        return x;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    public Integer getY() {
        return y;
    }

    public void setY(Integer y) {
        this.y = y;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getBgColor() {
        return bgColor;
    }

    public void setBgColor(Integer bgColor) {
        this.bgColor = bgColor;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
