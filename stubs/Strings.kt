// Stand-in for the Kotlin compiler's inlined hash step of generated hashCode methods.
package unnamed

object Strings {
    /** (result + the value's hash) times factor. */
    @JvmStatic
    fun addHash(value: Long, result: Int, factor: Int) = (result + value.hashCode()) * factor
}
