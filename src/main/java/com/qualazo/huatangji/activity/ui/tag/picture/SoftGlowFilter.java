/*
 * Produces a soft-glow look by Gaussian-blurring the input, adjusting the blurred copy's
 * brightness and contrast, then screen-blending it with an unblurred clone pixel by pixel. The
 * constructor fixes the blur sigma and both factors, so one instance applies the same settings to
 * every image it processes.
 */
package com.qualazo.huatangji.activity.ui.tag.picture;

import HaoRan.ImageFilter.BrightContrastFilter;
import HaoRan.ImageFilter.GaussianBlurFilter;
import HaoRan.ImageFilter.IImageFilter;
import HaoRan.ImageFilter.Image;

public class SoftGlowFilter implements IImageFilter {

	BrightContrastFilter contrastFx = new BrightContrastFilter();
    GaussianBlurFilter gaussianBlurFx = new GaussianBlurFilter();
	
	public SoftGlowFilter(int nSigma,float nBrightness,float nContrast){
		//亮度属性设置
        contrastFx.BrightnessFactor = nBrightness;
        //对比度属性设置
        contrastFx.ContrastFactor = nContrast;
        //高斯模糊参数
        gaussianBlurFx.Sigma = nSigma;
	}
	
	@Override
	public Image process(Image imageIn) {
		
		// Cloned before blurring so the unblurred pixels stay available whatever the blur does to
		// its input.
		Image original = imageIn.clone();
		Image tmpImg = gaussianBlurFx.process(imageIn);
		
		tmpImg = contrastFx.process(tmpImg);
		
		
		
		for (int x = 0; x < tmpImg.getWidth(); x++) {
			for (int y = 0; y < tmpImg.getHeight(); y++) {
				//取得像素颜色
	            int old_r = original.getRComponent(x, y);
	            int old_g = original.getGComponent(x, y);
	            int old_b = original.getBComponent(x, y);
	            //滤色混合：原图与模糊后的图叠加
	            int r = 255 - (255 - old_r) * (255 - tmpImg.getRComponent(x, y)) / 255;
	            int g = 255 - (255 - old_g) * (255 - tmpImg.getGComponent(x, y)) / 255;
	            int b = 255 - (255 - old_b) * (255 - tmpImg.getBComponent(x, y)) / 255;
	            //设置像素颜色
	            tmpImg.setPixelColor(x, y, r, g, b);
				
				
			}
		}
		
		
		
		return tmpImg;
	}

	
}
