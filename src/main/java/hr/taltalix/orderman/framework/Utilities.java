package hr.taltalix.orderman.framework;

import java.util.List;

/**
 * Helpers shared by the telegram introspectors.
 */
public class Utilities {

    protected Utilities() {
    }

    /**
     * Copies the values of the list, in order, into a new int array; an empty list gives an empty
     * array.
     */
    public static int[] objectListToPrimitiveArray(List<Integer> list) {
        int[] result = new int[list.size()];
        int i = 0;
        for (Integer value : list) {
            result[i++] = value.intValue();
        }
        return result;
    }
}
