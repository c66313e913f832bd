/*
 * Links an Artikal to a price list (cjenik, kept only as its id) with a price, discount limits, an
 * optional cost centre (mjestoTroska) and an active flag. equals and hashCode identify an entry by
 * its article's sifra and kasaId plus cjenikId. compareTo compares content for updateNeeded, while
 * equalsByGasId matches by the article's gasId plus cjenikId. Kasa membership is not held here; it
 * is read from the wrapped article.
 */
package hr.taltalix.pos.data;

import java.math.BigDecimal;

public class ArtikalCjenika extends VersionControl implements GasLinkedKasaDependent {

    /**
     * Primitive long starting at -1. getId boxes it and setId unboxes, so setId(null) throws
     * NullPointerException.
     */
    protected long id = -1L;
    protected Artikal artikal = null;
    protected Long cjenikId = null;
    protected MjestoTroska mjestoTroska = null;
    protected BigDecimal cijena = new BigDecimal("0");
    protected BigDecimal maksimalanPopust = new BigDecimal("0");
    protected BigDecimal obavezanPopust = new BigDecimal("0");
    protected boolean aktivno = true;

    public ArtikalCjenika() {
    }

    /**
     * Keeps only the id of the given cjenik, which must not be null; both discounts stay at zero
     * and aktivno stays true.
     */
    public ArtikalCjenika(Artikal artikal, Cjenik cjenik, BigDecimal cijena) {
        this.artikal = artikal;
        this.cjenikId = cjenik.getId();
        this.cijena = cijena;
    }

    /**
     * Copies aktivno and cijena, and builds new Artikal and MjestoTroska objects from the
     * originals when they are present. id and both discount fields keep their initial values (-1
     * and zero). The argument must not be null.
     */
    public ArtikalCjenika(ArtikalCjenika artikalCjenika) {
        this.aktivno = artikalCjenika.aktivno;
        this.cijena = artikalCjenika.cijena;

        if (null != artikalCjenika.artikal) {
            this.artikal = new Artikal(artikalCjenika.artikal);
        }
        if (null != artikalCjenika.cjenikId) {
            this.cjenikId = artikalCjenika.cjenikId;
        }
        if (null != artikalCjenika.mjestoTroska) {
            this.mjestoTroska = new MjestoTroska(artikalCjenika.mjestoTroska);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Artikal getArtikal() {
        return artikal;
    }

    public void setArtikal(Artikal artikal) {
        this.artikal = artikal;
    }

    public Long getCjenikId() {
        return cjenikId;
    }

    public void setCjenikId(Long cjenikId) {
        this.cjenikId = cjenikId;
    }

    public MjestoTroska getMjestoTroska() {
        return mjestoTroska;
    }

    public void setMjestoTroska(MjestoTroska mjestoTroska) {
        this.mjestoTroska = mjestoTroska;
    }

    public BigDecimal getCijena() {
        return cijena;
    }

    public void setCijena(BigDecimal cijena) {
        this.cijena = cijena;
    }

    public boolean isAktivno() {
        return this.aktivno;
    }

    public void setAktivno(boolean aktivno) {
        this.aktivno = aktivno;
    }

    /**
     * Delegates to the wrapped article, so artikal must be set before this is called; setKasaId
     * stores nothing here.
     */
    public Long getKasaId() {
        return getArtikal().getKasaId();
    }

    public void setKasaId(Long kasaId) {
        // DO NOTHING
    }

    public BigDecimal getMaksimalanPopust() {
        return maksimalanPopust;
    }

    public void setMaksimalanPopust(BigDecimal maksimalanPopust) {
        this.maksimalanPopust = maksimalanPopust;
    }

    public BigDecimal getObavezanPopust() {
        return obavezanPopust;
    }

    public void setObavezanPopust(BigDecimal obavezanPopust) {
        this.obavezanPopust = obavezanPopust;
    }

    public Long getGasId() {
        return null;
    }

    public void setGasId(Long gasId) {
    }

    public boolean updateNeeded(Object o) {
        return !compareTo(o);
    }

    /**
     * Returns false at the first differing field; id is not compared. The article is matched only
     * by gasId, so an article renamed under the same gasId still counts as unchanged. The cost
     * centre is matched through its equalsByGasId. Price and discounts use scale-sensitive
     * BigDecimal.equals, so 10.0 against 10.00 differs and updateNeeded turns true.
     */
    public boolean compareTo(Object o) {
        if (this == o) return true;
        if (!(o instanceof ArtikalCjenika)) return false;

        ArtikalCjenika artikalCjenika = (ArtikalCjenika) o;

        if (aktivno != artikalCjenika.aktivno) return false;
        if (artikal != null ? !artikal.equalsByGasId(artikalCjenika.artikal) : artikalCjenika.artikal != null) return false;
        if (cijena != null ? !cijena.equals(artikalCjenika.cijena) : artikalCjenika.cijena != null) return false;
        if (cjenikId != null ? !cjenikId.equals(artikalCjenika.cjenikId) : artikalCjenika.cjenikId != null) return false;
        if (obavezanPopust != null ? !obavezanPopust.equals(artikalCjenika.obavezanPopust) : artikalCjenika.obavezanPopust != null) return false;
        if (maksimalanPopust != null ? !maksimalanPopust.equals(artikalCjenika.maksimalanPopust) : artikalCjenika.maksimalanPopust != null) return false;
        if (mjestoTroska != null ? !mjestoTroska.equalsByGasId(artikalCjenika.mjestoTroska) : artikalCjenika.mjestoTroska != null) return false;
        
        return true;
    }

    /**
     * A narrower match than compareTo: same article gasId and same cjenikId, ignoring price,
     * discounts, cost centre and the active flag.
     */
    public boolean equalsByGasId(Object o) {
        if (this == o) return true;
        if (!(o instanceof ArtikalCjenika)) return false;

        ArtikalCjenika artikalCjenika = (ArtikalCjenika) o;

        if (artikal != null ? !artikal.equalsByGasId(artikalCjenika.artikal) : artikalCjenika.artikal != null) return false;
        if (cjenikId != null ? !cjenikId.equals(artikalCjenika.cjenikId) : artikalCjenika.cjenikId != null) return false;

        return true;
    }

    /**
     * Delegates to Artikal.equals, so two entries match when their articles share sifra and kasaId
     * and both point at the same cjenikId. hashCode below mixes the same parts as 29 * artikal
     * hash + cjenikId hash.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ArtikalCjenika)) return false;

        ArtikalCjenika artikalCjenika = (ArtikalCjenika) o;

        if (artikal != null ? !artikal.equals(artikalCjenika.artikal) : artikalCjenika.artikal != null) return false;
        if (cjenikId != null ? !cjenikId.equals(artikalCjenika.cjenikId) : artikalCjenika.cjenikId != null) return false;

        return true;
    }

    public int hashCode() {
        int result = (artikal != null ? artikal.hashCode() : 0);
        result = 29 * result + (cjenikId != null ? cjenikId.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "ArtikalCjenika{" +
                "aktivno=" + aktivno +
                ", id=" + id +
                ", artikal=" + artikal +
                ", cjenikId=" + cjenikId +
                ", mjestoTroska=" + mjestoTroska +
                ", cijena=" + cijena +
                ", maksimalanPopust=" + maksimalanPopust +
                ", obavezanPopust=" + obavezanPopust +
                '}';
    }
}
