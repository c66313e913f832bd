package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Parameter of the Kasa in the export; key and tip are the names of their types.
 * Value object: equal when all its values are equal.
 */
public class ParametarKase implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idKase;
    private String key;
    private String value;
    private String tip;

    public Long getIdKase() {
        return idKase;
    }

    public void setIdKase(Long idKase) {
        this.idKase = idKase;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    private Object[] values() {
        return new Object[] { idKase, key, value, tip };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ParametarKase && Arrays.deepEquals(values(), ((ParametarKase) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
