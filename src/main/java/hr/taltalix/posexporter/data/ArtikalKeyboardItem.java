package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Keyboard key bound to an article (by its sifra) in the export.
 * Value object: equal when all its values are equal.
 */
public class ArtikalKeyboardItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String artikalSifra;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getArtikalSifra() {
        return artikalSifra;
    }

    public void setArtikalSifra(String artikalSifra) {
        this.artikalSifra = artikalSifra;
    }

    private Object[] values() {
        return new Object[] { key, artikalSifra };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArtikalKeyboardItem && Arrays.deepEquals(values(), ((ArtikalKeyboardItem) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
