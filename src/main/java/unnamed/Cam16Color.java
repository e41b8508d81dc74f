/*
 * Converts between packed ARGB colours and CAM16 appearance attributes. fromColor linearises the
 * sRGB channels and maps them through XYZ into the CAM16 cone space. It then applies the
 * adaptation factors and nonlinear response of the DEFAULT ViewingConditions and derives hue,
 * chroma, lightness and the polar aStar/bStar pair. fromJch builds the same record directly from
 * lightness, chroma and hue. toColor runs the chain backwards with whichever ViewingConditions it
 * is given and hands the resulting XYZ to ColorSpace.fromXyz, so a round trip only matches when
 * both directions use the same conditions.
 */
package unnamed;

import android.graphics.Color;

public final class Cam16Color {
    public final float hue;
    public final float chroma;
    public final float lightness;
    /**
     * Both factories store 1.7·J/(1+0.007·J) here rather than a brightness formula, so J = 50
     * gives 85/1.35 ≈ 62.96.
     */
    public final float brightness;
    /**
     * aStar and bStar are the Cartesian form of mStar at the hue angle, so aStar² + bStar² =
     * mStar².
     */
    public final float aStar;
    public final float bStar;

    public Cam16Color(float hue, float chroma, float lightness, float brightness, float aStar,
            float bStar) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.aStar = aStar;
        this.bStar = bStar;
    }

    public static Cam16Color fromColor(int color) {
        ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
        // Color.red, green and blue extract the 0–255 channel values, and linearized maps each one
        // before any matrix is applied.
        float red = ColorMatrices.linearized(Color.red(color));
        float green = ColorMatrices.linearized(Color.green(color));
        float blue = ColorMatrices.linearized(Color.blue(color));
        float[][] matrix = ColorMatrices.SRGB_TO_XYZ;
        float[] row1 = matrix[0];
        float x = row1[2] * blue + (row1[1] * green + row1[0] * red);
        float[] row2 = matrix[1];
        float y = row2[2] * blue + (row2[1] * green + row2[0] * red);
        float[] row3 = matrix[2];
        float z = blue * row3[2] + (green * row3[1] + red * row3[0]);
        float[][] matrix2 = ColorMatrices.XYZ_TO_CAM16RGB;
        float[] row4 = matrix2[0];
        // The second matrix moves XYZ into the cone-like space where the per-channel adaptation is
        // done.
        float redP = row4[2] * z + (row4[1] * y + row4[0] * x);
        float[] row5 = matrix2[1];
        float greenP = row5[2] * z + (row5[1] * y + row5[0] * x);
        float[] row6 = matrix2[2];
        float blueP = z * row6[2] + (y * row6[1] + x * row6[0]);
        float[] rgbD = viewingConditions.rgbD;
        float flRoot = viewingConditions.flRoot;
        float surround = viewingConditions.surround;
        float aw = viewingConditions.aw;
        // Multiplying by rgbD applies the chromatic adaptation of the viewing conditions, with one
        // factor per channel.
        float redD = rgbD[0] * redP;
        float greenD = rgbD[1] * greenP;
        float blueD = rgbD[2] * blueP;
        float fl = viewingConditions.fl;
        // Compression works on the magnitude as f = (|x|·fl/100)^0.42, followed by 400·f/(f+27.13)
        // with the sign restored. Negative inputs therefore give negative responses, and every
        // response stays below 400 in size.
        float redAF = (float) Math.pow(Math.abs(redD) * fl / 100.0, 0.42);
        float greenAF = (float) Math.pow(Math.abs(greenD) * fl / 100.0, 0.42);
        float blueAF = (float) Math.pow(Math.abs(blueD) * fl / 100.0, 0.42);
        float redA = Math.signum(redD) * 400.0F * redAF / (redAF + 27.13F);
        float greenA = Math.signum(greenD) * 400.0F * greenAF / (greenAF + 27.13F);
        float blueA = Math.signum(blueD) * 400.0F * blueAF / (blueAF + 27.13F);
        double blueADouble = blueA;
        // a and b are the red-green and yellow-blue opponent signals. u feeds the eccentricity
        // divisor and p2 feeds the achromatic response.
        float a = (float) (greenA * -12.0 + redA * 11.0 + blueADouble) / 11.0F;
        float b = (float) (redA + greenA - blueADouble * 2.0) / 9.0F;
        float greenA20 = greenA * 20.0F;
        float u = (21.0F * blueA + (redA * 20.0F + greenA20)) / 20.0F;
        float p2 = (redA * 40.0F + greenA20 + blueA) / 20.0F;
        float hue = (float) Math.atan2(b, a) * 180.0F / 3.1415927F;
        // atan2 gives an angle from −180° to 180°, so a value of −90° becomes 270° and the stored
        // hue falls in [0, 360).
        if (hue < 0.0F) {
            hue += 360.0F;
        } else if (hue >= 360.0F) {
            hue -= 360.0F;
        }
        float hueRadians = 3.1415927F * hue / 180.0F;
        // Lightness J = 100·(p2·nbb/aw)^(z·surround), so p2 = aw/nbb gives exactly 100.
        float lightness = (float) Math.pow(p2 * viewingConditions.nbb / aw, viewingConditions.z * surround) * 100.0F;
        Math.sqrt(lightness / 100.0F);
        float awPlus4 = aw + 4.0F;
        // Hues below 20.14° are raised by 360 before the eccentricity term cos(h+2)+3.8 is taken.
        // t scales the opponent magnitude √(a²+b²) by that term and by nc·ncb, then divides by
        // u+0.305.
        float t = (float) (Math.cos((hue < 20.14 ? 360.0F + hue : hue) * 3.141592653589793 / 180.0 + 2.0) + 3.8)
                * 0.25F * 3846.1538F * viewingConditions.nc * viewingConditions.ncb
                * (float) Math.sqrt(b * b + a * a) / (u + 0.305F);
        // Chroma is alpha·√(J/100) with alpha = (1.64−0.29^n)^0.73·t^0.9, so J = 25 gives a chroma
        // of half of alpha.
        float alpha = (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73) * (float) Math.pow(t, 0.9);
        float chroma = alpha * (float) Math.sqrt(lightness / 100.0);
        Math.sqrt(alpha * surround / awPlus4);
        // mStar = ln(1 + 0.0228·flRoot·C)/0.0228, since 43.85965 ≈ 1/0.0228. It is a compressed
        // colourfulness that feeds the polar coordinates.
        float mStar = (float) Math.log(flRoot * chroma * 0.0228F + 1.0F) * 43.85965F;
        double hueRadiansDouble = hueRadians;
        float aStar = mStar * (float) Math.cos(hueRadiansDouble);
        float bStar = mStar * (float) Math.sin(hueRadiansDouble);
        return new Cam16Color(hue, chroma, lightness, 1.7F * lightness / (0.007F * lightness + 1.0F), aStar, bStar);
    }

    /**
     * Builds a record from J, C and h without going through RGB, always against the DEFAULT
     * conditions. The hue is stored exactly as given and is not wrapped, but cos and sin still
     * place aStar/bStar correctly for any hue.
     */
    public static Cam16Color fromJch(float lightness, float chroma, float hue) {
        ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
        double lightnessRatio = lightness / 100.0;
        Math.sqrt(lightnessRatio);
        float awPlus4 = viewingConditions.aw + 4.0F;
        float m = viewingConditions.flRoot * chroma;
        Math.sqrt(chroma / (float) Math.sqrt(lightnessRatio) * viewingConditions.surround / awPlus4);
        float mStar = (float) Math.log(m * 0.0228 + 1.0) * 43.85965F;
        double hueRadians = 3.1415927F * hue / 180.0F;
        float aStar = mStar * (float) Math.cos(hueRadians);
        float bStar = mStar * (float) Math.sin(hueRadians);
        return new Cam16Color(hue, chroma, lightness, 1.7F * lightness / (0.007F * lightness + 1.0F), aStar, bStar);
    }

    /**
     * Inverts fromColor under the supplied conditions. It recovers alpha from C and J, t from
     * alpha and the achromatic response from J, then solves the opponent signals a and b from t,
     * the hue and p2.
     */
    public final int toColor(ViewingConditions viewingConditions) {
        float chroma = this.chroma;
        float lightness = this.lightness;
        double lightnessDouble;
        float alpha;
        // Zero chroma or zero lightness forces alpha to 0, which avoids dividing by √0. t and
        // gamma are then 0, so a = b = 0 and the colour comes out achromatic.
        if (chroma != 0.0 && (lightnessDouble = lightness) != 0.0) {
            alpha = chroma / (float) Math.sqrt(lightnessDouble / 100.0);
        } else {
            alpha = 0.0F;
        }
        double alphaDouble = alpha;
        float n = viewingConditions.n;
        float fl = viewingConditions.fl;
        // The exponent 1.1111 is 1/0.9, which undoes the t^0.9 step in fromColor.
        float t = (float) Math.pow(alphaDouble / Math.pow(1.64 - Math.pow(0.29, n), 0.73), 1.1111111111111112);
        double hueRadians = hue * 3.1415927F / 180.0F;
        float eHue = (float) (Math.cos(2.0 + hueRadians) + 3.8) * 0.25F;
        float ac = viewingConditions.aw
                * (float) Math.pow(lightness / 100.0, 1.0 / viewingConditions.surround / viewingConditions.z);
        float p1 = eHue * 3846.1538F * viewingConditions.nc * viewingConditions.ncb;
        float p2 = ac / viewingConditions.nbb;
        float hSin = (float) Math.sin(hueRadians);
        float hCos = (float) Math.cos(hueRadians);
        // gamma is the length of the opponent vector, solved from t, the eccentricity term p1 and
        // p2. a and b are its projections onto the hue angle.
        float gamma = (0.305F + p2) * 23.0F * t / (t * 108.0F * hSin + (11.0F * t * hCos + p1 * 23.0F));
        float a = hCos * gamma;
        float b = gamma * hSin;
        float p2Scaled = p2 * 460.0F;
        // These three linear combinations of p2, a and b, each divided by 1403, recover the
        // compressed channel responses.
        float redA = (288.0F * b + (451.0F * a + p2Scaled)) / 1403.0F;
        float greenA = (p2Scaled - 891.0F * a - 261.0F * b) / 1403.0F;
        float blueA = (p2Scaled - a * 220.0F - b * 6300.0F) / 1403.0F;
        // Inverse compression computes |A|·27.13/(400−|A|), clamps it at 0, raises it to 1/0.42
        // (2.3809…) and scales by 100/fl with the sign of A restored. An |A| above 400 makes the
        // quotient negative, so the clamp returns 0.
        float redBase = (float) Math.max(0.0, Math.abs(redA) * 27.13 / (400.0 - Math.abs(redA)));
        float signum = Math.signum(redA);
        float scale = 100.0F / fl;
        float redC = signum * scale * (float) Math.pow(redBase, 2.380952380952381);
        float greenBase = (float) Math.max(0.0, Math.abs(greenA) * 27.13 / (400.0 - Math.abs(greenA)));
        float greenC = Math.signum(greenA) * scale * (float) Math.pow(greenBase, 2.380952380952381);
        float blueBase = (float) Math.max(0.0, Math.abs(blueA) * 27.13 / (400.0 - Math.abs(blueA)));
        float blueC = Math.signum(blueA) * scale * (float) Math.pow(blueBase, 2.380952380952381);
        float[] rgbD = viewingConditions.rgbD;
        // Dividing by rgbD undoes the adaptation factors applied in fromColor.
        float redF = redC / rgbD[0];
        float greenF = greenC / rgbD[1];
        float blueF = blueC / rgbD[2];
        float[][] matrix = ColorMatrices.CAM16RGB_TO_XYZ;
        float[] row1 = matrix[0];
        float x = row1[2] * blueF + (row1[1] * greenF + row1[0] * redF);
        float[] row2 = matrix[1];
        float y = row2[2] * blueF + (row2[1] * greenF + row2[0] * redF);
        float[] row3 = matrix[2];
        float zPartial = greenF * row3[1] + redF * row3[0];
        // The Z row is split across two statements but is the same dot product as the X and Y
        // rows.
        return ColorSpace.fromXyz(x, y, blueF * row3[2] + zPartial);
    }

}
