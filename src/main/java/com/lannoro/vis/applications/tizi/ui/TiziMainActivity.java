/*
 * An Android screen that lets a vehicle device log a user in, either by a QR code or by tapping a
 * user who logged in before. onCreate shows one of three included layouts depending on whether
 * SQLite holds any stored users, builds the record list, and calls qrcode(). qrcode() loads the
 * device info, draws a QR code from it and registers the MQ client. Tapping a record sends a login
 * command over MQ to that user's id. Each onResume binds MqCommunicationService; its callback
 * either shows an image or stores the logged-in user and closes the screen.
 */
package com.lannoro.vis.applications.tizi.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lannoro.bean.UserBean;
import com.lannoro.mq.MqClient;
import com.lannoro.mq.entity.CommunicationMsgEntity;
import com.lannoro.util.Constant;
import com.lannoro.util.UserBeanPreferences;
import com.lannoro.vis.applications.resources.App;
import com.lannoro.vis.applications.resources.base.BaseActivity;
import com.lannoro.vis.applications.resources.mq.helper.SQLiteHelper;
import com.lannoro.vis.applications.resources.mq.inferfaces.MessageCallBack;
import com.lannoro.vis.applications.resources.service.MqCommunicationService;
import com.lannoro.vis.applications.resources.utils.CallBack;
import com.lannoro.vis.applications.resources.utils.Incubate;
import com.lannoro.vis.applications.resources.utils.QrCodeUtil;
import com.lannoro.vis.applications.resources.utils.SetDeviceInfo;
import com.lannoro.vis.applications.tizi.R;
import com.lannoro.vis.applications.tizi.ui.adapters.LoginRecordAdapter;
import com.lannoro.vis.applications.tizi.ui.beans.LoginRecord;
import com.lannoro.vis.applications.tizi.ui.views.MyDialog;
import com.lannoro.vis.entity.AutoDeviceEty;
import com.lannoro.vis.utils.DeviceInfoPreferences;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.JsonOwnUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen stops the MQ service when created, binds to it while visible, and starts it again
 * when destroyed.
 */
