package hr.taltalix.common.model.data;

/**
 * Podatak koji moze biti oznacen kao preferiran (prikazuje se medu prvima).
 */
public interface Preffered {

    boolean isPreffered();
}
