/*
 * Persists a single AutoDeviceEty in a private SharedPreferences file by Java-serializing it and
 * storing the bytes as a Base64 string under one key. A lazily created singleton holds the
 * preferences. saveVehicleDevices overwrites the stored value, and getVehicleDevices reads it
 * back.
 */
package com.lannoro.vis.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lannoro.vis.entity.AutoDeviceEty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import lombok.SneakyThrows;

public class DeviceInfoPreferences {
    private static final String PRE_NAME = "VehicleDevices";
    private static final String KEY = "VEHICLEDEVICES";
    private SharedPreferences pre;
    private Context context;
    private static DeviceInfoPreferences deviceInfoPreferences;

    private DeviceInfoPreferences(Context context) {
        this.context = context;
        pre = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked creation: the Context from the first call is kept, and later calls get the
     * same instance whatever context they pass.
     */
    public static DeviceInfoPreferences getInstance(Context context) {
        if (null == deviceInfoPreferences) {
            synchronized (DeviceInfoPreferences.class) {
                if (null == deviceInfoPreferences) {
                    deviceInfoPreferences = new DeviceInfoPreferences(context);
                }
            }
        }
        return deviceInfoPreferences;
    }

    /**
     * SneakyThrows lets the checked Exception for a non-Serializable entity propagate without a
     * throws clause; a null ety also fails the instanceof test and throws.
     */
    @SneakyThrows
    public void saveVehicleDevices(AutoDeviceEty ety) {
        if (ety instanceof Serializable) {
            SharedPreferences.Editor editor = pre.edit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(ety);

                String vehicleDevicesEty_Base64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
                editor.putString(KEY, vehicleDevicesEty_Base64);

                // commit writes synchronously and replaces any earlier value; an IOException
                // during serialization is only printed, and nothing is stored.
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            throw new Exception("VehicleDevices must implements Serializable");
        }
    }

    public AutoDeviceEty getVehicleDevices() {
        AutoDeviceEty vehicleDevicesEty = null;
        String user_Base64 = pre.getString(KEY, "");
        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(user_Base64.getBytes(), Base64.DEFAULT));
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            vehicleDevicesEty = (AutoDeviceEty) ois.readObject();
        } catch (Exception e) {
            vehicleDevicesEty = new AutoDeviceEty();
        }
        return vehicleDevicesEty;
    }

}
