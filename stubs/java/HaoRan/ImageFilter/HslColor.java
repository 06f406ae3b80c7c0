// Stand-in for the HaoRan ImageFilter library's HaoRan.ImageFilter.HslColor, which is not served
// here: a colour as hue, saturation and lightness, and the conversions to and from RGB.
package HaoRan.ImageFilter;

/**
 * h: hue in degrees [0, 360); s, l: saturation and lightness in [0, 1].
 */
public class HslColor {

    public float h;
    public float s;
    public float l;

    public HslColor(float h, float s, float l) {
        this.h = h;
        this.s = s;
        this.l = l;
    }

    /** Converts r, g, b in [0, 255] and stores the result in hsl. */
    public static void RgbToHsl(int r, int g, int b, HslColor hsl) {
        float rf = r / 255f, gf = g / 255f, bf = b / 255f;
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float d = max - min;
        float l = (max + min) / 2;
        float h = 0, s = 0;
        if (d > 0) {
            s = l > 0.5f ? d / (2 - max - min) : d / (max + min);
            if (max == rf) {
                h = (gf - bf) / d + (gf < bf ? 6 : 0);
            } else if (max == gf) {
                h = (bf - rf) / d + 2;
            } else {
                h = (rf - gf) / d + 4;
            }
            h *= 60;
        }
        hsl.h = h;
        hsl.s = s;
        hsl.l = l;
    }

    /** Converts to an opaque color 0xffRRGGBB. */
    public static int HslToRgb(HslColor hsl) {
        float h = ((hsl.h % 360) + 360) % 360 / 360f;
        float s = Math.max(0, Math.min(1, hsl.s));
        float l = Math.max(0, Math.min(1, hsl.l));
        float r, g, b;
        if (s == 0) {
            r = g = b = l;
        } else {
            float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
            float p = 2 * l - q;
            r = hueToRgb(p, q, h + 1f / 3);
            g = hueToRgb(p, q, h);
            b = hueToRgb(p, q, h - 1f / 3);
        }
        return 0xff000000 | (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
    }

    private static float hueToRgb(float p, float q, float t) {
        if (t < 0) t += 1;
        if (t > 1) t -= 1;
        if (t < 1f / 6) return p + (q - p) * 6 * t;
        if (t < 1f / 2) return q;
        if (t < 2f / 3) return p + (q - p) * (2f / 3 - t) * 6;
        return p;
    }
}
