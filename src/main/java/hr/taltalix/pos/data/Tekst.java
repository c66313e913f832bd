package hr.taltalix.pos.data;

import java.io.Serializable;

/**
 * A short text kept per kasa (bill notes, messages to the waiters, item comments). The subclasses
 * are stored in one table and told apart by their class.
 */
public abstract class Tekst implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long kasaId;

    private String tekst;

    protected Tekst() {
    }

    protected Tekst(Long kasaId, String tekst) {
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
