/*
 * Runs BookingSuspendLambda labels that need Android views, frames or cancellation under
 * Robolectric. Each run is started directly with a continuation that stores its Result in outcome.
 * The main looper is stepped task by task, with the Choreographer frame delay set to 16 ms. The
 * tests check that animations finish at zero and that a popup tracks its anchor until its job is
 * cancelled. They also check that the input session and background jobs end on cancellation, and
 * that the composition tag is cleared only when it still points to the same runner.
 */
package unnamed

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import biz.elvavo.personalwolke.R
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

@RunWith(RobolectricTestRunner::class)
class LibraryViewLabelsTest {
    /**
     * Holds the Result of the most recent run that completed. It is reset before a run whose
     * completion is checked afresh.
     */
    private var outcome: Result<Any?>? = null
    private val tag = R.id.androidx_compose_ui_view_composition_context

    /**
     * Returns the immediate value, or COROUTINE_SUSPENDED when the lambda completes later through
     * outcome.
     */
    private fun start(lambda: BookingSuspendLambda, arg: Any?, context: CoroutineContext): Any? =
        lambda.invoke(arg, Continuation<Any?>(context) { outcome = it })

    /** runs [tasks] main looper tasks: a frame each while frames are asked for, each 16 ms on */
    private fun frames(tasks: Int) = repeat(tasks) { shadowOf(Looper.getMainLooper()).runOneTask() }

    @Test
    fun animationsRunFrameByFrame() {
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val clock = FrameClock()
        val faded = FloatAnimatable(120f, AnimationSettings(100))
        // Label 23 starts suspended. Twenty frames are enough for the animatable to reach 0 and
        // complete with Unit.
        assertSame(COROUTINE_SUSPENDED, start(BookingSuspendLambda(AnimatedHolder(faded), AnimationSettings(100), null, 23), null, clock))
        frames(20)
        assertEquals(Result.success(Unit) to 0f, outcome to faded.current)

        // 8: animated to zero, then the state is cleared before the callback runs
        val shown = MutableState(true)
        val dismissible = DismissibleState(FloatAnimatable(-80f, AnimationSettings(50)), DismissibleState.Holder(shown))
        val seen = ArrayList<Any?>()
        // The callback runs after the animation ended and the holder cleared shown, so it sees
        // false and 0.
        start(BookingSuspendLambda(dismissible, Runnable { seen.add(shown.getValue() to dismissible.animator.current) }, null, 8), null, clock)
        frames(20)
        assertEquals(listOf(false to 0f), seen)

        // 3: the popup follows its anchor frame by frame until the scope ends
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val frame = FrameLayout(activity).also { activity.setContentView(it) }
        val anchor = View(activity).also { frame.addView(it, 10, 10) }
        val popup = AnchoredPopupView(activity, anchor).also { frame.addView(it) }
        val job = Job()
        outcome = null
        // Label 3 gets the scope as its argument and the clock plus job as its context. Cancelling
        // the job still completes it with success.
        start(BookingSuspendLambda(popup, null, 3), CoroutineScope(job), clock + job)
        anchor.translationX = 40f
        anchor.translationY = 30f
        frames(5)
        assertEquals(40f to 30f, popup.x to popup.y)
        job.cancel()
        frames(5)
        assertEquals(Result.success(Unit), outcome)
    }

    @Test
    fun cancellationAndCleanup() {
        // 2: the input session stays current until the request is cancelled
        val service = TextInputService(TextInputService.Bridge())
        var job = Job()
        // Label 2 starts a session on the bridge and keeps it current. Cancelling the job clears
        // the session, stops the bridge and fails the run with CancellationException.
        start(BookingSuspendLambda(TextInputHost(service), null, 2), CoroutineScope(job), job)
        assertTrue(service.currentSession.get() != null && service.bridge.started)
        job.cancel()
        assertTrue(service.currentSession.get() == null && !service.bridge.started)
        assertTrue(outcome!!.exceptionOrNull() is CancellationException)

        // 18: the background job is cancelled after an immediate value, a resume and a failure
        for (case in 0..2) {
            val scopeJob = Job()
            val work = CompletableDeferred<Any?>()
            // In case 0 the value is ready, so the lambda returns 1 at once and the launched job
            // is not active.
            if (case == 0) work.complete(1)
            // a dispatcher that never runs keeps the launched job a child of the scope
            val value = start(BookingSuspendLambda(work, null, 18), CoroutineScope(scopeJob + Executor {}.asCoroutineDispatcher()), EmptyCoroutineContext)
            val background = scopeJob.children.single()
            assertEquals(case != 0, background.isActive)
            if (case == 1) work.complete(2) else if (case == 2) work.completeExceptionally(IllegalStateException())
            assertTrue(background.isCancelled)
            // In case 1 the resumed value 2 arrives through outcome. In case 2 the failure leaves
            // getOrNull null, and the exception is checked after the loop.
            assertEquals(listOf(1, 2, null)[case], if (case == 0) value else outcome!!.getOrNull())
        }
        assertTrue(outcome!!.exceptionOrNull() is IllegalStateException)

        // 25: the tag is cleared after the effects ran, and kept when it points to another runner
        val view = View(Robolectric.buildActivity(Activity::class.java).setup().get())
        val runner = CompositionRunner(EmptyCoroutineContext)
        view.setTag(tag, runner)
        // Label 25 runs each effect sent on runner.effects while the tag still names the runner.
        start(BookingSuspendLambda(runner, view, null, 25), null, Job())
        var ran = false
        runner.effects.trySend { ran = true }
        assertTrue(ran && view.getTag(tag) === runner)
        runner.effects.close()
        // Closing the effects channel completes the run normally and clears the tag.
        assertEquals(Result.success(Unit) to null, outcome to view.getTag(tag))

        val other = CompositionRunner(EmptyCoroutineContext)
        view.setTag(tag, other)
        job = Job()
        // When the tag already names another runner, cancelling fails the run and leaves that tag
        // in place.
        start(BookingSuspendLambda(CompositionRunner(EmptyCoroutineContext), view, null, 25), null, job)
        job.cancel()
        assertTrue(outcome!!.isFailure && view.getTag(tag) === other)
    }
}
