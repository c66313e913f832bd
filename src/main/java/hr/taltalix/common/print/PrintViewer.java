package hr.taltalix.common.print;

/**
 * Preglednik posla ispisa; vraca true ako je posao prikazao.
 */
public interface PrintViewer {

    boolean preview(PrintJob printJob);
}
