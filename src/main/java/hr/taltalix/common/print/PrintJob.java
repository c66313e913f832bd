package hr.taltalix.common.print;

import java.io.Serializable;

/**
 * Posao ispisa koji PrintService predaje spoolerima i pregledniku; spooleri ga ispisuju i biljeze
 * po nazivu (toString).
 */
public class PrintJob implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public PrintJob(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "PrintJob[" + name + "]";
    }
}
