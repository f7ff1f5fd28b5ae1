/*
 * Passes messages from the MqClient singleton to a bound client and to an on-screen pop-up, while
 * running as a foreground service. The service registers itself as the client's listener in
 * onCreate, registers again in onStartCommand before calling handleHistory, and unregisters in
 * onDestroy. Each packet goes to MqSendInfo.receiveMessages. Its setRecord callback forwards the
 * packet to the MessageCallBack set through setCallback, which a bound client can reach through
 * MBinder.getService. Its refreshUI callback wraps NewsManager updates in a RefreshUi posted
 * through esnHandler. toastProcess and getField build a custom Toast whose window parameters are
 * changed by reflection.
 */
package com.lannoro.vis.applications.resources.service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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
import com.lannoro.vis.applications.resources.dialog.NewsManager;
import com.lannoro.vis.applications.resources.mq.ChatActivity;
import com.lannoro.vis.applications.resources.mq.MqSendInfo;
import com.lannoro.vis.applications.resources.mq.inferfaces.MessageCallBack;
import com.lannoro.vis.applications.resources.mq.inferfaces.MqSendCallBack;
import com.lannoro.vis.applications.resources.mq.model.Record;
import com.lannoro.vis.utils.EagLog;

import java.lang.reflect.Field;
import java.util.List;

public class MqCommunicationService extends ForegroundService implements MqClient.MessageListener {

