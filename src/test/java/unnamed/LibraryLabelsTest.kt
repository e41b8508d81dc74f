/*
 * Runs BookingSuspendLambda bodies selected by their byte label through callWith. The bodies take
 * interaction hubs, flows, channels, state flows, blocks, text selection, pointer input, gestures
 * and scrolling. Long-running labels are launched undispatched, so they subscribe before the test
 * emits. The test then yields so collectors can react, and cancels the children at the end. The
 * send helper builds one PointerEventData from (id, x, pressed) triples and delivers it to a
 * PointerScope.
 */
package unnamed

import android.view.textclassifier.TextClassifier
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.*
import kotlinx.coroutines.flow.*
import org.junit.Assert.*
import org.junit.Test
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class LibraryLabelsTest {
    /**
     * The label is narrowed to a byte, and the continuation argument is left null.
     */
    private fun l(subject: Any?, target: Any?, label: Int) = BookingSuspendLambda(subject, target, null, label.toByte())

    /**
     * UNDISPATCHED runs the lambda up to its first suspension before launch returns, so its
     * collectors are in place before anything is emitted.
     */
    private fun CoroutineScope.start(lambda: BookingSuspendLambda, arg: Any?) =
        launch(start = CoroutineStart.UNDISPATCHED) { lambda.callWith(arg) }

    /**
     * before sets each change's previous pressed flag. y defaults to 0, so most positions lie on
     * the x axis.
     */
    private fun PointerScope.send(vararg c: Triple<Long, Float, Boolean>, before: Boolean = false, y: Float = 0f) =
        PointerEventData(c.map { PointerChange(PointerKey(it.first), PointerPosition(packFloats(it.second, y)), it.third, before, 0, 0, emptyList()) }, 0).also { onPointerEvent(it) }

    @Test
    fun interactionsAreEmittedAndCollected() = runBlocking {
        val hub = InteractionHub()
        val seen = ArrayList<Any?>()
        val pressed = MutableState(false)
        val owner = object : InteractionOwner {
            override val interactions = hub
            override fun onInteraction(interaction: Any?, scope: CoroutineScope) {
                seen.add(scope)
            }
        }
        // Labels 5, 12 and 21 subscribe to the hub. The first records each interaction, the second
        // mirrors pressed, and the third hands the given scope to onInteraction.
        start(l(hub, InteractionObserver { seen.add(it) }, 5), null)
        start(l(hub, pressed, 12), null)
        start(l(null, owner, 21), this)
        val press = StartInteraction()
        // Labels 0 and 1 emit press and release into the hub and return Unit. The yield lets the
        // subscribers run before pressed is checked.
        assertEquals(Unit, l(hub, press, 0).callWith(null))
        yield()
        assertEquals(true, pressed.getValue())
        val release = EndInteraction(press)
        assertEquals(Unit, l(hub, release, 1).callWith(null))
        yield()
        assertEquals(false, pressed.getValue())
        assertEquals(listOf(press, this, release, this), seen)
        coroutineContext.cancelChildren()
    }

    @Test
    fun flowsChannelsAndBlocks() = runBlocking {
        val got = ArrayList<Any?>()
        // The collector yields before adding, so each emission suspends once.
        val collector = FlowCollector<Any?> { yield(); got.add(it) }
        // Label 24 emits its argument into the collector. Label 7 collects its target flow into
        // the argument. Label 11 collects the subject flow into the target.
        assertEquals(Unit, l(null, collector, 24).callWith(1))
        assertEquals(Unit, l(null, flowOf(2, 3), 7).callWith(collector))
        assertEquals(Unit, l(flowOf(4), collector, 11).callWith(null))
        assertEquals(listOf(1, 2, 3, 4), got)
        var end: Any? = null
        // Label 6 sends each flow item into the producer scope and returns Unit, which ends the
        // channel after 5 and 6.
        assertEquals(listOf(5, 6), produce<Any?> { end = l(null, flowOf(5, 6), 6).callWith(this) }.toList())
        assertEquals(Unit, end)
        val sink = Channel<Any?>(Channel.UNLIMITED)
        // Label 4 forwards every element of the subject channel into sink until that channel ends.
        assertEquals(Unit, l(produce<Any?> { send(7); send(8) }, sink, 4).callWith(null))
        sink.close()
        assertEquals(listOf(7, 8), sink.toList())

        val state = MutableStateFlow<Any?>(9)
        val observed = MutableState(null)
        // Label 16 copies each new StateFlow value into the MutableState.
        start(l(state, observed, 16), null)
        state.value = 10
        yield()
        assertEquals(10, observed.getValue())
        coroutineContext.cancelChildren()

        val block: Function2<Any?, Any?, Any?> = { receiver, _ -> listOf(receiver) }
        assertEquals(Unit, l(null, block, 20).callWith(this))
        // Label 19 calls the block with the subject as receiver and returns its result. With a
        // null subject it returns null.
        assertEquals(listOf(TextClassifier.NO_OP), l(TextClassifier.NO_OP, block, 19).callWith(null))
        assertNull(l(null, block, 19).callWith(null))
    }

    @Test
    fun pointerAndScrollLabelsFollowTheirInput() = runBlocking {
        // 9: offset 10 + 2 is clamped to the 10 characters; the viewport scrolls the least to show it
        val text = LayoutResultProxy.Input(LayoutResultProxy.Text("0123456789"))
        val manager = TextSelectionManager({ it + 2 }, LayoutResultProxy.State(LayoutResultProxy(LayoutResultProxy.Layout(text, 10f, 20f))))
        // The selection is packed as start in the high 32 bits and end in the low 32 bits. The
        // same layout gives 1..5 below.
        manager.value = TextSelectionManager.Value(10L shl 32)
        val view = BringIntoViewTarget(50f)
        assertEquals(Unit, l(manager, view, 9).callWith(null))
        assertEquals(50f, view.scroll, 0f)

        // 10: a press at offset 1, a move within the slop, a drag to 5, the release
        val pointers = PointerScope()
        pointers.send(Triple(1, 10f, true))
        for (x in listOf(15f, 50f)) pointers.send(Triple(1, x, true), before = true)
        pointers.send(Triple(1, 50f, false), before = true)
        assertEquals(Unit, l(pointers, manager, 10).callWith(null))
        assertEquals((1L shl 32) or 5L, manager.currentValue().selection)

        // 13: one gesture after another until cancelled
        val points = ArrayList<Any?>()
        start(l(PointerNode(pointers), GestureLambda(pointers, GestureDefaults.DEFAULT, { p, _ -> points.add(p) }, null, 6), 13), null)
        for (x in listOf(30f, 70f)) {
            pointers.send(Triple(2, x, true))
            pointers.send(Triple(2, x, false), before = true)
        }
        yield()
        assertEquals(listOf(PointerPosition(packFloats(30f, 0f)), PointerPosition(packFloats(70f, 0f))), points)
        coroutineContext.cancelChildren()

        // 17 scrolls with user-input priority, cancelling a running default scroll
        val controller = ScrollController(1000f)
        val waiting = launch(start = CoroutineStart.UNDISPATCHED) {
            suspendCoroutineUninterceptedOrReturn<Any?> { controller.scroll(MutationPriority.Default, { _, c -> startWritten(c) { awaitCancellation() } }, it) }
        }
        // The scroll offsets are 3 and 4 after this call, and the fling below adds to them.
        assertEquals(Unit, l(ScrollHandler(controller), { s: Any?, _: Any? -> (s as ScrollController).scrollBy(3f, 4f) }, 17).callWith(null))
        assertTrue(waiting.isCancelled)
        // 22: a reversed (300, -50) settles as (-300, 50): flings -300*300/2000 and 50*50/2000
        val velocity = (300f.toRawBits().toLong() shl 32) or (-50f).toRawBits().toLong().and(0xffffffffL)
        assertEquals(Unit, l(DragStop(velocity, true), ScrollNode(controller), 22).callWith(null))
        // The fling moves -45 and 1.25, so the offsets become 3 - 45 = -42 and 4 + 1.25 = 5.25.
        assertEquals(-42f to 5.25f, controller.x to controller.y)

        // tracking stays on the pressed pointer, then follows another, until none is down
        val tracked = TrackedPointer()
        pointers.send(Triple(1, 1f, true))
        pointers.send(Triple(1, 2f, true), Triple(2, 5f, true), before = true)
        pointers.send(Triple(1, 2f, false), Triple(2, 6f, true), before = true)
        pointers.send(Triple(2, 7f, false), before = true)
        // After pointer 1 lifts, tracking moves to pointer 2. When that pointer releases at 7, the
        // stored position stays at 6, its last pressed position, and the id becomes
        // PointerKey(-1).
        SlotPollCoroutine(tracked, 0)(pointers)
        assertEquals(PointerKey(-1L) to PointerPosition(packFloats(6f, 0f)), tracked.id to tracked.position)

        // a tap hands its position on and consumes down and release
        val tapped = ArrayList<PointerPosition>()
        // The press is at (4, 8) and the release at (4, 0). The tap reports the press position.
        val tap = listOf(pointers.send(Triple(3, 4f, true), y = 8f), pointers.send(Triple(3, 4f, false), before = true))
        SlotPollCoroutine({ p: PointerPosition -> tapped.add(p) }, 1)(pointers)
        assertEquals(listOf(PointerPosition(packFloats(4f, 8f))), tapped)
        assertTrue(tap.all { it.changes[0].consumed })
    }
}
