/*
 * Converts between sp and pixels with a single multiplicative fontScale, so a scale of 1.5 maps 10
 * sp to 15 px and back.
 */
package unnamed;

public final class LinearFontScaleConverter implements FontScaleConverter {
    public float fontScale;

    @Override
    public final float toPx(float sp) {
        return sp * fontScale;
    }

    @Override
    public final float toSp(float pixel) {
        // A fontScale of 0 gives infinity or NaN here, not an exception.
        return pixel / fontScale;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LinearFontScaleConverter)) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Float.hashCode.
        return Float.compare(fontScale, ((LinearFontScaleConverter) o).fontScale) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(fontScale);
    }

    @Override
    public final String toString() {
        return "LinearFontScaleConverter(fontScale=" + fontScale + ")";
    }
}
