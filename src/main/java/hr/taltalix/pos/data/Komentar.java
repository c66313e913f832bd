package hr.taltalix.pos.data;

/**
 * A ready-made comment text of a kasa that a waiter can add to an item.
 */
public class Komentar extends Tekst {

    private static final long serialVersionUID = 1L;

    public Komentar() {
    }

    public Komentar(Long kasaId, String tekst) {
        super(kasaId, tekst);
    }
}
