/*
 * BigDecimal.valueOf uses the double's string form, so 0.1 stays 0.1.
 */
package com.lannoro.vis.services.vehiclelocationservice.utils;

import java.math.BigDecimal;

/**
 * 数值转换
 */
public class MathUtil {
    public static BigDecimal toBigDecimal(double value) {
        return BigDecimal.valueOf(value);
    }
}
