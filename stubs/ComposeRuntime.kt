// Stand-in for Compose runtime: the composer (positional slots, restart groups, the node tree it
// builds, composition locals, the "Empty" slot marker), recompose scopes, composable lambdas (ComposableLambdaImpl),
// changed-flag updates and the owner lookup (ComposeUtils).
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Composes into [root]. Every call reads the next slot; the first pass inserts, a later [compose]
 * reads the slots the previous pass left in the same order.
 */
class Composer(@JvmField val root: LazyItem) {
    companion object {
        /** What an empty slot holds. */
        @JvmField
        val Empty = Marker("Empty")
    }

    private val slots = ArrayList<Any?>()
    private var slot = 0
    private val groups = ArrayList<RecomposeScope>()
    private val nodes = ArrayList<LazyItem>()
    private val cursors = ArrayList<Int>()
    private var nodeSlot = 0
    private var locals = LocalValues(emptyMap())

    /** Whether the slot read last is new in this pass. */
    @JvmField
    var inserting = false

    @JvmField
    var compoundKeyHash = 0L

    /** Where effects run. */
    @JvmField
    val effectScope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined + SupervisorJob())

    internal val node: LazyItem get() = nodes.last()

    /** Runs [content] from the first slot into [root]. */
    fun compose(content: (Composer, Int) -> Any?) {
        slot = 0
        groups.clear()
        nodes.clear()
        nodes.add(root)
        cursors.clear()
        cursors.add(0)
        content(this, 0)
    }

    private fun next(): Any? {
        inserting = slot == slots.size
        if (inserting) slots.add(Composer.Empty)
        return slots[slot++]
    }

    /** The value remembered in the next slot, or [Composer.Empty] when there is none. */
    fun K(): Any? = next()

    /** Remembers [value] in the slot read last. */
    fun e0(value: Any?) {
        slots[slot - 1] = value
    }

    /** Remembers [value]; true when it differs from the previous pass's. */
    fun changed(value: Any?): Boolean {
        val old = next()
        if (!inserting && old == value) return false
        e0(value)
        return true
    }

    fun shouldExecute(force: Int, parametersChanged: Boolean) = parametersChanged || force != 0 || inserting

    fun startRestartGroup(key: Int) {
        var group = next()
        if (group !is RecomposeScope) {
            group = RecomposeScope()
            e0(group)
        }
        group.firstChild = cursors.last()
        group.parentKeyHash = compoundKeyHash
        compoundKeyHash = compoundKeyHash * 31 + key
        groups.add(group)
    }

    fun endRestartGroup(): RecomposeScope? {
        val group = groups.removeAt(groups.size - 1)
        group.end = slot
        group.nodes = cursors.last() - group.firstChild
        compoundKeyHash = group.parentKeyHash
        return group
    }

    /** Leaves the current group as the previous pass left it, its nodes included. */
    fun skipToGroupEnd() {
        val group = groups.last()
        slot = group.end
        cursors[cursors.size - 1] = group.firstChild + group.nodes
    }

    fun currentLocals() = locals

    /** Runs [content] with [value] provided for [key]. */
    fun provide(key: Any?, value: Any?, content: () -> Unit) {
        val outer = locals
        locals = LocalValues(outer.values + (key to value))
        try {
            content()
        } finally {
            locals = outer
        }
    }

    /** Reserves the slot of the next node. */
    fun startNode() {
        next()
        nodeSlot = slot - 1
    }

    fun createNode() {
        val created = LazyItem(nodeSlot)
        slots[nodeSlot] = created
        node.insertAt(cursors.last(), created)
        open(created)
    }

    fun useNode() = open(slots[nodeSlot] as LazyItem)

    private fun open(child: LazyItem) {
        nodes.add(child)
        cursors.add(0)
    }

    fun endNode(isNode: Boolean) {
        if (!isNode) return
        nodes.removeAt(nodes.size - 1)
        cursors.removeAt(cursors.size - 1)
        cursors[cursors.size - 1]++
    }
}

/** A restart group: [block] composes it again. */
class RecomposeScope {
    @JvmField
    var block: ((Composer, Int) -> Any?)? = null
    internal var end = 0
    internal var nodes = 0
    internal var firstChild = 0
    internal var parentKeyHash = 0L
}

/** The values composition locals have at a point of the composition. */
data class LocalValues(val values: Map<Any?, Any?>)

/** A composable lambda: a tracked one runs in its own restart group that calls it again. */
class ComposableLambdaImpl(private val key: Int, private val tracked: Boolean, private val lambda: (Composer, Int) -> Any?) :
    (Composer, Int) -> Any? {
    override fun invoke(composer: Composer, changed: Int): Any? {
        if (!tracked) return lambda(composer, changed)
        composer.startRestartGroup(key)
        val result = lambda(composer, changed)
        composer.endRestartGroup()?.block = { again, flags -> invoke(again, ComposeUtils.updateChangedFlags(flags or 1)) }
        return result
    }
}

/** A named marker value. */
class Marker(private val name: String) {
    override fun toString() = name
}

object ComposeUtils {
    /**
     * The flags a call passed on again uses: each parameter's 3 bits (after the force bit) saying
     * "same" (1) say "different" (2), since the value is compared anew; the rest stay.
     */
    @JvmStatic
    fun updateChangedFlags(flags: Int): Int {
        var result = flags
        for (shift in 1..28 step 3) {
            if ((flags shr shift) and 7 == 1) result = result xor (3 shl shift)
        }
        return result
    }

    /** The owner [node] is attached to. */
    @JvmStatic
    fun requireOwner(node: AttachableNode): NodeOwner = node.owner ?: throw IllegalStateException("node is not attached")
}
