package hr.taltalix.pos.data;

import java.io.Serializable;

/**
 * A key of the till keyboard bound to something for one Kasa: an article
 * ({@link ArtikalKeyboardItem}) or a function ({@link FunkcijaKeyboardItem}).
 */
public abstract class KeyboardItem implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected Long kasaId;
    protected String key;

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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
