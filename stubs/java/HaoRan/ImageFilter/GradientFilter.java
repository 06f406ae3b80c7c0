// Stand-in for the HaoRan ImageFilter library's HaoRan.ImageFilter.GradientFilter, which is not
// served here: paints a colour ramp over the whole image.
package HaoRan.ImageFilter;

/**
 * Replaces every pixel with the colour of Gradient at the pixel's place along the direction
 * OriginAngleDegree (0: left to right, 90: top to bottom). The ramp's start and end are the
 * image's first and last pixels in that direction.
 */
public class GradientFilter implements IImageFilter {

    public Gradient Gradient = new Gradient();
    public float OriginAngleDegree = 0;

    @Override
    public Image process(Image imageIn) {
        int w = imageIn.getWidth(), h = imageIn.getHeight();
        double a = Math.toRadians(OriginAngleDegree);
        double cos = Math.cos(a), sin = Math.sin(a);
        // Projections of the four corners give the ramp's extent.
        double p0 = 0, p1 = (w - 1) * cos, p2 = (h - 1) * sin, p3 = p1 + p2;
        double min = Math.min(Math.min(p0, p1), Math.min(p2, p3));
        double max = Math.max(Math.max(p0, p1), Math.max(p2, p3));
        double len = max - min;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                float t = len > 0 ? (float) ((x * cos + y * sin - min) / len) : 0;
                imageIn.setPixelColor(x, y, Gradient.getColor(t));
            }
        }
        return imageIn;
    }
}
