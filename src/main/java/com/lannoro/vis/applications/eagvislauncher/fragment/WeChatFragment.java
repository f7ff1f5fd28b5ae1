/*
 * Shows a dialog that fetches a QR code image URL from a server and loads it into the image view
 * while a progress animation plays. onCreateView starts the animation and sends GET_QRCODE to
 * handler, whose case reads the device's unique id and the push client id and calls the server
 * API. A 200 respCode hands a RefreshUi to esnHandler, which hides the progress image and loads
 * the URL. A failure re-sends GET_QRCODE until count reaches 3. When the view is destroyed, the
 * host MainActivity is told to reload device info.
 */
package com.lannoro.vis.applications.eagvislauncher.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoro.vis.applications.eagvislauncher.ui.MainActivity;
import com.lannoro.vis.applications.resources.base.BaseFragmentActivity;
import com.lannoro.vis.applications.resources.utils.API;
import com.lannoro.vis.applications.resources.utils.ImageLoader;
import com.lannoro.vis.applications.resources.utils.NetCallback;
import com.lannoro.vis.applications.tizi.R;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagDevice;
import com.igexin.sdk.PushManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class WeChatFragment extends DialogFragment implements View.OnClickListener {
    ImageView ivTdc;

    // 请求服务器成功
    public static final int GET_DATA_SUCCESS = 1;
    // 网络异常
    public static final int NETWORK_ERROR = 2;
    // 服务器异常
    public static final int SERVER_ERROR = 3;
    /**
     * Message code that asks the server for a QR code URL; the other three codes carry the results
     * of setImageURL.
     */
    public static final int GET_QRCODE = 4;
    TextView ivDescribe;
    ImageView ivProgress;
    Animation animation;
    /**
     * Counts retries made after failed QR code requests; it is only ever incremented, so the limit
     * covers the fragment's whole life.
     */
    int count = 0;

    /**
     * Wraps a RefreshUi in a message so that its refresh runs on esnHandler's thread, whichever
     * thread calls this.
     */
    protected void sendRefreshMessage(BaseFragmentActivity.RefreshUi refreshUi) {
        Message message = Message.obtain();
        message.obj = refreshUi;
        esnHandler.sendMessage(message);
    }

    /**
     * Both handlers use the no-argument constructor, so they run messages on the looper of the
     * thread that builds the fragment.
     */
    private Handler esnHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Every message must carry a BaseFragmentActivity.RefreshUi in obj, as
            // sendRefreshMessage builds it; any other obj fails this cast.
            BaseFragmentActivity.RefreshUi refreshUi = (BaseFragmentActivity.RefreshUi) msg.obj;
            refreshUi.refresh();
        }
    };

    public interface RefreshUi {
        public void refresh();
    }

    // 查询二维码的方法
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:// 成功
                    Bitmap bitmap = (Bitmap) msg.obj;
                    ivTdc.setImageBitmap(bitmap);
                    break;
                case NETWORK_ERROR:// 网络异常
                    EagvisApplication.EagToast(EagvisApplication.getInstance().getString(R.string.connection_failed), Toast.LENGTH_SHORT);
                    break;
                case SERVER_ERROR:// 服务器异常
                    EagvisApplication.EagToast(EagvisApplication.getInstance().getString(R.string.server_error), Toast.LENGTH_SHORT);
                    break;
                case GET_QRCODE:
                    try {
                        // The unique id and the push client id are read here, on the handler's
                        // thread, before each request, retries included.
                        String uniqueIdentifier = EagDevice.getUniqueID(EagvisApplication.getInstance());
                        API.getCommQrcodeUrl(PushManager.getInstance().getClientid(getActivity()), uniqueIdentifier, new NetCallback(){
                            @Override
                            public void onSucceed(String result) {
                                try {
                                    final JSONObject jsonObject = new JSONObject(result);
                                    // Only respCode "200" moves on; any other code, or a JSON
                                    // error, leaves the progress image spinning and makes no
                                    // retry.
                                    if(jsonObject.getString("respCode").equals("200")) {
                                        final String qrcodeUrl = jsonObject.getString("qrcodeUrl");
                                        // The view work goes through esnHandler, so it runs on
                                        // that handler's thread whatever thread delivers this
                                        // callback.
                                        sendRefreshMessage(new BaseFragmentActivity.RefreshUi() {
                                            @Override
                                            public void refresh() {
                                                ivProgress.clearColorFilter();
                                                ivProgress.setVisibility(View.GONE);
                                                ImageLoader.getInstance().loadImageView(ivTdc, qrcodeUrl);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                // Trace: the first failure finds count 0 and retries with count 1,
                                // then 2, then 3; the fourth failure finds 3 and shows the timeout
                                // toast, so at most four requests go out.
                                if(count == 3) {
                                    EagvisApplication.EagToast(EagvisApplication.getInstance().getString(R.string.timeout), Toast.LENGTH_SHORT);
                                } else {
                                    //请求出错，再次请求
                                    Message message = Message.obtain();
                                    message.what = GET_QRCODE;
                                    handler.sendMessage(message);
                                    count += 1;
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_set_scan, container, false);
        ivTdc = (ImageView) v.findViewById(R.id.iv_tdc);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        ivDescribe = (TextView) v.findViewById(R.id.tv_describe);
        ivDescribe.setText(getString(R.string.scan_connect_wechat1));

        ivProgress = (ImageView) v.findViewById(R.id.ivProgress);
        animation = AnimationUtils
                .loadAnimation(v.getContext(), R.anim.dialog_progress_anim_eagaudioimage);
        ivProgress.setVisibility(View.VISIBLE);
        ivProgress.startAnimation(animation);

        // The first request is queued, so it runs when the handler takes the message, not inside
        // onCreateView.
        Message message = Message.obtain();
        message.what = GET_QRCODE;
        handler.sendMessage(message);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Requires the host to be a MainActivity; each time the view is destroyed, it asks the
        // activity to reload device info with true.
        super.onDestroyView();
        ((MainActivity)getActivity()).loadDeviceInfo(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 开启线程访问网络，请求图片设置
     *
     * @param imgpath
     */
    public void setImageURL(final String imgpath) {
        // Downloads the image on a new thread and reports back through handler: GET_DATA_SUCCESS
        // with the decoded bitmap for HTTP 200, SERVER_ERROR for any other status, and
        // NETWORK_ERROR on an IOException.
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(imgpath);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setRequestMethod("GET");
                    // Only the connect step is limited, to 10 seconds; no read timeout is set
                    // here.
                    conn.setConnectTimeout(10 * 1000);
                    int code = conn.getResponseCode();// 获取返回码
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        Message msg = Message.obtain();
                        msg.obj = bitmap;
                        msg.what = GET_DATA_SUCCESS;
                        handler.sendMessage(msg);
                        is.close();
                    } else {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }
        }.start();
    }
}
