// Stand-in for AndroidX collection's container helpers as SparseArrayMap calls them (binarySearch;
// DELETED, the deleted-value marker) and for the value Defaults.EMPTY holds (ej0).
package unnamed

import java.util.Arrays

@Suppress("ClassName")
object ContainerHelpers {
    @JvmField
    val DELETED = Any()

    /** Index of key among the first size keys, or the complement of its insertion point. */
    @JvmStatic
    fun binarySearch(keys: IntArray, size: Int, key: Int) = Arrays.binarySearch(keys, 0, size, key)
}

@Suppress("ClassName")
class ej0(@JvmField val size: Int)
