// Stand-in for a holder with a pending handler waiting for a cause (ea1, whose h is a ze), as the
// merged callbacks hand it one.
package unnamed

fun interface ze {
    fun o(cause: Throwable)
}

class ea1 {
    /** the handler still waiting, null once told */
    @JvmField
    var h: ze? = null
}
