// Stand-in for Kotlin's string-building helper and the compiler's inlined hash step of generated
// hashCode methods.
package unnamed

object Strings {
    /** appends [parts] to [builder] and gives the whole text */
    @JvmStatic
    fun appendAll(builder: StringBuilder, vararg parts: String?): String = builder.append(*parts).toString()

    /** (result + the value's hash) times factor. */
    @JvmStatic
    fun addHash(value: Long, result: Int, factor: Int) = (result + value.hashCode()) * factor
}
