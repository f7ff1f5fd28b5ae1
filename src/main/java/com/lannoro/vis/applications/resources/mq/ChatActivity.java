/*
 * Shows one chat conversation with the peer whose id arrives in the "Fid" intent extra. On start
 * it loads the newest stored records from SQLiteHelper, and each pull-to-refresh loads a larger
 * page from the same query. Text, picked locations and picked files are sent through the
 * MqSendInfo singleton, and messages from MqClient arrive through the listener registered in
 * initViews and removed in onDestroy. Every callback changes recordList and the adapter inside
 * sendRefreshMessage, so list edits and redraws are applied together. RefreshIndex and the cursor
 * field hold the paging state that queryRec and getDate share.
 */
package com.lannoro.vis.applications.resources.mq;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.amap.api.services.core.PoiItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lannoro.mq.MqClient;
import com.lannoro.mq.entity.CommunicationMsgEntity;
import com.lannoro.mq.entity.MqClientEntity;
import com.lannoro.mq.entity.NearClientEntity;
import com.lannoro.util.Constant;
import com.lannoro.vis.applications.resources.App;
import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.adapter.RecordDetailsAdapter;
import com.lannoro.vis.applications.resources.base.BaseActivity;
import com.lannoro.vis.applications.resources.interfaces.FileCallBack;
import com.lannoro.vis.applications.resources.interfaces.FilesUpload;
import com.lannoro.vis.applications.resources.mq.helper.SQLiteHelper;
import com.lannoro.vis.applications.resources.mq.inferfaces.MqSendCallBack;
import com.lannoro.vis.applications.resources.mq.model.Record;
import com.lannoro.vis.applications.resources.permission.FloatWindowManager;
import com.lannoro.vis.applications.resources.utils.API;
import com.lannoro.vis.applications.resources.utils.AlertDialogCustom;
import com.lannoro.vis.applications.resources.utils.Config;
import com.lannoro.vis.applications.resources.utils.EagToast;
import com.lannoro.vis.applications.resources.utils.EsnFileUtils;
import com.lannoro.vis.applications.resources.utils.FileManage;
import com.lannoro.vis.applications.resources.utils.NetCallback;
import com.lannoro.vis.applications.resources.widget.ActionSheetDialog;
import com.lannoro.vis.applications.resources.widget.NavigationBarView;
import com.lannoro.vis.car.IntentOpenFile;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.JsonOwnUtil;
import com.lannoro.vis.utils.MapUtils;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor-action hook sends typed text, the click hook starts the file and location pickers,
 * and MessageListener delivers incoming chat messages.
 */
public class ChatActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener, MqClient.MessageListener {

