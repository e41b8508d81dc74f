package unnamed

/** Pointer tracking block: mode 0 follows the pressed pointers into a [TrackedPointer], mode 1 hands the position of a tap to a callback. */
internal class SlotPollCoroutine(
    val target: Any,
    val mode: Byte,
) {
    suspend operator fun invoke(scope: PointerScope) {
        // Any mode other than 0 takes the tap path, so there target must be a (PointerPosition) -> Unit.
        if (mode == 0.toByte()) {
            val tracked = target as TrackedPointer
            val down = scope.awaitPress()
            tracked.id = down.id
            tracked.position = down.position
            while (true) {
                val changes = scope.awaitEvent(EventPass.Main).changes
                val pressed = changes.filter { it.pressed }
                // stay on the tracked pointer while it is down, else follow the first pressed one
                val current = pressed.firstOrNull { it.id == tracked.id } ?: pressed.firstOrNull()
                if (current != null) {
                    tracked.id = current.id
                    tracked.position = current.position
                }
                // Once no pointer is pressed the id is reset to PointerKey(-1L) and the block
                // ends; position keeps the last pressed point.
                if (pressed.isEmpty()) {
                    tracked.id = PointerKey(-1L)
                    return
                }
            }
        } else {
            val down = scope.awaitTap()
            down.consume()
            @Suppress("UNCHECKED_CAST")
            (target as (PointerPosition) -> Unit)(down.position)
            // The release is consumed only when awaitRelease returns one.
            scope.awaitRelease(EventPass.Main)?.consume()
        }
    }
}
