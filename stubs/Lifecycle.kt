// Stand-ins for AndroidX lifecycle: the states (xc0) and the moves between them, the registry that
// keeps an activity's state and tells its observers of each move (fd0), and the view-tree lookup of
// the lifecycle owner (i40.j).
package unnamed

import android.view.View
import biz.elvavo.personalwolke.R
import java.util.concurrent.CopyOnWriteArrayList

enum class xc0 { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }

/** A move of the lifecycle and the state it ends in. */
enum class LifecycleEvent(@JvmField val state: xc0) {
    ON_CREATE(xc0.CREATED), ON_START(xc0.STARTED), ON_RESUME(xc0.RESUMED),
    ON_PAUSE(xc0.STARTED), ON_STOP(xc0.CREATED), ON_DESTROY(xc0.DESTROYED),
}

fun interface LifecycleObserver {
    fun onStateChanged(owner: ui, event: LifecycleEvent)
}

/** Keeps [owner]'s lifecycle state [h] and tells the observers added with [a] of each move. */
class fd0(private val owner: ui) {
    @JvmField
    var h = xc0.INITIALIZED
    private val observers = CopyOnWriteArrayList<LifecycleObserver>()

    fun a(observer: LifecycleObserver) {
        observers.add(observer)
    }

    fun remove(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    fun handle(event: LifecycleEvent) {
        h = event.state
        for (observer in observers) observer.onStateChanged(owner, event)
    }
}

object i40 {
    /** the lifecycle owner tagged on [view] or its nearest parent that has one */
    @JvmStatic
    fun j(view: View): Any? = viewTreeTag(view, R.id.view_tree_lifecycle_owner)
}

/** the tag [id] of [view] or of its nearest parent view that has one */
internal fun viewTreeTag(view: View, id: Int): Any? {
    var current: View? = view
    while (current != null) {
        current.getTag(id)?.let { return it }
        current = current.parent as? View
    }
    return null
}
