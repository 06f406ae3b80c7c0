/*
 * Builds a scene effect in three steps. A gradient filter runs on the input, its output is blended
 * in Subractive mode against a clone of the untouched input, and the saturation of that blend is
 * lowered by a factor of -0.6. The constructor fixes the gradient and its origin angle.
 */
package com.qualazo.huatangji.ImageFilter;

import HaoRan.ImageFilter.Gradient;
import HaoRan.ImageFilter.GradientFilter;
import HaoRan.ImageFilter.IImageFilter;
import HaoRan.ImageFilter.Image;
import HaoRan.ImageFilter.ImageBlender;
import HaoRan.ImageFilter.SaturationModifyFilter;

public class SceneFilter implements IImageFilter {

    private GradientFilter gradientFx = new GradientFilter();
    private SaturationModifyFilter saturationFx;


    public SceneFilter(float angle,Gradient gradient) {
        gradientFx.Gradient = gradient;
        gradientFx.OriginAngleDegree = angle;

        saturationFx=new SaturationModifyFilter();
        saturationFx.SaturationFactor=-0.6f;
    }

    @Override
    public Image process(Image imageIn) {

        // The clone is taken before the gradient runs, so the blend gets the original pixels.
        Image bg=imageIn.clone();

        Image result1=gradientFx.process(imageIn);

        ImageBlender imageBlender=new ImageBlender();
        imageBlender.Mode=ImageBlender.BlendMode.Subractive;
        Image result2=imageBlender.Blend(bg,result1);

        Image result3=saturationFx.process(result2);

        return result3;
    }



}
