/*
 * One order line for the panel JSON. Every field is @Expose, so Gson writes each under its Java
 * field name. Values are set only through the constructor, and there are no setters.
 */
package hr.taltalix.orderspanel;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;

public class PanelOrderItemDTO {
    
    @Expose
    private Long id;
    @Expose
    private BigDecimal kolicina;
    @Expose
    private String naziv;
    @Expose
    private String vrijeme;
    @Expose
    private String komentar;
    @Expose
    private String slijedNaziv;
    @Expose
    private Integer slijedRbr;
    @Expose
    private String tehnoloskaGrupa;
    @Expose
    private String mjestoTroska;

    public PanelOrderItemDTO() {
    }

    /**
     * The sequence name comes before its ordinal; the factory passes getSlijed and then
     * getRedoslijedSljeda in that order.
     */
    public PanelOrderItemDTO(Long id, BigDecimal kolicina, String naziv, String vrijeme, String komentar, String slijedNaziv, Integer slijedRbr, String tehnoloskaGrupa, String mjestoTroska) {
        this.id = id;
        this.kolicina = kolicina;
        this.naziv = naziv;
        this.vrijeme = vrijeme;
        this.komentar = komentar;
        this.slijedNaziv = slijedNaziv;
        this.slijedRbr = slijedRbr;
        this.tehnoloskaGrupa = tehnoloskaGrupa;
        this.mjestoTroska = mjestoTroska;
    }

    public Long getId() {
        return id;
    }

    public BigDecimal getKolicina() {
        return kolicina;
    }

    public String getNaziv() {
        return naziv;
    }

    public String getVrijeme() {
        return vrijeme;
    }

    public String getKomentar() {
        return komentar;
    }

    public String getSlijedNaziv() {
        return slijedNaziv;
    }

    public Integer getSlijedRbr() {
        return slijedRbr;
    }

    public String getTehnoloskaGrupa() {
        return tehnoloskaGrupa;
    }

    public String getMjestoTroska() {
        return mjestoTroska;
    }
    
}
