// Stand-in for Kotlin's precondition helpers as the compiled code calls them: error fails as
// check(), illegalArgument as require().
package unnamed

object Preconditions {
    @JvmStatic
    fun error(message: Any): Nothing = throw IllegalStateException(message.toString())

    @JvmStatic
    fun illegalArgument(message: Any): Nothing = throw IllegalArgumentException(message.toString())
}
