// Stand-in for the HaoRan ImageFilter library's HaoRan.ImageFilter.Gradient, which is not served
// here: a colour ramp through evenly spaced colours.
package HaoRan.ImageFilter;

/**
 * A ramp through the given colours (0xRRGGBB; alpha is ignored), evenly spaced from position 0
 * to position 1. new Gradient() runs from black to white.
 */
public class Gradient {

    private final int[] colors;

    public Gradient() {
        this(0x000000, 0xffffff);
    }

    public Gradient(int... colors) {
        this.colors = colors.clone();
    }

    /** The colour at position t in [0, 1], interpolated between the two nearest colours. */
    public int getColor(float t) {
        if (colors.length == 1) {
            return colors[0] & 0xffffff;
        }
        t = Math.max(0, Math.min(1, t)) * (colors.length - 1);
        int i = Math.min((int) t, colors.length - 2);
        float f = t - i;
        int c0 = colors[i], c1 = colors[i + 1];
        int r = Math.round(((c0 >> 16) & 0xff) * (1 - f) + ((c1 >> 16) & 0xff) * f);
        int g = Math.round(((c0 >> 8) & 0xff) * (1 - f) + ((c1 >> 8) & 0xff) * f);
        int b = Math.round((c0 & 0xff) * (1 - f) + (c1 & 0xff) * f);
        return (r << 16) | (g << 8) | b;
    }
}
