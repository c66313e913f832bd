package hr.taltalix.pos.data;

/**
 * A prepared message that waiters can send, e.g. to the kitchen.
 */
public class Poruka extends Tekst {

    private static final long serialVersionUID = 1L;

    public Poruka() {
    }

    public Poruka(Long kasaId, String tekst) {
        super(kasaId, tekst);
    }
}
