// Stand-in for the HaoRan ImageFilter library's HaoRan.ImageFilter.Image, which is not served
// here: the pixels of an android.graphics.Bitmap that the filters read and write.
package HaoRan.ImageFilter;

import android.graphics.Bitmap;

/**
 * The pixels of a bitmap in an int[] buffer (ARGB, row by row).
 * <p>
 * In and out of a Bitmap:
 * <pre>
 *     Image img = new Image(bitmap);      // copies the bitmap's pixels; the bitmap is not changed
 *     img = filter.process(img);          // filters work on the buffer
 *     Bitmap result = img.getImage();     // the buffer written into this image's own bitmap
 * </pre>
 * The setters keep each pixel's alpha and clamp the channels to [0, 255].
 */
public class Image {

    private final int width;
    private final int height;
    private final int[] colorArray;
    // The bitmap that getImage() writes the buffer into: mutable, ARGB_8888, this image's own.
    private final Bitmap destImage;

    /** Copies the pixels of the bitmap. */
    public Image(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        colorArray = new int[width * height];
        bitmap.getPixels(colorArray, 0, width, 0, 0, width, height);
        destImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private Image(int width, int height, int[] colorArray) {
        this.width = width;
        this.height = height;
        this.colorArray = colorArray;
        destImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** The result: this image's bitmap, with the buffer written into it. */
    public Bitmap getImage() {
        destImage.setPixels(colorArray, 0, width, 0, 0, width, height);
        return destImage;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRComponent(int x, int y) {
        return (colorArray[y * width + x] >> 16) & 0xff;
    }

    public int getGComponent(int x, int y) {
        return (colorArray[y * width + x] >> 8) & 0xff;
    }

    public int getBComponent(int x, int y) {
        return colorArray[y * width + x] & 0xff;
    }

    /** Sets the pixel's red, green and blue from the color's low 24 bits; its alpha stays. */
    public void setPixelColor(int x, int y, int color) {
        int i = y * width + x;
        colorArray[i] = (colorArray[i] & 0xff000000) | (color & 0xffffff);
    }

    public void setPixelColor(int x, int y, int r, int g, int b) {
        int i = y * width + x;
        colorArray[i] = (colorArray[i] & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    /** A copy with its own buffer and bitmap. */
    @Override
    public Image clone() {
        return new Image(width, height, colorArray.clone());
    }

    static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
