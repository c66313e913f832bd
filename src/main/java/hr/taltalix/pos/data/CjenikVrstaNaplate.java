/*
 * Unlike CjenikKonobara, the link keeps the Cjenik and VrstaNaplate objects themselves and reads
 * their ids each time equals or hashCode runs. aktivno, the link's own id and anything from
 * VersionControl play no part in identity.
 */
package hr.taltalix.pos.data;

/**
 * Allows a payment type (VrstaNaplate) on a price list (Cjenik). Two links are equal when they
 * join the same price list and payment type.
 */
public class CjenikVrstaNaplate extends VersionControl {

    private Long id;
    private Cjenik cjenik;
    private VrstaNaplate vrstaNaplate;
    private boolean aktivno = true;

    public CjenikVrstaNaplate() {
    }

    public CjenikVrstaNaplate(Cjenik cjenik, VrstaNaplate vrstaNaplate) {
        this.cjenik = cjenik;
        this.vrstaNaplate = vrstaNaplate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Cjenik getCjenik() {
        return cjenik;
    }

    public void setCjenik(Cjenik cjenik) {
        this.cjenik = cjenik;
    }

    public VrstaNaplate getVrstaNaplate() {
        return vrstaNaplate;
    }

    public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
        this.vrstaNaplate = vrstaNaplate;
    }

    /**
     * Id of the payment type, read from the linked object.
     */
    public Long getVrstaNaplateId() {
        return null == vrstaNaplate ? null : vrstaNaplate.getId();
    }

    public boolean isAktivno() {
        return aktivno;
    }

    public boolean getAktivno() {
        return aktivno;
    }

    public void setAktivno(boolean aktivno) {
        this.aktivno = aktivno;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CjenikVrstaNaplate that = (CjenikVrstaNaplate) o;
        // Price lists are compared by id, not by Cjenik.equals, so two different unsaved price
        // lists, both with the default id -1, count as the same when the payment type ids match.
        Long cjenikId = null == cjenik ? null : cjenik.getId();
        Long thatCjenikId = null == that.cjenik ? null : that.cjenik.getId();
        Long vnId = getVrstaNaplateId();
        Long thatVnId = that.getVrstaNaplateId();
        return (cjenikId != null ? cjenikId.equals(thatCjenikId) : thatCjenikId == null)
                && (vnId != null ? vnId.equals(thatVnId) : thatVnId == null);
    }

    @Override
    public int hashCode() {
        // The hash follows the linked objects' current ids, so a link put in a hash set before its
        // price list gets an id is looked up under a different hash afterwards. For example, ids 5
        // and 7 give 31 * 5 + 7 = 162.
        Long cjenikId = null == cjenik ? null : cjenik.getId();
        Long vnId = getVrstaNaplateId();
        int result = cjenikId != null ? cjenikId.hashCode() : 0;
        return 31 * result + (vnId != null ? vnId.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "CjenikVrstaNaplate{id=" + id + ", cjenik=" + cjenik + ", vrstaNaplate=" + vrstaNaplate + ", aktivno=" + aktivno + "}";
    }
}
