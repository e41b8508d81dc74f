// Stand-in for Compose's text field internals: the selection manager with its text layout, the
// bring-into-view of the cursor, the drag-selection callback and the platform text input session.
package unnamed

import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.math.roundToInt

typealias InputRequestScope = CoroutineScope

fun interface OffsetTranslator {
    fun toTransformed(offset: Int): Int
}

/** The text field's value (its [Value.selection] packed start << 32 | end), offset mapping and layout. */
class TextSelectionManager(@JvmField val offsetTranslator: OffsetTranslator, @JvmField val layoutState: LayoutResultProxy.State?) {
    class Value(@JvmField val selection: Long)

    @Volatile
    @JvmField
    var value = Value(0L)

    fun currentValue(): Value = value
}

/** A laid out text: one line of cells [charWidth] wide and [lineHeight] high. */
class LayoutResultProxy(@JvmField val result: Layout) {
    /** The offset nearest to the position's x; the layout holds every offset to the text, whatever [coerce] says. */
    fun offsetAt(position: Long, @Suppress("UNUSED_PARAMETER") coerce: Boolean) = result.offsetAt(unpackX(position))

    class State(@JvmField var proxy: LayoutResultProxy?) {
        fun layoutResult(): LayoutResultProxy? = proxy
    }

    class Text(@JvmField val chars: CharSequence)

    class Input(@JvmField val text: Text)

    class Layout(@JvmField val input: Input, private val charWidth: Float, private val lineHeight: Float) {
        fun cursorRect(offset: Int) = CursorRect(offset * charWidth, 0f, offset * charWidth, lineHeight)

        fun offsetAt(x: Float): Int = (x / charWidth).roundToInt().coerceIn(0, input.text.chars.length)
    }
}

data class CursorRect(val left: Float, val top: Float, val right: Float, val bottom: Float)

/** A viewport [width] wide scrolled by [scroll]; bringing a rect into view scrolls it the least that shows the rect. */
class BringIntoViewTarget(private val width: Float) {
    @Volatile
    var scroll = 0f

    fun bringIntoView(rect: CursorRect, continuation: Continuation<Any?>): Any? {
        if (rect.left < scroll) scroll = rect.left else if (rect.right > scroll + width) scroll = rect.right - width
        return Unit
    }
}

/** Kind 1 selects from the offset pressed to the offset dragged to in the manager's layout. */
class SelectionCallbackLambda(@JvmField val kind: Int) : Function2<Any?, Any?, Any?> {
    @JvmField
    var manager: TextSelectionManager? = null
    private var anchor = 0

    override fun invoke(position: Any?, pressed: Any?): Any? {
        val manager = manager!!
        val offset = manager.layoutState!!.layoutResult()!!.result.offsetAt(unpackX((position as PointerPosition).position))
        if (pressed == true) anchor = offset
        manager.value = TextSelectionManager.Value(Composition.packRange(anchor, offset))
        return Unit
    }
}

class TextInputHost(@JvmField val inputService: TextInputService)

/** The input service: its [bridge] to the input method and the session now current. */
class TextInputService(@JvmField val bridge: Bridge) {
    class Bridge {
        @Volatile
        var started = false

        fun start() {
            started = true
        }

        fun stop() {
            started = false
        }
    }

    @JvmField
    val currentSession = AtomicReference<TextInputSession?>(null)
}

class TextInputSession(private val service: TextInputService, private val bridge: TextInputService.Bridge) {
    /** ends this session if it is still current */
    fun dispose() {
        if (service.currentSession.compareAndSet(this, null)) bridge.stop()
    }
}

/** Kind 0 ends the host's current input session when the request in [scope] is cancelled. */
class CancellationHandlerLambda(@JvmField val kind: Int) : Function1<Throwable?, Unit> {
    @JvmField
    var scope: InputRequestScope? = null
    @JvmField
    var host: TextInputHost? = null

    override fun invoke(cause: Throwable?) {
        host!!.inputService.currentSession.get()?.dispose()
    }
}
