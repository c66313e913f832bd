/*
 * Stores the link as two bare ids rather than the Cjenik and Konobar objects, so equality and
 * hashing never touch the linked objects, and the link's own id and anything from VersionControl
 * are ignored by both.
 */
package hr.taltalix.pos.data;

/**
 * Permission of a waiter to work with a price list. Two links are equal when they join the same
 * price list and waiter.
 */
public class CjenikKonobara extends VersionControl {

    private Long id;
    private Long cjenikId;
    private Long konobarId;

    public CjenikKonobara() {
    }

    /**
     * The ids are read once here. A Cjenik not yet stored still has id -1, so the link keeps -1
     * and does not follow a later setId on the price list.
     */
    public CjenikKonobara(Cjenik cjenik, Konobar konobar) {
        this.cjenikId = cjenik.getId();
        this.konobarId = konobar.getId();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCjenikId() {
        return cjenikId;
    }

    public void setCjenikId(Long cjenikId) {
        this.cjenikId = cjenikId;
    }

    public Long getKonobarId() {
        return konobarId;
    }

    public void setKonobarId(Long konobarId) {
        this.konobarId = konobarId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CjenikKonobara that = (CjenikKonobara) o;
        return (cjenikId != null ? cjenikId.equals(that.cjenikId) : that.cjenikId == null)
                && (konobarId != null ? konobarId.equals(that.konobarId) : that.konobarId == null);
    }

    @Override
    public int hashCode() {
        // Example: cjenikId 5 and konobarId 7 hash to 31 * 5 + 7 = 162.
        int result = cjenikId != null ? cjenikId.hashCode() : 0;
        return 31 * result + (konobarId != null ? konobarId.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "CjenikKonobara{cjenikId=" + cjenikId + ", konobarId=" + konobarId + "}";
    }
}
