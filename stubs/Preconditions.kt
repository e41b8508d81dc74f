// Stand-in for Kotlin's precondition helpers as the compiled code calls them: s fails as check(), p as require().
package unnamed

@Suppress("ClassName")
object c {
    @JvmStatic
    fun s(message: Any): Nothing = throw IllegalStateException(message.toString())

    @JvmStatic
    fun p(message: Any): Nothing = throw IllegalArgumentException(message.toString())
}
