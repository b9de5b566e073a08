/*
 * Multiplies two doubles through their decimal strings, so 0.1 × 3 returns exactly 0.3.
 */
package helper;

import java.math.BigDecimal;

/**
 * 精确的十进制运算（避免 double 的二进制误差）
 */
public class Arithmetic {

    public static double multiply(double a, double b) {
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
    }
}
