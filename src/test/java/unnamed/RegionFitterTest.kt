/*
 * Feeds pointer changes to a RegionFitter and checks which ones containsTarget reports as handled.
 * It then runs fitRegion and checks the drag value handed to the DragConfig callback, the velocity
 * handed to the speed callback, and that the source's union is null afterwards.
 */
package unnamed

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RegionFitterTest {
    @Test
    fun dragSamplesAreNegatedQueuedAndMergedIntoTheVelocity() = runBlocking {
        val dragged = ArrayList<Float>()
        var speed: Speed? = null
        val fitter = RegionFitter(ScrollAxis(false, false), { speed = it }, DragConfig { dragged.add(it) })
        fitter.source = DragNode(2)
        val history = listOf(HistoricalPoint(packFloats(1f, 0f), 10), HistoricalPoint(packFloats(0f, 4f), 20))
        // A move at time 30 that carries two historical samples, at times 10 and 20.
        val moved = PointerChange(PointerKey(1), PointerPosition(0), true, true, packFloats(3f, 5f), 30, history)
        assertFalse(fitter.containsTarget(PointerEventData(listOf(moved), 1)))
        val still = PointerChange(PointerKey(1), PointerPosition(0), true, true, packFloats(0f, 2f), 40, emptyList())
        assertFalse(fitter.containsTarget(PointerEventData(listOf(still), 1)))
        // the queue is full, so the type 12 sample passed on without movement goes unhandled
        assertTrue(fitter.containsTarget(PointerEventData(listOf(still), 12)))
        // With fallback set, even an event with no changes counts as handled.
        fitter.fallback = true
        assertTrue(fitter.containsTarget(PointerEventData(emptyList(), 1)))

        fitter.fitRegion(ScrollAxis(false, false), Sample(packFloats(-2f, 0f), 0, false))
        // The callback is called once, with -6 rather than the sample's -2.
        assertEquals(listOf(-6f), dragged)
        // Written as a distance over 30 ms turned into a per-second rate and negated: 4 units on
        // x, 5 on y.
        assertEquals(-4000f / 30, unpackX(speed!!.value), 0.01f)
        assertEquals(-5000f / 30, unpackY(speed!!.value), 0.01f)
        assertEquals(null, RegionFitter.unionAll(fitter.source))
    }
}
