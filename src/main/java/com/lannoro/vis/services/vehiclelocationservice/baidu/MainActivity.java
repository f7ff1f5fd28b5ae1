/*
 * Runs an AMap location client that reports every three seconds, using high-accuracy mode when
 * NetWorkUtils reports a network and device-sensor mode otherwise. Each fix comes back through
 * onLocationChanged. Fixes with speed 0.1 or more are dropped. A slower fix shows its city in the
 * text view and is logged. An error shows toasts for weak GPS or a lost connection and gives
 * LocationCallBack a fixed not-found message. onDestroy stops and releases the client, and sHA1 is
 * a separate static helper that formats the app's signing-certificate fingerprint.
 */
package com.lannoro.vis.services.vehiclelocationservice.baidu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.services.vehiclelocationservice.LocationCallBack;
import com.lannoro.vis.services.vehiclelocationservice.R;
import com.lannoro.vis.services.vehiclelocationservice.utils.NetWorkUtils;
import com.lannoro.vis.services.vehiclelocationservice.widge.Callback;
import com.lannoro.vis.utils.EagLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that starts an AMap location client when created and receives every fix itself as the
 * listener, until it is destroyed.
 */
public class MainActivity extends AppCompatActivity implements AMapLocationListener {

    /**
     * Looked up in onCreate before the client starts, so it is already set when onLocationChanged
     * writes the city into it.
     */
    private TextView location_info;

    //声明AMapLocationClient类对象
    AMapLocationClient mLocationClient;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_vehiclelocationservice);
        location_info = (TextView) findViewById(R.id.location_info);

        // The client is created and given this activity as its listener before startLocation runs,
        // so every fix it delivers has a handler.
        mLocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mLocationClient.setLocationListener(this);
        //有网络时用高精度模式，否则仅用设备定位

        if(NetWorkUtils.isNetworkAvailible(this)){
            EagLog.e("Tag","高精度定位模式");
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }else{
            EagLog.e("Tag","低精度定位模式");
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);

        }
//设置定位间隔,单位毫秒
        mLocationOption.setInterval(3000);
        mLocationOption.setOnceLocationLatest(true);
//设置参数
        mLocationClient.setLocationOption(mLocationOption);
//关闭定位缓存
        mLocationOption.setLocationCacheEnable(false);
        //启动定位
        mLocationClient.startLocation();


        EagLog.e("Tag","服务启动了");
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止并销毁定位客户端，不再回调本界面
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }
    /**
     * 用来获取签名的SHA1值
     * 第一个参数，一般就采用当前上下文Context就可以了
     */
    public static String sHA1(Context context) {
        try {
            PackageInfo info = null;
            try {
                info = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(),
                                PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Only the first signing certificate is hashed, in its encoded byte form.
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // A SHA-1 digest is 20 bytes, so the result has 20 hex pairs joined by 19 colons, 59
            // characters in all.
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255 before hex conversion:
                // byte -1 becomes 255 and gives FF, while byte 10 gives a, which is upper-cased to
                // A and padded to 0A below.
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Every pair is followed by a colon, so the last character is always a trailing colon
            // and is cut off here.
            return result.substring(0, result.length() - 1);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the SHA1 algorithm is unavailable.
        return null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                // Only fixes with speed below 0.1 go on: a speed of 0.05 is handled, while 0.2
                // returns here with nothing shown or logged.
                if (amapLocation.getSpeed()>=0.1){
                    return;
                }
                JSONObject result = new JSONObject();
                amapLocation.getLocationType();
                //获取位置信息
                double geoLat = amapLocation.getLatitude();
                double geoLng = amapLocation.getLongitude();
                String city = amapLocation.getCity();
                String address = amapLocation.getAddress();
                // Only the city is shown on screen; the coordinates and the address go to the log
                // below.
                location_info.setText(city);
                try {
                    //定位结果
                    result.put("latitude", geoLat);
                    result.put("longitude", geoLng);
                    result.put("address", address);

                    EagLog.e("Tag", "latitude:" + geoLat + "," + "longitude:" + geoLng + "," + "地址:" + amapLocation.getCity()+","+amapLocation.getAddress());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                //定位失败
                if (amapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES) {
                    EagvisApplication.EagToast("GPS定位失败,由于设备当前GPS信号差", Toast.LENGTH_SHORT);
                }
                EagLog.e("Tag", "aMapLocation.getErrorCode =" + amapLocation.getErrorCode());
                // On every failure the LocationCallBack singleton receives a Callback whose
                // locationInfo returns a fixed not-found message in place of an address.
                LocationCallBack.getInstance().getLocationInfo(new Callback() {
                    @Override
                    public String locationInfo() {
                        return "未获取到地理位置信息";
                    }
                });
                EagLog.e("AmapError", "location Error ,ErrCode:"
                        + amapLocation.getErrorCode() + ", errorInfo:"
                        + amapLocation.getErrorInfo());
                if (amapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_CONNECTION) {
                    EagvisApplication.EagToast("网络连接异常,请确认车机已经开启网络", Toast.LENGTH_SHORT);
                }
            }
        }
    }

}
