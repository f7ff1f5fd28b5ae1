package com.lannoro.vis.applications.resources.mq;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lannoro.mq.MqClient;
import com.lannoro.mq.entity.CommunicationMsgEntity;
import com.lannoro.mq.entity.MqClientEntity;
import com.lannoro.mq.entity.NearClientEntity;
import com.lannoro.vis.applications.resources.App;
import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.adapter.RecordAdapter;
import com.lannoro.vis.applications.resources.base.BaseActivity;
import com.lannoro.vis.applications.resources.mq.helper.SQLiteHelper;
import com.lannoro.vis.applications.resources.mq.inferfaces.MqSendCallBack;
import com.lannoro.vis.applications.resources.mq.model.Contacts;
import com.lannoro.vis.applications.resources.mq.model.Record;
import com.lannoro.vis.utils.JsonOwnUtil;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.resources.widget.ActionSheetDialog;
import com.lannoro.vis.applications.resources.widget.NumImageView;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息记录界面
 */

public class MessageRecordActivity extends BaseActivity implements View.OnClickListener, MqClient.MessageListener {
    private NumImageView avatarIV;
    private EditText searchET;
    private SwipeRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private RecordAdapter mAdapter;

    private List<Record> recordList = new ArrayList<>();
    private SQLiteHelper helper;
    private Cursor cursor;
    private Map<String, Integer> recordNum = new HashMap<>();
    private Map<String, String> recordTime = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        initView();
        setListener();
    }

    public void initView() {
        helper = new SQLiteHelper(this);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mAdapter = new RecordAdapter(recordList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = (SwipeRecyclerView) findViewById(R.id.rv_record);

        mRecyclerView.setLayoutManager(layoutManager);// 布局管理器。
        // 设置菜单创建器。
        mRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        // 设置菜单Item点击监听。
        mRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener);
        //设置item长按监听
        setSwipeRecyclerViewLongClickListener(mRecyclerView, null, mMenuItemClickListener, mAdapter);
        searchET = (EditText) findViewById(R.id.et_search);
        //获取Inputmethodmanager 实例
        InputMethodManager inputMethodManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchET.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                searchET.setFocusable(true);//设置输入框可聚焦
                searchET.setFocusableInTouchMode(true);//设置触摸聚焦
                searchET.requestFocus();//请求焦点
                inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);//切换输入法显示
            }
            return true;
        });
        searchET.setFocusable(false);//设置输入框不聚焦
        searchET.setFocusableInTouchMode(false);//设置触摸不聚焦
        searchET.clearFocus();//软件盘不弹出
        inputMethodManager.hideSoftInputFromWindow(searchET.getWindowToken(), 0);

        recordNum = (Map<String, Integer>) SpUtil.getMap(this, "NUMINFO");
        if (recordNum == null) {
            recordNum = new HashMap<>();
        }
        recordTime = (Map<String, String>) SpUtil.getMap(this, "TIMEINFO");
        if (recordTime == null) {
            recordTime = new HashMap<>();
        }
    }

    public void setListener() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                // 加载完数据设置为不刷新状态，将下拉进度收起来
                mRefreshLayout.setRefreshing(false);
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Record record = recordList.get(position);
                recordNum.remove(record.getFid());
                SpUtil.putMap(MessageRecordActivity.this, "NUMINFO", recordNum);
                Intent intent = new Intent(MessageRecordActivity.this, ChatActivity.class);
                intent.putExtra("Status", record.getStatus());
                intent.putExtra("Fid", record.getFid());
                intent.putExtra("NickName", record.getAvatar());
                intent.putExtra("Img", record.getImg());
                startActivity(intent);
            }
        });


    }

    private void loadData() {
        //从数据库拿数据
        queryRec();
    }


    @Override
    public void onResume() {
        super.onResume();
        MqClient.getInstance().registerListener("onReceiveMessages", this);
        loadData();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_search:
                break;
            default:
                break;
        }

    }

    @Override
    public void onAllMobileClients(List<MqClientEntity> entities) {
    }

    @Override
    public void onlineAutoDevices(List<NearClientEntity> entities) {
    }

    /**
     * 接收到消息
     *
     * @param cmnEntity
     */
    @Override
    public void onReceiveMessages(final CommunicationMsgEntity cmnEntity) {
        MqSendInfo.getInstance().receiveMessages("", cmnEntity, "messageRecord", new MqSendCallBack() {
            @Override
            public void setRecord(final Record record) {
                sendRefreshMessage(new RefreshUi() {

                    @Override
                    public void refresh() {
                        recordList.add(record);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void refreshUI(final Record record) {
                sendRefreshMessage(new RefreshUi() {
                    @Override
                    public void refresh() {
                        recordNum = (Map<String, Integer>) SpUtil.getMap(App.getInstance(), "NUMINFO");
                        for (Record r : recordList) {
                            if (r.getFid().equals(record.getFid())) {
                                r.setNum(recordNum.get(record.getFid()));
                                r.setContent(record.getContent());
                                r.setTime(record.getTime());
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });
    }


    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

            SwipeMenuItem deleteItem = new SwipeMenuItem(MessageRecordActivity.this)
                    .setBackgroundColor(Color.parseColor("#FE0000"))
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(deleteItem);

        }
    };
    /**
     * RecyclerView的Item的Menu点击监听。
     */
    private OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, final int position) {
            menuBridge.closeMenu(); // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。

            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

            if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                Record record = recordList.get(position);
                dialog(getString(R.string.ensure_dele), record.getAvatar(), new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        dele(recordList.get(position));
                        recordList.remove(position);
                        mAdapter.notifyDataSetChanged();
                    }
                });

            }
        }

    };

    private synchronized void queryRec() {
        cursor = helper.queryContacts("");
        recordList.clear();
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                getDate();
                while (cursor.moveToNext()) {
                    getDate();
                }
                cursor.close();
            }
        }
    }

    public void getDate() {
        try {
            Contacts contacts = JsonOwnUtil.toBeanFromJson(Contacts.class, cursor.getString(cursor.getColumnIndex("contactContext")));
            if (contacts != null) {
                Record model = null;
                String[] columns = {contacts.getFid(), contacts.getFid()};
                Cursor c = helper.queryOnlyOne(columns);
                if (c.moveToFirst()) {
                    String json = c.getString(c.getColumnIndex("chatContextMy"));
                    Long _id = c.getLong(c.getColumnIndex("_id"));
                    model = JsonOwnUtil.toBeanFromJson(Record.class, json);
                    model.setDbIndex(_id);
                }
                c.close();
                if (model == null) {
                    model = new Record();
                }
                model.setImg(contacts.getImg());
                model.setFid(contacts.getFid());
                model.setAvatar(contacts.getAvatar());
                recordList.add(model);
                sendRefreshMessage(new RefreshUi() {
                    @Override
                    public void refresh() {
                        for (Record r : recordList) {
                            for (String key : recordNum.keySet()) {
                                if (r.getFid().equals(key)) {
                                    r.setNum(recordNum.get(r.getFid()));
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    private void dele(Record record) {
        helper.delete(record.getFid());
        helper.deleteContacts(record.getFid());
        recordTime.put(record.getFid(), "");
        SpUtil.putMap(this, "TIMEINFO", recordTime);
    }
}
