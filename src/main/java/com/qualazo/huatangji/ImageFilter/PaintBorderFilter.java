/*
 * Paints a radial border in one colour and adds it onto the image. process first clones the input
 * as the background, then overwrites every input pixel with the colour scaled by its squared
 * distance from the centre, and finally blends the clone with that colour layer in Additive mode.
 * The constructors split a packed colour into R, G and B, and Size sets how fast the colour
 * reaches full strength.
 */
package com.qualazo.huatangji.ImageFilter;

import HaoRan.ImageFilter.IImageFilter;
import HaoRan.ImageFilter.Image;
import HaoRan.ImageFilter.ImageBlender;

public class PaintBorderFilter implements IImageFilter {
    // ========== Members ==========
    /**
     * Vignetting effect size. 1 means the effect takes place across the full image.
     */
    public float Size = 1.0f;

    /**
     * Vignetting effect color.
     */
    public int R, G, B;

    // ========== IImageFilter ==========
    @Override
    public Image process(Image imageIn) {
        int w = imageIn.getWidth(), h = imageIn.getHeight();
        // ratio is the short side over the long side in 15-bit fixed point: for 400x200 it is (200
        // << 15) / 400 = 16384, which stands for 0.5.
        int ratio;
        // Compute viewport aspect ratio
        if (w > h)
            ratio = (h << 15) / w;
        else
            ratio = (w << 15) / h;
        int cx = w >> 1;
        int cy = h >> 1;
        // Compute max and min distance
        int max = cx * cx + cy * cy;
        int min = (int)(max * (1 - Size));
        // diff is about max * Size, so a smaller Size reaches full colour closer to the centre.
        // max comes from unscaled half-sides: for 400x200 it is 200*200 + 100*100 = 50000.
        int diff = max - min;

        // Clone
        Image bkGround = imageIn.clone();

        // Paint vignetting
        for (int x = 0; x < w; x++)
        {
            for (int y = 0; y < h; y++)
            {
                // Compute squared distance
                int dx = cx - x;
                int dy = cy - y;
                // Scales the offset along the longer axis so distance is measured as if the image
                // were square: for 400x200, a dx of 200 becomes (200 * 16384) >> 15 = 100.
                if (w > h)
                    dx = (dx * ratio) >> 15;
                else
                    dy = (dy * ratio) >> 15;
                int d = dx * dx + dy * dy;
                int r, g, b;
                // Compute factor
                r = (int)(((float)d/diff) * R);
                g = (int)(((float)d/diff) * G);
                b = (int)(((float)d/diff) * B);
                // Set color
                if (r > R)
                    r = R;
                else if (r < 0)
                    r = 0;
                if (g > G)
                    g = G;
                else if (g < 0)
                    g = 0;
                if (b > B)
                    b = B;
                else if (b < 0)
                    b = 0;

                // Set pixel
                imageIn.setPixelColor(x, y, r, g, b);
            }
        }

        ImageBlender imageBlender=new ImageBlender();
        imageBlender.Mode=ImageBlender.BlendMode.Additive;
        // imageIn now holds only the colour layer, so the untouched clone supplies the picture and
        // the layer is added onto it.
        return imageBlender.Blend(bkGround, imageIn);

    }

    // ========== Functions ==========
    /**
     * Constructs with default parameters.
     */
    public PaintBorderFilter(int color) {
        // Masks off any alpha byte and takes the 0xRRGGBB channels, e.g. 0x80FF8000 gives R 255, G
        // 128, B 0.
        R = (color & 0xff0000) >> 16;
        G = (color & 0xff00) >> 8;
        B = (color & 0xff);
    }

    /**
     * Constructs with provided parameters.
     */
    public PaintBorderFilter(int color, float size) {
        this(color);
        Size = size;
    }
}
