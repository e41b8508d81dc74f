// Stand-in for a holder with a pending handler waiting for a cause (PendingHandlerHolder, whose h is
// a CancelHandler), as the merged callbacks hand it one.
package unnamed

fun interface CancelHandler {
    fun o(cause: Throwable)
}

class PendingHandlerHolder {
    /** the handler still waiting, null once told */
    @JvmField
    var h: CancelHandler? = null
}
