/*
 * Describes a scheduled job as a serializable bean that compares by all six of its values through
 * values(), Arrays.deepEquals and Arrays.deepHashCode. Because these calls are deep, the
 * chronObject array is compared element by element.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Scheduled job of the Kasa in the export, with the objects it works on.
 * Value object: equal when all its values are equal.
 */
public class ChronJob implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Two jobs built with separate arrays holding equal ChronObjects in the same order are equal.
     * The same objects in a different order are not.
     */
    private ChronObject[] chronObject;
    private String consumes;
    private String naziv;
    private Integer period;
    /**
     * The setter keeps the given Date reference, so changing that Date later also changes this
     * job's equals and hashCode.
     */
    private java.util.Date vrijeme;
    private boolean aktivno;

    public ChronObject[] getChronObject() {
        return chronObject;
    }

    public void setChronObject(ChronObject[] chronObject) {
        this.chronObject = chronObject;
    }

    public String getConsumes() {
        return consumes;
    }

    public void setConsumes(String consumes) {
        this.consumes = consumes;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public java.util.Date getVrijeme() {
        return vrijeme;
    }

    public void setVrijeme(java.util.Date vrijeme) {
        this.vrijeme = vrijeme;
    }

    public boolean isAktivno() {
        return aktivno;
    }

    public void setAktivno(boolean aktivno) {
        this.aktivno = aktivno;
    }

    private Object[] values() {
        return new Object[] { chronObject, consumes, naziv, period, vrijeme, aktivno };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChronJob && Arrays.deepEquals(values(), ((ChronJob) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
