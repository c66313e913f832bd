/*
 * Renders an entry as its parent's sequence with a six-value header in front: 0x1B, 0xA2, then the
 * type, minimum, maximum and default that subclasses supply for the object.
 */
package hr.taltalix.orderman.framework;

public abstract class TypedEntry<T> extends SimpleTextEntry<T> {

    public static final int STANDARD_ENTRY = 0;
    public static final int RADIO_ENTRY = 1;
    public static final int CHECKBOX_ENTRY = 2;
    public static final int COUNTER_ENTRY = 3;
    public static final int PLUSMINUS_ENTRY = 5;
    public static final int INFO_ENTRY = 6;

    protected abstract int entryType(T obj);
    protected abstract int min(T obj);
    protected abstract int max(T obj);
    protected abstract int def(T obj);

    @Override
    public int[] renderSequence(final T obj) {
        final int[] result = super.renderSequence(obj);
        final int[] newResult = new int[result.length + 6];
        newResult[0] = 0x1B;
        newResult[1] = 0xA2;
        newResult[2] = entryType(obj);
        newResult[3] = min(obj);
        newResult[4] = max(obj);
        newResult[5] = def(obj);
        // The parent sequence follows at offset 6; a four-value text produces ten values.
        System.arraycopy(result, 0, newResult, 6, result.length);

        return newResult;
    }
}
