// Stand-in for Compose UI's subcompose layout as the lazy measure scope calls it: the measure scope
// interfaces, the density and layout calls it forwards (DensitySource), the state that composes
// items into nodes of the root (LazyLayoutState), and the error report.
package unnamed

/** Composes [content] for [key] and gives its measurables. */
interface SubcomposeMeasurer {
    fun composeItem(content: (Composer, Int) -> Any?, key: Any?): List<Any?>
}

interface MeasureScope {
    val density: Float
    val fontScale: Float
    val layoutDirection: LayoutDirection
    val isDelegateReady: Boolean
    fun textUnitToPx(sp: Long): Float
    fun layout(width: Int, height: Int, alignmentLines: Map<Any?, Any?>, rulers: ((Any?) -> Any?)?,
        placement: (Any?) -> Any?): MeasureResult
    fun layoutNoLines(width: Int, height: Int, alignmentLines: Map<Any?, Any?>, placement: (Any?) -> Any?): MeasureResult
    fun roundToPx(dp: Float): Int
    fun toIntSize(dpSize: Long): Long
    fun toSp(unit: Long): Float
    fun toDpFromPx(px: Int): Float
    fun toTextUnit(sp: Float): Long
    fun toPxFromDp(px: Float): Float
    fun toDpSize(px: Float): Long
    fun toPxSize(dpSize: Long): Long
    fun toPx(dp: Float): Float
}

class MeasureResult(
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val alignmentLines: Map<Any?, Any?>,
    @JvmField val rulers: ((Any?) -> Any?)?,
    @JvmField val placement: (Any?) -> Any?,
)

/** Density, font scale and direction of a node; a text unit packs its sp value's float bits. */
class DensitySource(
    @JvmField val density: Float,
    @JvmField val fontScale: Float,
    @JvmField val layoutDirection: LayoutDirection,
) {
    /** whether the node's measure delegate can measure yet */
    var isDelegateReady = false

    fun getDensity() = density

    fun textUnitToPx(sp: Long) = Float.fromBits(sp.toInt()) * fontScale * density

    fun toTextUnit(sp: Float) = sp.toRawBits().toLong() and 0xffffffffL

    /** a text unit's size in dp */
    fun toSp(unit: Long) = Float.fromBits(unit.toInt()) * fontScale

    fun roundToPx(dp: Float) = Math.round(dp * density)

    fun toDpFromPx(px: Int) = px / density

    fun toIntSize(dpSize: Long) = Composition.packRange(roundToPx(unpackX(dpSize)), roundToPx(unpackY(dpSize)))

    fun toPxSize(dpSize: Long) = packFloats(unpackX(dpSize) * density, unpackY(dpSize) * density)

    /** a square of [px] pixels in dp */
    fun toDpSize(px: Float) = packFloats(px / density, px / density)

    fun layout(width: Int, height: Int, alignmentLines: Map<Any?, Any?>, rulers: ((Any?) -> Any?)?,
        placement: (Any?) -> Any?) = MeasureResult(width, height, alignmentLines, rulers, placement)
}

/**
 * The root's children are, in any order, the main pass's nodes ([nodesBySlot]), the approach
 * pass's ([nodeCount] of them) and the [reusable] ones.
 */
class LazyLayoutState(@JvmField val root: LazyItem) {
    @JvmField val nodesBySlot = LinkedMap(16)
    @JvmField val approachEntries = LinkedMap(16)
    @JvmField val approachNodes = LinkedMap(16)
    @JvmField val approachSlotIds = SlotTable()
    @JvmField val nodeStates = HashMap<LazyItem, ItemState>()
    @JvmField val reusable = ArrayList<LazyItem>()
    @JvmField var currentIndex = 0
    @JvmField var approachIndex = 0
    @JvmField var nodeCount = 0

    fun checkConsistency() {
        check(root.children().size == nodesBySlot.size + nodeCount + reusable.size) {
            "root has ${root.children().size} children for ${nodesBySlot.size} main, $nodeCount approach " +
                "and ${reusable.size} reusable nodes"
        }
    }

    /** A reusable node, the one last composed for [key] first; null when there is none. */
    fun takeReusableNode(key: Any?): Any? {
        val node = reusable.firstOrNull { nodeStates[it]?.key == key } ?: reusable.lastOrNull()
        if (node != null) reusable.remove(node)
        return node
    }

    fun moveNode(from: Int, to: Int) = root.move(from, to)

    /** Composes [content] into [node], again with the node's composer when it had one. */
    fun subcompose(node: LazyItem, key: Any?, content: (Composer, Int) -> Any?) {
        val item = nodeStates.getOrPut(node) { ItemState(Composer(node)) }
        item.key = key
        item.forceRecompose = false
        item.composer.compoundKeyHash = key.hashCode().toLong()
        item.composer.compose(content)
    }

    /** The approach entry of [key]: the node composed for it, null while there is none. */
    fun createEntry(key: Any?): Any? = approachNodes[key]
}

class ItemState(@JvmField val composer: Composer) {
    @JvmField var key: Any? = null
    @JvmField var forceRecompose = false
}

object ErrorLog {
    @JvmStatic
    fun report(message: String) = System.err.println(message)
}
