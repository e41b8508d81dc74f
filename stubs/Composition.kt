// Stand-in for Compose runtime's node updater as the inlined layout code calls it: a property set on
// the node being emitted only when its value changed, and the node's update hook.
package unnamed

object Composition {
    /** Applies [setter] to the current node when [value] differs from the one remembered here. */
    @JvmStatic
    fun <T> set(setter: (LazyItem, T) -> Unit, composer: Composer, value: T) {
        if (composer.changed(value)) setter(composer.node, value)
    }

    /** The current node was updated: it asks to be measured again. */
    @JvmStatic
    fun updateNode(composer: Composer) = composer.node.requestRemeasure()
}
