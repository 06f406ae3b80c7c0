package com.qualazo.huatangji.util.lable;

import java.math.BigDecimal;

public class CalculateUtils {

    /**
     * 计算 dividend / divisor，保留3位小数（四舍五入）
     * @param scale
     * @param dividend
     * @param divisor
     * @return
     */
    public static float setScaleValue(int scale,int dividend,int divisor) {
        // Example: 2 and 3 give 0.667f. A divisor of 0 gives Infinity or NaN, and the
        // BigDecimal constructor then throws NumberFormatException.
        double temp = (double) dividend / divisor;
        return new BigDecimal(temp).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
