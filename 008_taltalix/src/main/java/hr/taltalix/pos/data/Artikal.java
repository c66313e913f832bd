/*
 * Holds one sale article for a cash register (kasa): its code, names, tax group, price flags,
 * barcode, return fee and grouping fields, filled through constructors or setters. It has two
 * notions of sameness. equals and hashCode key an article by sifra plus kasaId. compareTo checks
 * nearly every content field, and updateNeeded is its negation. equalsByGasId matches on gasId
 * alone, and ArtikalCjenika uses it to compare the articles it wraps.
 */
package hr.taltalix.pos.data;

import java.math.BigDecimal;

public class Artikal extends BaseArtikal implements GasLinkedKasaDependent {

    /**
     * Starts at -1 and stays there unless a constructor or setId supplies a value; neither equals
     * nor compareTo reads it.
     */
    protected Long id = -1L;
    protected String kraciNaziv = null;
    protected PoreznaGrupa poreznaGrupa = null;

    protected boolean izmjenjivaCijena = false;
    protected boolean postotakRacuna = false;
    protected Long kasaId = null;
    protected Long grupaArtikalaId;
    private Long gasId = null;
    private String barCode;
    private Long idKalkulacije = null;
    protected BigDecimal povratnaNaknada = BigDecimal.ZERO;
    private String knjigovodstvenaGrupa;
    private String tehnoloskaGrupa;
    /**
     * Unlike the other reference fields, this one starts as an empty string rather than null;
     * compareTo and toString leave it out.
     */
    private String parametar = "";

    public Artikal() {
    }

    public Artikal(Long id) {
        this.id = id;
    }

    public Artikal(String sifra, String naziv) {
        this.sifra = sifra;
        this.naziv = naziv;
    }

    public Artikal(Long id, String sifra, String naziv) {
        this.id = id;
        this.sifra = sifra;
        this.naziv = naziv;
    }

    /**
     * Delegates to the full constructor with postotakRacuna fixed to false.
     */
    public Artikal(Long id, String sifra, String naziv,
                   String kraciNaziv, PoreznaGrupa poreznaGrupa, boolean izmjenjivaCijena, Long idKalkulacije, String barCode, BigDecimal povratnaNaknada) {
        this(id, sifra, naziv, kraciNaziv, poreznaGrupa, izmjenjivaCijena, false, idKalkulacije, barCode, povratnaNaknada);
    }

    public Artikal(Long id, String sifra, String naziv,
                   String kraciNaziv, PoreznaGrupa poreznaGrupa, boolean izmjenjivaCijena, boolean postotakRacuna, Long idKalkulacije, String barCode, BigDecimal povratnaNaknada) {
        this.id = id;
        this.sifra = sifra;
        this.naziv = naziv;
        this.kraciNaziv = kraciNaziv;
        this.poreznaGrupa = poreznaGrupa;
        this.izmjenjivaCijena = izmjenjivaCijena;
        this.postotakRacuna = postotakRacuna;
        this.idKalkulacije = idKalkulacije;
        this.barCode = barCode;
        this.povratnaNaknada = povratnaNaknada;
    }

    /**
     * Copies the listed fields one by one, so kasaId, gasId, grupaArtikalaId, the two grupa
     * strings and parametar keep their defaults in the copy. References such as poreznaGrupa and
     * povratnaNaknada are shared, not cloned. A null argument gets an IllegalArgumentException
     * before any field is touched.
     */
    public Artikal(Artikal artikal) {
        if (artikal == null) {
            throw new IllegalArgumentException();
        }
        this.id = artikal.id;
        this.naziv = artikal.naziv;
        this.sifra = artikal.sifra;
        this.kraciNaziv = artikal.kraciNaziv;
        this.poreznaGrupa = artikal.poreznaGrupa;
        this.izmjenjivaCijena = artikal.izmjenjivaCijena;
        this.postotakRacuna = artikal.postotakRacuna;
        this.idKalkulacije = artikal.idKalkulacije;
        this.barCode = artikal.barCode;
        this.povratnaNaknada = artikal.povratnaNaknada;
    }

