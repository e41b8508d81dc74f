// Stand-ins for AndroidX savedstate (with lifecycle's SavedStateHandles provider and its attacher):
// the registry that keeps the saved-state providers by key, saves their states into the activity's
// bundle and gives each key's restored state back once (SavedStateRegistry under the lock a81, c70
// its registry and controller), the view-tree lookup of the registry owner (s40.w), and s40.O, Compose runtime's
// mutableStateOf.
package unnamed

import android.os.Bundle
import android.view.View
import biz.elvavo.personalwolke.R

private const val REGISTRY_KEY = "saved_state_registry"
private const val HANDLES_KEY = "androidx.lifecycle.internal.SavedStateHandlesProvider"

fun interface SavedStateProvider {
    fun saveState(): Bundle
}

/** The registry of owner [a]: providers [d] by key, touched under the lock [c_2]. */
class SavedStateRegistry {
    lateinit var a: ComponentActivity
    lateinit var b: li
    lateinit var c_2: a81
    lateinit var d: MutableMap<String, SavedStateProvider>
    @JvmField
    var h = false
    private var restored: Bundle? = null

    /** Attaches to the owner, which is allowed only while its lifecycle is INITIALIZED or CREATED. */
    fun a() {
        val state = a.f.h
        check(state == LifecycleState.INITIALIZED || state == LifecycleState.CREATED) {
            "The saved-state registry attaches only while INITIALIZED or CREATED, but the state was $state"
        }
    }

    fun restore(savedInstanceState: Bundle?) {
        restored = savedInstanceState?.getBundle(REGISTRY_KEY)
    }

    /** the state restored under [key], given once */
    fun consume(key: String): Bundle? = restored?.run { getBundle(key).also { remove(key) } }

    fun save(outState: Bundle) {
        val state = Bundle(restored ?: Bundle())
        synchronized(c_2) { for ((key, provider) in d) state.putBundle(key, provider.saveState()) }
        outState.putBundle(REGISTRY_KEY, state)
    }
}

/** Kind 3: the lock the registry holds while it touches its providers. */
class a81(kind: Byte)

/** Kind 25: the registry's providers by key in [g]; kind 26: its controller, with the registry [h]. */
class c70(kind: Byte) {
    lateinit var g: SavedStateRegistry
    lateinit var h: c70

    fun v(key: String): SavedStateProvider? = synchronized(g.c_2) { g.d[key] }

    fun y(key: String, provider: SavedStateProvider) {
        synchronized(g.c_2) { g.d[key] = provider }
    }
}

/** Keeps the SavedStateHandles' state, taken from the registry [a] at the owner's first ON_CREATE. */
class SavedStateHandlesProvider : SavedStateProvider {
    lateinit var a: c70
    lateinit var d: ga1
    private var restored: Bundle? = null

    fun restore() {
        restored = a.g.consume(HANDLES_KEY)
    }

    override fun saveState() = restored ?: Bundle()
}

/** Kind 1: at the first ON_CREATE, has the handles provider [g] restore its state, then stops observing. */
class SavedStateHandleAttacher(kind: Byte) : LifecycleObserver {
    lateinit var g: SavedStateHandlesProvider

    override fun onStateChanged(owner: ComponentActivity, event: LifecycleEvent) {
        if (event != LifecycleEvent.ON_CREATE) return
        owner.f.remove(this)
        g.restore()
    }
}

object s40 {
    /** the saved-state registry owner tagged on [view] or its nearest parent that has one */
    @JvmStatic
    fun w(view: View): Any? = viewTreeTag(view, R.id.view_tree_saved_state_registry_owner)

    @JvmStatic
    fun O(value: Any?) = MutableState(value)
}
