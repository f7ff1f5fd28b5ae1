/*
 * Computes the great-circle distance in kilometres between two latitude/longitude pairs given in
 * degrees. It uses the haversine formula on a sphere of radius 6378.137 km and rounds the result
 * with format.
 */
package com.lannoro.vis.services.vehiclelocationservice.utils;

import java.math.BigDecimal;

public class Distance {

    private static final BigDecimal EARTH_RADIUS = MathUtil.toBigDecimal(6378.137);
    private static final BigDecimal MATH_PI = MathUtil.toBigDecimal(Math.PI);

    /**
     * Converts degrees to radians; this divide keeps the scale of the product and truncates any
     * further digits.
     */
    private static BigDecimal getRed(BigDecimal blocation){
        return blocation.multiply(MATH_PI).divide(MathUtil.toBigDecimal(180.0), BigDecimal.ROUND_DOWN);
    }
    /**
     * 获取最短距离，返回单位为千米
     * lat：纬度
     * lon：经度
     * */
    public static BigDecimal getShortestDistance(BigDecimal lat1, BigDecimal lon1, BigDecimal lat2, BigDecimal lon2){
        BigDecimal red1 = getRed(lat1);
        BigDecimal red2 = getRed(lat2);
        BigDecimal red3 = red1.subtract(red2);
        BigDecimal red4 = getRed(lon1).subtract(getRed(lon2));
        Double a = Math.sin(red3.doubleValue()/2);
        Double b = Math.sin(red4.doubleValue()/2);
        // c is the central angle in radians. Two points on the equator one degree of longitude
        // apart give c of about 0.017453 and a distance of about 111.319 km.
        Double c = Math.asin(Math.sqrt(Math.pow(a, 2) + Math.cos(red1.doubleValue()) * Math.cos(red2.doubleValue()) * Math.pow(b, 2))) * 2;
        return format(new BigDecimal(c).multiply(EARTH_RADIUS), 3);
    }
    /**
     * num: 需要格式化的数值
     * scale：保留的小数点后位数
     * */
    public static BigDecimal format(BigDecimal num, int scale){
        // A negative scale is treated as 0. Rounding is half-up, so 2.3455 at scale 3 gives 2.346.
        if(scale<0) scale = 0;
        return num.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

}
