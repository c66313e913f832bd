package hr.taltalix.common.print;

/**
 * Spooler koji preuzima posao ispisa; vraca true ako ga je preuzeo.
 */
public interface PrintSpooler {

    boolean print(PrintJob printJob);
}
