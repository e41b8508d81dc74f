// Stand-in for Compose runtime's saveable state: a Saver pairs a save and a restore function;
// Registry.create makes one and keeps it in the registry's list.
package unnamed

class Saver(@JvmField val save: (Any?) -> Any?, @JvmField val restore: (Any?) -> Any?)

object Registry {
    @JvmField
    val savers = ArrayList<Saver>()

    @JvmStatic
    fun create(save: (Any?) -> Any?, restore: (Any?) -> Any?) = Saver(save, restore).also { savers.add(it) }
}
