// Stand-in for Compose's frame clock and animation: a Choreographer-driven frame clock in the
// coroutine context, a float animatable that moves to its target frame by frame, and the holders
// that carry one.
package unnamed

import android.view.Choreographer
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** withFrameNanos runs its callback on the calling thread's next Choreographer frame and resumes with its result. */
class FrameClock : AbstractCoroutineContextElement(FrameClock) {
    companion object Key : CoroutineContext.Key<FrameClock>

    fun withFrameNanos(onFrame: Function1<Long, Any?>, continuation: Continuation<Any?>): Any? {
        Choreographer.getInstance().postFrameCallback { continuation.resumeWith(runCatching { onFrame(it) }) }
        return COROUTINE_SUSPENDED
    }
}

object FrameClocks {
    @JvmStatic
    fun clockOf(context: CoroutineContext): FrameClock = checkNotNull(context[FrameClock]) { "no frame clock in $context" }
}

object ContextKeys {
    /** key of an infinite-animation policy in a coroutine context */
    @JvmField
    val POLICY = object : CoroutineContext.Key<CoroutineContext.Element> {}
}

/** Kind 10 only waits for the frame: it does nothing with the frame time. */
class FrameCallbackLambda(@JvmField val kind: Int) : Function1<Long, Unit> {
    override fun invoke(frameTimeNanos: Long) {}
}

/** How an animation runs: linearly over [durationMillis]. */
class AnimationSettings(@JvmField val durationMillis: Long)

/** [current] moves to a target one step a frame of the context's frame clock. */
class FloatAnimatable(@JvmField @Volatile var current: Float, @JvmField val settings: AnimationSettings) {
    fun animateBy(delta: Float, continuation: Continuation<Any?>): Any? = animateTo(this, current + delta, settings, continuation)

    private suspend fun moveTo(target: Float, settings: AnimationSettings) {
        val clock = FrameClocks.clockOf(coroutineContext)
        val from = current
        var start = -1L
        val step = { now: Long ->
            if (start < 0) start = now
            val elapsed = (now - start) / 1_000_000f
            current = if (elapsed >= settings.durationMillis) target else from + (target - from) * elapsed / settings.durationMillis
        }
        while (current != target) suspendCoroutineUninterceptedOrReturn { clock.withFrameNanos(step, it) }
    }

    companion object {
        @JvmStatic
        fun animateTo(animatable: FloatAnimatable, target: Float, settings: AnimationSettings, continuation: Continuation<Any?>): Any? =
            startWritten(continuation) { animatable.moveTo(target, settings) }
    }
}

class AnimatedHolder(@JvmField val animatable: FloatAnimatable)

/** Something swiped away: [animator] holds its offset, [holder]'s state whether it is shown. */
class DismissibleState(@JvmField val animator: FloatAnimatable, @JvmField val holder: Holder) {
    class Holder(@JvmField val state: MutableState)
}
