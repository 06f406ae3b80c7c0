// Stand-in for the HaoRan ImageFilter library's HaoRan.ImageFilter.ImageBlender, which is not
// served here: blends two images of the same size channel by channel.
package HaoRan.ImageFilter;

/**
 * Blend(base, layer) writes the blend into base and returns it:
 * Additive: base + layer, at most 255. Subractive: base - layer, at least 0.
 */
public class ImageBlender {

    public enum BlendMode {
        Additive,
        Subractive
    }

    public BlendMode Mode = BlendMode.Additive;

    public Image Blend(Image imgIn, Image layer) {
        for (int x = 0; x < imgIn.getWidth(); x++) {
            for (int y = 0; y < imgIn.getHeight(); y++) {
                int r = imgIn.getRComponent(x, y), g = imgIn.getGComponent(x, y), b = imgIn.getBComponent(x, y);
                int lr = layer.getRComponent(x, y), lg = layer.getGComponent(x, y), lb = layer.getBComponent(x, y);
                if (Mode == BlendMode.Subractive) {
                    imgIn.setPixelColor(x, y, r - lr, g - lg, b - lb);
                } else {
                    imgIn.setPixelColor(x, y, r + lr, g + lg, b + lb);
                }
            }
        }
        return imgIn;
    }
}
