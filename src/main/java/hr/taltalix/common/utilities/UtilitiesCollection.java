package hr.taltalix.common.utilities;

import java.util.Set;

public class UtilitiesCollection {

    private UtilitiesCollection() {
    }

    /**
     * Retrieve objects from set by same searched object.
     *
     * @param <T> generic type of the set.
     * @param set of items.
     * @param item searched in the set (set.contains(item) must return true).
     * @return selected item.
     * @throws IllegalArgumentException if parameter item is not part of set.
     * @throws IllegalStateException if internal logic is not correct.
     */
    public static <T> T getFromSet(Set<T> set, T item) {
        if (!set.contains(item)) {
            throw new IllegalArgumentException();
        }
        for (T element : set) {
            if (element.equals(item)) {
                return element;
            }
        }
        throw new IllegalStateException();
    }

    /**
     * Retrieve objects from set by index.
     *
     * @param <T> generic type of the set.
     * @param set source
     * @param index in set (semantical, not implementation)
     * @return object at index
     * @throws IllegalArgumentException if the index or set is incorrect.
     * @throws IllegalStateException if internal logic is not correct.
     */
    public static <T> T getFromSet(Set<T> set, int index) {
        if (index < set.size() && index >= 0) {
            int i = -1;

            for (T element : set) {
                i++;
                if (i == index) {
                    return element;
                }
            }
        } else {
            throw new IllegalArgumentException();
        }

        throw new IllegalStateException();
    }

    /**
     * Return current index of the parameter item in collection.
     *
     * @param <T> generic type of the set.
     * @param set source.
     * @param item search param.
     * @return index of the found object or -1 if not found.
     * @throws IllegalStateException if internal logic is not correct.
     */
    public static <T> int indexOfInSet(Set<T> set, T item) {
        if (!set.contains(item)) {
            return -1;
        }

        int i = -1;

        for (T element : set) {
            i++;
            if (element.equals(item)) {
                return i;
            }
        }

        throw new IllegalStateException();
    }
}
