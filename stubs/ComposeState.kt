// Stand-in for Compose runtime's mutable snapshot state: a value holder whose writes tell the
// listeners that redraw what reads it.
package unnamed

import java.util.concurrent.CopyOnWriteArrayList

class MutableState(private var current: Any?) {
    @JvmField
    val listeners = CopyOnWriteArrayList<Runnable>()

    fun getValue(): Any? = current

    fun setValue(value: Any?) {
        if (value == current) return
        current = value
        for (listener in listeners) listener.run()
    }
}
