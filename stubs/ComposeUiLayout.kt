// Stand-in for Compose UI's layout side: modifiers, layout nodes (LazyItem) and what sets their
// properties (NodeKeys), alignments, Box measure policies (Shape), placement, the restart lambda of
// an empty box, and a node's owner (AttachableNode, NodeOwner) with the matrices it is told (Matrix).
package unnamed

/** A modifier chain: its elements in order; an element may itself be a chain. */
data class Modifier(val elements: List<Any?>) {
    fun then(element: Any?) = Modifier(elements + element)
}

object Layouts {
    /** The chain with nested chains spliced in, as the node keeps it. */
    @JvmStatic
    fun materialize(composer: Composer, modifier: Modifier): Modifier =
        Modifier(modifier.elements.flatMap { if (it is Modifier) materialize(composer, it).elements else listOf(it) })

    /** Emits one node with [modifier] and composes [content] inside it. */
    @JvmStatic
    fun layout(composer: Composer, modifier: Modifier, content: (Composer, Int) -> Any?) {
        composer.startNode()
        if (composer.inserting) composer.createNode() else composer.useNode()
        Composition.set(NodeKeys.setModifier, composer, materialize(composer, modifier))
        content(composer, 0)
        composer.endNode(true)
    }
}

enum class LayoutDirection { Ltr, Rtl }

/** An alignment by bias: -1 start/top, 0 center, 1 end/bottom. */
class LayoutKey(private val horizontal: Float, private val vertical: Float) {
    /** Where a box of [size] sits in [space] (both packed width, height), mirrored in Rtl. */
    fun align(size: Long, space: Long, layoutDirection: LayoutDirection): Long {
        val bias = if (layoutDirection == LayoutDirection.Rtl) -horizontal else horizontal
        val x = Math.round(((space shr 32) - (size shr 32)) * (1 + bias) / 2)
        val y = Math.round((space.toInt() - size.toInt()) * (1 + vertical) / 2)
        return Composition.packRange(x, y)
    }
}

object NodeKeys {
    @JvmField val topStart = LayoutKey(-1f, -1f)
    @JvmField val topCenter = LayoutKey(0f, -1f)
    @JvmField val topEnd = LayoutKey(1f, -1f)
    @JvmField val centerStart = LayoutKey(-1f, 0f)
    @JvmField val center = LayoutKey(0f, 0f)
    @JvmField val centerEnd = LayoutKey(1f, 0f)
    @JvmField val bottomStart = LayoutKey(-1f, 1f)
    @JvmField val bottomCenter = LayoutKey(0f, 1f)
    @JvmField val bottomEnd = LayoutKey(1f, 1f)

    @JvmField val setMeasurePolicy: (LazyItem, Shape) -> Unit = { node, policy -> node.measurePolicy = policy }
    @JvmField val setLocals: (LazyItem, LocalValues) -> Unit = { node, locals -> node.locals = locals }
    @JvmField val setModifier: (LazyItem, Modifier) -> Unit = { node, modifier -> node.modifier = modifier }
    @JvmField val setCompositeKeyHash: (LazyItem, Int) -> Unit = { node, hash -> node.compositeKeyHash = hash }
}

/** A measure policy; [EMPTY] is an empty box's. */
open class Shape {
    companion object {
        @JvmField
        val EMPTY = Shape()
    }
}

open class ValueSpec : Shape()

/** A box's measure policy: children at [key]; [includeMissing] passes the minimum constraints on. */
class DefaultValue(@JvmField val key: LayoutKey, @JvmField val includeMissing: Boolean) : ValueSpec()

/** Kind 3: the restart block of an empty box with the [captured] modifier. */
class ComposableLambda(@JvmField val kind: Byte) : (Composer, Int) -> Any? {
    @JvmField
    var captured: Any? = null

    override fun invoke(composer: Composer, changed: Int): Any? {
        ComposableHelpers.emptyBox(captured as Modifier, composer, ComposeUtils.updateChangedFlags(changed or 1))
        return Unit
    }
}

/** A placement scope: what was placed in it, in order. */
class Placer {
    @JvmField
    val placed = ArrayList<PlacedItem>()

    companion object {
        @JvmStatic
        fun placeRelative(scope: Placer, placeable: PlacedItem, offset: Long) {
            placeable.position = offset
            scope.placed.add(placeable)
        }
    }
}

class PlacedItem(@JvmField val width: Int, @JvmField val height: Int) {
    /** packed x, y */
    @JvmField
    var position = 0L
}

fun interface MeasuredChild {
    fun parentData(): Any?
}

/** A layout node. */
class LazyItem(@JvmField val id: Int) {
    private val nodes = SlotTable()

    @JvmField val layoutDelegate = LayoutDelegate(this)
    @JvmField var ignoreRequests = false
    @JvmField var measureRequested = false
    @JvmField var accessed = false
    @JvmField var measurePolicy: Shape? = null
    @JvmField var locals: LocalValues? = null
    @JvmField var modifier: Modifier? = null
    @JvmField var compositeKeyHash = 0
    var isAttached = false

    fun children(): List<Any?> = SlotLookup(nodes)

    fun measurables() = layoutDelegate.measurePassDelegate.childMeasurables()

    fun insertAt(index: Int, child: LazyItem) {
        nodes.add(index, child)
        requestRemeasure()
    }

    fun move(from: Int, to: Int) {
        nodes.add(if (to > from) to - 1 else to, nodes.removeAt(from))
        requestRemeasure()
    }

    fun requestRemeasure() {
        if (!ignoreRequests) measureRequested = true
    }
}

class LayoutDelegate(node: LazyItem) {
    @JvmField
    val measurePassDelegate = LazyMeasurable(node)
}

/** A node as its parent measures it; [delegate] is the node. */
class LazyMeasurable(@JvmField val delegate: LazyItem) {
    fun childMeasurables(): List<Any?> {
        val measurables = SlotTable()
        for (child in delegate.children()) measurables.add((child as LazyItem).layoutDelegate.measurePassDelegate)
        return SlotLookup(measurables)
    }
}

/** A node that may be attached to an [owner]. */
class AttachableNode {
    @JvmField
    var owner: NodeOwner? = null

    fun B() = owner != null
}

/** Keeps the last transform matrix each node was given. */
class NodeOwner {
    @JvmField
    val matrices = HashMap<AttachableNode, FloatArray>()

    fun setMatrix(node: AttachableNode, matrix: FloatArray) {
        matrices[node] = matrix
    }
}

/** A 4x4 matrix's values. */
class Matrix(@JvmField val a: FloatArray)
