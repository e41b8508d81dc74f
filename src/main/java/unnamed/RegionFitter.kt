/*
 * Feeds pointer motion to a drag handler and turns drag samples into a fling velocity. Positions
 * are two floats packed into a Long, with x in the high 32 bits and y in the low 32 bits.
 * containsTarget passes each historical and current motion of the first change to source.
 * fitRegion adds a sample, plus any pending samples merged into one, to the x and y trackers,
 * dispatches the drag, and hands the tracked velocity to wholeMap.
 */
package unnamed

class RegionFitter(
    space: ScrollAxis,
    wholeMap: suspend (Speed) -> Unit,
    mapper: DragConfig,
) : FitterBase(space, wholeMap, mapper) {
    lateinit var source: DragNode
    var mapper: Mapper? = null

    fun containsTarget(tile: PointerEventData): Boolean {
        val handler = source
        val first = tile.changes.firstOrNull()
        var any = false
        if (first != null) {
            for (point in first.historical()) {
                // XOR with SIGN_BITS negates both packed floats, so (3f, -2f) becomes (-3f, 2f).
                val delta = point.offset xor SIGN_BITS
                if (space.along(space.adjust(delta)) != 0.0F) {
                    any = handler.handle(Sample(delta, point.uptime, false)) !is Handled || any
                }
            }
            val delta = first.motion xor SIGN_BITS
            // Type 12 events are sent even with no movement along the axis, and they are flagged
            // in the sample.
            val isType12 = tile.type == 12
            if (space.along(space.adjust(delta)) != 0.0F || isType12) {
                any = handler.handle(Sample(delta, first.uptime, isType12)) !is Handled || any
            }
        }
        // The result is true if any sample came back as something other than Handled, or if
        // fallback is set.
        return any || fallback
    }

    companion object {
        /** flips the sign bits of both packed floats */
        private const val SIGN_BITS = Long.MIN_VALUE or 0x80000000L

        /** merges all samples reachable from [source], or null when there are none */
        fun unionAll(source: DragNode): Sample? {
            val cursor = NodeCursor(1)
            cursor.node = source
            var result: Sample? = null
            for (e in sequence { collectSamples(cursor) }) {
                // The first sample starts the result, and each later one is merged into it in
                // order.
                result = result?.merge(e) ?: e
            }
            return result
        }
    }

    suspend fun fitRegion(space: ScrollAxis, region: Sample) {
        var event = region
        val time = region.time
        val position = region.position
        trackers.x.add(time, Float.fromBits((position shr 32).toInt()))
        trackers.y.add(time, Float.fromBits((position and 0xffffffffL).toInt()))
        val extra = unionAll(source)
        if (extra != null) {
            val extraTime = extra.time
            val extraPosition = extra.position
            trackers.x.add(extraTime, Float.fromBits((extraPosition shr 32).toInt()))
            trackers.y.add(extraTime, Float.fromBits((extraPosition and 0xffffffffL).toInt()))
            event = event.merge(extra)
        }
        runDrag { dispatch(space, event) }
        val velocity = Speed(packFloats(trackers.x.velocity(Float.MAX_VALUE), trackers.y.velocity(Float.MAX_VALUE)))
        // wholeMap receives the velocity only after the dispatched drag has finished.
        wholeMap(velocity)
    }
}
