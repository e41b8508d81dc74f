// Stand-in for the Kotlin string-building helper that the compiled code calls as Strings.appendAll.
package unnamed

object Strings {
    /** appends [parts] to [builder] and gives the whole text */
    @JvmStatic
    fun appendAll(builder: StringBuilder, vararg parts: String?): String {
        for (part in parts) builder.append(part)
        return builder.toString()
    }
}
