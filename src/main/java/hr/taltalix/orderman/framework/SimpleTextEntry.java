package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.common.ByteUtilities;

/**
 * A base implementation which renders every row as a line of text
 * terminated by a carriage return.
 *
 */
public abstract class SimpleTextEntry<T> implements Entry<T> {
    /**
     * Returns the text that will be later used to render this row.
     *
     * @param item the item for which text value is to be rendered
     * @return a text value
     */
    public abstract String getText(T item);

    public int[] renderSequence(T obj) {
        // Only the listed accented letters are translated. getBytes uses the platform default
        // charset for everything else.
        int[] tmp = ByteUtilities.bytes2Ints(OrdermanDevice.
                translateString(getText(obj)).getBytes());
        int[] ret = new int[tmp.length + 1];
        System.arraycopy(tmp, 0, ret, 0, tmp.length);
        // Every row ends with 13. Empty or null text still yields the one-element array [13].
        ret[ret.length - 1] = 13;
        return ret;
    }
}
