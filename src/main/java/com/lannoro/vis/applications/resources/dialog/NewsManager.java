/*
 * Shows one notification view as an overlay window on top of other apps, using the system
 * WindowManager, and removes it when a per-second countdown runs out. One eagerly created instance
 * owns the inflated view, its child views and the layout parameters built in the constructor.
 * Callers fill the icon, text, avatar and name through the setters, then call show, which attaches
 * the view or updates it if already attached and restarts the countdown. The timer Runnable on the
 * Handler counts the remaining time down and calls close at zero, and close clears isAdded so the
 * next show adds the view again.
 */
package com.lannoro.vis.applications.resources.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.lannoro.vis.applications.resources.App;
import com.lannoro.vis.applications.resources.R;
import com.makeramen.roundedimageview.RoundedImageView;

import org.apache.commons.lang.StringUtils;

public class NewsManager {
    private static NewsManager mInstance = new NewsManager();
    private WindowManager.LayoutParams wmParams;
    private WindowManager windowManager;
    private boolean isAdded = false; // 是否已增加悬浮窗
    /*消息显示时间/ms*/
    private long seconds;
    /**
     * Handler() binds to the looper of the thread that initializes this class, since the instance
     * is built in a static field initializer, so ticks and close run there.
     */
    private Handler handler = new Handler();
    /**
     * With showTime 3500 the label reads 3, 2, 1, 0 S on successive ticks, and the fourth tick
     * reaches -500 and closes.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            seconds -= 1000;
            if (seconds <= 0) {
                close();
            } else {
                tvSeconds.setText((seconds / 1000) + " S");
                handler.postDelayed(timer, 1000);
            }
        }
    };
    /**
     * Field initializers run in declaration order, so the view is inflated before the lookups
     * below; it is built once and reused for every show.
     */
    private View notificationView = View.inflate(App.getAppContext(), R.layout.my_dialog_notification, null);
    private ImageView ivType = (ImageView) notificationView.findViewById(R.id.infos_type_image);
    private TextView tvContent = (TextView) notificationView.findViewById(R.id.tv_content);
    private RoundedImageView ivUserImage = (RoundedImageView) notificationView.findViewById(R.id.iv_avatar);
    private TextView tvUserName = (TextView) notificationView.findViewById(R.id.tv_avatar);
    private TextView tvSeconds = (TextView) notificationView.findViewById(R.id.tv_seconds);

    private NewsManager() {
        windowManager = (WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        setWmParams(null);
    }

    public static NewsManager getInstance() {
        return mInstance;
    }

    private View getNotificationView() {
        return notificationView;
    }

    /**
     * 关闭悬浮窗
     */
    private void close() {
        try {
            // Any exception from removeView, such as when the view is not attached, is printed and
            // swallowed so isAdded still resets.
            windowManager.removeView(notificationView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isAdded = false;
    }

    /**
     * 设置悬浮面板的参数
     *
     * @param wmParams
     */
    private void setWmParams(WindowManager.LayoutParams wmParams) {
        // Only the constructor calls this, with null, so the defaults below are what every show
        // uses.
        if (wmParams != null) {
            this.wmParams = wmParams;
        } else {
            this.wmParams = new WindowManager.LayoutParams();
//        同时支持android8.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8.0 an app overlay window must use TYPE_APPLICATION_OVERLAY.
                this.wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                this.wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // The overlay does not take key focus, so input stays with the app underneath.
            this.wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

//设置悬浮窗口的位置
            this.wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            this.wmParams.x = 0;
            this.wmParams.y = 0;

//设置透明
            this.wmParams.format = PixelFormat.RGBA_8888;

            this.wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * /显示消息窗口
     *
     * @param showTime 显示时长
     */
    public void show(long showTime) {
        // Cancel the pending tick first; otherwise two chains would each subtract a second per
        // tick.
        handler.removeCallbacks(timer);
        // Adding a view that is already attached throws, so an attached view only gets its layout
        // updated.
        if (isAdded) {
            windowManager.updateViewLayout(getNotificationView(), wmParams);
        } else {
            windowManager.addView(getNotificationView(), wmParams);
            isAdded = true;
        }
        seconds = showTime;
        // Integer division truncates, so 2500 ms shows "2 S".
        tvSeconds.setText((showTime / 1000) + " S");
        handler.postDelayed(timer, 1000);
    }

    /**
     * /消息框点击监听
     *
     * @param listener
     */
    public void setOnClickListener(View.OnClickListener listener) {
        // Each call replaces the listener set by the previous one.
        RelativeLayout mNotificationLayout = notificationView.findViewById(R.id.rl_msg);
        mNotificationLayout.setOnClickListener(listener);
    }

    /**
     * /设置消息类型图标
     *
     * @param typeResId 图标id
     */
    public void setTypeIcon(int typeResId) {
        ivType.setBackgroundResource(typeResId);
    }

    /***
     * /消息内容
     *
     * @param msg
     */
    public void setContent(String msg) {
        tvContent.setText(msg);
    }

    /**
     * /设置发送消息人员头像
     *
     * @param bitmap
     */
    public void setUserImg(Bitmap bitmap) {
        ivUserImage.setImageBitmap(bitmap);
    }

    /**
     * /设置发送消息人员头像
     *
     * @param url
     */
    public void setUserImg(String url, boolean isOval, int defId) {
        // A null or empty url falls to the default-image branch.
        if (StringUtils.isNotEmpty(url)) {
            if (isOval) {
                ivUserImage.setOval(true);
            } else {
                ivUserImage.setOval(false);
            }
            // A signature from the current time changes the cache key on every call, so Glide
            // reloads the avatar instead of reusing a cached one.
            Glide.with(App.getInstance()).load(url).signature(new ObjectKey(System.currentTimeMillis())).into(ivUserImage);
        } else {
            // A defId of 0 leaves the current image unchanged.
            if (defId != 0) {
                ivUserImage.refreshDrawableState();
                ivUserImage.setImageResource(defId);
            }
        }
    }

    /**
     * /设置发送人员名称
     *
     * @param string
     */
    public void setUserName(String string) {
        tvUserName.setText(string);
    }
}
