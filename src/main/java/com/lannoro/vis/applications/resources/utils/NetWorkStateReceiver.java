/*
 * Reacts to connectivity broadcasts by calling ConnectEagsens, informing an optional listener and
 * re-registering the MQ client when a connection is present. Below Lollipop it asks
 * ConnectivityManager for the wifi and mobile networks and picks one of four listener methods.
 * From Lollipop on, it reads the NetworkInfo carried by a CONNECTIVITY_CHANGE broadcast and acts
 * only when that network is connected. The listener is held in a field set from outside and may be
 * null, in which case only the other steps run.
 */
package com.lannoro.vis.applications.resources.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lannoro.bean.UserBean;
import com.lannoro.mq.MqClient;
import com.lannoro.mq.interfaces.Callback;
import com.lannoro.util.Constant;
import com.lannoro.util.UserBeanPreferences;
import com.lannoro.vis.applications.resources.App;
import com.lannoro.vis.common.EagvisConstants;
import com.lannoro.vis.utils.EagLog;

/**
 * 用来检测网络状态连接状态
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    private NetChangeListener netChangeListener;

    public NetChangeListener getNetChangeListener() {
        return netChangeListener;
    }

    public void setNetChangeListener(NetChangeListener netChangeListener) {
        this.netChangeListener = netChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch has its own try and the whole body has another, so no exception leaves
        // onReceive; a failure just skips the remaining steps for this broadcast.
        try {
            String action = intent.getAction();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    EagLog.e(EagvisConstants.TAG_(this),  "小于23");
                    ConnectivityManager manager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifiInfo = manager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo mobInfo = manager
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    // Only the two cases with wifi connected run ConnectEagsens and the MQ
                    // restart; mobile alone or no network only notifies the listener. On a device
                    // without a mobile network getNetworkInfo may return null, and the resulting
                    // exception skips the listener for that broadcast.
                    if (wifiInfo.isConnected() && mobInfo.isConnected()) {
                        // run() is called directly, so its work happens inside onReceive before
                        // the listener is told.
                        new ConnectEagsens().run();
                        if (null != netChangeListener) {
                            netChangeListener.WifiAndMobileConnected();
                        }
                        mqRestart();
                    } else if (wifiInfo.isConnected() && !mobInfo.isConnected()) {
                        new ConnectEagsens().run();
                        if (null != netChangeListener) {
                            netChangeListener.WifiConnectedButMobileUnConnected();
                        }
                        mqRestart();
                    } else if (!wifiInfo.isConnected() && mobInfo.isConnected()) {
                        if (null != netChangeListener) {
                            netChangeListener.WifiUnConnectedButMobileConnected();
                        }
                    } else {
                        if (null != netChangeListener) {
                            netChangeListener.WifiAndMobileUnConnected();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    EagLog.e(EagvisConstants.TAG_(this), "大于23");
                    // 如果相等的话就说明网络状态发生了变化
                    if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        // Each broadcast describes one network, so several networks connecting in
                        // turn trigger ConnectEagsens and an MQ registration once per broadcast.
                        NetworkInfo netWorkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                        if (netWorkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                            EagLog.e(EagvisConstants.TAG_(this), "连接");
                            new ConnectEagsens().run();
                            if (null != netChangeListener) {
                                netChangeListener.NetworkInfoConnected();
                            }
                            mqRestart();
                        }
                        if (netWorkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                            // 断开时不做处理
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the registration from the user stored in preferences. This callback ignores a failed
     * registration, and the next attempt from this class comes with the next connected broadcast.
     */
    private void mqRestart() {
        try {
            UserBeanPreferences instance = UserBeanPreferences.getInstance(App.getInstance());
            UserBean userBean = instance.getUserBean();
            // 重新注册MQ，成功后处理历史消息
            MqClient.getInstance().register(App.getInstance(), Constant.Platform.AUTO, userBean, new Callback() {
                @Override
                public void onSucceed(String params) {
                    MqClient.getInstance().handleHistory(App.getInstance());
                }

                @Override
                public void onFailure(int errorCode, String params) {

                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 用来检测网络状态改变的监听者
     */

    public interface NetChangeListener {
        void  WifiAndMobileConnected();

        void  WifiConnectedButMobileUnConnected();

        void  WifiUnConnectedButMobileConnected();

        void  WifiAndMobileUnConnected();

        void  NetworkInfoConnected();
    }

}
