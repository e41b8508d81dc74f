// Stand-in for coroutine internals the files call: kotlinx coroutines' channel segments (internal
// there: Segment, and SegmentsProvider, the owner CreateSegmentReference names); Kotlin's
// compiled-coroutine state (SuspendingContinuation, re-entering a SuspendingTask); a result step
// (gy0) with the subscriber it serves (jm); the receiver scope of a Provider (Scope).
package unnamed

import kotlinx.coroutines.channels.Channel

/** A segment of a channel's cells: id, the segment before it and its channel. */
class Segment(@JvmField val id: Long, @JvmField val prev: Segment?, @JvmField val channel: Channel<*>?, pointers: Int) {
    @JvmField
    var pointers = pointers
}

object SegmentsProvider

abstract class SuspendingContinuation(@JvmField val completion: SuspendingContinuation?) {
    abstract fun continueWith(result: Any?): Any?
}

fun interface SuspendingTask {
    fun execute(input: Any?, continuation: SuspendingContinuation): Any?
}

@Suppress("ClassName")
interface jm

@Suppress("ClassName")
abstract class gy0(@JvmField val subscriber: jm) {
    abstract fun q(obj: Any?): Any?
}

interface Scope
