// Stand-ins for AndroidX activity's ComponentActivity and what its constructor wires: the
// context-available listeners (ContextAwareHelper, pi), the activity-result registry and its saved-state
// provider (ActivityResultRegistry, oi), the fully-drawn deadline (ReportFullyDrawnExecutor), the
// activity's lazies (ga1 over li), the view model's
// producers (ag0), the lifecycle observers (ni, yw0) and the content view's layout params (vi).
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewGroup
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

private const val RESULTS_KEY = "android:support:activity-result"

/** An activity whose subclass's constructor sets the fields; it moves the lifecycle [f] along its
 * own, restores and saves the registry behind [i] and keeps its view models over a recreation. */
open class ComponentActivity : Activity() {
    lateinit var f: LifecycleRegistry
    lateinit var g: ContextAwareHelper
    lateinit var h: PreferenceStore
    lateinit var i: c70
    lateinit var k: ReportFullyDrawnExecutor
    lateinit var l: ga1
    lateinit var m: ActivityResultRegistry
    lateinit var n: CopyOnWriteArrayList<Any>
    lateinit var o: CopyOnWriteArrayList<Any>
    lateinit var p: CopyOnWriteArrayList<Any>
    lateinit var q: CopyOnWriteArrayList<Any>
    lateinit var r: CopyOnWriteArrayList<Any>
    lateinit var s: CopyOnWriteArrayList<Any>
    lateinit var t: CopyOnWriteArrayList<Any>
    lateinit var w: ga1
    lateinit var x: ga1
    lateinit var y: ga1
    /** the view models by class name, bound at the first ON_CREATE (yw0) */
    lateinit var viewModelStore: HashMap<String, Any>

    override fun onCreate(savedInstanceState: Bundle?) {
        i.g.restore(savedInstanceState)
        g.dispatch(this)
        super.onCreate(savedInstanceState)
        f.handle(LifecycleEvent.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        f.handle(LifecycleEvent.ON_START)
    }

    override fun onResume() {
        super.onResume()
        f.handle(LifecycleEvent.ON_RESUME)
    }

    override fun onPause() {
        f.handle(LifecycleEvent.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        f.handle(LifecycleEvent.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        f.handle(LifecycleEvent.ON_DESTROY)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        i.g.save(outState)
    }

    override fun onRetainNonConfigurationInstance(): Any = viewModelStore
}

/** Keeps the activity [b] once it is there as a context and tells the listeners [a] of it. */
class ContextAwareHelper {
    lateinit var a: CopyOnWriteArraySet<pi>
    @JvmField
    var b: ComponentActivity? = null

    fun dispatch(context: ComponentActivity) {
        b = context
        for (listener in a) listener.a(context)
    }
}

/** The listener of the activity [a]: once it is there as a context, gives its result registry the state saved for it. */
class pi {
    lateinit var a: ComponentActivity

    fun a(context: ComponentActivity) {
        context.i.g.consume(RESULTS_KEY)?.let { context.m.restore(it) }
    }
}

/** Kind 0: saves the result registry of the activity [b]. */
class oi(kind: Byte) : SavedStateProvider {
    lateinit var b: ComponentActivity

    override fun saveState() = b.m.save()
}

/** The activity-result registry of [h]: the keys launched [d] and the results pending [g]. */
class ActivityResultRegistry {
    lateinit var h: ComponentActivity
    lateinit var a: LinkedHashMap<Any, Any>
    lateinit var b: LinkedHashMap<Any, Any>
    lateinit var c_2: LinkedHashMap<Any, Any>
    lateinit var d: ArrayList<String>
    lateinit var e: LinkedHashMap<Any, Any>
    lateinit var f: LinkedHashMap<Any, Any>
    lateinit var g: Bundle

    fun save() = Bundle().apply {
        putStringArrayList("launched", ArrayList(d))
        putBundle("pending", Bundle(g))
    }

    fun restore(state: Bundle) {
        state.getStringArrayList("launched")?.let { d.addAll(it) }
        state.getBundle("pending")?.let { g.putAll(it) }
    }
}

/** The activity [i] and the uptime [f] by which it should be fully drawn. */
class ReportFullyDrawnExecutor {
    lateinit var i: ComponentActivity
    @JvmField
    var f = 0L
}

/** A value made by [initializer] at the first read, once. */
class ga1(initializer: () -> Any?) : Lazy<Any?> by lazy(initializer)

/** The activity [g]'s lazily made parts by kind; of them only kind 0, its default view-model factory
 * (view models made with their Application constructor), is ever read. */
class li(private val kind: Byte) : () -> Any? {
    lateinit var g: ComponentActivity

    override fun invoke(): Any? = when (kind.toInt()) {
        0 -> ViewModelFactory { modelClass, extras ->
            modelClass.java.getConstructor(Application::class.java).newInstance(extras)
        }
        else -> throw UnsupportedOperationException("li kind $kind")
    }
}

/** For the view model of the activity [g]: kind 0 the creation extras (the application), kind 1 the
 * store, kind 2 the factory. */
class ag0(private val kind: Byte) : () -> Any? {
    lateinit var g: ComponentActivity

    override fun invoke(): Any? = when (kind.toInt()) {
        0 -> g.application
        1 -> g.viewModelStore
        else -> g.l.value
    }
}

/** Kind 0: when the activity [g] is destroyed, forgets it as a context; kind 1: then clears its view
 * models unless it is being recreated. */
class ni(private val kind: Byte) : LifecycleObserver {
    lateinit var g: ComponentActivity

    override fun onStateChanged(owner: ComponentActivity, event: LifecycleEvent) {
        if (event != LifecycleEvent.ON_DESTROY) return
        if (kind.toInt() == 0) {
            g.g.b = null
        } else if (!g.isChangingConfigurations) {
            for (model in g.viewModelStore.values) (model as? AutoCloseable)?.close()
            g.viewModelStore.clear()
        }
    }
}

/** Kind 1: at the first ON_CREATE, binds the activity [g]'s view-model store, the one kept over a
 * recreation or a new one, then stops observing. */
class yw0(kind: Byte) : LifecycleObserver {
    lateinit var g: ComponentActivity

    @Suppress("UNCHECKED_CAST")
    override fun onStateChanged(owner: ComponentActivity, event: LifecycleEvent) {
        if (event != LifecycleEvent.ON_CREATE) return
        owner.f.remove(this)
        g.viewModelStore = g.lastNonConfigurationInstance as? HashMap<String, Any> ?: HashMap()
    }
}

object vi {
    /** the content view fills the window */
    @JvmField
    val a = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
}
