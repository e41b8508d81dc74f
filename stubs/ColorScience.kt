// Stand-in for the colour-science helpers Cam16Color calls: CAM16 viewing conditions (the model's
// published equations), the sRGB/XYZ/CAM16 matrices and the sRGB transfer functions.
package unnamed

import kotlin.math.cbrt
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

object ColorMatrices {
    /** Linear sRGB to XYZ, from the sRGB primaries and the D65 white (x 0.3127, y 0.3290). */
    @JvmField
    val SRGB_TO_XYZ = arrayOf(
        floatArrayOf(0.41239080f, 0.35758434f, 0.18048079f),
        floatArrayOf(0.21263901f, 0.71516868f, 0.07219232f),
        floatArrayOf(0.01933082f, 0.11919478f, 0.95053215f),
    )

    /** The inverse of SRGB_TO_XYZ. */
    @JvmField
    val XYZ_TO_SRGB = arrayOf(
        floatArrayOf(3.24096994f, -1.53738318f, -0.49861076f),
        floatArrayOf(-0.96924364f, 1.87596750f, 0.04155506f),
        floatArrayOf(0.05563008f, -0.20397696f, 1.05697151f),
    )

    /** CAM16's M16 (CAT16) matrix. */
    @JvmField
    val XYZ_TO_CAM16RGB = arrayOf(
        floatArrayOf(0.401288f, 0.650173f, -0.051461f),
        floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
        floatArrayOf(-0.002079f, 0.048952f, 0.953127f),
    )

    /** The inverse of XYZ_TO_CAM16RGB. */
    @JvmField
    val CAM16RGB_TO_XYZ = arrayOf(
        floatArrayOf(1.86206786f, -1.01125463f, 0.14918678f),
        floatArrayOf(0.38752654f, 0.62144744f, -0.00897399f),
        floatArrayOf(-0.01584150f, -0.03412294f, 1.04996444f),
    )

    /** An 8-bit sRGB component as a linear value from 0 to 100. */
    @JvmStatic
    fun linearized(component: Int): Float {
        val v = component / 255.0
        val linear = if (v <= 0.04045) v / 12.92 else ((v + 0.055) / 1.055).pow(2.4)
        return (linear * 100.0).toFloat()
    }

    internal fun times(matrix: Array<FloatArray>, v: FloatArray) =
        FloatArray(3) { matrix[it][0] * v[0] + matrix[it][1] * v[1] + matrix[it][2] * v[2] }
}

object ColorSpace {
    /** XYZ (Y from 0 to 100) as an opaque ARGB sRGB colour, each channel clamped to 0..255. */
    @JvmStatic
    fun fromXyz(x: Float, y: Float, z: Float): Int {
        val linear = ColorMatrices.times(ColorMatrices.XYZ_TO_SRGB, floatArrayOf(x, y, z))
        var argb = 0xFF
        for (c in linear) {
            val v = c / 100.0
            val encoded = if (v <= 0.0031308) v * 12.92 else 1.055 * v.pow(1 / 2.4) - 0.055
            argb = argb shl 8 or (encoded * 255).roundToInt().coerceIn(0, 255)
        }
        return argb
    }
}

/**
 * CAM16 viewing conditions: white point (XYZ), adapting luminance la in cd/m², background
 * luminance factor yb, and the surround's f, c (kept as surround) and nc.
 */
class ViewingConditions(white: FloatArray, la: Double, yb: Double, f: Double, c: Float, nc: Float) {
    @JvmField val surround = c
    @JvmField val nc = nc
    @JvmField val n = (yb / white[1]).toFloat()
    @JvmField val z = 1.48f + sqrt(n)
    @JvmField val nbb = (0.725 * (1.0 / n).pow(0.2)).toFloat()
    @JvmField val ncb = nbb
    @JvmField val fl: Float
    @JvmField val flRoot: Float
    @JvmField val rgbD: FloatArray
    @JvmField val aw: Float

    init {
        val k = 1.0 / (5.0 * la + 1.0)
        val k4 = k.pow(4)
        fl = (0.2 * k4 * 5.0 * la + 0.1 * (1.0 - k4).pow(2) * cbrt(5.0 * la)).toFloat()
        flRoot = fl.pow(0.25f)
        val d = (f * (1.0 - exp((-la - 42.0) / 92.0) / 3.6)).coerceIn(0.0, 1.0)
        val rgbW = ColorMatrices.times(ColorMatrices.XYZ_TO_CAM16RGB, white)
        rgbD = FloatArray(3) { (d * white[1] / rgbW[it] + 1.0 - d).toFloat() }
        val rgbA = FloatArray(3) {
            val x = (fl * rgbD[it] * rgbW[it] / 100.0).pow(0.42)
            (400.0 * x / (x + 27.13)).toFloat()
        }
        // The white's achromatic response, taken as Cam16Color takes A (without the 0.305 offset),
        // so that the white has lightness 100.
        aw = (2f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * nbb
    }

    companion object {
        /** Y of a mid-grey background (L* 50). */
        private val MID_GREY = 100.0 * (66.0 / 116.0).pow(3)

        /** D65 (sRGB's white), la = 200/π·Yb/100 from the mid-grey background, average surround. */
        @JvmField
        val DEFAULT = ViewingConditions(
            FloatArray(3) { ColorMatrices.SRGB_TO_XYZ[it].sum() * 100f },
            200.0 / Math.PI * MID_GREY / 100.0, MID_GREY, 1.0, 0.69f, 1.0f,
        )
    }
}
