package hr.taltalix.pos.data;

/**
 * A note that can be put on a bill, e.g. the reason of a cancellation.
 */
public class Napomena extends Tekst {

    private static final long serialVersionUID = 1L;

    public Napomena() {
    }

    public Napomena(Long kasaId, String tekst) {
        super(kasaId, tekst);
    }
}
