package hr.taltalix.common.ui;

/**
 * Komponenta koju se obavjestava kad se prikaze i kad se sakrije.
 */
public interface Showable {

    void onShow();

    void onHide();
}
