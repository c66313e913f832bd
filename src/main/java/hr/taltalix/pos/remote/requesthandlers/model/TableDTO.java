/*
 * Holds a table's id, number and description; all fields carry @Expose, so Gson configured to
 * require it still serializes them.
 */
package hr.taltalix.pos.remote.requesthandlers.model;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class TableDTO {

    @Expose
    private Long id;
    @Expose
    private Integer broj;
    @Expose
    private String opis;

    public TableDTO(Long id, Integer broj, String opis) {
        this.id = id;
        this.broj = broj;
        this.opis = opis;
    }

    public Integer getBroj() {
        return broj;
    }

    public String getOpis() {
        return opis;
    }

    // Equality uses number and description only; id is not compared.
    @Override
    public boolean equals(Object o) {
        // Exact class match keeps subclasses unequal; null numbers or descriptions compare equal.
        if (o == null || getClass() != o.getClass()) return false;
        TableDTO tableDTO = (TableDTO) o;
        return Objects.equals(broj, tableDTO.broj) && Objects.equals(opis, tableDTO.opis);
    }

    @Override
    public int hashCode() {
        // Same two fields as equals, so tables differing only by id hash alike.
        return Objects.hash(broj, opis);
    }
}
