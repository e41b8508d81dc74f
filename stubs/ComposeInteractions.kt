// Stand-in for Compose foundation's interactions: a mutable interaction source (a shared flow of
// interactions), start/end interactions and the collectors that follow them.
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlin.coroutines.Continuation

typealias ActiveFlagState = MutableState
typealias ObservedValue = MutableState

class InteractionHub {
    @JvmField
    val events = MutableSharedFlow<Any?>(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun emit(interaction: Any?, continuation: Continuation<Any?>): Any? =
        startWritten(continuation) { events.emit(interaction) }
}

/** An interaction that begins (a press, a focus, a hover)... */
class StartInteraction

/** ...and the one that ends it. */
class EndInteraction(@JvmField val start: StartInteraction)

fun interface InteractionObserver {
    fun onInteraction(interaction: Any?)
}

/** Something with an interaction source that handles each interaction in a coroutine scope of its own. */
interface InteractionOwner {
    val interactions: InteractionHub

    fun onInteraction(interaction: Any?, scope: CoroutineScope)
}

/** Kind 1 hands each interaction to the [InteractionObserver] in [captured]; kind 2 writes each value to the state in it. */
class CapturingCollector(@JvmField val kind: Int) : FlowCollector<Any?> {
    @JvmField
    var captured: Any? = null

    override suspend fun emit(value: Any?) {
        if (kind == 1) (captured as InteractionObserver).onInteraction(value) else (captured as MutableState).setValue(value)
    }
}

/**
 * Kind 2 keeps the started interactions not yet ended in the list [first] and sets the flag state
 * [second] to whether any is; kind 3 hands each interaction to the owner [first] with the scope [second].
 */
class PairCollector(@JvmField val kind: Int) : FlowCollector<Any?> {
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        if (kind == 3) return (first as InteractionOwner).onInteraction(value, second as CoroutineScope)
        val started = first as MutableList<Any?>
        if (value is StartInteraction) started.add(value) else if (value is EndInteraction) started.remove(value.start)
        (second as MutableState).setValue(started.isNotEmpty())
    }
}
