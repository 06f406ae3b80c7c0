// Stand-in for the HaoRan ImageFilter library's HaoRan.ImageFilter.BrightContrastFilter, which is
// not served here: changes brightness and contrast.
package HaoRan.ImageFilter;

/**
 * For each channel c in [0, 255]: first c + 255 * BrightnessFactor, then
 * (c - 128) * (1 + ContrastFactor) + 128, each step clamped to [0, 255].
 * Both factors in [-1, 1]; 0 leaves the image as it is.
 */
public class BrightContrastFilter implements IImageFilter {

    public float BrightnessFactor = 0;
    public float ContrastFactor = 0;

    @Override
    public Image process(Image imageIn) {
        float brightness = 255 * Math.max(-1, Math.min(1, BrightnessFactor));
        float contrast = 1 + Math.max(-1, Math.min(1, ContrastFactor));
        int[] table = new int[256];
        for (int c = 0; c < 256; c++) {
            table[c] = Image.clamp(Math.round((Image.clamp(Math.round(c + brightness)) - 128) * contrast + 128));
        }
        for (int x = 0; x < imageIn.getWidth(); x++) {
            for (int y = 0; y < imageIn.getHeight(); y++) {
                imageIn.setPixelColor(x, y, table[imageIn.getRComponent(x, y)],
                        table[imageIn.getGComponent(x, y)], table[imageIn.getBComponent(x, y)]);
            }
        }
        return imageIn;
    }
}
