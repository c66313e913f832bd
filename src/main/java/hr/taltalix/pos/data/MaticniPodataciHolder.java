/*
 * Wraps a master-data item of an ExportOptimizable type together with its gasId and sifra. It
 * tracks whether an id was confirmed through setId. Equality and hashing use sifra only.
 */
package hr.taltalix.pos.data;

public class MaticniPodataciHolder<T extends ExportOptimizable> {

    private Long gasId;
    private String sifra;
    private T item;
    /**
     * Stays false through both constructors, even when a gasId is passed; only setId switches it
     * to true.
     */
    private Boolean present = false;

    public MaticniPodataciHolder(Long gasId, String sifra) {
        this.gasId = gasId;
        this.sifra = sifra;
        this.present = false;
    }

    public MaticniPodataciHolder(String sifra) {
        this.sifra = sifra;
        this.present = false;
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public Long getId() {
        return gasId;
    }

    public Boolean isPresent() {
        return present;
    }

    /**
     * Setting any value, null included, marks the holder present.
     */
    public void setId(Long gasId) {
        this.gasId = gasId;
        this.present = true;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public static MaticniPodataciHolder create(Long gasId, String sifra) {
        return new MaticniPodataciHolder<>(gasId, sifra);
    }

    /**
     * Takes gasId and sifra from the item but does not store the item itself; call setItem for
     * that.
     */
    public static MaticniPodataciHolder create(ExportOptimizable item) {
        return new MaticniPodataciHolder<>(item.getGasId(), item.getSifra());
    }

    public static MaticniPodataciHolder create(String sifra) {
        return new MaticniPodataciHolder<>(sifra);
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) return false;
        MaticniPodataciHolder that = (MaticniPodataciHolder) obj;
        return this.getSifra().equals(that.getSifra());
    }

    @Override
    public int hashCode() {
        // A null sifra hashes to 0.
        return sifra == null ? 0 : sifra.hashCode();
    }

}