    /**
     * Takes only naziv and sifra from the base object, so id stays -1 and every other field keeps
     * its initial value.
     */
    public Artikal(BaseArtikal baseArtikal) {
        if (baseArtikal == null) {
            throw new IllegalArgumentException();
        }
        this.naziv = baseArtikal.naziv;
        this.sifra = baseArtikal.sifra;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKraciNaziv() {
        return kraciNaziv;
    }

    public void setKraciNaziv(String kraciNaziv) {
        this.kraciNaziv = kraciNaziv;
    }

    public PoreznaGrupa getPoreznaGrupa() {
        return poreznaGrupa;
    }

    public void setPoreznaGrupa(PoreznaGrupa poreznaGrupa) {
        this.poreznaGrupa = poreznaGrupa;
    }

    public boolean isIzmjenjivaCijena() {
        return izmjenjivaCijena;
    }

    public void setIzmjenjivaCijena(boolean izmjenjivaCijena) {
        this.izmjenjivaCijena = izmjenjivaCijena;
    }

    public boolean isPostotakRacuna() {
        return postotakRacuna;
    }

    public void setPostotakRacuna(boolean postotakRacuna) {
        this.postotakRacuna = postotakRacuna;
    }

    public Long getIdKalkulacije() {
        return idKalkulacije;
    }

    public void setIdKalkulacije(Long idKalkulacije) {
        this.idKalkulacije = idKalkulacije;
    }

    public Long getGasId() {
        return gasId;
    }

    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    /**
     * Reports true for every article, and the setter below discards its argument, so activity is
     * not stored on Artikal.
     */
    public boolean isAktivno() {
        return true;
    }

    public void setAktivno(boolean aktivno) {
    }

    /**
     * True as soon as compareTo finds any differing field, for example the same article with only
     * a new barcode.
     */
    public boolean updateNeeded(Object o) {
        return !compareTo(o);
    }

    public Long getKasaId() {
        return kasaId;
    }

    public void setKasaId(Long kasaId) {
        this.kasaId = kasaId;
    }

    public Long getGrupaArtikalaId() {
        return grupaArtikalaId;
    }

    public void setGrupaArtikalaId(Long grupaArtikalaId) {
        this.grupaArtikalaId = grupaArtikalaId;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public BigDecimal getPovratnaNaknada() {
        return povratnaNaknada;
    }

    public void setPovratnaNaknada(BigDecimal povratnaNaknada) {
        this.povratnaNaknada = povratnaNaknada;
    }

    public void setKnjigovodstvenaGrupa(String knjigovodstvenaGrupa) {
        this.knjigovodstvenaGrupa = knjigovodstvenaGrupa;
    }

    public String getKnjigovodstvenaGrupa() {
        return knjigovodstvenaGrupa;
    }

    public String getTehnoloskaGrupa() {
        return tehnoloskaGrupa;
    }

    public void setTehnoloskaGrupa(String tehnoloskaGrupa) {
        this.tehnoloskaGrupa = tehnoloskaGrupa;
    }

    public String getParametar() {
        return parametar;
    }
    public void setParametar(String parametar) {
        this.parametar = parametar;
    }

    /**
     * Field-by-field content check returning a boolean, not an ordering. It returns false at the
     * first mismatch and true when every compared pair matches or both sides are null. id,
     * grupaArtikalaId and parametar are not compared. BigDecimal.equals is scale-sensitive, so a
     * povratnaNaknada of 2.50 against 2.5 counts as different and makes updateNeeded true.
     */
    public boolean compareTo(Object o) {
        if (this == o) return true;
        if (!(o instanceof Artikal)) return false;

        Artikal artikal = (Artikal) o;

        if (barCode != null ? !barCode.equals(artikal.barCode) : artikal.barCode != null) return false;
        if (povratnaNaknada != null ? !povratnaNaknada.equals(artikal.povratnaNaknada) : artikal.povratnaNaknada != null) return false;
        if (izmjenjivaCijena != artikal.izmjenjivaCijena) return false;
        if (postotakRacuna != artikal.postotakRacuna) return false;
        if (kasaId != null ? !kasaId.equals(artikal.kasaId) : artikal.kasaId != null) return false;
        if (naziv != null ? !naziv.equals(artikal.naziv) : artikal.naziv != null) return false;
        // The tax group is matched through PoreznaGrupa.equalsByGasId instead of equals, so only
        // what that method checks matters here.
        if (poreznaGrupa != null ? !poreznaGrupa.equalsByGasId(artikal.poreznaGrupa) : artikal.poreznaGrupa != null) return false;
        if (kraciNaziv != null ? !kraciNaziv.equals(artikal.kraciNaziv) : artikal.kraciNaziv != null) return false;
        if (sifra != null ? !sifra.equals(artikal.sifra) : artikal.sifra != null) return false;
        if (gasId != null ? !gasId.equals(artikal.gasId) : artikal.gasId != null) return false;
        if (idKalkulacije != null ? !idKalkulacije.equals(artikal.idKalkulacije) : artikal.idKalkulacije != null) return false;
        if (knjigovodstvenaGrupa != null ? !knjigovodstvenaGrupa.equals(artikal.knjigovodstvenaGrupa) : artikal.knjigovodstvenaGrupa != null) return false;
        if (tehnoloskaGrupa != null ? !tehnoloskaGrupa.equals(artikal.tehnoloskaGrupa) : artikal.tehnoloskaGrupa != null) return false;

        return true;
    }

    /**
     * Matches on gasId alone, with two null ids counting as equal. The argument must not be null
     * because its gasId is read directly.
     */
    public boolean equalsByGasId(Artikal o) {
        return (gasId != null ? gasId.equals(o.gasId) : o.gasId == null);
    }

    /**
     * Identity is sifra plus kasaId only. Two articles with the same code on the same kasa are
     * equal even if names or barcodes differ, and the same code on different kasas is not.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Artikal)) return false;

        Artikal artikal = (Artikal) o;

        if (kasaId != null ? !kasaId.equals(artikal.kasaId) : artikal.kasaId != null) return false;
        if (sifra != null ? !sifra.equals(artikal.sifra) : artikal.sifra != null) return false;

        return true;
    }

    /**
     * Mixes the same two fields as equals, as 29 * hash(sifra) + hash(kasaId), with null counting
     * as 0. Changing sifra or kasaId while the object sits in a hash-based collection leaves it
     * filed under the old hash.
     */
    public int hashCode() {
        int result = (sifra != null ? sifra.hashCode() : 0);
        result = 29 * result + (kasaId != null ? kasaId.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "Artikal{" +
                "sifra=" + sifra +
                ", naziv=" + naziv +
                ", barCode=" + barCode +
                ", id=" + id +
                ", poreznaGrupa=" + poreznaGrupa +
                ", kraciNaziv=" + kraciNaziv +
                ", izmjenjivaCijena=" + izmjenjivaCijena +
                ", postotakRacuna=" + postotakRacuna +
                ", kasaId=" + kasaId +
                ", grupaArtikalaId=" + grupaArtikalaId +
                ", gasId=" + gasId +
                ", idKalkulacije=" + idKalkulacije +
                ", povratnaNaknada=" + povratnaNaknada +
                ", knjigovodstvenaGrupa=" + knjigovodstvenaGrupa +
                '}';
    }

}
