package hr.taltalix.common.model.data;

/**
 * Osnova za podatke koji se mogu kopirati: clone() je javan i daje plitku kopiju objekta.
 */
public class CloneableObject implements Cloneable {

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // ne moze se dogoditi, klasa implementira Cloneable
            throw new IllegalStateException(e);
        }
    }
}
