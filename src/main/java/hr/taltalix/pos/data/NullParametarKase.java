/*
 * Stands in for a cash-register parameter that is absent. Value reads return neutral results
 * (empty text, the caller's default, false, zero), so callers need no null check. Identity, key
 * and system-name accessors and every setter throw a RuntimeException instead.
 */
package hr.taltalix.pos.data;

public class NullParametarKase extends ParametarKase {
    
    private long id = -1L;

    @Override
    public long getId() {
        // A missing parameter has no identity, so any read fails loudly instead of yielding a
        // value.
        throw new RuntimeException("Ne koristit!");
    }

    @Override
    public void setId(long id) {
        throw new RuntimeException("Ne koristit!");
    }

    @Override
    public long getIdKase() {
        throw new RuntimeException("Ne koristit!");
    }

    @Override
    public void setIdKase(long idKase) {
        throw new RuntimeException("Ne koristit!");
    }

    public ParametarKaseType getNazivSustava() {
        throw new RuntimeException("Ne koristit!");
    }

    public void setNazivSustava(ParametarKaseType nazivSustava) {
        throw new RuntimeException("Ne koristit!");
    }

    @Override
    public ParametarKaseKeyType getKey() {
        throw new RuntimeException("Ne koristit!");
    }

    @Override
    public void setKey(ParametarKaseKeyType key) {
        throw new RuntimeException("Ne koristit!");
    }

    public String getValue() {
        return "";
    }

    @Override
    public String getValueOrDefault(String defaultValue) {
        // Returns the argument unchanged, for example getValueOrDefault("5") gives "5".
        return defaultValue;
    }

    @Override
    public boolean getBooleanValue() {
        // An absent parameter reads as switched off.
        return false;
    }

    @Override
    public void setValue(String value) {
        throw new RuntimeException("Ne koristit!");
    }

    @Override
    public int getIntegerValue() {
        // Zero, matching the false and empty-text results for an absent value.
        return 0;
    }
}
