// Stand-in for Compose foundation's scrolling and dragging as RegionFitter and SwitchBiAction call
// it: pointer events with their history, a scroll axis, the scrolling logic (r21, p21, dx0), the
// drag node's sample queue, velocity trackers and the drag base class.
package unnamed

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Packs two floats as one Long: [x]'s bits high, [y]'s low. */
fun packFloats(x: Float, y: Float): Long = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)

fun unpackX(packed: Long) = Float.fromBits((packed ushr 32).toInt())

fun unpackY(packed: Long) = Float.fromBits(packed.toInt())

class HistoricalPoint(@JvmField val offset: Long, @JvmField val uptime: Long)

/**
 * One pointer's change: its [id], its [position], whether it is [pressed] now and was before, its
 * [motion] at [uptime] and the points between the last event and it.
 */
class PointerChange(
    @JvmField val id: PointerKey,
    @JvmField val position: PointerPosition,
    @JvmField val pressed: Boolean,
    @JvmField val previousPressed: Boolean,
    @JvmField val motion: Long,
    @JvmField val uptime: Long,
    private val history: List<HistoricalPoint>,
) {
    @JvmField
    var consumed = false

    fun consume() {
        consumed = true
    }

    fun historical() = history
}

class PointerEventData(@JvmField val changes: List<PointerChange>, @JvmField val type: Int)

class ScrollAxis(@JvmField val vertical: Boolean, @JvmField val reversed: Boolean) {
    /** the packed offset's part along this axis */
    fun along(offset: Long) = if (vertical) unpackY(offset) else unpackX(offset)

    /** the offset as this axis's direction sees it */
    fun adjust(offset: Long) = if (reversed) packFloats(-unpackX(offset), -unpackY(offset)) else offset

    fun offset(delta: Float) = if (vertical) packFloats(0f, delta) else packFloats(delta, 0f)
}

/** The scrolling logic of one axis; [k] scrolls by a delta and gives what it consumed. */
class r21(private val axis: ScrollAxis, @JvmField val k: (Float) -> Float) {
    fun e(delta: Float) = if (axis.reversed) -delta else delta

    fun i(delta: Float) = axis.offset(delta)

    fun h(offset: Long) = axis.along(offset)

    /** Scrolls [target] by [offset] from input [source]; gives the consumed offset. */
    fun d(target: (Float) -> Float, offset: Long, @Suppress("UNUSED_PARAMETER") source: Int) = i(target(h(offset)))
}

class p21(@JvmField val a: r21)

/** The value an animation reached last. */
class dx0(@JvmField var f: Float)

/** A drag sample: a packed delta at [time]; [forced] ones are passed on without movement. */
class Sample(@JvmField val position: Long, @JvmField val time: Long, @JvmField val forced: Boolean) {
    fun merge(other: Sample) = Sample(
        packFloats(unpackX(position) + unpackX(other.position), unpackY(position) + unpackY(other.position)),
        maxOf(time, other.time), forced || other.forced)
}

object Handled

/** Queues up to capacity samples for the drag; [handle] gives [Handled] or the sample it had no room for. */
class DragNode(capacity: Int) {
    @JvmField
    val samples = Channel<Sample>(capacity)

    fun handle(sample: Sample): Any = if (samples.trySend(sample).isSuccess) Handled else sample
}

/** Kind 1: walks what [node] holds. */
class NodeCursor(@JvmField val kind: Int) {
    lateinit var node: DragNode
}

/** Yields the samples the cursor's node holds, taking them out. */
suspend fun SequenceScope<Sample>.collectSamples(cursor: NodeCursor) {
    while (true) yield(cursor.node.samples.tryReceive().getOrNull() ?: return)
}

class Speed(@JvmField val value: Long)

fun interface DragConfig {
    fun onDrag(delta: Float)
}

interface Mapper

/** Velocity of summed deltas between the first and the last sample, in units a second. */
class VelocityTracker {
    private var firstTime = 0L
    private var lastTime = 0L
    private var moved = 0f
    private var count = 0

    fun add(time: Long, delta: Float) {
        if (count++ == 0) firstTime = time else moved += delta
        lastTime = time
    }

    fun velocity(max: Float) = if (lastTime == firstTime) 0f else (moved * 1000 / (lastTime - firstTime)).coerceIn(-max, max)
}

class AxisTrackers {
    @JvmField val x = VelocityTracker()
    @JvmField val y = VelocityTracker()
}

/** A drag along [space]: deltas go to [config], one drag at a time; [wholeMap] is told the velocity. */
abstract class FitterBase(
    @JvmField protected val space: ScrollAxis,
    protected val wholeMap: suspend (Speed) -> Unit,
    private val config: DragConfig,
) {
    /** whether events count as taken even when all samples were handled */
    var fallback = false

    @JvmField
    val trackers = AxisTrackers()

    private val dragging = Mutex()

    suspend fun runDrag(block: suspend () -> Unit) = dragging.withLock { block() }

    fun dispatch(space: ScrollAxis, event: Sample) = config.onDrag(space.along(space.adjust(event.position)))
}
