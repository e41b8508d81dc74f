// Stand-in for Compose runtime's node updater as the inlined layout code calls it (a property set on
// the node being emitted only when its value changed, and the node's update hook), and for Compose's
// packed text ranges: start in the high 32 bits and end in the low 32 bits of a long.
package unnamed

object Composition {
    /** Applies [setter] to the current node when [value] differs from the one remembered here. */
    @JvmStatic
    fun <T> set(setter: (LazyItem, T) -> Unit, composer: Composer, value: T) {
        if (composer.changed(value)) setter(composer.node, value)
    }

    /** The current node was updated: it asks to be measured again. */
    @JvmStatic
    fun updateNode(composer: Composer) = composer.node.requestRemeasure()

    @JvmStatic
    fun packRange(start: Int, end: Int): Long = start.toLong() shl 32 or (end.toLong() and 0xFFFFFFFFL)

    /** The range with start and end each held to 0..length. */
    @JvmStatic
    fun coerceRange(length: Int, range: Long): Long =
        packRange((range shr 32).toInt().coerceIn(0, length), range.toInt().coerceIn(0, length))
}
