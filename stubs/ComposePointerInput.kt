// Stand-in for Compose's pointer input and scrolling: a pointer event scope fed with events, the
// gestures that await them, and a scroll position changed by one mutation at a time.
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.Continuation
import kotlin.math.abs
import kotlin.math.hypot

data class PointerKey(val value: Long)

enum class EventPass { Main }

class TrackedPointer {
    var id = PointerKey(-1L)
    var position = PointerPosition(0L)
}

/** The pointer events handed to [onPointerEvent], awaited one at a time (one handler, so every pass sees each event once). */
class PointerScope {
    private val events = Channel<PointerEventData>(Channel.UNLIMITED)

    fun onPointerEvent(event: PointerEventData) {
        events.trySend(event)
    }

    suspend fun awaitEvent(pass: EventPass): PointerEventData = events.receive()

    /** the first change of the next event in which all pointers went down */
    suspend fun awaitPress(): PointerChange = awaitDown(false)

    /** as [awaitPress], but only a down that nobody consumed */
    suspend fun awaitTap(): PointerChange = awaitDown(true)

    private suspend fun awaitDown(requireUnconsumed: Boolean): PointerChange {
        while (true) {
            val changes = awaitEvent(EventPass.Main).changes
            if (changes.all { it.pressed && !it.previousPressed && !(requireUnconsumed && it.consumed) }) return changes[0]
        }
    }

    /** the release once all pointers are up, or null when a change was consumed before */
    suspend fun awaitRelease(pass: EventPass): PointerChange? {
        while (true) {
            val changes = awaitEvent(pass).changes
            if (changes.none { it.pressed }) return changes[0]
            if (changes.any { it.consumed }) return null
        }
    }
}

class PointerNode(@JvmField val pointerScope: PointerScope)

object PointerInputs {
    /** runs [gesture] on the node's pointer scope for one gesture after another */
    @JvmStatic
    fun detect(node: PointerNode, gesture: Function2<Any?, Any?, Any?>, continuation: Continuation<Any?>): Any? =
        startWritten(continuation) { while (true) gesture.callWith(node.pointerScope) }
}

/** [touchSlop]: how far a pointer moves before it drags. */
class GestureDefaults(@JvmField val touchSlop: Float) {
    companion object {
        @JvmField
        val DEFAULT = GestureDefaults(8f)
    }
}

/**
 * Kind 6 is one drag on [pointerScope]: the press, then each move once past the touch slop
 * (consumed) until release, each position handed to [callback] with whether it is the press.
 */
class GestureLambda(
    @JvmField val pointerScope: PointerScope,
    @JvmField val config: GestureDefaults,
    @JvmField val callback: Function2<Any?, Any?, Any?>,
    completion: Continuation<Any?>?,
    @JvmField val kind: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(receiver: Any?, continuation: Any?): Any? = startWritten(continuation) {
        val down = pointerScope.awaitPress()
        callback(down.position, true)
        var dragging = false
        while (true) {
            val change = pointerScope.awaitEvent(EventPass.Main).changes.firstOrNull { it.id == down.id }
            if (change == null || !change.pressed) break
            dragging = dragging || hypot(unpackX(change.position.position) - unpackX(down.position.position),
                unpackY(change.position.position) - unpackY(down.position.position)) > config.touchSlop
            if (dragging) {
                change.consume()
                callback(change.position, false)
            }
        }
    }
}

enum class MutationPriority { Default, UserInput }

/**
 * A scroll position [x], [y] that one mutation at a time changes; a new one cancels the running
 * one unless that has a higher priority (then the new one is cancelled).
 */
class ScrollController(private val deceleration: Float) {
    @Volatile
    var x = 0f
    @Volatile
    var y = 0f
    private val mutex = Mutex()
    private var running: Pair<MutationPriority, Job>? = null

    fun scrollBy(dx: Float, dy: Float) {
        x += dx
        y += dy
    }

    /** runs [block] with this controller as its scroll scope */
    fun scroll(priority: MutationPriority, block: Function2<Any?, Any?, Any?>, continuation: Continuation<Any?>): Any? =
        startWritten(continuation) {
            coroutineScope {
                val job = coroutineContext[Job]!!
                synchronized(this@ScrollController) {
                    val current = running
                    if (current != null && current.first > priority) throw CancellationException("a higher priority scroll runs")
                    current?.second?.cancel()
                    running = priority to job
                }
                try {
                    mutex.withLock { block.callWith(this@ScrollController) }
                } finally {
                    synchronized(this@ScrollController) { if (running?.second === job) running = null }
                }
            }
        }

    /** flings by the distance [velocity] (packed x, y) carries under the deceleration; a wheel's fling settles the same way */
    fun settle(velocity: Long, isMouseWheel: Boolean, continuation: Continuation<Any?>): Any? {
        val vx = unpackX(velocity)
        val vy = unpackY(velocity)
        return scroll(MutationPriority.Default, { _, _ -> scrollBy(vx * abs(vx) / (2 * deceleration), vy * abs(vy) / (2 * deceleration)) }, continuation)
    }
}

class ScrollHandler(@JvmField val controller: ScrollController)

class ScrollNode(@JvmField val controller: ScrollController)

/** A drag that ended with [velocity] (packed x, y); reversed drags run against it. */
class DragStop(@JvmField val velocity: Long, @JvmField val reverseDirection: Boolean)
