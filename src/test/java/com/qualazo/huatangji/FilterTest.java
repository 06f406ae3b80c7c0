/*
 * Runs four image filters over a 5×5 ARGB bitmap and compares chosen output pixels with expected
 * RGB values, each channel allowed to differ by 1. run fills the pixels row by row, cycling
 * through the given colors, so with three colors pixel (0,0) gets the first, (1,0) the second and
 * (2,0) the third; with one color the whole bitmap is uniform. The bitmap is wrapped in an Image
 * for the filter and the processed Image's bitmap is what the checks read.
 */
package com.qualazo.huatangji;

import android.graphics.Bitmap;

import com.qualazo.huatangji.ImageFilter.HslModifyFilter;
import com.qualazo.huatangji.ImageFilter.PaintBorderFilter;
import com.qualazo.huatangji.ImageFilter.SceneFilter;
import com.qualazo.huatangji.activity.ui.tag.picture.SoftGlowFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import HaoRan.ImageFilter.Gradient;
import HaoRan.ImageFilter.IImageFilter;
import HaoRan.ImageFilter.Image;

import static org.junit.Assert.assertEquals;

/** Job 20: the four filters of the posting flow on a small bitmap. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    private static Bitmap run(IImageFilter filter, int... colors) {
        Bitmap in = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 25; i++) {
            // Index i maps to x = i % 5, y = i / 5, and color i % colors.length repeats the given
            // colors along that order.
            in.setPixel(i % 5, i / 5, colors[i % colors.length]);
        }
        return filter.process(new Image(in)).getImage();
    }

    private static void assertRgb(int r, int g, int b, int color) {
        String msg = r + "," + g + "," + b + " vs " + Integer.toHexString(color);
        // Channels come from shifting the packed ARGB int; the last argument allows an error of 1.
        assertEquals(msg, r, (color >> 16) & 0xff, 1);
        assertEquals(msg, g, (color >> 8) & 0xff, 1);
        assertEquals(msg, b, color & 0xff, 1);
    }

    @Test
    public void fourFiltersGiveThePixelsTheirCommentsDescribe() {
        Bitmap hsl = run(new HslModifyFilter(30f), 0xFFFF0000, 0xFF0000FF, 0xFF808080);
        assertRgb(255, 128, 0, hsl.getPixel(0, 0));
        assertRgb(255, 128, 0, hsl.getPixel(1, 0));
        // Grey has no saturation, so the hue shift leaves it at 128 in every channel.
        assertRgb(128, 128, 128, hsl.getPixel(2, 0));
        assertRgb(255, 0, 4, run(new HslModifyFilter(400f), 0xFFFF0000).getPixel(0, 0));

        Bitmap border = run(new PaintBorderFilter(0xFF609E), 0xFF646464);
        // The centre keeps the input grey while the edge pixel and, more strongly, the corner
        // pixel are tinted by the border color.
        assertRgb(100, 100, 100, border.getPixel(2, 2));
        assertRgb(227, 148, 179, border.getPixel(0, 2));
        assertRgb(255, 196, 255, border.getPixel(0, 0));

        Bitmap scene = run(new SceneFilter(5f, new Gradient(0x000000, 0x604020)), 0xFFFF0000);
        // Corner (0,0) and corner (4,4) come out differently, so the scene filter varies across
        // the image even for a single input color.
        assertRgb(179, 77, 77, scene.getPixel(0, 0));
        assertRgb(111, 48, 48, scene.getPixel(4, 4));

        Bitmap glow = run(new SoftGlowFilter(10, 0.1f, 0.1f), 0xFF646464);
        // All three checked pixels match, so on a uniform input the glow gives a uniform result.
        assertRgb(177, 177, 177, glow.getPixel(0, 0));
        assertRgb(177, 177, 177, glow.getPixel(3, 3));
        assertRgb(177, 177, 177, glow.getPixel(4, 4));
    }
}