public class TiziMainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TiziMainLog";
    /**
     * Each branch that changes these three included views makes exactly one of them visible: the
     * record list, the QR code, or the image sent with status 1.
     */
    private View viewQrcodeIN, viewQrcode1IN, viewQrcode2IN;
    private ImageView qrcodeIV, qrcode2IV;

    private LinearLayout tiziQrcodeLL, tiziQrcodeLL2, tiziSetLL, tiziSetLL2;
    private TextView logingTV;
    private String deviceId;
    private SQLiteHelper helper;
    private Cursor cursor;
    /**
     * The adapter is built on this same list object; queryRec clears and refills it in place, so
     * refreshes show the new rows.
     */
    private List<LoginRecord> loginRecordList = new ArrayList();
    private RecyclerView listRV;
    private LoginRecordAdapter mAdapter;

    /**
     * Holds the device info once loaded; it is filled by qrcode's success callback, or by a record
     * click if that callback has not run yet.
     */
    private AutoDeviceEty vehicleDevices = null;
    private MqCommunicationService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tizi_main);

        helper = new SQLiteHelper(this);
        viewQrcodeIN = findViewById(R.id.in_view_qrcode);
        viewQrcode1IN = findViewById(R.id.in_view_qrcode1);
        viewQrcode2IN = findViewById(R.id.in_view_qrcode2);
        deviceId = EagDevice.getUniqueID(App.getInstance());
        qrcodeIV = findViewById(R.id.iv_qrcode);
        qrcode2IV = findViewById(R.id.iv_qrcode2);

        tiziQrcodeLL = findViewById(R.id.ll_tizi_qrcode);
        tiziQrcodeLL2 = findViewById(R.id.ll_tizi_qrcode2);
        tiziSetLL = findViewById(R.id.ll_tizi_set);
        tiziSetLL2 = findViewById(R.id.ll_tizi_set2);
        logingTV = findViewById(R.id.tv_loging);

        tiziQrcodeLL.setOnClickListener(this);
        tiziQrcodeLL2.setOnClickListener(this);
        tiziSetLL.setOnClickListener(this);
        tiziSetLL2.setOnClickListener(this);


        // With no stored users the QR layout is shown; otherwise the list layout is shown. The
        // RecyclerView and adapter are only set up in the second case, and the list is filled
        // before the adapter is built.
        int userBeanAllCount = helper.queryUserBeanAll().getCount();
        if (userBeanAllCount == 0) {
            viewQrcodeIN.setVisibility(View.GONE);
            viewQrcode1IN.setVisibility(View.VISIBLE);
            viewQrcode2IN.setVisibility(View.GONE);
        } else if (userBeanAllCount > 0) {
            viewQrcodeIN.setVisibility(View.VISIBLE);
            viewQrcode1IN.setVisibility(View.GONE);
            viewQrcode2IN.setVisibility(View.GONE);

            listRV = findViewById(R.id.rv_list);
            queryRec();

            mAdapter = new LoginRecordAdapter(loginRecordList);

            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The position indexes loginRecordList, which is the list the adapter was
                    // built on.
                    LoginRecord loginRecord = loginRecordList.get(position);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // If the device info was reloaded from preferences and has a null id, the
                        // "device" key is left out and only "type":"login" is sent. Here the
                        // device JSON is stored as a quoted string value, not as a nested object.
                        if (vehicleDevices != null) {
                            jsonObject.put("device", new Gson().toJson(vehicleDevices));
                        } else {
                            vehicleDevices = DeviceInfoPreferences.getInstance(App.getInstance()).getVehicleDevices();
                            if (vehicleDevices.getId() != null) {
                                jsonObject.put("device", new Gson().toJson(vehicleDevices));
                            }
                        }
                        jsonObject.put("type", "login");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The command goes to the clicked record's lannoroId, from this device's unique
                    // id. It is sent even if building the JSON stopped part way.
                    MqClient.getInstance().send(loginRecord.getLannoroId(), EagDevice.getUniqueID(App.getInstance()), Constant.MessageType.COMMAND, jsonObject);
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listRV.setLayoutManager(layoutManager);
            listRV.setAdapter(mAdapter);
        }

        // The QR code is prepared in both layouts, so switching to the QR view later already has
        // data.
        qrcode();

        // With the started service stopped, it lives only through the BIND_AUTO_CREATE binding
        // made in onResume until onDestroy starts it again.
        try {
            stopService(new Intent(this, MqCommunicationService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Incubate().startEagvisService(this, false, false);
        Intent intentService = new Intent(this, MqCommunicationService.class);
        // BIND_AUTO_CREATE creates the service if onCreate stopped it. The callback is installed
        // in onServiceConnected.
        bindService(intentService, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unbinding, the service is started again so it keeps running once this screen is
        // gone.
        this.unbindService(mConnection);
        startService(new Intent(this, MqCommunicationService.class));
    }

    /**
     * 二维码登录
     */

    private void qrcode() {
        // Everything runs after SetDeviceInfo reports success. The QR code is drawn only when the
        // stored device has an id, but MQ registration runs either way. On success the message
        // callback is registered; a failed registration is ignored.
        SetDeviceInfo.setDeviceInfo(new CallBack() {
            @Override
            public void onSucceed() {
                vehicleDevices = DeviceInfoPreferences.getInstance(App.getInstance()).getVehicleDevices();
                if (vehicleDevices.getId() != null) {
                    sendRefreshMessage(new RefreshUi() {
                        @Override
                        public void refresh() {
                            // Unlike the click handler, the device JSON is embedded as a nested
                            // object. For example, a device serialised as {"id":"7"} gives
                            // {"device":{"id":"7"},"EAGVIS":"login"}, drawn at size 500 with the
                            // logo.
                            String str = "{\"device\":" + new Gson().toJson(vehicleDevices) + "," +
                                    "\"EAGVIS\":\"login\"}";
                            Bitmap bitmap = QrCodeUtil.createQRCodeWithLogo(str, 500, BitmapFactory.decodeResource(getResources(), R.drawable.lannoro_logo_2020));
                            qrcodeIV.setImageBitmap(bitmap);
                        }
                    });
                }
                try {
                    UserBean userBean = UserBeanPreferences.getInstance(App.getInstance()).getUserBean();
                    MqClient.getInstance().register(App.getInstance(), Constant.Platform.AUTO, userBean, new com.lannoro.mq.interfaces.Callback() {
                        @Override
                        public void onSucceed(String params) {
                            MqClient.getInstance().registerMsgCallback();
                        }

                        @Override
                        public void onFailure(int errorCode, String params) {
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询
     */
    private synchronized void queryRec() {
        // The cursor is kept in a field because getDate reads its current row. moveToFirst reads
        // the first row and each moveToNext reads one more row. The cursor is closed only when
        // moveToFirst succeeded.
        cursor = helper.queryUserBeanAll();
        loginRecordList.clear();
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                getDate();
                while (cursor.moveToNext()) {
                    getDate();
                }
                cursor.close();
            }
        }
        sendRefreshMessage(new RefreshUi() {
            @Override
            public void refresh() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Turns the cursor's current row into a LoginRecord from the lannoroId, userBeanContext and
     * time columns and appends it. Any exception while reading skips that row without a message. A
     * UI refresh is posted for each row added.
     */
    public void getDate() {
        try {
            String lannoroId = cursor.getString(cursor.getColumnIndex("lannoroId"));
            String userBeanContext = cursor.getString(cursor.getColumnIndex("userBeanContext"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            LoginRecord loginRecord = new LoginRecord();
            loginRecord.setLannoroId(lannoroId);
            loginRecord.setUserBeanContext(userBeanContext);
            loginRecord.setTime(time);
            loginRecordList.add(loginRecord);

            sendRefreshMessage(new RefreshUi() {
                @Override
                public void refresh() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {

        }
    }


    @Override
    public void onClick(View v) {
        // Both QR buttons do the same thing: they show the QR layout and run qrcode() again, so
        // the device info and registration are refreshed. The two set buttons have no action.
        if (v.getId() == R.id.ll_tizi_qrcode) {
            viewQrcodeIN.setVisibility(View.GONE);
            viewQrcode1IN.setVisibility(View.VISIBLE);
            viewQrcode2IN.setVisibility(View.GONE);
            qrcode();
        } else if (v.getId() == R.id.ll_tizi_qrcode2) {
            viewQrcodeIN.setVisibility(View.GONE);
            viewQrcode1IN.setVisibility(View.VISIBLE);
            viewQrcode2IN.setVisibility(View.GONE);
            qrcode();
        } else if (v.getId() == R.id.ll_tizi_set) {
        } else if (v.getId() == R.id.ll_tizi_set2) {
        }

    }

    public void showPop0() {
        MyDialog confirmDialog =
                new MyDialog(this, false, 0, null);
        confirmDialog.show();
    }

    public void showPop1() {
        MyDialog confirmDialog =
                new MyDialog(this, true, 1, null);
        confirmDialog.show();
    }

    public void showPop2() {
        MyDialog confirmDialog =
                new MyDialog(this, false, R.layout.my_dialog_notification, null);
        confirmDialog.show();
    }

    /**
     * Once bound, the service's message callback is replaced with one that reads each message body
     * as JSON with an int "status". Status 1 shows the image at "img". Status 2 saves the user and
     * closes the screen. Other status values are ignored.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            MqCommunicationService.MBinder mBinder = (MqCommunicationService.MBinder) iBinder;
            // 获取服务对象
            mService = mBinder.getService();

            mService.setCallback(new MessageCallBack() {
                @Override
                public void onSuccess(CommunicationMsgEntity cmnEntity) {
                    try {
                        JSONObject jsonObject = new JSONObject(cmnEntity.getMessageBody());
                        // A body that is not JSON, or that lacks "status", throws here and is only
                        // logged by the catch below.
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            String img = jsonObject.getString("img");
                            sendRefreshMessage(new RefreshUi() {
                                @Override
                                public void refresh() {
                                    viewQrcodeIN.setVisibility(View.GONE);
                                    viewQrcode1IN.setVisibility(View.GONE);
                                    viewQrcode2IN.setVisibility(View.VISIBLE);
                                    // Using the current time as the signature gives each load its
                                    // own cache key, so a new image at the same URL is fetched
                                    // rather than taken from Glide's cache.
                                    Glide.with(App.getInstance()).load(img).signature(new ObjectKey(System.currentTimeMillis())).into(qrcode2IV);
                                }
                            });
                        } else if (status == 2) {
                            // The "userBean" field is saved as the raw JSON string. It is also
                            // parsed only to get its lannoroId, which is the key for the
                            // insert-or-update.
                            String userBeanJson = jsonObject.getString("userBean");
                            UserBean userBean = JsonOwnUtil.toBeanFromJson(UserBean.class, userBeanJson);
                            // If no row matches the lannoroId, the user JSON is inserted. Otherwise
                            // the stored JSON for that id is replaced.
                            Cursor cursor = helper.queryUserBean(userBean.getLannoroId());
                            int queryUserBeanCount = cursor.getCount();
                            if (queryUserBeanCount == 0) {
                                helper.insertUserBean(userBean.getLannoroId(), userBeanJson);
                            } else {
                                helper.updateUserBean(userBean.getLannoroId(), userBeanJson);
                            }
                            sendRefreshMessage(new RefreshUi() {
                                @Override
                                public void refresh() {
                                    logingTV.setText("正在登录梯子...");
                                    // finish() then leads to onDestroy, which unbinds and starts
                                    // the service again.
                                    MqClient.getInstance().handleHistory(TiziMainActivity.this);
                                    finish();
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        // Nothing is cleared on disconnect, so mService keeps the last service reference.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };


}
