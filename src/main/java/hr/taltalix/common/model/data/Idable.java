package hr.taltalix.common.model.data;

/**
 * Podatak kojeg odreduje Long id (primarni kljuc).
 */
public interface Idable {

    Long getId();

    void setId(Long id);
}
