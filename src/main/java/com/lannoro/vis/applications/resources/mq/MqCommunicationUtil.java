package com.lannoro.vis.applications.resources.mq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.lannoro.mq.MqClient;
import com.lannoro.mq.entity.CommunicationMsgEntity;
import com.lannoro.mq.entity.MqClientEntity;
import com.lannoro.mq.entity.NearClientEntity;
import com.lannoro.vis.applications.resources.App;
import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.mq.helper.SQLiteHelper;
import com.lannoro.vis.applications.resources.mq.inferfaces.MessageCallBack;
import com.lannoro.vis.applications.resources.mq.model.AddressBookEntity;
import com.lannoro.vis.applications.resources.mq.model.Contacts;
import com.lannoro.vis.applications.resources.mq.model.Record;
import com.lannoro.vis.utils.JsonOwnUtil;
import com.lannoro.vis.applications.resources.utils.API;
import com.lannoro.vis.applications.resources.utils.NetCallback;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.EagLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息通讯工具类
 */

public class MqCommunicationUtil implements MqClient.MessageListener {
    private Map<String, Integer> recordNum = new HashMap<>();
    private List<Record> recordList = new ArrayList<>();
    private static MqCommunicationUtil instance;
    private SQLiteHelper helper;
    private static String deviceId = "";
    private MessageCallBack messageCallBack;
    private static Activity mActivity;

    /**
     * 获取实例
     *
     * @return
     */
    public synchronized static MqCommunicationUtil getInstance(Activity activity) {
        if (instance == null) {
            mActivity = activity;
            instance = new MqCommunicationUtil();
        }

        return instance;
    }

    /**
     * 初始化
     */
    public void init(MessageCallBack messageCallBack) {
        this.messageCallBack = messageCallBack;
        helper = new SQLiteHelper(App.getInstance());
        deviceId = EagDevice.getUniqueID(App.getInstance());
        MqClient.getInstance().registerListener("onReceiveMessages", this);//注册回调监听
    }

