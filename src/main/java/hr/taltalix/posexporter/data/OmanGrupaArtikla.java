/*
 * Holds an article group's id, name and scancode, compared and hashed by value through one shared
 * values array.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Orderman article group in the export.
 * Value object: equal when all its values are equal.
 */
public class OmanGrupaArtikla implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String naziv;
    private Integer scancode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public Integer getScancode() {
        return scancode;
    }

    public void setScancode(Integer scancode) {
        this.scancode = scancode;
    }

    /**
     * All three fields are boxed and may be null. deepEquals treats two nulls as equal, and
     * deepHashCode counts null as 0, so an empty instance hashes to 31 * 31 * 31 = 29791.
     */
    private Object[] values() {
        return new Object[] { id, naziv, scancode };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OmanGrupaArtikla && Arrays.deepEquals(values(), ((OmanGrupaArtikla) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
