// Stand-ins for AndroidX lifecycle: the states (LifecycleState) and the moves between them, the
// registry that keeps an activity's state and tells its observers of each move (LifecycleRegistry),
// and the view-tree lookup of the lifecycle owner (ViewTreeLifecycleOwner.get).
package unnamed

import android.view.View
import biz.elvavo.personalwolke.R
import java.util.concurrent.CopyOnWriteArrayList

enum class LifecycleState { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }

/** A move of the lifecycle and the state it ends in. */
enum class LifecycleEvent(@JvmField val state: LifecycleState) {
    ON_CREATE(LifecycleState.CREATED), ON_START(LifecycleState.STARTED), ON_RESUME(LifecycleState.RESUMED),
    ON_PAUSE(LifecycleState.STARTED), ON_STOP(LifecycleState.CREATED), ON_DESTROY(LifecycleState.DESTROYED),
}

fun interface LifecycleObserver {
    fun onStateChanged(owner: ComponentActivity, event: LifecycleEvent)
}

/** Keeps [owner]'s lifecycle state [h] and tells the observers added with [a] of each move. */
class LifecycleRegistry(private val owner: ComponentActivity) {
    @JvmField
    var h = LifecycleState.INITIALIZED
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

object ViewTreeLifecycleOwner {
    /** the lifecycle owner tagged on [view] or its nearest parent that has one */
    @JvmStatic
    fun get(view: View): Any? = viewTreeTag(view, R.id.view_tree_lifecycle_owner)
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
