/*
 * A ParametarKase whose value readers return neutral defaults: "" from getValue, false from
 * getBooleanValue and 0 from getIntegerValue. Every id, idKase, system-name and key accessor, and
 * setValue, throws RuntimeException, so callers may read a value from it but must not identify or
 * change it.
 */
package hr.taltalix.pos.data;

public class NullParametarKase extends ParametarKase {

    private long id = -1;


    public long getId() {
        throw new RuntimeException("Ne koristit!");
    }

    public void setId(long id) {
        throw new RuntimeException("Ne koristit!");
    }
    public long getIdKase() {
        throw new RuntimeException("Ne koristit!");
    }

    public void setIdKase(long idKase) {
        throw new RuntimeException("Ne koristit!");
    }

    public ParametarKaseType getNazivSustava() {
        throw new RuntimeException("Ne koristit!");
    }

    public void setNazivSustava(ParametarKaseType nazivSustava) {
        throw new RuntimeException("Ne koristit!");
    }

    public String getKey() {
        throw new RuntimeException("Ne koristit!");
    }

    public void setKey(String key) {
        throw new RuntimeException("Ne koristit!");
    }

    public String getValue() {
        return "";
    }

    public boolean getBooleanValue() {
        return false;
    }

    public void setValue(String value) {
        throw new RuntimeException("Ne koristit!");
    }

    public int getIntegerValue() {
        return 0;
    }
}
