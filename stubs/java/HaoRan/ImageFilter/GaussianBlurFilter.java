// Stand-in for the HaoRan ImageFilter library's HaoRan.ImageFilter.GaussianBlurFilter, which is
// not served here: a Gaussian blur.
package HaoRan.ImageFilter;

/**
 * Blurs with a Gaussian of standard deviation Sigma pixels (a kernel of radius ceil(3 * Sigma),
 * applied across then down; pixels past the border repeat the border pixel). Sigma <= 0 leaves
 * the image as it is.
 */
public class GaussianBlurFilter implements IImageFilter {

    public float Sigma = 1;

    @Override
    public Image process(Image imageIn) {
        if (Sigma <= 0) {
            return imageIn;
        }
        int w = imageIn.getWidth(), h = imageIn.getHeight();
        int radius = (int) Math.ceil(3 * Sigma);
        float[] kernel = new float[2 * radius + 1];
        float sum = 0;
        for (int i = -radius; i <= radius; i++) {
            kernel[i + radius] = (float) Math.exp(-(i * i) / (2.0 * Sigma * Sigma));
            sum += kernel[i + radius];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }

        float[][] tmp = new float[3][w * h];
        // Across.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int sx = Math.max(0, Math.min(w - 1, x + k));
                    float f = kernel[k + radius];
                    r += f * imageIn.getRComponent(sx, y);
                    g += f * imageIn.getGComponent(sx, y);
                    b += f * imageIn.getBComponent(sx, y);
                }
                tmp[0][y * w + x] = r;
                tmp[1][y * w + x] = g;
                tmp[2][y * w + x] = b;
            }
        }
        // Down.
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                float r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int i = Math.max(0, Math.min(h - 1, y + k)) * w + x;
                    float f = kernel[k + radius];
                    r += f * tmp[0][i];
                    g += f * tmp[1][i];
                    b += f * tmp[2][i];
                }
                imageIn.setPixelColor(x, y, Math.round(r), Math.round(g), Math.round(b));
            }
        }
        return imageIn;
    }
}
