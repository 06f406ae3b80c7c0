/*
 * Recolours an image in place so that every pixel takes one fixed hue while keeping its own
 * saturation and lightness. process turns each pixel's RGB into HSL, overwrites the hue with the
 * clamped factor, converts back, writes the pixel into the same image and returns that image.
 */
package com.qualazo.huatangji.ImageFilter;

import HaoRan.ImageFilter.HslColor;
import HaoRan.ImageFilter.IImageFilter;
import HaoRan.ImageFilter.Image;

public class HslModifyFilter implements IImageFilter {
  // ========== Members ==========
  /**
   * Hue color factor [0, 359].
   */
  private float HueFactor;


  // ========== IImageFilter ==========
  @Override
  public Image process(Image imageIn) {
      HslColor hsl = new HslColor(HueFactor, 0, 0);
      for (int x = 0; x < imageIn.getWidth(); x++){
          for(int y = 0 ; y < imageIn.getHeight() ; y++){
              int r = imageIn.getRComponent(x, y);
              int g = imageIn.getGComponent(x, y);
              int b = imageIn.getBComponent(x, y);

              HslColor.RgbToHsl(r, g, b, hsl);
              hsl.h = HueFactor;
              int color = HslColor.HslToRgb(hsl);
              imageIn.setPixelColor(x, y, color);
          }
      }
      return imageIn;
  }

  // ========== Functions ==========
  /** Constructs a HslModifyFilter with provided parameters.
   *
   * @param HueFactor Hue color factor [0, 359].
   */
  public HslModifyFilter(float HueFactor) {
      // Clamps the hue into [0, 359]: 400 becomes 359 and -5 becomes 0.
      this.HueFactor = Math.max(0, Math.min(359, HueFactor));
  }
}
