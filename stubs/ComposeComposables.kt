// Stand-in for the Compose functions SwitchBiAction's lambdas call: a local provider
// (CompositionLocalProvider), a touch box (TouchBox) and a launched effect (LaunchedEffect), a content
// strategy (uj), the state with two effects (am1, EffectAction), a box's painter callback
// (StateAction), and the values they take (CompositionLocal, Painter, TouchInput a touch handler).
package unnamed

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

class CompositionLocal

class Painter

class TouchInput

/** The restart block SwitchBiAction [kind] with its captures. */
private fun restart(kind: Int, first: Any?, second: Any?, third: Any?) = SwitchBiAction(kind.toByte()).also {
    it.first = first
    it.second = second
    it.third = third
}

/** Ends the group [composer] started: [body] runs unless skipped, [block] restarts the group. */
private inline fun group(composer: Composer, run: Boolean, block: SwitchBiAction, body: () -> Unit) {
    if (run) body() else composer.skipToGroupEnd()
    composer.endRestartGroup()?.block = block
}

object CompositionLocalProvider {
    /** Composes [content] with [value] provided for [local]. */
    @JvmStatic
    fun provide(local: CompositionLocal, value: Marker, content: (Composer, Int) -> Any?, composer: Composer, changed: Int) {
        composer.startRestartGroup(-1067450134)
        val run = composer.shouldExecute(changed and 1, composer.changed(local) or composer.changed(value))
        group(composer, run, restart(1, local, value, content)) {
            composer.provide(local, value) { content(composer, 0) }
        }
    }
}

object TouchBox {
    /** A node that takes touches with [handler], [content] inside it. */
    @JvmStatic
    fun compose(modifier: Modifier, handler: TouchInput, content: ComposableLambdaImpl, composer: Composer, changed: Int) {
        composer.startRestartGroup(1453091250)
        val run = composer.shouldExecute(changed and 1, composer.changed(modifier) or composer.changed(handler))
        group(composer, run, restart(2, modifier, handler, content)) {
            Layouts.layout(composer, modifier.then(handler), content)
        }
    }
}

object LaunchedEffect {
    /** Starts [effect] when [key] is new, cancelling the one started for the previous key. */
    @JvmStatic
    fun launch(effect: (Any?, Any?) -> Any?, composer: Composer, key: Any?) {
        val keyChanged = composer.changed(key)
        val running = composer.K()
        if (keyChanged) {
            (running as? Job)?.cancel()
            composer.e0(composer.effectScope.launch(start = CoroutineStart.UNDISPATCHED) { effect.callWith(this) })
        }
    }
}

/** Composes content with itself provided for the holder's local. */
open class uj {
    fun a(local: CompositionLocal, content: (Composer, Int) -> Any?, composer: Composer, changed: Int) =
        composer.provide(local, this) { content(composer, changed) }
}

/** A state shown while its effects run; [f] is the local its content is held under. */
class am1(@JvmField val f: CompositionLocal) {
    @JvmField
    var shown = false
}

/** Kind 0 shows [state]; kind 1 waits and hides it when cancelled. */
class EffectAction(
    @JvmField val state: am1,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @JvmField val kind: Byte,
) : (Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, continuation: Any?): Any? = startWritten(continuation) {
        if (kind.toInt() == 0) {
            state.shown = true
        } else {
            try {
                awaitCancellation()
            } finally {
                state.shown = false
            }
        }
    }
}

/** Kind 0: a box's callback that hands the painter ([target]) to the drawing it is invoked with. */
class StateAction(@JvmField val kind: Byte) : (Any?) -> Any? {
    @JvmField
    var target: Any? = null

    override fun invoke(draw: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        (draw as (Any?) -> Any?)(target)
        return Unit
    }
}
