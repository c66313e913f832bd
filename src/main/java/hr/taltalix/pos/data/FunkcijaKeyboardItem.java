/*
 * Binds a key to a till function named by sifra, plus an optional parameter string. Equality is by
 * value (function, parameter, kasa and key), not by id, so two stored rows for the same binding
 * count as equal.
 */
package hr.taltalix.pos.data;

/**
 * Binds a keyboard key to a till function given by its sifra, with an optional parameter.
 */
public class FunkcijaKeyboardItem extends KeyboardItem {

    private static final long serialVersionUID = 1L;

    private String sifra;
    private String parametar;

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getParametar() {
        return parametar;
    }

    public void setParametar(String parametar) {
        this.parametar = parametar;
    }

    /**
     * Equal when sifra, parametar, kasaId and key all match, with null matching null. id is not
     * compared, and instanceof lets a subclass instance match.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FunkcijaKeyboardItem)) return false;

        FunkcijaKeyboardItem that = (FunkcijaKeyboardItem) o;

        if (sifra != null ? !sifra.equals(that.sifra) : that.sifra != null) return false;
        if (parametar != null ? !parametar.equals(that.parametar) : that.parametar != null) return false;
        if (kasaId != null ? !kasaId.equals(that.kasaId) : that.kasaId != null) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;

        return true;
    }

    /**
     * parametar is left out, so bindings that differ only in parameter share a hash but stay
     * unequal. A field added here must also be compared in equals.
     */
    public int hashCode() {
        int result = (sifra != null ? sifra.hashCode() : 0);
        result = 31 * result + (kasaId != null ? kasaId.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "FunkcijaKeyboardItem{id=" + id + ", kasaId=" + kasaId + ", key='" + key + '\'' + ", sifra=" + sifra
                + ", parametar=" + parametar + '}';
    }
}
