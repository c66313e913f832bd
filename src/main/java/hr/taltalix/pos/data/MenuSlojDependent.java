package hr.taltalix.pos.data;

/**
 * An object placed on one menu layer.
 */
public interface MenuSlojDependent {

    Long getMenuSlojId();

    void setMenuSlojId(Long menuSlojId);
}
