/*
 * Lists the packages held by a connected client device, fetched over a CommunicationGates link,
 * and lets the user ask that client for one package's files or delete one. getNameDate chooses the
 * target IP in a fixed order: the client flagged current, then the IP saved in SharedPreferences,
 * then a MAC read from a cache file. It sends "get_client_package" to that IP. The callback
 * gathers the reply chunks in jsonList, parses them into packageBeen, and posts message 0 or 1 to
 * handler, which swaps in a new adapter and shows either the list or a placeholder text. Service
 * connection, pull-to-refresh, the "monitor" broadcast and message 100 on myHandler each rerun
 * getNameDate.
 */
package com.lannoro.vis.applications.eagvisresmanager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvisresmanager.R;
import com.lannoro.vis.applications.eagvisresmanager.adapter.PackageAdapter;
import com.lannoro.vis.applications.eagvisresmanager.model.PackageBean;
import com.lannoro.vis.applications.eagvisresmanager.ui.FileActivity;
import com.lannoro.vis.applications.resources.model.User;
import com.lannoro.vis.applications.resources.utils.QQRefreshHeader;
import com.lannoro.vis.applications.resources.utils.RefreshLayout;
import com.lannoro.vis.car.CommunicationGates;
import com.lannoro.vis.car.ICommunicationGages;
import com.lannoro.vis.common.EagvisConstants;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.entity.ClientEntity;
import com.lannoro.vis.entity.MessageHeaderEntity;
import com.lannoro.vis.utils.EagLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPacketFragment extends Fragment {

    TextView text_vis;
    ViewPager viewpager;
    ListView list_package;
    RefreshLayout refreshLayout;
    PackageAdapter packageAdapter;
    /**
     * Rows shown by the list; the same list object is given to each new PackageAdapter, and it is
     * replaced or cleared from the callback and from getNameDate.
     */
    ArrayList<PackageBean> packageBeen = new ArrayList<>();
    /**
     * Reply chunks collected until one ending in "@" arrives; it is emptied only after that final
     * chunk is handled.
     */
    List<String> jsonList=new ArrayList<>();
    /**
     * IP of the client that every request goes to; set by getNameDate and reused by the item
     * clicks.
     */
    String IPaddress="";
    /**
     * Clients that are not flagged current, rebuilt on each getNameDate run and searched when
     * matching the cached MAC.
     */
    List<User>  list=new ArrayList<>();
    private MyReceiver receiverBroad;

    /**
     * Static so code outside this fragment can reach the newest instance and trigger a reload;
     * each onCreateView replaces it.
     */
    public static MyHandler myHandler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without a parent, so layout params from the container are not
        // applied to the root view.
        View view=inflater.inflate(R.layout.fragment_package_eagaudioimage, null);

        text_vis= (TextView) view.findViewById(R.id.text_vis_p);
        list_package= (ListView) view.findViewById(R.id.list_package);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // This first adapter is replaced by handler whenever a reply arrives.
        packageAdapter=new PackageAdapter(getContext(),packageBeen);
        myHandler = new MyHandler();

        QQRefreshHeader header = new QQRefreshHeader(getActivity());
        refreshLayout.setRefreshHeader(header);
        // getNameDate runs on a new thread here; its reply is shown through handler, which also
        // ends the refresh animation.
        refreshLayout.setRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getNameDate();
                    }
                }).start();
            }
        });
        list_package.setAdapter(packageAdapter);
        list_package.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 asks the client for that package's files and sends only its url; any
                // other type sends url, name and coordinates with the delete command.
                if(packageBeen.get(position).getType()==1){
                    String url = packageBeen.get(position).getUrl();
                    getData(IPaddress,url);
                }else{
                    String url = packageBeen.get(position).getUrl();
                    String name = packageBeen.get(position).getName();
                    String latitude = packageBeen.get(position).getLatitude();
                    String longitude = packageBeen.get(position).getLongitude();
                    getCom(IPaddress,url,name,latitude,longitude);
                }

            }
        });
        // Its onServiceConnected callback calls getNameDate, so the first package request starts
        // as soon as the service binds.
        comGates = new CommunicationGates( "com.lannoro.vis.applications.eagvisresmanager", "android.intent.category.DEFAULT",receiveCallback);

        IntentFilter filter=new IntentFilter();
        receiverBroad = new MyReceiver();
        filter.addAction("monitor");
        // Registered here and unregistered in onDestroyView, once for each view made. These two
        // calls must stay paired.
        getContext().registerReceiver(receiverBroad,filter);

        init();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        text_vis.setClickable(true);
        // The dialog lists the users held by FileActivity.communicationUtil, not this fragment's
        // own list.
        text_vis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectUserDialogFragment connectUserDialogFragment = new ConnectUserDialogFragment(getActivity(),  FileActivity.communicationUtil.getUsers());
                connectUserDialogFragment.show(getActivity().getSupportFragmentManager(), "FileEditNameDialog");
            }
        });
    }
    /**
     * Message 100 is the only code it handles; other codes are ignored, and errors from the reload
     * are printed, not thrown.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 100) {
                  getNameDate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 返回应答的结果
     */
    Handler handler = new Handler() {
        // Both cases rebuild the adapter over packageBeen, so the list reflects whichever list
        // object that field points to at that moment.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Case 0 covers no client or an empty reply; an empty list shows the no_owner
                // text.
                case 0:
                    packageAdapter=new PackageAdapter(getContext(),packageBeen);
                    list_package.setAdapter(packageAdapter);
                    if(packageBeen == null || packageBeen.isEmpty()){
                        text_vis.setText(R.string.no_owner);
                        text_vis.setVisibility(View.VISIBLE);
                    }else{
                        refreshLayout.setVisibility(View.VISIBLE);
                        text_vis.setVisibility(View.GONE);
                    }
                    refreshLayout.refreshComplete();
                    break;
                // Case 1 follows a parsed reply; the no_data text is always set but stays visible
                // only when the list came out empty.
                case 1:
                    packageAdapter=new PackageAdapter(getContext(),packageBeen);
                    list_package.setAdapter(packageAdapter);
                    text_vis.setText(R.string.no_data);
                    if(packageBeen == null || packageBeen.isEmpty()){
                        text_vis.setVisibility(View.VISIBLE);
                    }else{
                        refreshLayout.setVisibility(View.VISIBLE);
                        text_vis.setVisibility(View.GONE);

                    }
                    refreshLayout.refreshComplete();
                    break;
            }
        };
    };

    /**
     * 通讯服务
     */
    private CommunicationGates comGates;
    /**
     * Sends a header-only message carrying just the command text; failures are printed and nothing
     * is retried.
     */
    public void sentData(String IPaddress, String CommandText) {
        try {
            MessageHeaderEntity message = new MessageHeaderEntity();
            message.setMessageBodyType(EagvisEnum.MessageBodyType.ONLY_HEADER);
            message.setExecutorAction("com.lannoro.vis.applications.eagvisresmanager");
            message.setExecutorCategory("android.intent.category.DEFAULT");
            message.setExecutorType(EagvisEnum.ExecutorType.ACTIVITY);
            message.setCommandText(CommandText);
            comGates.requestClient(IPaddress, message, receiveCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 与车机的通讯连接状态并返回数据
     */
    ICommunicationGages receiveCallback = new ICommunicationGages() {
        @Override
        public void requestProgress(EagvisEnum.RequestProgress flag, String proInfo) {
            EagLog.e(EagvisConstants.TAG_(this), flag + "  =============:  " + proInfo);
        }

        @Override
        public void onReceiveCommand(final String clientIp, final MessageHeaderEntity messageHeaderEntity) {
            // Replies without a command text are dropped before any list or chunk state changes.
            if (TextUtils.isEmpty(messageHeaderEntity.getCommandText())) {
                return;
            }
            // An empty body means the client has no packages, so the list is emptied and case 0
            // shows the placeholder.
            if (messageHeaderEntity.getMessageBody()==null|| messageHeaderEntity.getMessageBody().equals("")){
                if(packageBeen == null && packageBeen.isEmpty()){
                    packageBeen=new ArrayList<>();
                }else{
                    packageBeen.clear();
                }
                handler.sendEmptyMessage(0);

            }else{

                if(  packageBeen != null || !packageBeen.isEmpty()){
                    packageBeen = new ArrayList<>(); // not the shown adapter's list: this runs off the UI thread
                }

                // Each non-empty body is treated as one chunk of a JSON array and appended in
                // arrival order.
                String jsonResult = messageHeaderEntity.getMessageBody();
                Log.i("newClient", "getResponseResult: jsonResult ==== " + jsonResult);
                jsonList.add(jsonResult);
                // The body is non-empty here, so taking its last character is always in range; a
                // chunk such as "...]@" yields "@".
                String datas = jsonResult.substring(jsonResult.length() - 1, jsonResult.length());

                Log.e("newClient", "getResponseResult: datas  === " +datas );
                // The body arrives in chunks; "@" marks the last one
                if (datas.equals("@")) {
                    String jsonResults="";
                    // Chunks are joined in arrival order; for example "[{a}," then "{b}]@" join to
                    // "[{a},{b}]@".
                    for(int i=0;i<jsonList.size();i++){
                        jsonResults +=jsonList.get(i);
                    }
                    try {
                        // If parsing fails, packageBeen stays as it was before this chunk (it is
                        // replaced by a new list above), and message 1 is still sent, so the
                        // refresh spinner always stops.
                        JSONArray jsonArray = new JSONArray(jsonResults);
                        // Missing keys get the opt defaults: 0 for date and type, "" for the
                        // strings, so an entry without a type falls into the delete branch of the
                        // click handler.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jb = jsonArray.getJSONObject(i);
                            PackageBean pb = new PackageBean();
                            pb.setDate(jb.optLong("date"));
                            pb.setUrl(jb.optString("url"));
                            pb.setType(jb.optInt("type"));
                            pb.setName(jb.optString("name"));
                            pb.setLatitude(jb.optString("latitude"));
                            pb.setLongitude(jb.optString("longitude"));
                            packageBeen.add(pb);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent whether or not parsing succeeded, so the refresh spinner stops in both
                    // cases.
                    handler.sendEmptyMessage(1);
                    // Cleared only after the final chunk, so the next reply starts from an empty
                    // buffer.
                    jsonList.clear();
                }
            }

        }

        @Override
        public void onReceiveStream(String clientIp, MessageHeaderEntity messageHeaderEntity, int streamLength, byte[] stream) {
        }


        @Override
        public void onServiceConnected() {
            EagLog.i(EagvisConstants.TAG_(this), "onServiceConnected");
            // Loads the client list and starts the first package request as soon as the service is
            // bound.
            getNameDate();
        }

        @Override
        public void onServiceDisconnected() {
            EagLog.i(EagvisConstants.TAG_(this), "onServiceDisconnected");
        }
    };

    /**
     * Returns without doing anything while comGates is null; each exit path either sends
     * "get_client_package" to one IP or posts message 0.
     */
    public void getNameDate() {

        if (comGates != null) {
            // The user list is rebuilt from scratch on every call, so stale clients do not survive
            // a refresh.
            if(list ==null || list.isEmpty()){

            }else{
                list.clear();
            }
            JSONObject jsonObj = comGates.getEagvisClients();
            Iterator<String> it = jsonObj.keys();

            Log.i("newClient", "getNameDate: it = " +jsonObj.toString());



            // No clients at all empties the list and posts message 0, but the method then goes on
            // to the saved-IP and cache-file steps.
            if(jsonObj.toString().equals("{}")){
                if(packageBeen ==null || packageBeen.isEmpty()){

                }else{
                    packageBeen.clear();
                }
                handler.sendEmptyMessage(0);

            }

            // Each entry's key is used as that client's IP address, and its value is parsed as a
            // JSON object.
            while (it.hasNext()) {
                String key = it.next();

                try {
                    JSONObject user = new JSONObject(jsonObj.getString(key));
                    ClientEntity clientEntity = new ClientEntity();
                    clientEntity.setDeclaredFields(user);
                    // The first client flagged current wins: its IP is used and saved, and the
                    // method returns without checking the remaining keys.
                    if(clientEntity.getIsCurrent()){
                        IPaddress=clientEntity.getClientIp();
                        sentData(IPaddress,"get_client_package");
                        // commit() writes synchronously, so the saved IP is in place before the
                        // next call reads it.
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("DefaultData", Context.MODE_PRIVATE).edit();
                        editor.putString("IPaddress",IPaddress);
                        editor.commit();
                        return;
                    }else{
                        // Only clients that are not current are kept, for the MAC lookup below and
                        // for the user dialog.
                        User user1=new User();
                        user1.setIPadress(key);
                        user1.setName(clientEntity.getUserNick());
                        String userMac = clientEntity.getUserMac();
                        // The MAC field may hold several values separated by commas; "A,B" becomes
                        // {"A","B"} and either one can match.
                        String[] split = userMac.split(",");
                        user1.setMac(split);
                        user1.setPort(clientEntity.getClientPort()+"");
                        user1.setIsCurrent(clientEntity.getIsCurrent());
                        list.add(user1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            // Used only when no client was flagged current, so a previously saved IP takes
            // priority over the cached MAC.
            SharedPreferences preferences =   getActivity().getSharedPreferences("DefaultData", Context.MODE_PRIVATE);
            IPaddress=preferences.getString("IPaddress","");
            // An empty string means nothing was saved yet, which moves on to the cache file.
            if(!"".equals(IPaddress)){
                sentData(IPaddress,"get_client_package");
                return;
            }
            // The cache file holds a MAC; its lines are joined with no separator before comparing.
            File file=new File(Environment.getExternalStorageDirectory()+"/EAGVIS/Cache/address");
            if (file.exists()){
                try {
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(Environment.getExternalStorageDirectory()+"/EAGVIS/Cache/address"));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line_new = "";
                    while ((line_new = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line_new);
                    }
                    bufferedReader.close();
                    // The match needs the whole file text to equal one MAC entry exactly, with no
                    // trimming of spaces.
                    String cachedMac = stringBuilder.toString();
                    Log.i("newClient", "getNameDate: stringBuilder   ==========  "+cachedMac );
                    // Pick the client whose MAC matches the cached address
                    for(int i=0;i<list.size();i++){
                        for(int k=0;k<list.get(i).getMac().length;k++){
                            if(list.get(i).getMac()[k].equals(cachedMac)){
                                IPaddress=list.get(i).getIPadress();
                                sentData(IPaddress,"get_client_package");
                                return;
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Reached when no target was found: a fresh empty list makes case 0 show the no_owner
            // text.
            packageBeen=new ArrayList<>();
            handler.sendEmptyMessage(0);
        }
    }
    private void init() {

    }
    /**
     * Registered for the "monitor" action; every such broadcast reruns the full target selection
     * and request.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("newClient", "onReceive: 接收广播...................");
            getNameDate();
        }
    }
    /**
     * Asks the current client for the files of one package, identified only by its url, with
     * "get_client_one_file_package".
     */
    public void getData(String IPaddress,String url) {
        try {
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("url",url);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("newClient", "sentData: 获取数据传过去的命令  ==  " + jsonObject.toString());
            MessageHeaderEntity message = new MessageHeaderEntity();
            message.setMessageBodyType(EagvisEnum.MessageBodyType.JSON);
            message.setExecutorAction("com.lannoro.vis.applications.eagvisresmanager");
            message.setExecutorCategory("android.intent.category.DEFAULT");
            message.setExecutorType(EagvisEnum.ExecutorType.ACTIVITY);
            message.setCommandText("get_client_one_file_package");
            message.setMessageBody(jsonObject.toString());
            comGates.requestClient(IPaddress, message, receiveCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "get_client_delete_package" with url, name and coordinates; its reply comes back
     * through the same callback as the package list.
     */
    public void getCom(String IPaddress,String url,String name,String latitude,String longitude) {
        try {
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("url",url);
                jsonObject.put("name",name);
                jsonObject.put("latitude",latitude);
                jsonObject.put("longitude",longitude);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("newClient", "sentData: 获取数据传过去的命令  ==  " + jsonObject.toString());
            MessageHeaderEntity message = new MessageHeaderEntity();
            message.setMessageBodyType(EagvisEnum.MessageBodyType.JSON);
            message.setExecutorAction("com.lannoro.vis.applications.eagvisresmanager");
            message.setExecutorCategory("android.intent.category.DEFAULT");
            message.setExecutorType(EagvisEnum.ExecutorType.ACTIVITY);
            message.setCommandText("get_client_delete_package");
            message.setMessageBody(jsonObject.toString());
            comGates.requestClient(IPaddress, message, receiveCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removing the receiver here stops broadcasts from calling getNameDate after this view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(receiverBroad);
    }
}
