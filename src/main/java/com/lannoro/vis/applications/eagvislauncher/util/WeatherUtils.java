/*
 * Fetches the weather for a city over HTTP, parses the JSON body into WeatherInfo and writes the
 * first forecast entry into the given views: a high~low temperature string, the weather type text
 * and an icon picked from that type. After the views are filled, the same values go to
 * WeatherInfoBack, read back from the views, so the callback sees exactly what is on screen. A
 * failed request, or a reply without data or a forecast list, changes no view and does not call
 * the callback.
 */
package com.lannoro.vis.applications.eagvislauncher.util;

import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvislauncher.model.WeatherInfo;
import com.lannoro.vis.applications.tizi.R;
import com.lannoro.vis.utils.JsonOwnUtil;
import com.lannoro.vis.utils.EagLog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

//天气 工具类
public class WeatherUtils {

    private static String weatherUrl = "http://wthrcdn.etouch.cn/weather_mini?city=";

    /**
     * Receives the requested city name, the temperature and type text as shown in the views, and
     * the drawable id that was set on the image.
     */
    public interface WeatherInfoBack {
        void setWeatherInfo(String city, String temperature,String weatherText,int imageId);
    }

    public static void okgo(String cityName,final TextView temperature, final ImageView weatherImg, final TextView weatherType,final WeatherInfoBack weatherInfoBack) {
        // The request URL is the prefix followed directly by the city name. NO_CACHE sends every
        // call to the network, so the cache key set here is not used to serve a response.
        OkGo.<String>get(weatherUrl + cityName)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The raw body is logged before parsing, so it can be checked when a reply
                        // fails the test below.
                        EagLog.e("LocationInfo okgo1", response.body());

                        WeatherInfo weatherInfo = JsonOwnUtil.toBeanFromJson(WeatherInfo.class, response.body());

                        // Any reply missing the bean, its data or its forecast list is dropped
                        // without a trace beyond the log, and the views keep what they showed
                        // before.
                        if (weatherInfo!=null&&weatherInfo.getData()!=null&&weatherInfo.getData().getForecast()!=null) {
                            // Entry 0 is taken as the current day. The labels are stripped from
                            // both bounds and the rest is joined with a tilde, so a high of "高温
                            // 12℃" and a low of "低温 3℃" become "12℃~3℃".
                            temperature.setText(weatherInfo.getData().getForecast().get(0).getHigh().replaceAll("高温","").trim() + "~" + weatherInfo.getData().getForecast().get(0).getLow().replaceAll("低温","").trim());
                            weatherType.setText(weatherInfo.getData().getForecast().get(0).getType());
                            int imageId=R.mipmap.ic_skin0_page_weather_snow_small;
                            // Matching uses the exact type string, so any type not listed here,
                            // including compound forms other than the two listed, gets the sunny
                            // icon through the default branch.
                            switch (weatherInfo.getData().getForecast().get(0).getType()) {
                                case "晴":
                                    imageId=R.mipmap.ic_skin0_page_weather_sunny;
                                    break;

                                case "阴":
                                case "多云":
                                case "晴转多云":
                                    imageId=R.mipmap.ic_skin0_page_weather_cloud;
                                    break;
                                case "小雪":
                                case "中雪":
                                    imageId=R.mipmap.ic_skin0_page_weather_snow_small;
                                    break;
                                case "大雪":
                                case "冰雹":
                                    imageId=R.mipmap.ic_skin0_page_weather_snow_big;
                                    break;
                                case "雨夹雪":
                                    imageId=R.mipmap.ic_skin0_page_weather_snow_rain;
                                    break;

                                case "小雨":
                                case "中雨":
                                    imageId=R.mipmap.ic_skin0_page_weather_rain_small;
                                    break;
                                case "大雨":
                                case "暴雨":
                                    imageId=R.mipmap.ic_skin0_page_weather_rain_big;
                                    break;
                                case "雷阵雨":
                                    imageId=R.mipmap.ic_skin0_page_weather_ray;
                                    break;
                                case "雾":
                                case "多云转晴":
                                    imageId=R.mipmap.ic_skin0_page_weather;
                                    break;
                                default:
                                    imageId=R.mipmap.ic_skin0_page_weather_sunny;
                                    break;
                            }
                            // imageId is set by every branch of the switch, so the drawable shown
                            // is always the one picked from the type.
                            weatherImg.setImageResource(imageId);
                            // Runs only after the views are set, because the temperature and type
                            // passed on are read back from those views.
                            weatherInfoBack.setWeatherInfo(cityName,temperature.getText().toString(),weatherType.getText().toString(),imageId);



                        }


                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On failure only the base handling runs; no view changes and
                        // weatherInfoBack is not called.
                        super.onError(response);

                    }
                });
    }
}
