// Stand-in for the collections Compose uses inside: an insertion-ordered map (androidx.collection's
// scatter map), a growable array with its backing array open (runtime's MutableVector) and its list
// view.
package unnamed

class LinkedMap(capacity: Int) : LinkedHashMap<Any?, Any?>(capacity) {
    fun contains(key: Any?) = containsKey(key)
}

class SlotTable {
    @JvmField
    var content = arrayOfNulls<Any?>(16)

    @JvmField
    var size = 0

    fun add(element: Any?) = add(size, element)

    fun add(index: Int, element: Any?) {
        if (size == content.size) content = content.copyOf(size * 2)
        content.copyInto(content, index + 1, index, size)
        content[index] = element
        size++
    }

    fun removeAt(index: Int): Any? {
        val element = content[index]
        content.copyInto(content, index, index + 1, size)
        content[--size] = null
        return element
    }

    fun indexOf(element: Any?): Int {
        for (i in 0 until size) if (content[i] == element) return i
        return -1
    }
}

/** A live list view of [vector]. */
class SlotLookup(@JvmField val vector: SlotTable) : AbstractList<Any?>() {
    override val size get() = vector.size

    override fun get(index: Int) = vector.content[index]
}
