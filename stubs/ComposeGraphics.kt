// Stand-in for Compose UI's packed graphics values: Color (ARGB in the high 32 bits, sRGB) and
// Offset (x and y float bits), with the boxed Offset a pointer tap hands on (PointerPosition).
package unnamed

object ColorValues {
    /** The stability marker the compiled code reads (0: stable). */
    const val marker = 0

    @JvmStatic
    fun describe(color: Long): String {
        val argb = (color ushr 32).toInt()
        val channels = intArrayOf(16, 8, 0, 24).map { (argb ushr it and 0xFF) / 255f }
        return "Color(${channels.joinToString()}, sRGB IEC61966-2.1)"
    }
}

object ColorFactory {
    @JvmStatic
    fun fromArgb(argb: Long): Long = argb and 0xFFFFFFFFL shl 32
}

object PackedValues {
    @JvmStatic
    fun areEqual(a: Long, b: Long) = a == b
}

data class PointerPosition(@JvmField val position: Long) {
    companion object {
        @JvmStatic
        fun areEqual(a: Long, b: Long) = a == b

        @JvmStatic
        fun describe(offset: Long) = "Offset(${unpackX(offset)}, ${unpackY(offset)})"
    }
}
