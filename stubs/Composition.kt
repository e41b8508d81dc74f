// Stand-in for Compose's packed text ranges as the files call them through Composition: a range is
// start in the high 32 bits and end in the low 32 bits of a long.
package unnamed

object Composition {
    @JvmStatic
    fun packRange(start: Int, end: Int): Long = start.toLong() shl 32 or (end.toLong() and 0xFFFFFFFFL)

    /** The range with start and end each held to 0..length. */
    @JvmStatic
    fun coerceRange(length: Int, range: Long): Long =
        packRange((range shr 32).toInt().coerceIn(0, length), range.toInt().coerceIn(0, length))
}
