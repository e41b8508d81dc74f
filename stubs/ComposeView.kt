// Stand-in for Compose UI's Android views: a popup kept at its anchor, and a composition context
// (recomposer) set as a view's tag that runs the effects queued to it.
package unnamed

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import biz.elvavo.personalwolke.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** A popup placed at its anchor view's position; [locationOnScreen] holds the anchor's last position. */
class AnchoredPopupView(context: Context, @JvmField val anchorView: View) : FrameLayout(context) {
    @JvmField
    val locationOnScreen = IntArray(2)

    fun updatePosition() {
        anchorView.getLocationOnScreen(locationOnScreen)
        val origin = IntArray(2)
        (parent as View).getLocationOnScreen(origin)
        x = (locationOnScreen[0] - origin[0]).toFloat()
        y = (locationOnScreen[1] - origin[1]).toFloat()
    }
}

/** Runs the effects queued in [effects] within [effectContext] (the dispatcher given and the runner). */
class CompositionRunner(dispatcher: CoroutineContext) : AbstractCoroutineContextElement(CompositionRunner) {
    companion object Key : CoroutineContext.Key<CompositionRunner>

    @JvmField
    val effects = Channel<() -> Unit>(Channel.UNLIMITED)
    @JvmField
    val effectContext: CoroutineContext = dispatcher + this
}

/** Kind 0 runs the effects of the runner in its scope's context until their channel is closed. */
class RunLambda(@JvmField val arity: Int, completion: Continuation<Any?>?, @JvmField val kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(scope: Any?, continuation: Any?): Any? = startWritten(continuation) {
        for (effect in (scope as CoroutineScope).coroutineContext[CompositionRunner]!!.effects) effect()
    }
}

object ViewCompositionTags {
    @JvmStatic
    fun compositionContextOf(view: View): Any? = view.getTag(R.id.androidx_compose_ui_view_composition_context)
}
