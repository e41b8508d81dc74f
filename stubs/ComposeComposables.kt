// Stand-in for the Compose functions SwitchBiAction's lambdas call: a local provider (nk.a), a touch
// box (yg0.g) and a launched effect (yg0.i), a content strategy (uj), the state with two effects
// (am1, EffectAction), a box's painter callback (StateAction), and the values they take (q3 a
// composition local, bk0 a painter, jd1 a touch handler).
package unnamed

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

class q3

class bk0

class jd1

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

object nk {
    /** Composes [content] with [value] provided for [local]. */
    @JvmStatic
    fun a(local: q3, value: b31, content: (Composer, Int) -> Any?, composer: Composer, changed: Int) {
        composer.startRestartGroup(-1067450134)
        val run = composer.shouldExecute(changed and 1, composer.changed(local) or composer.changed(value))
        group(composer, run, restart(1, local, value, content)) {
            composer.provide(local, value) { content(composer, 0) }
        }
    }
}

object yg0 {
    /** A node that takes touches with [handler], [content] inside it. */
    @JvmStatic
    fun g(modifier: Modifier, handler: jd1, content: aj, composer: Composer, changed: Int) {
        composer.startRestartGroup(1453091250)
        val run = composer.shouldExecute(changed and 1, composer.changed(modifier) or composer.changed(handler))
        group(composer, run, restart(2, modifier, handler, content)) {
            Layouts.layout(composer, modifier.then(handler), content)
        }
    }

    /** Starts [effect] when [key] is new, cancelling the one started for the previous key. */
    @JvmStatic
    fun i(effect: (Any?, Any?) -> Any?, composer: Composer, key: Any?) {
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
    fun a(local: q3, content: (Composer, Int) -> Any?, composer: Composer, changed: Int) =
        composer.provide(local, this) { content(composer, changed) }
}

/** A state shown while its effects run; [f] is the local its content is held under. */
class am1(@JvmField val f: q3) {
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
