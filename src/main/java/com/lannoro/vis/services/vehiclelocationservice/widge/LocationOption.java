/*
 * Obtains periodic high-accuracy location fixes from the AMap client and posts usable fixes to a
 * server. LocationConfig builds the client, registers a listener and starts it. The listener
 * stores latitude and longitude in fields and in one JSONObject that is reused across callbacks.
 * It hands fixes with low reported speed to UploadJson, which sends each one on a new background
 * thread.
 */
package com.lannoro.vis.services.vehiclelocationservice.widge;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lannoro.vis.services.vehiclelocationservice.getLocationMacAddressFromWifi;
import com.lannoro.vis.services.vehiclelocationservice.net.CommWSDLApprovePort;
import com.lannoro.vis.services.vehiclelocationservice.net.ValidFormField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationOption {
    AMapLocationClientOption mLocationOption = null;
    AMapLocationClient mLocationClient = null;
    /**
     * Shared instance that getInstance creates on its first call; the field is public, so callers
     * can also read or replace it directly.
     */
    public static LocationOption INSTANCE;
    private double latitude;
    private double longitude;

    public static LocationOption getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new LocationOption();
        }
        return INSTANCE;
    }

    /**
     * Each call creates a new client and option object and overwrites both fields, so only the
     * latest client stays referenced here; the token is captured by the listener and sent with
     * every upload.
     */
    public void LocationConfig(final Context context, final String token) {
        // Created once per configuration and reused by every callback, so each upload carries the
        // coordinates most recently put into it.
        final JSONObject locationJson = new JSONObject();
        //初始化定位
        mLocationClient = new AMapLocationClient(context);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // An error code of 0 marks a successful fix; any other code is only logged and
                // nothing is uploaded.
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    latitude = amapLocation.getLatitude();//获取纬度
                    longitude = amapLocation.getLongitude();//获取经度
                    float speed = amapLocation.getSpeed();
                    try {
                        locationJson.put("latitude", latitude);
                        locationJson.put("longitude", longitude);
                        Log.e("Tag", "latitude:"+latitude+",longitude:"+longitude);
                        // Uploads only when the reported speed is below 20; e.g. 12.5 uploads,
                        // while 20 or 35 only logs the coordinates.
                        if (speed < 20) {
                            Log.e("Tag", "上传数据到服务器");
                            UploadJson(getLocationMacAddressFromWifi.getMacFromWifi(context), locationJson.toString(), token);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error ," + "ErrCode:"
                            + amapLocation.getErrorCode() + ", errorInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        });

        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Requests a fix every 2000 ms, so a new upload thread may start as often as every two
        // seconds.
        mLocationOption.setInterval(2000);

        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

        //关闭定位缓存机制
        mLocationOption.setLocationCacheEnable(false);
        // 启动定位
        mLocationClient.startLocation();
    }


    /**
     * 上传JSON到服务器接口；
     */
    private void UploadJson(final String mac_address, final String locationJson, final String token) {
        // Keeps the request out of the location callback; the result is only logged, and nothing
        // is retried on failure.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<ValidFormField> params = new ArrayList<ValidFormField>();
                params.add(new ValidFormField("mac", mac_address));
                // The type field is sent as the number 2, alongside the MAC, the JSON text and the
                // token.
                params.add(new ValidFormField("type", 2));
                params.add(new ValidFormField("json", locationJson));
                params.add(new ValidFormField("token", token));
                String result = CommWSDLApprovePort.getmInstance(
                ).RequestConfig("uploadAndUpdateJson", params);
                Log.e("Tag", "Json数据上传结果:" + result);
            }
        }.start();
    }
}
