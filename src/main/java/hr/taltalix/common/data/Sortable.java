package hr.taltalix.common.data;

/**
 * Model koji se moze sortirati po stupcu, uzlazno ili silazno (sortOrder).
 */
public interface Sortable {

    void sort(int sortOrder);

    void sort(int column, int sortOrder);
}
