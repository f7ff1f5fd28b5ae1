/*
 * Keeps a process-wide singleton that records decisions about hotspot clients in a
 * LinkDatabaseHelper. onNotifyClientApply adds a system-alert overlay asking the user to allow or
 * refuse a client. A click broadcasts NEW_CONNECT or DISCONNECT with the client's MAC, sets the
 * bean type to 1 or 2, stores the bean and removes the overlay. handlerJson builds a LinkBean from
 * the ";;;"-separated "data" field of a JSON message, and query filters beans by type.
 */
package com.lannoro.vis.services.apcontrolservice.communicatin;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannoro.vis.car.CommunicationGates;
import com.lannoro.vis.services.apcontrolservice.LinkDatabaseHelper;
import com.lannoro.vis.services.apcontrolservice.R;
import com.lannoro.vis.services.apcontrolservice.general.LinkBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务网络
 */

public class Network {
    private final static String TAG = "Network";

    private LinkDatabaseHelper db;
    private Context context;
    private int bindServiceCount = 3;

    private WindowManager windowManager;
    /**
     * Overwritten by each onNotifyClientApply call. The click listener removes whatever view this
     * field holds at click time.
     */
    private View popupView;

    private static Network serviceSocket;
    private LinkBean clientBean;

    private CommunicationGates comGates;

    /**
     * Double-checked creation. The context given on the first call is kept, and context arguments
     * on later calls are ignored.
     */
    public static Network getInstance(Context context) {
        if (serviceSocket == null) {
            synchronized (Network.class) {
                if (serviceSocket == null) {

                    serviceSocket = new Network(context);
                }
            }

        }
        return serviceSocket;
    }

    /**
     * Returns a new list of the beans whose type equals state, in the original order. An empty
     * input gives an empty list, and a null input throws NullPointerException.
     */
    private List<LinkBean> query(List<LinkBean> data, int state) {
        List<LinkBean> temp = new ArrayList<LinkBean>();
        for (int i = 0; i < data.size(); i++) {
            LinkBean temData = data.get(i);
            if (temData.getType() == state) {
                temp.add(temData);
            }
        }
        return temp;

    }

    /**
     * 未授权通过的客户端连接
     */
    private void onNotifyClientApply(final LinkBean bean) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean == null) return;
                int id = v.getId();
                if (id == R.id.but_allow) {
                    Intent intent = new Intent("com.eaxin.apcontrol.NEW_CONNECT");
                    intent.putExtra("mac_data", bean.getMac());
                    context.sendBroadcast(intent);
                    // Type 1 marks an accepted client and 2 a refused one. The type is set before
                    // the insert so that the stored row records the decision.
                    bean.setType(1);
                    accept(bean);
                    windowManager.removeViewImmediate(popupView);
                } else if (id == R.id.but_refuse) {
                    Intent intent2 = new Intent("com.eaxin.apcontrol.DISCONNECT");
                    intent2.putExtra("mac_data", bean.getMac());
                    context.sendBroadcast(intent2);
                    bean.setType(2);
                    refuse(bean);
                    windowManager.removeViewImmediate(popupView);
                }
            }
        };
        windowManager = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // A system-alert window needs overlay permission. FLAG_NOT_FOCUSABLE keeps key focus with
        // the window behind, while touches on the buttons still arrive.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        popupView = LayoutInflater.from(context).inflate(R.layout.view_choice, null);

        windowManager.addView(popupView, layoutParams);

        ((TextView) popupView.findViewById(R.id.tv_request_info)).setText(bean.getUserName() + "请求接入热点");
        popupView.findViewById(R.id.but_allow).setOnClickListener(onClickListener);
        popupView.findViewById(R.id.but_refuse).setOnClickListener(onClickListener);
    }


    private Network(Context context) {
        this.context = context;
        db = new LinkDatabaseHelper(context);

    }

    /**
     * accept and refuse perform the same insert. The only difference is the type that the caller
     * set on the bean beforehand.
     */
    private void accept(LinkBean bean) {
        db.insert(bean);
    }

    private void refuse(LinkBean bean) {
        db.insert(bean);
    }

    private LinkBean handlerJson(String json) {
        LinkBean bean = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String macs = jsonObject.getString("data");
            // For example, "a;;;b;;;c" splits into three parts, giving LinkBean("b", "c", "a", -1,
            // 2). "a;;;b;;;" yields only two parts, because split drops trailing empty strings, so
            // null is returned. Parts beyond the third are ignored. Malformed JSON or a missing
            // "data" key is caught and also gives null.
            String[] data = macs.split(";;;");
            if (data.length < 3) return null;
            bean = new LinkBean(data[1], data[2], data[0], -1, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }


}
