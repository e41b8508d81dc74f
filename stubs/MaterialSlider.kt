// Stand-in for Compose Material's range-slider state: the current range within its bounds, and the
// flags that tell the slider to redraw.
package unnamed

class SliderState(@JvmField val bounds: ClosedFloatingPointRange<Float>) {
    @JvmField
    var start: Float = bounds.start

    @JvmField
    var end: Float = bounds.endInclusive

    @JvmField
    var range: SliderRange? = null

    @JvmField
    val signals = SliderSignals()

    @JvmField
    var settled = true

    @JvmField
    var dirty = false
}

class SliderSignals {
    @JvmField
    val changed = MutableState(false)
}

/** the slider's step settings */
class SliderParams

/** the range that the slider shows */
class SliderRange(
    @JvmField val params: SliderParams,
    @JvmField val bounds: ClosedFloatingPointRange<Float>,
    @JvmField val start: Float,
    @JvmField val end: Float,
    marker: Any?,
)
