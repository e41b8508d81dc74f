// Stand-ins for AndroidX lifecycle-viewmodel: the lazy view model (ViewModelLazy) made once through its
// producers and kept in the owner's store, the factory that makes it, and the view-tree lookup of
// the store owner (ViewTreeViewModelStoreOwner.get).
package unnamed

import android.view.View
import biz.elvavo.personalwolke.R
import kotlin.reflect.KClass

/** Makes a view model of [modelClass] from the creation extras (the application). */
fun interface ViewModelFactory {
    fun create(modelClass: KClass<*>, extras: Any?): Any
}

/** The view model of class [f]: at the first [getValue], the one in the store from [g], or one made
 * by the factory from [i] with the extras from [h] and put there. */
class ViewModelLazy {
    lateinit var f: KClass<*>
    lateinit var g: ag0
    lateinit var h: ag0
    lateinit var i: ag0
    private var model: Any? = null

    @Suppress("UNCHECKED_CAST")
    fun getValue(): Any = model ?: (g() as HashMap<String, Any>)
        .getOrPut(f.java.name) { (i() as ViewModelFactory).create(f, h()) }
        .also { model = it }
}

object ViewTreeViewModelStoreOwner {
    /** the view-model store owner tagged on [view] or its nearest parent that has one */
    @JvmStatic
    fun get(view: View): Any? = viewTreeTag(view, R.id.view_tree_view_model_store_owner)
}
