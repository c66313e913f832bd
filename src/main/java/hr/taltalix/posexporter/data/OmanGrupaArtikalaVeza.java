package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Link of a price-list article to an Orderman article group in the export (both by id).
 * Value object: equal when all its values are equal.
 */
public class OmanGrupaArtikalaVeza implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idGrupe;
    private Long idArtiklaCjenika;

    public Long getIdGrupe() {
        return idGrupe;
    }

    public void setIdGrupe(Long idGrupe) {
        this.idGrupe = idGrupe;
    }

    public Long getIdArtiklaCjenika() {
        return idArtiklaCjenika;
    }

    public void setIdArtiklaCjenika(Long idArtiklaCjenika) {
        this.idArtiklaCjenika = idArtiklaCjenika;
    }

    private Object[] values() {
        return new Object[] { idGrupe, idArtiklaCjenika };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OmanGrupaArtikalaVeza && Arrays.deepEquals(values(), ((OmanGrupaArtikalaVeza) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
