// Stand-in for the HaoRan ImageFilter library's HaoRan.ImageFilter.SaturationModifyFilter, which
// is not served here: raises or lowers the saturation of every pixel.
package HaoRan.ImageFilter;

/**
 * Multiplies each pixel's HSL saturation by (1 + SaturationFactor), at most 1; hue and lightness
 * stay. SaturationFactor in [-1, 1]: 0 leaves the image as it is, -1 makes it grey, -0.6 keeps
 * 40% of the saturation.
 */
public class SaturationModifyFilter implements IImageFilter {

    public float SaturationFactor = 0;

    @Override
    public Image process(Image imageIn) {
        HslColor hsl = new HslColor(0, 0, 0);
        float k = 1 + Math.max(-1, Math.min(1, SaturationFactor));
        for (int x = 0; x < imageIn.getWidth(); x++) {
            for (int y = 0; y < imageIn.getHeight(); y++) {
                HslColor.RgbToHsl(imageIn.getRComponent(x, y), imageIn.getGComponent(x, y),
                        imageIn.getBComponent(x, y), hsl);
                hsl.s = Math.min(1, hsl.s * k);
                imageIn.setPixelColor(x, y, HslColor.HslToRgb(hsl));
            }
        }
        return imageIn;
    }
}
