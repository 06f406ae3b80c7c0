package com.qualazo.huatangji.util.lable;

import java.math.BigDecimal;

public class CalculateUtils {

    /**
     * 计算 divider / dividedScale，保留3位小数（四舍五入）
     * @param scale
     * @param divider
     * @param dividedScale
     * @return
     */
    public static float setScaleValue(int scale,int divider,int dividedScale) {
        float ft;
        // Example: 2 and 3 give 0.667f. A dividedScale of 0 gives Infinity or NaN, and the
        // BigDecimal constructor then throws NumberFormatException.
        double temp = (double) divider / dividedScale;
        BigDecimal al = new java.math.BigDecimal(temp);
        ft = al.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
        return ft;
    }
}