    /**
     * 接收到消息
     *
     * @param cmnEntity
     */
    @Override
    public void onReceiveMessages(final CommunicationMsgEntity cmnEntity) {
        //查询好友状态
        API.friendsStatus(deviceId, cmnEntity.getSenderId(), new NetCallback() {
            @Override
            public void onSucceed(String response) {
                try {
                    AddressBookEntity.AbFriends abFriends = JsonOwnUtil.toBeanFromJson(AddressBookEntity.AbFriends.class, response);
                    int status = abFriends.getStatus();
                    if (cmnEntity != null && status != 1 && !cmnEntity.getMessageType().equals("COMMAND")) {
                        final Record record = new Record();
                        // 解析JSON字符串
                        JSONObject json = new JSONObject(cmnEntity.getMessageBody());
                        record.setStatus(status);
                        if (cmnEntity.getMessageType().equals("IMAGE")) {
                            record.setType(7);
                            Record.RecordFile recordFile = new Record.RecordFile();
                            recordFile.setFileName(json.getString("filename"));
                            recordFile.setFileSize(json.getString("filesize"));
                            recordFile.setDownloadUrl(json.getString("url"));
                            record.setRecordFile(recordFile);
                        } else if (cmnEntity.getMessageType().equals("SHARE")) {
                            record.setType(9);
                            Record.CarShare carShare = new Record.CarShare();
                            carShare.setBpName(json.getString("bpname"));
                            carShare.setDeviceId(json.getString("deviceid"));
                            record.setCarShare(carShare);
                        } else if (cmnEntity.getMessageType().equals("TEXT")) {
                            record.setType(1);
                        } else if (cmnEntity.getMessageType().equals("LOCATION")) {
                            record.setType(3);
                            Record.RecordLocation recordLocation = new Record.RecordLocation();
                            recordLocation.setTitle(json.getString("title"));
                            recordLocation.setAddress(json.getString("address"));
                            recordLocation.setLatitude(json.getDouble("latitude"));
                            recordLocation.setLongitude(json.getDouble("longitude"));
                            record.setRecordLocation(recordLocation);
                        }
                        record.setFid(cmnEntity.getSenderId());
                        record.setAvatar(json.getString("avatar"));
                        record.setImg(json.getString("img"));
                        record.setContent(json.getString("msg"));
                        record.setLeft(true);
                        // 秒级时间戳补齐为毫秒
                        String timetemp = cmnEntity.getSentTime() + "000";
                        record.setTime(getMS(Long.parseLong(timetemp)));
                        addRec(record.getFid(), JsonOwnUtil.toJsonString(record));
                        getRecordNum();
                        if (recordNum.containsKey(cmnEntity.getSenderId())) {
                            recordNum.put(cmnEntity.getSenderId(), recordNum.get(cmnEntity.getSenderId()) + 1);
                        } else {
                            recordNum.put(cmnEntity.getSenderId(), 1);
                        }
                        sendRefreshMessage(new RefreshUi() {
                            @Override
                            public void refresh() {
                                toastProcess(EagvisApplication.getInstance().getApplicationContext(), record);
                            }
                        });
                        EagLog.d("ttttt", record.getContent());
                        if (helper.queryContacts(record.getFid()).getCount() == 0) {
                            //联系人数据库
                            Contacts contacts = new Contacts();
                            contacts.setFid(record.getFid());
                            contacts.setImg(record.getImg());
                            contacts.setAvatar(record.getAvatar());
                            helper.insertContacts(record.getFid(), JsonOwnUtil.toJsonString(contacts));
                            recordList.add(record);
                        }
                        SpUtil.putMap(App.getInstance(), "NUMINFO", recordNum);
                        for (Record re : recordList) {
                            if (re.getFid().equals(record.getFid())) {
                                re.setNum(recordNum.get(record.getFid()));
                            }
                        }
                    } else {
                        if (messageCallBack != null) {
                            messageCallBack.onSuccess(cmnEntity);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errCode, String msg) {
                // The status is unknown: the message is kept as one from a sender not yet a friend.
                onSucceed("{\"status\":0}");
            }
        });

    }

    @Override
    public void onAllMobileClients(List<MqClientEntity> clientEntities) {

    }

    @Override
    public void onlineAutoDevices(List<NearClientEntity> clientEntities) {

    }



    //数据库插入聊天记录
    private void addRec(String fid, String json) {
        helper.insert(fid, "", json);
    }



    /**
     * 毫秒转化为日期时间字符串
     */
    private static String getMS(long ms) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        Date date = c.getTime();
        return formatter.format(date);
    }

    private void getRecordNum() {
        recordNum = (Map<String, Integer>) SpUtil.getMap(App.getInstance(), "NUMINFO");
        if (recordNum == null) {
            recordNum = new HashMap<>();
        }
    }

    private void removeRecordNum(String fid) {
        recordNum.remove(fid);
        SpUtil.putMap(App.getInstance(), "NUMINFO", recordNum);
    }

    private static void toastProcess(final Context context, final Record record) {
        try {
            View toastRoot = LayoutInflater.from(context).inflate(R.layout.my_dialog_notification, null);
            RelativeLayout rl_msg = (RelativeLayout) toastRoot.findViewById(R.id.rl_msg);
            rl_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("Status", record.getStatus());
                    intent.putExtra("Fid", record.getFid());
                    intent.putExtra("NickName", record.getAvatar());
                    intent.putExtra("Img", record.getImg());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            ImageView iv_avatar = (ImageView) toastRoot.findViewById(R.id.iv_avatar);
            TextView tv_content = (TextView) toastRoot.findViewById(R.id.tv_content);
            TextView tv_avatar = (TextView) toastRoot.findViewById(R.id.tv_avatar);
            Glide.with(context)
                    .load(record.getImg())
                    .signature(new ObjectKey(System.currentTimeMillis()))
                    .into(iv_avatar);
            tv_content.setText(record.getContent());
            tv_avatar.setText(record.getAvatar());
            // 创建一个Toast提示消息
            Toast toastStart = new Toast(context);
            // 设置Toast要显示的视图
            toastStart.setView(toastRoot);
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int width = display.getWidth();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            toastRoot.setLayoutParams(params);
            // 设置Toast显示的时间
            toastStart.setDuration(Toast.LENGTH_LONG);
            toastStart.setGravity(Gravity.TOP, 0, 0);
            toastStart.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 显示Toast消息
            toastStart.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void sendRefreshMessage(MqCommunicationUtil.RefreshUi refresh) {
        Message message = Message.obtain();
        message.obj = refresh;
        esnHandler.sendMessage(message);
    }

    private Handler esnHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MqCommunicationUtil.RefreshUi refresh = (MqCommunicationUtil.RefreshUi) msg.obj;
            refresh.refresh();
        }
    };

    public interface RefreshUi {
        void refresh();
    }
}
