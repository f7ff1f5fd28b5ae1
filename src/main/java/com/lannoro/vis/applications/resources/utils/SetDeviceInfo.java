/*
 * Fetches the alias record for this device's unique id from the server, saves it in the device
 * preferences and then calls callBack.onSucceed. On error code 8071 it makes a random nickname,
 * uploads it, and writes the id and alias into the stored record before calling back. On any other
 * error it calls back only when a record saved earlier already has an id. callBack is not called
 * on a parse failure, when the alias upload fails, or when no stored id exists.
 */
package com.lannoro.vis.applications.resources.utils;

import com.lannoro.vis.applications.resources.App;
import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.entity.AutoDeviceEty;
import com.lannoro.vis.utils.DeviceInfoPreferences;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.EagLog;

import java.util.Random;

import org.json.JSONObject;

public class SetDeviceInfo {

    public static void setDeviceInfo(final CallBack callBack){
        // The id is final so both nested callbacks see the same value. It is used for the lookup
        // and again for the alias upload.
        final String deviceId = EagDevice.getUniqueID(App.getInstance());
        API.getDeviceImgAlias(deviceId,new NetCallback() {
            @Override
            public void onSucceed(String params) {
                EagLog.d("setDeviceInfo",params);
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // The response must be JSON with a "VehicleDevices" string member. A missing
                    // key or malformed body throws, the exception is only logged, and the callback
                    // is skipped.
                    AutoDeviceEty autoDeviceEty = EntityUtils.fromJson(jsonObject.getString("VehicleDevices"));
                    DeviceInfoPreferences.getInstance(App.getInstance()).saveVehicleDevices(autoDeviceEty);
                    callBack.onSucceed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorcode, String params) {
                // error 8071: give the device a random nickname and upload it
                if (errorcode == 8071){
                    String nickname = App.getInstance().getString(R.string.random_nikename);
                    // The nickname resource is used as a format pattern with one integer argument
                    // drawn from 0 to 999.
                    final String alias = String.format(nickname,new Random().nextInt(1000));
                    API.updateDeviceImgAlias(deviceId,alias,"",new NetCallback() {
                        @Override
                        public void onSucceed(String params) {
                            // The stored record is read back and only its id and alias are
                            // replaced. The saved copy then matches what was just uploaded.
                            AutoDeviceEty autoDeviceEty = DeviceInfoPreferences.getInstance(App.getInstance()).getVehicleDevices();
                            autoDeviceEty.setId(deviceId);
                            autoDeviceEty.setAlias(alias);
                            DeviceInfoPreferences.getInstance(App.getInstance()).saveVehicleDevices(autoDeviceEty);
                            callBack.onSucceed();
                        }

                        @Override
                        public void onFailure(int errorcode, String params) {
                        }
                    });
                }else if(DeviceInfoPreferences.getInstance(App.getInstance()).getVehicleDevices().getId()!=null){
                    callBack.onSucceed();
                }
            }
        });

    }
}
