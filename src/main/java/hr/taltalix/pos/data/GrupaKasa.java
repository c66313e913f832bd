/*
 * Holds a group of Kasa objects with an id, sifra, naziv, connection key and display flag. equals
 * and hashCode use sifra alone, so two groups with the same sifra but a different id or naziv are
 * equal and collapse into one entry in a HashSet.
 */
package hr.taltalix.pos.data;

import java.io.Serializable;

public class GrupaKasa extends VersionControl implements Serializable {

    /**
     * The id stays -1 until setId is called.
     */
    protected long id = -1;
    protected String sifra;
    protected String naziv;

    private String connectionKey;
    private boolean prikaziGrupu = true;

    public GrupaKasa() {
    }

    public GrupaKasa(String sifra, String naziv) {
        this.sifra = sifra;
        this.naziv = naziv;
    }

    /**
     * Copies sifra, naziv and prikaziGrupu only. The copy keeps id -1 and a null connectionKey,
     * yet it equals the source because the sifra matches.
     */
    public GrupaKasa(GrupaKasa grupaKasa) {
        this.sifra = grupaKasa.getSifra();
        this.naziv = grupaKasa.getNaziv();
        this.prikaziGrupu = grupaKasa.isPrikaziGrupu();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getConnectionKey() {
        return connectionKey;
    }

    public void setConnectionKey(String connectionKey) {
        this.connectionKey = connectionKey;
    }

    public Boolean isPrikaziGrupu() {
        return prikaziGrupu;
    }

    /**
     * The field is a primitive boolean, so passing null throws NullPointerException on unboxing.
     */
    public void setPrikaziGrupu(Boolean prikaziGrupu) {
        this.prikaziGrupu = prikaziGrupu;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so an instance of a subclass with the same sifra also counts as equal.
        if (!(o instanceof GrupaKasa)) return false;

        GrupaKasa grupaKasa = (GrupaKasa) o;

        return sifra != null ? sifra.equals(grupaKasa.sifra) : grupaKasa.sifra == null;

    }

    @Override
    public int hashCode() {
        return sifra != null ? sifra.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Omits connectionKey and prikaziGrupu. For example, sifra "A" with no naziv gives
        // "GrupaKasa {id=-1, sifra='A', naziv=null}".
        StringBuilder buffy = new StringBuilder("GrupaKasa {");
        buffy.append("id=");
        buffy.append(id);
        buffy.append(", ");
        if(sifra == null) {
            buffy.append("sifra=null");
        }
        else {
            buffy.append("sifra='");
            buffy.append(sifra);
            buffy.append('\'');
        }
        buffy.append(", ");
        if(naziv == null) {
            buffy.append("naziv=null");
        }
        else {
            buffy.append("naziv='");
            buffy.append(naziv);
            buffy.append('\'');
        }
        buffy.append("}");
        return buffy.toString();
    }

}
