// Stand-in for Compose UI text values: the annotated text (TextString), the boxed text range, the
// font scale converter interface, and TextFieldValue's save (Initializer kind 18) and restore
// (Interceptor kind 8) functions; the files create no other kinds of these two.
package unnamed

data class TextString(@JvmField val text: String) {
    override fun toString() = text
}

class TextRange private constructor(@JvmField val packed: Long) {
    override fun equals(other: Any?) = other is TextRange && other.packed == packed

    override fun hashCode() = packed.hashCode()

    override fun toString() = describe(packed)

    companion object {
        const val EMPTY = 0L

        @JvmStatic
        fun of(packed: Long) = TextRange(packed)

        @JvmStatic
        fun isEqual(a: Long, b: Long) = a == b

        @JvmStatic
        fun describe(packed: Long) = "TextRange(${(packed shr 32).toInt()}, ${packed.toInt()})"
    }
}

interface FontScaleConverter {
    fun toPx(sp: Float): Float

    fun toSp(pixel: Float): Float
}

/** Saves a TextFieldValue as its text and packed selection. */
class Initializer(@JvmField val kind: Byte) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val field = value as TextFieldValue
        return listOf(field.text.text, field.selection)
    }
}

/** Restores what Initializer saved (without a composition). */
class Interceptor(@JvmField val kind: Byte) : (Any?) -> Any? {
    override fun invoke(saved: Any?): Any? {
        val list = saved as List<*>
        return TextFieldValue(TextString(list[0] as String), list[1] as Long, null)
    }
}
