/*
 * Mirrors the weather reply: data holds a forecast list, and each entry carries high and low
 * temperature text and a weather type. Other parts of the reply, such as city and status, have no
 * field here.
 */
package com.lannoro.vis.applications.eagvislauncher.model;

import java.util.List;

/**
 * 天气接口 weather_mini 的返回：{"data":{"city":..,"forecast":[{"high":"高温 28℃","low":"低温 18℃","type":"晴"},..]},"status":1000}
 */
public class WeatherInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Forecast> forecast;

        public List<Forecast> getForecast() {
            return forecast;
        }
    }

    public static class Forecast {
        private String high;
        private String low;
        private String type;

        public String getHigh() {
            return high;
        }

        public String getLow() {
            return low;
        }

        public String getType() {
            return type;
        }
    }
}
