/*
 * Runs a dialer and contacts screen that works a phone reached through CommunicationUtil,
 * addressed by the IP held in driverIp. The keypad builds a number in phoneET. From three
 * characters on, each edit sends a search command, and clearing the field asks for the recent call
 * records. Replies reach receiveCallback, which hands record bodies to doRecords to reassemble
 * chunked JSON; doRecords then posts to mHandler, which rebuilds contactsList, refreshes the list
 * and caches it per driver in contactsMap and in shared preferences. Incoming-call commands for
 * the selected driver open a BottomDialog whose buttons send answer or reject commands, and the
 * "monitor" broadcast reselects or clears drivers as they go online or offline.
 */
package com.lannoro.vis.applications.eagvisphone.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoro.vis.applications.eagvisphone.R;
import com.lannoro.vis.applications.eagvisphone.adapter.ContactsAdapter;
import com.lannoro.vis.applications.eagvisphone.adapter.DriversAdapter;
import com.lannoro.vis.applications.eagvisphone.fragment.CallDialogFragment;
import com.lannoro.vis.applications.eagvisphone.model.Contacts;
import com.lannoro.vis.applications.eagvisphone.utils.BottomDialog;
import com.lannoro.vis.applications.resources.base.BaseFragmentActivity;
import com.lannoro.vis.applications.resources.model.User;
import com.lannoro.vis.applications.resources.ui.CommunicationUtil;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.car.ICommunicationGages;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.entity.ClientEntity;
import com.lannoro.vis.entity.MessageHeaderEntity;
import com.lannoro.vis.utils.EagLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * IP of the selected driver, where empty means none is chosen. The dialog buttons, the search
     * and incoming-call matching all key on it. It is set from the saved "driver" preference in
     * onCreate or by picking a driver from the list.
     */
    public static String driverIp = "";
    public static String driverName = "";
    /**
     * Contacts lists cached per driver IP and mirrored to shared preferences under "contactsMap"
     * after each completed load. onCreate empties both, so the first load in an activity instance
     * asks the phone again.
     */
    public static Map<String, ArrayList<Contacts>> contactsMap = new HashMap<>();
    private EditText phoneET;               //号码编辑框
    private ArrayList<Contacts> contactsList = new ArrayList<>();
    private TextView numKey0LL, numKey1LL, numKey10LL, numKey11LL;
    private LinearLayout numKey2LL, numKey3LL, numKey4LL, numKey5LL, numKey6LL, numKey7LL, numKey8LL, numKey9LL;
    private LinearLayout mLocationLL, mCallLL, contactsLL;
    private ImageView mDeleteLL, backIV;
    private TextView nameTV;
    private ListView mListView;             //显示通话记录的联系人
    private ContactsAdapter mAdapter;
    private CallDialogFragment callDialogFragment;
    private boolean isShow;
    private MyReceiver receiverBroad;
    private BottomDialog bottomDialog;
    private DriversAdapter driversAdapter;
    /**
     * One sender shared by every command here and handed to each CallDialogFragment;
     * getCommunicationUtil returns this same instance.
     */
    private CommunicationUtil communicationUtil = new CommunicationUtil();
    /**
     * Phone number to name, filled from every loaded record in case 100 and not cleared anywhere
     * here; an incoming call looks up its caller name in it.
     */
    Map<String, String> saveName = new HashMap<String, String>();
    /**
     * new Handler() binds to the looper of the thread that builds the activity, which is the main
     * thread, so the dialog and list updates below run there whatever thread the callback runs on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            /**================================================更新UI==========================================================================*/
            switch (msg.what) {
                // Values arrive in the Bundle built by the incoming-call branch of
                // onReceiveCommand under the same two keys.
                case 200://鹰车机传过来通知更新来电内容和号码
                    Bundle data = msg.getData();
                    final String incoming_number = data.getString("incoming_number");
                    String incoming_name = data.getString("incoming_name");
                    // A new dialog is built for each incoming call and kept in bottomDialog so
                    // that a later stop command can cancel it. Both buttons do nothing while
                    // driverIp is empty.
                    bottomDialog = new BottomDialog(PhoneActivity.this) {
                        @Override
                        public void btnAllow() {//发送接听电话指令
                            if (!"".equals(driverIp)) {
                                communicationUtil.sendOnlyHeaderCommand(driverIp, "get_client_answer_ringing_call", EagvisEnum.ExecutorType.ACTIVITY, "android.intent.action.phone.MAIN", receiveCallback);
                            }
                        }

                        @Override
                        public void btnRefuse() {  //发送拒接电话指令
                            if (!"".equals(driverIp)) {
                                communicationUtil.sendOnlyHeaderCommand(driverIp, "get_client_reject_call", EagvisEnum.ExecutorType.ACTIVITY, "android.intent.action.phone.MAIN", receiveCallback);
                            }
                        }
                    };
                    bottomDialog.setNumber(incoming_number);//来电号码
                    bottomDialog.setName(incoming_name);//来电姓名
                    bottomDialog.show();
                    break;
                // Reads listRecords, which doRecords sets just before posting this message.
                // Records are appended to contactsList, which doRecords has just replaced with an
                // empty list, so the screen shows only the latest reply. An empty array shows the
                // no-data toast and an empty list.
                case 100://通知更新电话界面
                    if (contactsList == null) {
                        contactsList = new ArrayList<>();
                    }
                    if (listRecords.length() == 0) {
                        EagvisApplication.EagToast(EagvisApplication.getInstance().getString(R.string.no_search_data), Toast.LENGTH_SHORT);
                        contactsList = new ArrayList<>();
                    }
                    for (int i = 0; i < listRecords.length(); i++) {
                        try {
                            // A record that is not a JSON object throws here and is skipped while
                            // the rest still load; missing fields become empty strings through
                            // optString.
                            JSONObject object = listRecords.getJSONObject(i);
                            String phoneNumber = object.optString("phoneNumber");//手机号
                            String phoneName = object.optString("phoneName");//名字
                            String date = object.optString("date");//时间
                            Contacts contacts = new Contacts();
                            contacts.setName(phoneName);
                            contacts.setPhone(phoneNumber);
                            contacts.setTime(date);
                            saveName.put(contacts.getPhone(), contacts.getName());
                            contactsList.add(contacts);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    mAdapter.refreshData(contactsList);
                    // Caches the list under the current driver and persists the whole map, so
                    // reselecting this driver reads it back without a new request.
                    PhoneActivity.contactsMap.put(driverIp, contactsList);
                    SpUtil.putMap(EagvisApplication.getInstance(), "contactsMap", contactsMap);
                    break;
            }
        }
    };
    /**
     * Receives the commands sent back to this activity's channel. onServiceConnected restores the
     * saved driver once the link is up.
     */
    ICommunicationGages receiveCallback = new ICommunicationGages() {
        @Override
        public void onServiceConnected() {
            defaultDriver();
        }

        @Override
        public void onReceiveCommand(final String clientIP, MessageHeaderEntity message) {
            // Commands without text are dropped before the log and the switch.
            if (TextUtils.isEmpty(message.getCommandText())) return;
            String strResult;
            EagLog.e("TagTel", "鹰信电话接受的数据为------: " + message.getMessageBody());
            /**================================================更新UI==========================================================================*/
            switch (message.getCommandText()) {
                case "get_client_phone_record":
                    strResult = message.getMessageBody();
                    // Record replies with an empty body are ignored here, while search replies
                    // below go to doRecords without this check.
                    if (strResult != null && !"".equals(strResult)) {   //手机记录
                        doRecords(strResult);
                    }
                    break;
                case "get_client_mobile_call"://有电话呼入;来电号码;来电人姓名
                    String incoming_number;
                    String incoming_name;
                    String ring_ip = "";
                    JSONObject object = null;
                    String data = message.getMessageBody();
                    try {
                        object = new JSONObject(data);
                        ring_ip = object.getString("ring_ip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //判断要不要弹出来电通知框
                    //1没有司机不弹出
                    if (communicationUtil.getUsers().isEmpty()) {
                        // With no online users only the no-driver toast appears, and the return
                        // leaves the whole method rather than just the switch.
                        EagvisApplication.EagToast(getString(R.string.no_driver_online), Toast.LENGTH_SHORT);
                        return;
                    }
                    //当前是否是需要接收电话的司机
                    if (ring_ip != null && ring_ip.equals(driverIp)) {
                        // Only a call ringing on the selected driver's phone raises the dialog;
                        // calls on other drivers are ignored. The number falls back to the
                        // unknown-number text, and the name comes from saveName, so a caller who
                        // is not among the loaded records shows as an unknown contact.
                        incoming_number = object.optString("incoming_number");
                        if (incoming_number == null || "".equals(incoming_number)) {
                            incoming_number = getString(R.string.unknow_telephone);
                        }
                        //查询通讯录
                        incoming_name = saveName.get(incoming_number);
                        if (incoming_name == null || "".equals(incoming_name)) {
                            incoming_name = getString(R.string.unknow_contact);
                        }
                        //通知UI更新 来电界面使用呈现
                        Message msgUI = mHandler.obtainMessage();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("incoming_number", incoming_number);
                        mBundle.putString("incoming_name", incoming_name);
                        msgUI.setData(mBundle);
                        msgUI.what = 200;
                        mHandler.sendMessage(msgUI);
                    }
                    break;
                case "get_client_mobile_stop"://有电话呼叫停止
                    // Closes the ringing dialog when the call stops. If no incoming call has been
                    // shown yet, bottomDialog is null and nothing happens.
                    if (bottomDialog != null) {
                        bottomDialog.cancel();
                    }
                    break;
                case "get_client_phone_search"://接收搜索回来的数据，并刷新列表
                    strResult = message.getMessageBody();
                    doRecords(strResult);
                    break;
            }
        }

        @Override
        public void onReceiveStream(String clientIP, MessageHeaderEntity message, int streamType, byte[] dates) {
        }

        @Override
        public void onServiceDisconnected() {
        }

        @Override
        public void requestProgress(EagvisEnum.RequestProgress requestProgress, String clientIP) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        // Registers receiveCallback for this activity's action and category. defaultDriver,
        // reached from onServiceConnected, uses nameTV and mAdapter, which initViews sets.
        communicationUtil.initCommunicationGates("android.intent.action.phone.MAIN", "android.intent.category.DEFAULT", receiveCallback);
        initViews();
        //开启广播
        IntentFilter filter = new IntentFilter();
        receiverBroad = new MyReceiver();
        // The "monitor" broadcast carries online and offline notices for drivers, handled in
        // MyReceiver.
        filter.addAction("monitor");
        registerReceiver(receiverBroad, filter);
        //删除之前保存的所有数据
        contactsMap.clear();
        // Empties the per-driver cache in memory and in preferences, so defaultDriver and any
        // driver picked after this request fresh records.
        SpUtil.putMap(EagvisApplication.getInstance(), "contactsMap", contactsMap);
        String driver = SpUtil.getString(this, "driver");
        if (driver != null && !"".equals(driver)) {
            driverIp = driver.split("@")[0];
            driverName = driver.split("@")[1];
        }
    }

    /**
     * Reselects the saved driver once it is among the online users. It broadcasts "selectClient"
     * with that user marked current, shows the name, takes the contacts from the cache or asks the
     * phone for them, and shows the contacts list with tap-to-call.
     */
    private void defaultDriver() {
        // driverIp starts as an empty string rather than null, so an unset driver passes this
        // check and reaches the user loop.
        if (driverIp == null) {
            EagvisApplication.EagToast(getString(R.string.setting_driver), Toast.LENGTH_SHORT);
            return;
        }
        ArrayList<User> listUser = communicationUtil.getUsers();
        if (!listUser.isEmpty()) {
            for (User user : listUser) {
                if (user.getIPadress().equals(driverIp)) {
                    ClientEntity clientEntity = new ClientEntity();
                    clientEntity.setDeclaredFields(user.getDeclaredFields());
                    clientEntity.setIsCurrent(true);
                    Intent broadCast = new Intent();
                    broadCast.setAction("selectClient");
                    broadCast.putExtra("clientEntity", clientEntity);
                    sendBroadcast(broadCast);
                    nameTV.setText(getString(R.string.driver) + "：" + driverName);
                    // An empty cache, such as right after onCreate, leads to a record request.
                    // Otherwise the cached list for this IP is used, and a request goes out only
                    // when this driver has no entry.
                    Map map = SpUtil.getMap(EagvisApplication.getInstance(), "contactsMap");
                    if (map == null || map.isEmpty()) {
                        //获取联系人列表
                        communicationUtil.sendOnlyHeaderCommand(driverIp, "get_client_phone_record", EagvisEnum.ExecutorType.ACTIVITY, "android.intent.action.phone.MAIN", receiveCallback);
                    } else {
                        //map中获取联系人列表
                        contactsList = (ArrayList<Contacts>) map.get(driverIp);
                        if (contactsList == null) {
                            communicationUtil.sendOnlyHeaderCommand(driverIp, "get_client_phone_record", EagvisEnum.ExecutorType.ACTIVITY, "android.intent.action.phone.MAIN", receiveCallback);
                        }
                        mAdapter.refreshData(contactsList);
                    }
                    //拨打电话
                    mListView.setAdapter(mAdapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Contacts contacts = contactsList.get(position);
                            callDialogFragment = new CallDialogFragment(communicationUtil, contacts.getPhone());
                            callDialogFragment.show(getSupportFragmentManager(), "ClassPhone");
                        }
                    });
                }
            }
        }
    }

    /**
     * Each keypad key appends its character by replacing the whole text. This fires the
     * TextWatcher from initViews and so may send a search.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {//返回
            finish();
        } else if (id == R.id.ll_num0) {
            String num = phoneET.getText().toString() + "0";
            phoneET.setText(num);
        } else if (id == R.id.ll_num1) {
            String num = phoneET.getText().toString() + "1";
            phoneET.setText(num);
        } else if (id == R.id.ll_num2) {
            String num = phoneET.getText().toString() + "2";
            phoneET.setText(num);
        } else if (id == R.id.ll_num3) {
            String num = phoneET.getText().toString() + "3";
            phoneET.setText(num);
        } else if (id == R.id.ll_num4) {
            String num = phoneET.getText().toString() + "4";
            phoneET.setText(num);
        } else if (id == R.id.ll_num5) {
            String num = phoneET.getText().toString() + "5";
            phoneET.setText(num);
        } else if (id == R.id.ll_num6) {
            String num = phoneET.getText().toString() + "6";
            phoneET.setText(num);
        } else if (id == R.id.ll_num7) {
            String num = phoneET.getText().toString() + "7";
            phoneET.setText(num);
        } else if (id == R.id.ll_num8) {
            String num = phoneET.getText().toString() + "8";
            phoneET.setText(num);
        } else if (id == R.id.ll_num9) {
            String num = phoneET.getText().toString() + "9";
            phoneET.setText(num);
        } else if (id == R.id.ll_num10) {
            String num = phoneET.getText().toString() + "*";
            phoneET.setText(num);
        } else if (id == R.id.ll_num11) {
            String num = phoneET.getText().toString() + "#";
            phoneET.setText(num);
        } else if (id == R.id.ll_location) {

        } else if (id == R.id.ll_call) {//拨打电话
            // Empty input does nothing. Numbers up to 11 characters open the call dialog, and
            // longer ones only show the number-error toast: "12345678901" opens the dialog, and
            // one more digit gives the toast.
            String phone = phoneET.getText().toString();
            if (phone.length() == 0) {
                return;
            }
            if (phone != null && driverIp != null) {
                if (phone.length() <= 11) {
                    callDialogFragment = new CallDialogFragment(communicationUtil, phone);
                    callDialogFragment.show(getSupportFragmentManager(), "ClassPhone");
                } else {
                    EagvisApplication.EagToast(getString(R.string.number_error), Toast.LENGTH_SHORT);
                }
            }

        } else if (id == R.id.iv_delete) {
            String phone = phoneET.getText().toString();
            if (phone.length() == 0) {
                return;
            }
            // Drops the last character; the empty check above keeps substring from getting a
            // negative end index.
            phone = phone.substring(0, phone.length() - 1);
            phoneET.setText(phone);
        }
        // Keeps the cursor at the end after each edit; branches that return early skip this step.
        phoneET.setSelection(phoneET.getText().toString().length());
    }

    /**
     * The sender a CallDialogFragment recreated by the system takes back.
     */
    public CommunicationUtil getCommunicationUtil() {
        return communicationUtil;
    }

    //初始化控件
    private void initViews() {
        backIV = (ImageView) findViewById(R.id.iv_back);
        backIV.setOnClickListener(this);
        backIV = (ImageView) findViewById(R.id.iv_back);
        phoneET = (EditText) findViewById(R.id.et_phone);
        nameTV = (TextView) findViewById(R.id.tv_name);
        numKey0LL = (TextView) findViewById(R.id.ll_num0);
        numKey0LL.setOnClickListener(this);
        numKey1LL = (TextView) findViewById(R.id.ll_num1);
        numKey1LL.setOnClickListener(this);
        numKey2LL = (LinearLayout) findViewById(R.id.ll_num2);
        numKey2LL.setOnClickListener(this);
        numKey3LL = (LinearLayout) findViewById(R.id.ll_num3);
        numKey3LL.setOnClickListener(this);
        numKey4LL = (LinearLayout) findViewById(R.id.ll_num4);
        numKey4LL.setOnClickListener(this);
        numKey5LL = (LinearLayout) findViewById(R.id.ll_num5);
        numKey5LL.setOnClickListener(this);
        numKey6LL = (LinearLayout) findViewById(R.id.ll_num6);
        numKey6LL.setOnClickListener(this);
        numKey7LL = (LinearLayout) findViewById(R.id.ll_num7);
        numKey7LL.setOnClickListener(this);
        numKey8LL = (LinearLayout) findViewById(R.id.ll_num8);
        numKey8LL.setOnClickListener(this);
        numKey9LL = (LinearLayout) findViewById(R.id.ll_num9);
        numKey9LL.setOnClickListener(this);
        numKey10LL = (TextView) findViewById(R.id.ll_num10);
        numKey10LL.setOnClickListener(this);
        numKey11LL = (TextView) findViewById(R.id.ll_num11);
        numKey11LL.setOnClickListener(this);
        mLocationLL = (LinearLayout) findViewById(R.id.ll_location);
        mLocationLL.setOnClickListener(this);
        mCallLL = (LinearLayout) findViewById(R.id.ll_call);
        mCallLL.setOnClickListener(this);
        mDeleteLL = (ImageView) findViewById(R.id.iv_delete);
        mDeleteLL.setOnClickListener(this);
        // A long press clears the whole number, which also fires the TextWatcher and so asks for
        // the recent records. Returning false leaves the press unconsumed, so the click handler
        // runs too and finds the field empty.
        mDeleteLL.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                phoneET.setText("");
                return false;
            }
        });
        mListView = (ListView) findViewById(R.id.lv_contacts);
        mListView.setVisibility(View.VISIBLE);
        // The adapter starts with the list that exists now, which is empty; later loads hand it
        // new lists through refreshData.
        mAdapter = new ContactsAdapter(this, contactsList);
        contactsLL = (LinearLayout) findViewById(R.id.ll_contacts);
        // Switches the shared ListView to the online drivers. Picking one saves it, swaps the view
        // back to that driver's contacts and rewires taps to place calls.
        contactsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<User> listUser = communicationUtil.getUsers();
                driversAdapter = new DriversAdapter(PhoneActivity.this, listUser);
                mListView.setAdapter(driversAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        User user = listUser.get(position);
                        String name = user.getName();
                        driverIp = user.getIPadress();
                        driverName = user.getName();
                        // Saved as "ip@name" so that onCreate can split it back at the "@".
                        SpUtil.putString(PhoneActivity.this, "driver", driverIp + "@" + driverName);
                        nameTV.setText(getString(R.string.driver) + "：" + name);
                        // Reset before loading. When the cache has nothing, the list stays empty
                        // until the record reply rebuilds it through doRecords.
                        contactsList = new ArrayList<>();
                        Map map = SpUtil.getMap(EagvisApplication.getInstance(), "contactsMap");
                        if (map == null || map.isEmpty()) {
                            //获取联系人列表
                            communicationUtil.sendOnlyHeaderCommand(driverIp, "get_client_phone_record", EagvisEnum.ExecutorType.ACTIVITY, "android.intent.action.phone.MAIN", receiveCallback);
                        } else {
                            contactsList = (ArrayList<Contacts>) map.get(driverIp);
                            if (contactsList == null) {
                                communicationUtil.sendOnlyHeaderCommand(driverIp, "get_client_phone_record", EagvisEnum.ExecutorType.ACTIVITY, "android.intent.action.phone.MAIN", receiveCallback);
                            }
                            mAdapter.refreshData(contactsList);
                        }
                        mListView.setAdapter(mAdapter);
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Contacts contacts = contactsList.get(position);
                                callDialogFragment = new CallDialogFragment(communicationUtil, contacts.getPhone());
                                callDialogFragment.show(getSupportFragmentManager(), "ClassPhone");
                            }
                        });

                    }
                });

            }
        });
        // TYPE_NULL keeps the soft keyboard away, so the number only changes through the keypad,
        // delete and long-press handlers.
        phoneET.setInputType(InputType.TYPE_NULL);
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EagLog.e("Tag", "----onTextChanged=" + s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                EagLog.e("Tag", "----beforeTextChanged=" + s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                EagLog.e("Tag", "----afterTextChanged=" + s.toString());
                // From three characters on, every change sends a search, and one or two characters
                // send nothing. Typing 1, 2, 3 sends nothing after "1" and "12", then
                // {"charsequence":"123"} after "123", and each later key sends the longer text.
                String charsequence = phoneET.getText().toString();
                //当监听到输入达到3个以后，发送命令，获取对应的手机记录
                if (charsequence.length() > 2) {
                    // No search is sent while no driver is selected.
                    if (PhoneActivity.driverIp.trim().length() <= 0) {
                        return;
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("charsequence", charsequence);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsonResult = object.toString();
                    communicationUtil.sendJsonCommand(PhoneActivity.driverIp, "get_client_phone_search", EagvisEnum.ExecutorType.ACTIVITY, "android.intent.action.phone.MAIN", jsonResult, receiveCallback);
                    EagLog.e("Tag", "-----------------当前IP地址-----------" + PhoneActivity.driverIp);
                }
                //当监听到输入小于1个的时候，再次发送命令，查询手机最近记录
                else if (charsequence.length() < 1) {
                    // An empty field asks for the recent records again, so the search results are
                    // replaced by them.
                    EagLog.e("Tag", "删除所有检索条件");
                    SpUtil.getMap(EagvisApplication.getInstance(), "contactsMap");
                    contactsList = new ArrayList<>();
                    communicationUtil.sendOnlyHeaderCommand(PhoneActivity.driverIp, "get_client_phone_record", EagvisEnum.ExecutorType.ACTIVITY, "android.intent.action.phone.MAIN", receiveCallback);
                }
            }
        });
    }


    /**
     * Collects reply chunks in listJsonResults until one ends with an end marker. It then joins
     * them, parses the "contact" array into listRecords and posts what=100 so that mHandler
     * rebuilds the list.
     */
    private void doRecords(String strResult) {
        EagLog.e("Tag", "newClient GET ALL手机端响应数据：" + strResult);
        if (strResult != null) {
            Message message = mHandler.obtainMessage();
            listJsonResults.add(strResult);
            String resultInfo = "";
            // Replaced on every chunk, so the handler run that follows appends only this reply's
            // records.
            contactsList = new ArrayList<>();
            // The last four characters of each chunk mark whether the reply is complete. For a
            // chunk ending "...]}####" the suffix read is "####"; a chunk shorter than four
            // characters (an empty search reply among them) ends nothing and stays buffered.
            String suffix = strResult.length() < 4 ? strResult : strResult.substring(strResult.length() - 4, strResult.length());
            // Both end markers finish the reply the same way. For the chunks "{"contact":[" and
            // "...]}@@#@", the first is only buffered, and the second completes the reply so the
            // two are joined in arrival order before parsing.
            if (suffix.equals("@@#@")) {
                for (int i = 0; i < listJsonResults.size(); i++) {
                    resultInfo += listJsonResults.get(i);
                }
                try {
                    JSONObject object = new JSONObject(resultInfo);
                    listRecords = object.getJSONArray("contact");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message.what = 100;
                mHandler.sendMessage(message);
                // Cleared after posting, so the next reply starts a new buffer.
                listJsonResults.clear();
            } else if (suffix.equals("####")) {
                for (int i = 0; i < listJsonResults.size(); i++) {
                    resultInfo += listJsonResults.get(i);
                }
                try {
                    JSONObject object = new JSONObject(resultInfo);
                    listRecords = object.getJSONArray("contact");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //通知刷新界面
                Message msg = mHandler.obtainMessage();
                msg.what = 100;
                mHandler.sendMessage(msg);
                listJsonResults.clear();
            }
        } else {
            EagLog.e("Tag", "数据为空");
        }
    }

    /**
     * Chunks of the reply being assembled, in arrival order; cleared when a marker chunk completes
     * the reply.
     */
    private List<String> listJsonResults = new ArrayList<>();
    /**
     * Records of the last completed reply, written by doRecords and read by case 100 of mHandler.
     */
    private JSONArray listRecords = new JSONArray();

    /**=========================================广播，更新列表获取手机记录============================================================**/
    class MyReceiver extends BroadcastReceiver {

        /**
         * Handles "monitor" broadcasts by their "flag" extra: "online" may reselect the saved
         * driver, and "offline" clears that driver's contacts.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing "flag" extra throws on equals and ends in the catch below, so that
                // broadcast is ignored.
                if (intent.getStringExtra("flag").equals("online")) {
                    communicationUtil.getUsers();
                    String driverIP = intent.getStringExtra("ip");
                    EagLog.e("Eagvis2018", driverIP + " 已经上线----");
                    // Only the selected driver coming back online is reselected through
                    // defaultDriver; for other drivers only the getUsers call runs.
                    if (driverIP.equals(PhoneActivity.driverIp)) {
                        defaultDriver();
                    }
                } else if (intent.getStringExtra("flag").equals("offline")) {
                    String driverIP = intent.getStringExtra("ip");
                    EagLog.e("Eagvis2018", driverIP + " 已经下线----");
                    ArrayList<User> listUser = communicationUtil.getUsers();
                    // Any driver going offline, not only the selected one, resets the label to the
                    // change-driver text and empties the visible contacts. The driver list is
                    // refreshed only if it has been opened.
                    nameTV.setText(PhoneActivity.this.getResources().getString(R.string.changer_driver));
                    if (driversAdapter != null) {
                        driversAdapter.refreshData(listUser);
                    }
                    mAdapter.refreshData(new ArrayList<Contacts>());
                    //移除map中的联系人
                    contactsMap.remove(driverIP);
                    SpUtil.putMap(EagvisApplication.getInstance(), "contactsMap", contactsMap);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
