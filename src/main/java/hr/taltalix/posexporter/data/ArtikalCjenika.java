/*
 * Ties an article to its price and discount limits in a serializable bean that compares by all
 * seven of its values. equals and hashCode go through values() with Arrays.deepEquals and
 * Arrays.deepHashCode. The nested artikal is compared by Artikal.equals, so two entries match only
 * when their articles match field by field.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Article with its price in one price list of the export.
 * Value object: equal when all its values are equal.
 */
public class ArtikalCjenika implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private boolean aktivno;
    private Artikal artikal;
    /**
     * This is boxed to Double in values(), so comparison follows Double.equals: a NaN price equals
     * NaN, but 0.0 and -0.0 count as different.
     */
    private double cijena;
    private double maksimalanPopust;
    private MjestoTroska mjestoTroska;
    private double obavezanPopust;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isAktivno() {
        return aktivno;
    }

    public void setAktivno(boolean aktivno) {
        this.aktivno = aktivno;
    }

    public Artikal getArtikal() {
        return artikal;
    }

    public void setArtikal(Artikal artikal) {
        this.artikal = artikal;
    }

    public double getCijena() {
        return cijena;
    }

    public void setCijena(double cijena) {
        this.cijena = cijena;
    }

    public double getMaksimalanPopust() {
        return maksimalanPopust;
    }

    public void setMaksimalanPopust(double maksimalanPopust) {
        this.maksimalanPopust = maksimalanPopust;
    }

    public MjestoTroska getMjestoTroska() {
        return mjestoTroska;
    }

    public void setMjestoTroska(MjestoTroska mjestoTroska) {
        this.mjestoTroska = mjestoTroska;
    }

    public double getObavezanPopust() {
        return obavezanPopust;
    }

    public void setObavezanPopust(double obavezanPopust) {
        this.obavezanPopust = obavezanPopust;
    }

    private Object[] values() {
        // id is part of equality, so two entries with the same article and price but different ids
        // are unequal. Two null ids count as equal.
        return new Object[] { id, aktivno, artikal, cijena, maksimalanPopust, mjestoTroska, obavezanPopust };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArtikalCjenika && Arrays.deepEquals(values(), ((ArtikalCjenika) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
