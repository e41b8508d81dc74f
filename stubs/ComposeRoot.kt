// Stand-in for Compose UI's ComposeView: a root view that composes its content and shows what the
// content puts into it as Android views.
package unnamed

import android.content.Context
import android.widget.FrameLayout
import kotlinx.coroutines.cancel

class ComposeView(context: Context) : FrameLayout(context) {
    /** the content to compose */
    @JvmField
    var o: MutableState? = null

    private var composer: Composer? = null

    /** only a null parent is given: this root composes on its own */
    fun setParentCompositionContext(parent: Any?) = check(parent == null)

    fun setContent(content: ComposableLambdaImpl) {
        o!!.setValue(content)
        if (isAttachedToWindow) recompose()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        recompose()
    }

    /** the composition ends with its effects; a later attach composes anew */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        composer?.effectScope?.cancel()
        composer = null
        removeAllViews()
    }

    /** composes the content again, with this root provided under [LocalHost]; on the main thread */
    fun recompose() {
        val content = o?.getValue() as ComposableLambdaImpl? ?: return
        val composer = composer ?: Composer(LazyItem(0)).also { composer = it }
        composer.compose { current, flags -> current.provide(LocalHost, this) { content(current, flags) } }
    }

    companion object {
        /** the composition local that holds the root view */
        @JvmField
        val LocalHost = Any()
    }
}
