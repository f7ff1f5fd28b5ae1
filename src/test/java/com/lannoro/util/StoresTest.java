/*
 * Round-trips a vehicle device and a user through their preference stores. Each is saved, then
 * read back through a new getInstance call, and the id, alias, Lannoro id and real name are
 * compared. The user is built from JSON, so the test also covers how JsonOwnUtil maps the
 * lannoroId and realName keys onto UserBean.
 */
package com.lannoro.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lannoro.bean.UserBean;
import com.lannoro.vis.entity.AutoDeviceEty;
import com.lannoro.vis.utils.DeviceInfoPreferences;
import com.lannoro.vis.utils.JsonOwnUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Test
    public void savedDeviceAndUserAreReadBack() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AutoDeviceEty device = new AutoDeviceEty();
        device.setId("0123456789abcdef");
        device.setAlias("My car");
        DeviceInfoPreferences.getInstance(ctx).saveVehicleDevices(device);
        UserBean user = JsonOwnUtil.toBeanFromJson(UserBean.class, "{\"lannoroId\":\"100000001\",\"realName\":\"Li\"}");
        UserBeanPreferences.getInstance(ctx).saveUserBean(user);

        AutoDeviceEty readDevice = DeviceInfoPreferences.getInstance(ctx).getVehicleDevices();
        assertEquals("0123456789abcdef", readDevice.getId());
        assertEquals("My car", readDevice.getAlias());
        UserBean readUser = UserBeanPreferences.getInstance(ctx).getUserBean();
        assertEquals("100000001", readUser.getLannoroId());
        assertEquals("Li", readUser.getRealName());
    }
}
