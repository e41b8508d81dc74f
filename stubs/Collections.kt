// Stand-in for AndroidX collection's container helpers as SparseArrayMap calls them (d4.j, the
// binary search; d4.r, the deleted-value marker) and for the value Defaults.EMPTY holds (ej0).
package unnamed

import java.util.Arrays

@Suppress("ClassName")
object d4 {
    @JvmField
    val r = Any()

    /** Index of key among the first size keys, or the complement of its insertion point. */
    @JvmStatic
    fun j(keys: IntArray, size: Int, key: Int) = Arrays.binarySearch(keys, 0, size, key)
}

@Suppress("ClassName")
class ej0(@JvmField val size: Int)
