/*
 * Models an immutable text shadow as a packed color, a packed offset and a blur radius, with value
 * equality, hashing and a readable form built from those three fields.
 */
package unnamed;

public final class TextShadow
{
    /**
     * Shared default with zero blur and a zero offset.
     */
    public static final TextShadow None;
    public final long color;
    public final long offset;
    public final float blurRadius;
    /**
     * The blur comes first in the argument list, unlike the field order.
     */
    public TextShadow(final float blurRadius, final long color, final long offset) {
        this.color = color;
        this.offset = offset;
        this.blurRadius = blurRadius;
    }
    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (!(o instanceof TextShadow)) {
                return false;
            }
            final TextShadow g = (TextShadow)o;
            final int h = ColorValues.marker;
            // Colors and offsets are compared through their helpers, and blur uses float ==, so
            // two distinct shadows with a NaN blur never match.
            if (!PackedValues.areEqual(this.color, g.color) || !PointerPosition.areEqual(this.offset, g.offset) || this.blurRadius != g.blurRadius) {
                return false;
            }
        }
        return true;
    }
    @Override
    public final int hashCode() {
        final int h = ColorValues.marker;
        return Float.hashCode(this.blurRadius) + Strings.addHash(this.offset, Long.hashCode(this.color) * 31, 31);
    }
    @Override
    public final String toString() {
        return "Shadow(color=" + ColorValues.describe(this.color) + ", offset=" + PointerPosition.describe(this.offset) + ", blurRadius=" + this.blurRadius + ")";
    }
    static {
        None = new TextShadow(0.0f, ColorFactory.fromArgb(4278190080L), 0L);
    }
}
