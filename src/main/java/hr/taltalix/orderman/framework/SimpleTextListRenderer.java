package hr.taltalix.orderman.framework;

/**
 * A simple list renderer which renders every item using its toString().
 *
 */
public class SimpleTextListRenderer<T> implements DeviceListRenderer<T> {
    public Entry<T> getEntryForRow(int row) {
        // The row is ignored and a new entry is built per call. A null item throws
        // NullPointerException in toString.
        return new SimpleTextEntry<T>() {
            public String getText(T item) {
                return item.toString();
            }
        };
    }
}
