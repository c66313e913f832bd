/*
 * Holds a table number and a seat count for a table that belongs to a group identified by
 * idGrupeKasa, with version handling inherited from VersionControl.
 */
package hr.taltalix.pos.data;

public class Stol extends VersionControl {

    /**
     * Starts at -1 and neither constructor sets it, so a new table keeps -1 until setId is called.
     */
    protected long id = -1L;
    protected long idGrupeKasa;
    /**
     * Both counts start at 0, but the setters accept null.
     */
    private Integer brojStola = 0;
    private Integer brojStolica = 0;

    public Stol() {
    }

    public Stol(long idGrupeKasa, Integer brojStola, Integer brojStolica) {
        this.idGrupeKasa = idGrupeKasa;
        this.brojStola = brojStola;
        this.brojStolica = brojStolica;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdGrupeKasa() {
        return idGrupeKasa;
    }

    public void setIdGrupeKasa(long idGrupeKasa) {
        this.idGrupeKasa = idGrupeKasa;
    }

    public Integer getBrojStola() {
        return brojStola;
    }

    public void setBrojStola(Integer brojStola) {
        this.brojStola = brojStola;
    }

    public Integer getBrojStolica() {
        return brojStolica;
    }

    public void setBrojStolica(Integer brojStolica) {
        this.brojStolica = brojStolica;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Stol)) return false;

        Stol stol = (Stol) obj;

        // Equality uses only the group id and brojStola, so tables with different ids or seat
        // counts are equal when group and number match. brojStola is compared with equals, so it
        // must be non-null on the receiving side.
        if (idGrupeKasa != stol.getIdGrupeKasa()) return false;
        if (!brojStola.equals(stol.brojStola)) return false;

        return true;
    }
}
