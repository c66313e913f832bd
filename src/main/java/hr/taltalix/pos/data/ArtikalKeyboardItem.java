/*
 * Assigns a keyboard key to an article, referring to the article only by its sifra string; kasaId,
 * key and id are inherited from KeyboardItem.
 */
package hr.taltalix.pos.data;

public class ArtikalKeyboardItem extends KeyboardItem {

    private String artikalSifra;

    public ArtikalKeyboardItem() {
    }

    /**
     * Reads only the sifra from the given article, which must not be null; later changes to that
     * article's sifra do not reach this item.
     */
    public ArtikalKeyboardItem(Artikal artikal, String key) {
        this.setArtikalSifra(artikal.getSifra());
        this.setKey(key);
    }

    public ArtikalKeyboardItem(String artikalSifra, String key) {
        this.setArtikalSifra(artikalSifra);
        this.setKey(key);
    }

    public String getArtikalSifra() {
        return artikalSifra;
    }

    public void setArtikalSifra(String artikalSifra) {
        this.artikalSifra = artikalSifra;
    }

    /**
     * Two items are equal when sifra, kasaId and key all match, with null matching only null. id
     * is ignored, and hashCode combines the same three fields with factor 31.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ArtikalKeyboardItem)) return false;

        ArtikalKeyboardItem that = (ArtikalKeyboardItem) o;

        if (artikalSifra != null ? !artikalSifra.equals(that.artikalSifra) : that.artikalSifra != null) return false;
        if (kasaId != null ? !kasaId.equals(that.kasaId) : that.kasaId != null) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;

        return true;
    }

    public int hashCode() {
        int result = (artikalSifra != null ? artikalSifra.hashCode() : 0);
        result = 31 * result + (kasaId != null ? kasaId.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "ArtikalKeyboardItem{" +
                "id=" + id +
                ", kasaId=" + kasaId +
                ", key='" + key + '\'' +
                ", artikalSifra=" + artikalSifra +
                '}';
    }
}
