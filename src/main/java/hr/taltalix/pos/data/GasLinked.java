package hr.taltalix.pos.data;

/**
 * An object linked to its counterpart in the central gastro (GAS) system by gasId.
 */
public interface GasLinked {

    Long getGasId();

    void setGasId(Long gasId);

    boolean isAktivno();

    void setAktivno(boolean aktivno);

    /**
     * True when the given (imported) object differs from this one so that this one must be updated.
     */
    boolean updateNeeded(Object o);

    void deactivate();
}
