// Stand-ins for AndroidX activity's edge-to-edge setup and core's ViewGroup children: the bar styles
// (SystemBarStyle) with their dark-mode check (u01), the navigation bar's scrims and the one setup
// all activities share (fu, ku, a gu), applying the styles to the window and decor view (du), the helper
// view that applies them again when the configuration changes (eu), and the walk over a ViewGroup's
// children (w).
@file:Suppress("DEPRECATION")

package unnamed

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

/** A system bar's style: scrim [a] in light mode, [b] in dark mode; [c] tells whether it is dark. */
class SystemBarStyle {
    @JvmField
    var a = 0
    @JvmField
    var b = 0
    lateinit var c: u01

    fun scrim(dark: Boolean) = if (dark) b else a
}

/** Kind 28: whether the resources are in night mode. */
class u01(kind: Byte) : (Resources) -> Boolean {
    override fun invoke(resources: Resources) =
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}

object fu {
    /** the navigation bar's scrim in light mode */
    @JvmField
    val a = 0xCCFFFFFF.toInt()
    /** the navigation bar's scrim in dark mode */
    @JvmField
    val b = 0x80000000.toInt()
    /** the setup shared by every activity of the process, made at the first use */
    @JvmField
    var c: ku? = null
}

/** A window's edge-to-edge setup; the helper view carries it as its tag. */
interface gu

class ku : gu {
    /** Lays the content out behind both bars, colours them with their style's scrim for the mode and
     * gives light bars dark icons. */
    fun setUp(status: SystemBarStyle, navigation: SystemBarStyle, window: Window, view: View, statusDark: Boolean, navigationDark: Boolean) {
        window.statusBarColor = status.scrim(statusDark)
        window.navigationBarColor = navigation.scrim(navigationDark)
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        if (!statusDark) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        if (!navigationDark) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        view.systemUiVisibility = flags
    }

    /** Lets the window draw into the display cutout on the short edges. */
    fun b(window: Window) {
        window.attributes = window.attributes.apply {
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}

/** Applies the status bar style [g] and navigation bar style [h] through [f] to [i]'s window and the
 * decor view [j], for the mode its resources are in. */
class du : Runnable {
    lateinit var f: ku
    lateinit var g: SystemBarStyle
    lateinit var h: SystemBarStyle
    lateinit var i: ComponentActivity
    lateinit var j: View

    override fun run() = f.setUp(g, h, i.window, j, g.c(j.resources), h.c(j.resources))
}

/** The helper view on the decor view: applies the styles again when the configuration changes. */
class eu(private val styles: du, context: Context) : View(context) {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        styles.run()
    }
}

/** Kind 3: the children of the ViewGroup [h] in order. */
class w(kind: Byte) : Iterator<View> {
    lateinit var h: ViewGroup
    private var index = 0

    override fun hasNext() = index < h.childCount

    override fun next(): View = h.getChildAt(index++)
}