    private EditText inputET;
    private ImageView chatFilesIV, chatLocationIV;
    private NavigationBarView navigationBarView;
    private double mLongitude;
    private double mLatitude;
    private RecordDetailsAdapter mAdapter;
    private SwipeRecyclerView mRecyclerView;
    /**
     * Peer id taken from the intent. It is the filter for every history query and the target for
     * every send and receive call. If the extra is missing it is null, and the query argument
     * becomes "%null%".
     */
    private String fid = "";
    private SQLiteHelper helper;
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Page size used by queryRec: the first load shows the last 15 stored rows.
     */
    private final int pageNumber = 15;
    /**
     * Count of pages loaded so far. 0 means the first load has not run yet; queryRec raises it to
     * 1 after that load and onRefresh adds 1 before each reload.
     */
    private int RefreshIndex = 0;
    private int messNumber = 0;
    /**
     * Result set shared by queryRec and getDate. getDate reads whatever row this cursor is
     * positioned on, so it must be set and moved before each call.
     */
    private Cursor cursor;
    private int status = 0;
    private String cityCode;
    private String img;
    private String nickName = "未知";
    /**
     * The adapter is built from this list, and the code appends to or clears it and then calls
     * notifyDataSetChanged. Positions from adapter callbacks are used as indexes into it.
     */
    private List<Record> recordList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_details);
        // initViews must run first because setListener attaches handlers to inputET, the icons,
        // mRefreshLayout and mAdapter, which initViews creates.
        initViews();
        setListener();
    }

    public void initViews() {
        fid = getIntent().getStringExtra("Fid");
        // Overwrites the "未知" default with the extra; the value is then used as the navigation bar
        // title.
        nickName = getIntent().getStringExtra("NickName");
        img = getIntent().getStringExtra("Img");
        //初始化数据库
        helper = new SQLiteHelper(this);
        // This cursor is replaced in queryRec before getDate ever reads it.
        cursor = helper.select();
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        inputET = (EditText) findViewById(R.id.et_input_content);
        chatFilesIV = (ImageView) findViewById(R.id.iv_chat_files);
        chatLocationIV = (ImageView) findViewById(R.id.iv_chat_location);
        mAdapter = new RecordDetailsAdapter(recordList);
        layoutManager = new LinearLayoutManager(this);
        //设置方向为纵向
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = (SwipeRecyclerView) findViewById(R.id.rv_record_details);
        //设置布局管理器
        mRecyclerView.setLayoutManager(layoutManager);

        //长按删除
        OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                menuBridge.closeMenu();
                int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
                // Only the right-side menu asks to delete.
                if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                    dialog(getString(R.string.ensure_dele), getString(R.string.record), new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // dele skips non-positive indexes, so a record without a positive
                            // database id is removed from the screen only.
                            dele(recordList.get(position).getDbIndex());
                            mAdapter.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        setSwipeRecyclerViewLongClickListener(mRecyclerView, null, mMenuItemClickListener, mAdapter);

        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
        // Any child-view click opens the block dialog, which acts on fid rather than on the tapped
        // record.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Record record = recordList.get(position);
                dialog();

            }

        });
        navigationBarView = (NavigationBarView) findViewById(R.id.nav_bar);
        navigationBarView.setTitleText(nickName);
        // Registers under the key "onReceiveMessages"; onDestroy unregisters with the same key, so
        // the two must stay in step.
        MqClient.getInstance().registerListener("onReceiveMessages", this);
        // The first call runs with RefreshIndex 0, which loads the newest pageNumber rows and
        // scrolls to the end.
        queryRec();

    }

    private void dele(long dbIndex) {
        // A positive database id is required before a row is deleted.
        if (dbIndex > 0) {
            helper.delete(dbIndex);
        }
    }

    public void setListener() {
        inputET.setOnEditorActionListener(this);
        chatFilesIV.setOnClickListener(this);
        chatLocationIV.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Raised before queryRec so the reload covers RefreshIndex * pageNumber rows.
                // After the first load sets it to 1, the first pull makes it 2.
                RefreshIndex++;
                queryRec();// 刷新数据
                // The spinner is stopped right after queryRec returns, because the query runs on
                // this thread.
                mRefreshLayout.setRefreshing(false);
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    Record record = recordList.get(position);
                    // Types 3 and 4 carry a location, which is handed to MapUtils.amapauto as a
                    // {latitude, longitude} pair with the place title. MapUtils gets this activity
                    // as its static context first.
                    if (record.getType() == 3 || record.getType() == 4) {
                        double destinationLatitude = record.getRecordLocation().getLatitude();
                        double destinationLongitude = record.getRecordLocation().getLongitude();
                        double[] latitude = {destinationLatitude, destinationLongitude};
                        MapUtils.context = ChatActivity.this;
                        MapUtils.amapauto(record.getRecordLocation().getTitle(), latitude);
                    } else if (record.getType() == 11) {
                        // For type 11 the message content itself is the URL that is opened.
                        IntentOpenFile.openUrl(ChatActivity.this, record.getContent());
                    } else if (record.getType() == 7) {
                        if (record.getRecordFile().getTransferType().equals("local")) {
                            // A local file's downloadUrl is relative and is joined to the public
                            // storage root to form the full path.
                            String destFileDir = Config.PUBLIC_STORAGE_ROOT_EAGVIS + record.getRecordFile().getDownloadUrl();
                            IntentOpenFile.open(ChatActivity.this, destFileDir);
                        } else {
                            // 云下载
                            if (!record.getRecordFile().isDownload()){
                                // The original text is captured here so each progress update
                                // rebuilds the label from it. For example "a.pdf" shows as "a.pdf
                                // 40%", not "a.pdf  10%  40%".
                                String content = record.getContent();
                                FilesUpload filesUpload = new FilesUpload(ChatActivity.this, "lannoro-mq");
                                filesUpload.download(record.getRecordFile().getFileName(), record.getRecordFile().getDownloadUrl(), new FileCallBack() {
                                    @Override
                                    public void onSuccess(String info) {
                                        filesUpload.delete(record.getRecordFile().getDownloadUrl(), new FileCallBack() {
                                            @Override
                                            public void onProgress(int progress) {

                                            }

                                            @Override
                                            public void onSuccess(String deleteInfo) {
                                                record.getRecordFile().setDownload(true);
                                                record.getRecordFile().setDownloadUrl(info);
                                                // Saving the record keeps the downloaded state and
                                                // local path after a reload, so a later tap takes
                                                // the else branch and opens the file directly.
                                                helper.update(record.getDbIndex(),fid, "",JsonOwnUtil.toJsonString(record));
                                                IntentOpenFile.open(ChatActivity.this, info);
                                            }

                                            @Override
                                            public void onFailure(ClientException clientExcepion) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(ClientException clientExcepion) {

                                    }

                                    @Override
                                    public void onProgress(int info) {
                                        String pro = info + "%";
                                        sendRefreshMessage(new RefreshUi() {
                                            @Override
                                            public void refresh() {
                                                record.setContent(content + "  " + pro);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        });
                                        // At 100 percent the record is already flagged as
                                        // downloaded, before the delete callback finishes.
                                        if (info == 100) {
                                            record.getRecordFile().setDownload(true);
                                        }
                                    }
                                });
                            }else {
                                IntentOpenFile.open(ChatActivity.this, record.getRecordFile().getDownloadUrl());
                            }
                        }
                    } else if (record.getType() == 8) {
                        IntentOpenFile.open(ChatActivity.this, record.getRecordFile().getDownloadUrl());
                    }
                } catch (Exception e) {
                    // Both sides are lower-cased, so this case-insensitive text match on the
                    // exception picks out a missing handler app and shows a toast. Any other
                    // failure is only printed.
                    if (e.toString().toLowerCase().contains("No Activity found to handle Intent".toLowerCase())) {
                        EagToast.showToastBottom(ChatActivity.this, getString(R.string.relevant_processor), Toast.LENGTH_SHORT);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    private void openAssignFolder(String path) {
        File destFile = new File(path);
        if (!destFile.exists()) {

        }
    }

    /**
     * 发送输入框中的文本消息
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the IME send action sends anything; every path returns true, so the key event is
        // always consumed.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            String inputString = inputET.getText().toString();
            // An empty box sends nothing, but the send action is still consumed.
            if ("".equals(inputString)) {
                return true;
            }
            // Text needs no extra fields, so setRecord is empty. refreshUI clears the box, appends
            // the sent record and scrolls to position recordList.size().
            MqSendInfo.getInstance().sendInfo(fid, inputString, Constant.MessageType.TEXT, new MqSendCallBack() {
                @Override
                public void refreshUI(Record record) {
                    sendRefreshMessage(new RefreshUi() {
                        @Override
                        public void refresh() {
                            inputET.setText("");
                            recordList.add(record);
                            mAdapter.notifyDataSetChanged();
                            mRecyclerView.smoothScrollToPosition(recordList.size());
                        }
                    });
                }

                @Override
                public void setRecord(Record record) {

                }
            });

        }
        return true;
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The picker opens only when applyOrShowFloatWindow returns true. Request code 100 is
        // matched in onActivityResult.
        if (view.getId() == R.id.iv_chat_files) {
            if (FloatWindowManager.getInstance().applyOrShowFloatWindow(this, null)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);//是否允许多选true
                startActivityForResult(intent, 100);
            }
        } else if (view.getId() == R.id.iv_chat_location) {
            // Request code 2000 is paired with result code 2001 from ShareLocActivity in
            // onActivityResult.
            startActivityForResult(new Intent(this, ShareLocActivity.class), 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 地图发送坐标返回
        if (requestCode == 2000 && resultCode == 2001 && data != null) {
            PoiItem poiItem = (PoiItem) data.getParcelableExtra("PoiItem");
            MqSendInfo.getInstance().sendInfo(fid, poiItem.getTitle(), Constant.MessageType.LOCATION, new MqSendCallBack() {
                @Override
                public void setRecord(Record record) {
                    Record.RecordLocation recordLocation = new Record.RecordLocation();
                    recordLocation.setTitle(poiItem.getTitle());
                    // The address is city name, district name and snippet joined with no separator
                    // between them.
                    recordLocation.setAddress(poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
                    recordLocation.setLatitude(poiItem.getLatLonPoint().getLatitude());
                    recordLocation.setLongitude(poiItem.getLatLonPoint().getLongitude());
                    record.setRecordLocation(recordLocation);
                }

                @Override
                public void refreshUI(Record record) {
                    sendRefreshMessage(new RefreshUi() {
                        @Override
                        public void refresh() {
                            recordList.add(record);
                            mAdapter.notifyDataSetChanged();
                            if (mRecyclerView != null) {
                                mRecyclerView.smoothScrollToPosition(recordList.size());
                            }
                        }
                    });

                }
            });
        }

        super.onActivityResult(requestCode, resultCode, data);
        // A single pick arrives in getData and multiple picks in the ClipData. If the picker is
        // cancelled, data can be null, and the exception that follows is caught and printed.
        if (requestCode == 100) {
            try {
                List<String> paths = new ArrayList<>();
                if (data.getData() == null) {
                    ClipData clipData = data.getClipData();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        paths.add(EsnFileUtils.getPath(this, clipData.getItemAt(i).getUri()));
                    }
                } else {
                    paths.add(EsnFileUtils.getPath(this, data.getData()));
                }
                // Each chosen file gets its own thread, so several uploads run at once and each
                // updates its own record.
                for (String path : paths)
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            upload(path);
                        }
                    }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void upload(String path) {
        File file = new File(path);
        // Every picked file is sent as MessageType.IMAGE, with the file name as its text, whatever
        // its real type.
        MqSendInfo.getInstance().sendInfo(fid, file.getName(), Constant.MessageType.IMAGE, new MqSendCallBack() {
            @Override
            public void setRecord(Record record) {
                Record.RecordFile recordFile = new Record.RecordFile();
                recordFile.setFileName(file.getName());
                recordFile.setFileSize(FileManage.FormetFileSize(file.length()));
                // The sender's record points at the local absolute path and is marked downloaded,
                // so tapping it opens the local copy instead of fetching it.
                recordFile.setDownload(true);
                recordFile.setDownloadUrl(file.getAbsolutePath());
                record.setRecordFile(recordFile);
            }

            @Override
            public void refreshUI(Record record) {
                sendRefreshMessage(new RefreshUi() {
                    @Override
                    public void refresh() {
                        recordList.add(record);
                        mAdapter.notifyDataSetChanged();
                        if (mRecyclerView != null) {
                            mRecyclerView.smoothScrollToPosition(recordList.size());
                        }
                    }
                });
                // The upload starts only after the record is queued for display. On success a
                // second sendFile call sends the "remote" file message with the returned info.
                MqSendInfo.getInstance().sendFile(fid, file, new FileCallBack() {
                    @Override
                    public void onSuccess(String info) {
                        MqSendInfo.getInstance().sendFile(fid, "remote", file, info);
                    }

                    @Override
                    public void onFailure(ClientException clientExcepion) {
                        // The file message is sent only after an upload, so the bubble says it was not sent.
                        sendRefreshMessage(new RefreshUi() {
                            @Override
                            public void refresh() {
                                record.setContent(file.getName() + "  " + getString(R.string.chat_upload_failed));
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int info) {
                        sendRefreshMessage(new RefreshUi() {
                            @Override
                            public void refresh() {
                                String text = info + "%";

                                // The label is rebuilt from the file name on each update, so only
                                // the latest percent is shown.
                                record.setContent(file.getName() + "  " + text);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        });
    }

    private long addRec(String dId, String chatContxt) {
        return helper.insert(dId, "", chatContxt);
    }


    /**
     * Synchronized on the activity. It rebuilds recordList from a fresh query each time more rows
     * are needed, and returns without change when everything stored is already shown.
     */
    private synchronized void queryRec() {
        cursor = helper.query(new String[]{"%" + fid + "%"});
        //防止出现二次刷新事件
        int b = recordList.size();
        //第一步进来的时候 判断size 和 总条数 一样。就更新 recordlist
        if (cursor.getCount() > 1 && b < cursor.getCount()) {
            // With more than one stored row and fewer shown, the list is emptied and rebuilt
            // below. Example: 40 rows with 15 shown leads to a rebuild.
            recordList.clear();
        } else {
            // A chat with exactly one stored row takes this path and loads that single row here,
            // unless it is already shown.
            if (cursor.getCount() == 1 && b == 0) {
                if (cursor.moveToFirst()) {
                    getDate();
                    cursor.close();
                    mAdapter.notifyDataSetChanged();
                }
            }
            // The return also covers zero rows, and the case where every stored row is already
            // shown, such as 40 rows with 40 shown.
            return;
        }
        //判断游标是否指向第一条记录并获得位置
        boolean ismove = cursor.moveToFirst();
        if (ismove) {
            if (RefreshIndex == 0) {
                int i = 0;
                // For the first load the first row is read only when there are at most 15 rows.
                // Later rows are read once i >= count - 16. With 40 rows, i covers rows 1 to 39
                // and rows 25 to 39 are loaded, which is exactly 15.
                int c = cursor.getCount() - pageNumber;
                if (c <= 0) {
                    getDate();
                }
                while (cursor.moveToNext()) {
                    if (i >= cursor.getCount() - pageNumber - 1) {
                        getDate();
                    }
                    i++;
                }
                mRecyclerView.smoothScrollToPosition(recordList.size());
                cursor.close();
                RefreshIndex++;
            } else {
                // For later pages, row 0 is read only when f <= 0, and later rows are read once i
                // >= f. Example: 40 rows with RefreshIndex 2 gives f = 10, so rows 11 to 39 (29
                // records) are loaded. With RefreshIndex 3, f = -5, so all 40 are loaded.
                int f = cursor.getCount() - RefreshIndex * pageNumber;
                if (f <= 0) {
                    getDate();
                }
                int i = 0;
                while (cursor.moveToNext()) {
                    if (i >= cursor.getCount() - RefreshIndex * pageNumber) {
                        //只显示最后 刷新次数 * 页大小 条记录
                        getDate();
                    }
                    i++;
                }
                cursor.close();
                mAdapter.notifyDataSetChanged();
                // After a reload the view is positioned near index 13 (pageNumber - 2), and
                // stack-from-end is turned on.
                layoutManager.scrollToPositionWithOffset(pageNumber - 2, 0);
                layoutManager.setStackFromEnd(true);
            }
        }
    }


    /**
     * Reads the current cursor row: the JSON record in column chatContextMy and the row id in _id.
     * Any exception, including a missing column or a record that could not be built, is swallowed
     * and the row is skipped.
     */
    public void getDate() {
        try {
            String json = cursor.getString(cursor.getColumnIndex("chatContextMy"));
            Long dbId = cursor.getLong(cursor.getColumnIndex("_id"));
            Log.e("数据库数据111", json + ":::" + dbId);
            Record record = JsonOwnUtil.toBeanFromJson(Record.class, json);
            // The row id is stored on the record so the delete and update calls can find the row
            // again.
            record.setDbIndex(dbId);
            if (record != null) {
                recordList.add(record);
            }
        } catch (Exception e) {

        }

    }

    public void dialog() {
        // The dialog is not cancelable, so only the close icon and the two buttons can dismiss it.
        final AlertDialogCustom alertDialogCustom = new AlertDialogCustom(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_agree, null);
        ImageView dialog_close = view.findViewById(R.id.dialog_close);
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogCustom.dismiss();
            }
        });
        TextView txt = view.findViewById(R.id.tv_agree);
        txt.setText("拉黑");
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends this device's unique id, the peer fid and the value 1. The dialog closes
                // right away without waiting, and both result callbacks are empty.
                API.friendsUpdate(EagDevice.getUniqueID(App.getInstance()), fid, 1, new NetCallback() {
                    @Override
                    public void onSucceed(String params) {
                    }

                    @Override
                    public void onFailure(int errorCode, String params) {
                    }
                });
                alertDialogCustom.dismiss();
            }
        });

        TextView txt2 = view.findViewById(R.id.tv_refuse);
        txt2.setText("取消");
        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogCustom.dismiss();
            }
        });

        alertDialogCustom.setCancelable(false);
        alertDialogCustom.setView(view).show();
    }


    @Override
    public void onReceiveMessages(final CommunicationMsgEntity cmnEntity) {
        //判断是否属于当前界面
        MqSendInfo.getInstance().receiveMessages(fid, cmnEntity, "chat", new MqSendCallBack() {
            @Override
            public void setRecord(Record record) {

            }

            @Override
            public void refreshUI(Record record) {
                sendRefreshMessage(new RefreshUi() {
                    @Override
                    public void refresh() {
                        try {
                            recordList.add(record);
                            if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
                                try {
                                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) mRecyclerView.getChildAt(0).getLayoutParams();
                                    int isLocationPositon = lp.getViewAdapterPosition(); //这里可以得到ViewHolder的position
                                    // The view auto-scrolls only when the top visible item is
                                    // within 15 of the end. With 40 records and the top item at
                                    // 30, 45 > 40, so it scrolls. With the top item at 10 it stays
                                    // put, which leaves the reader in older history.
                                    if (isLocationPositon + 15 > recordList.size()) {
                                        mRecyclerView.smoothScrollToPosition(recordList.size());
                                    }
                                } catch (Exception e) {

                                }

                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        });
    }

    @Override
    public void onAllMobileClients(List<MqClientEntity> mobileClients) {

    }

    @Override
    public void onlineAutoDevices(List<NearClientEntity> deviceClients) {

    }


    @Override
    protected void onDestroy() {
        // The listener is removed with the same key used in initViews, before the base class
        // teardown runs.
        MqClient.getInstance().unregisterListener("onReceiveMessages", this);
        super.onDestroy();
    }
}
