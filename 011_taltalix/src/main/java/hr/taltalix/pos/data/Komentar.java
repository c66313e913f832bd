package hr.taltalix.pos.data;

/**
 * A ready-made comment text of a kasa that a waiter can add to an item.
 */
public class Komentar extends VersionControl {

    private Long id;
    private Long kasaId;
    private String tekst;

    public Komentar() {
    }

    public Komentar(Long kasaId, String tekst) {
        this.kasaId = kasaId;
        this.tekst = tekst;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getKasaId() {
        return kasaId;
    }

    public void setKasaId(Long kasaId) {
        this.kasaId = kasaId;
    }

    public String getTekst() {
        return tekst;
    }

    public void setTekst(String tekst) {
        this.tekst = tekst;
    }

    @Override
    public String toString() {
        return tekst;
    }
}