    /**
     * Null until setCallback is called; setRecord checks for null first, so packets arriving with
     * no callback set are not forwarded.
     */
    private MessageCallBack messageCallBack;
    /**
     * A Handler made without a Looper argument binds to the thread that constructs the service,
     * which for a Service is the main thread, so refresh() runs there; msg.obj must always be a
     * RefreshUi or the cast fails.
     */
    private Handler esnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ((RefreshUi) msg.obj).refresh();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new MBinder, and every one of them returns this same service
        // instance.
        return new MBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EagLog.d("mqservice", "MQ服务绑定成功");
        //注册监听
        MqClient.getInstance().registerListener("onReceiveMessages", this);
    }

    @Override
    public void onDestroy() {
        // The client outlives the service: a destroyed service must not stay its listener.
        MqClient.getInstance().unregisterListener("onReceiveMessages", this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registering here as well as in onCreate re-attaches the listener on every start request,
        // before handleHistory is called with this service.
        MqClient.getInstance().registerListener("onReceiveMessages", this);
        MqClient.getInstance().handleHistory(this);
        return super.onStartCommand(intent, flags, startId);
    }

    //返回服务实例
    public class MBinder extends Binder {
        public MqCommunicationService getService() {
            return MqCommunicationService.this;
        }
    }

    /**
     * Replaces any earlier callback; passing null stops forwarding in setRecord.
     */
    public void setCallback(MessageCallBack messageCallBack) {
        this.messageCallBack = messageCallBack;
    }

    @Override
    public void onReceiveMessages(CommunicationMsgEntity packet) {
        MqSendInfo.getInstance().receiveMessages("", packet, "service", new MqSendCallBack() {
            @Override
            public void setRecord(Record record) {
                // The original packet is forwarded, not the Record that this callback receives.
                if (messageCallBack != null)
                    messageCallBack.onSuccess(packet);
            }

            @Override
            public void refreshUI(final Record record) {
                // The work is posted through esnHandler, so the NewsManager calls run on the
                // handler's thread rather than on the receiving thread.
                sendRefreshMessage(new RefreshUi() {
                    @Override
                    public void refresh() {
                        NewsManager.getInstance().setTypeIcon(R.mipmap.file_text);
                        NewsManager.getInstance().setContent(record.getContent());

                        // The avatar depends on the Fid length. With an image, a 9-character Fid
                        // passes true and a longer one passes false. With no image, 9 characters
                        // gets the chat-user icon and a longer Fid the car icon; for example, a
                        // 12-character Fid with a null image gets car_default_icon. A Fid shorter
                        // than 9 leaves the avatar unset.
                        if (record.getImg() != null) {
                            if (record.getFid().length() == 9) {
                                NewsManager.getInstance().setUserImg(record.getImg(), true, 0);
                            } else if (record.getFid().length() > 9) {
                                NewsManager.getInstance().setUserImg(record.getImg(), false, 0);
                            }
                        } else {
                            if (record.getFid().length() == 9) {
                                NewsManager.getInstance().setUserImg(record.getImg(), false, R.mipmap.app_ic_chat_user);
                            } else if (record.getFid().length() > 9) {
                                NewsManager.getInstance().setUserImg(record.getImg(), false, R.drawable.car_default_icon);
                            }
                        }
                        // The displayed name comes from getAvatar, the same value that
                        // ChatActivity receives as NickName.
                        NewsManager.getInstance().setUserName(record.getAvatar());
                        NewsManager.getInstance().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(App.getInstance(), ChatActivity.class);
                                intent.putExtra("Status", record.getStatus());
                                intent.putExtra("Fid", record.getFid());
                                intent.putExtra("NickName", record.getAvatar());
                                intent.putExtra("Img", record.getImg());
                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from the application context, not from an activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().startActivity(intent);
                            }
                        });
                        // show is called last, after the content, avatar, name and click listener
                        // are set, with 10 * 1000 = 10000 as its argument.
                        NewsManager.getInstance().show(10 * 1000);
                    }
                });
            }
        });
    }

    /**
     * This callback and onlineAutoDevices have empty bodies, so the service ignores client lists
     * and nearby-device lists.
     */
    @Override
    public void onAllMobileClients(List<MqClientEntity> mMqClients) {

    }

    @Override
    public void onlineAutoDevices(List<NearClientEntity> mNearClients) {

    }

    /**
     * Builds a full-width Toast from my_dialog_notification showing the record's image, content
     * and name. Tapping the message area opens ChatActivity with the same four extras as the
     * pop-up. Any exception in building it is printed, and then no toast is shown.
     */
    private static void toastProcess(final Context context, Record record) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.my_dialog_notification, null);

            RelativeLayout rl_msg = (RelativeLayout) view.findViewById(R.id.rl_msg);
            rl_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开聊天界面
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("Status", record.getStatus());
                    intent.putExtra("Fid", record.getFid());
                    intent.putExtra("NickName", record.getAvatar());
                    intent.putExtra("Img", record.getImg());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            final ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            final TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            TextView tvAvatar = (TextView) view.findViewById(R.id.tv_avatar);

            // A signature based on the current time gives each load a new cache key, so Glide
            // fetches the image again instead of reusing a cached copy.
            Glide.with(context)
                    .load(record.getImg())
                    .signature(new ObjectKey(System.currentTimeMillis()))
                    .into(ivAvatar);
            tvContent.setText(record.getContent());
            tvAvatar.setText(record.getAvatar());

            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            // The view's width is set to the default display's width so the toast content spans
            // the screen.
            int width = wm.getDefaultDisplay().getWidth();

            LinearLayout.LayoutParams attrs = new LinearLayout.LayoutParams(
                    width, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(attrs);

            Toast toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.TOP, 0, 0);
            View toastView = toast.getView();
            toastView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // 通过反射修改Toast窗口参数
            try {
                // Toast keeps its window parameters in mParams of its private mTN object. They are
                // overwritten so the window keeps the screen on, takes no focus and fills the
                // width. The assignment replaces any flags already set. Failures are caught here
                // so the toast is still shown with its default window.
                Object mTN = getField(toast, "mTN");
                if (mTN != null) {
                    Object mParams = getField(mTN, "mParams");
                    if (mParams != null
                            && mParams instanceof WindowManager.LayoutParams) {
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a field declared on the object's own runtime class, not an inherited one, after making
     * it accessible; an unknown name throws NoSuchFieldException, which toastProcess catches.
     */
    private static Object getField(Object object, String name)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(name);
        if (field != null) {
            field.setAccessible(true);
            return field.get(object);
        }
        return null;
    }

    protected void sendRefreshMessage(RefreshUi refreshUi) {
        // Message.obtain reuses a pooled Message; the RefreshUi travels in obj and runs when
        // esnHandler handles it.
        Message msg = Message.obtain();
        msg.obj = refreshUi;
        esnHandler.sendMessage(msg);
    }

    /**
     * Unit of UI work passed to sendRefreshMessage; implementations run on the handler's thread,
     * not the caller's.
     */
    public interface RefreshUi {
        void refresh();
    }
}
