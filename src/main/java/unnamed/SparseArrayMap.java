package unnamed;

import kotlin.collections.ArraysKt;
import java.util.Arrays;

/**
 * Map from int keys to objects, backed by a sorted key array and a parallel
 * value array that grow as entries are added.
 */
public final class SparseArrayMap implements Cloneable {

    /** Sorted array of map keys. */
    public int[] keys;

    /** Values corresponding to keys array. */
    public Object[] values;

    /** Number of entries currently in the map. */
    public int size;

    /** Initialize with a small pre-allocated backing capacity. */
    public SparseArrayMap() {
        // The first 2^n - 12 value that is at least 40 is 52, reached at n = 6, which gives 13
        // slots.
        int n = 4;
        while (true) {
            int capacity = (1 << n) - 12;
            if (40 <= capacity) {
                int initialCapacity = capacity / 4;
                keys = new int[initialCapacity];
                values = new Object[initialCapacity];
                return;
            }
            n++;
            if (n >= 32) {
                int initialCapacity = 10;
                keys = new int[initialCapacity];
                values = new Object[initialCapacity];
                return;
            }
        }
    }

    /** Copy with its own key and value arrays. */
    @Override
    public SparseArrayMap clone() {
        try {
            SparseArrayMap map = (SparseArrayMap) super.clone();
            // The arrays are copied, so put on the clone leaves the original unchanged. The value
            // objects themselves are still shared.
            map.keys = keys.clone();
            map.values = values.clone();
            return map;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    /**
     * Adds or replaces the entry for key {@code t}.
     */
    public void put(int t, Object v) {
        // A non-negative result is an existing key. A negative result is the bitwise complement of
        // the insertion point.
        int i = ContainerHelpers.binarySearch(keys, size, t);
        if (i >= 0) {
            values[i] = v;
            return;
        }

        int j = ~i;

        // A slot at the insertion point that holds the ContainerHelpers.DELETED marker is reused in place, without
        // shifting and without changing size.
        if (j < size && values[j] == ContainerHelpers.DELETED) {
            keys[j] = t;
            values[j] = v;
            return;
        }

        if (size >= keys.length) {
            // grow arrays: newSize = (size+1)*4, rounded up to the next (2^n - 12) value
            int newSize = (size + 1) * 4;
            for (int n = 4; n < 32; n++) {
                int rounded = (1 << n) - 12;
                if (newSize <= rounded) {
                    newSize = rounded;
                    break;
                }
            }
            int newCapacity = newSize / 4;
            keys = Arrays.copyOf(keys, newCapacity);
            values = Arrays.copyOf(values, newCapacity);
        }

        // shift elements to make room at index j
        if (size - j != 0) {
            // Moves the entries from j to size - 1 up by one, keeping the keys sorted.
            ArraysKt.copyInto(keys, keys, j + 1, j, size);
            ArraysKt.copyInto(values, values, j + 1, j, size);
        }

        keys[j] = t;
        values[j] = v;
        size++;
    }

    /**
     * Return the value associated with the provided index.
     */
    public Object valueAt(int j) {
        // Checked against capacity, not size. Indexes from size up to capacity return whatever
        // that slot holds.
        if (j >= values.length) throw new ArrayIndexOutOfBoundsException();
        return values[j];
    }

    @Override
    public String toString() {
        int n = size;
        if (n <= 0) {
            return "{}";
        }
        // Allocates about 28 characters per entry up front.
        StringBuilder sbA = new StringBuilder(n * 28);
        sbA.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sbA.append(", ");
            }
            sbA.append(keys[i]);
            sbA.append('=');
            Object objValueAt = valueAt(i);
            // A map stored inside itself is printed as "(this Map)" instead of recursing.
            if (objValueAt != this) {
                sbA.append(objValueAt);
            } else {
                sbA.append("(this Map)");
            }
        }
        sbA.append('}');
        return sbA.toString();
    }
}
