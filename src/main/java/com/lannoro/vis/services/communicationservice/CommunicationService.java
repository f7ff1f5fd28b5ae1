/*
 * Runs the foreground service that receives client messages through a socket listener, keeps track
 * of connected clients, and answers other components through a bound interface. On creation it
 * clears the stored online-client list, starts the listener with recieveThread as the callback,
 * launches a subnet scan and starts the heartbeat loop. Finished messages arrive in
 * completeReceiving, which either handles handshakes, file, URL and navigation commands itself or
 * hands them to CommunicationUtils.executeCommand. Byte chunks go to
 * CommunicationUtils.pushStream. Clients live in the static CommunicationUtils.Clients map keyed
 * by IP, which the handshake paths write and the stub reads, while countMap holds per-IP heartbeat
 * seconds.
 */
package com.lannoro.vis.services.communicationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.lannoro.vis.applications.resources.service.ForegroundService;
import com.lannoro.vis.applications.resources.utils.ScanLannoroPI;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.car.ICommunicationGages;
import com.lannoro.vis.car.IntentOpenFile;
import com.lannoro.vis.car.communication.ICommunicationService;
import com.lannoro.vis.car.communication.IRemoteReceiveCallback;
import com.lannoro.vis.common.EagvisConstants;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.common.IReceiveThread;
import com.lannoro.vis.entity.ClientEntity;
import com.lannoro.vis.entity.MessageHeaderEntity;
import com.lannoro.vis.utils.EagLog;
import com.lannoro.vis.utils.EagvisUtils;
import com.lannoro.vis.utils.MapUtils;
import com.lannoro.vis.utils.SocketManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationService extends ForegroundService {

    /**
     * Created with no looper argument, so it posts to the looper of the thread that first loads
     * this class; the heartbeat reschedules itself through it and onDestroy clears it.
     */
    private static Handler handler = new Handler();
    /**
     * Static and shared with MyOnlineCheck, which sends heartbeat commands through it; onCreate
     * must initialise its gates before any send, or the send fails inside its own catch.
     */
    public static CommunicationUtil communicationUtil = new CommunicationUtil();
    /**
     * Seconds since the last heartbeat command for each client IP, grown by 3 on each 3-second
     * tick and cleared in onCreate.
     */
    private static Map<String, Integer> countMap = new HashMap<>();

    /**
     * Plays the location sound for navigation commands; the previous player is reset before a new
     * one is created.
     */
    private MediaPlayer mp;
    private OnlineCheckThread onlineCheckThread;

    @Override
    public void onCreate() {
        // Registered before super.onCreate so the selectClient broadcast is handled as soon as the
        // service exists; unregistered in onDestroy.
        registerReceiver();
        //清空在线客户端共享数据
        SharedPreferences share = getSharedPreferences("onlineClients", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // commit writes synchronously, so the stale online entries are gone before the listener
        // below can add new ones.
        editor.clear();
        editor.commit();
        EagLog.e(EagvisConstants.TAG_(this),"在线客户端共享数据清空！");
        super.onCreate();
        EagvisApplication.EagToast(EagvisApplication.getInstance().getString(R.string.communication_service), Toast.LENGTH_SHORT);
        // The gates must exist before MyOnlineCheck calls sendOnlyHeaderCommand, so this runs
        // before the heartbeat is started below.
        communicationUtil.initCommunicationGates("android.intent.action.myservice.COM","android.intent.category.DEFAULT",null);
        // Stopping first keeps a restarted service from leaving an earlier listener running on the
        // singleton.
        SocketManager.getInstance().stopListen();
        SocketManager.getInstance().startListen(EagvisEnum.ListenType.EAGVIS, recieveThread);
        EagLog.e(EagvisConstants.TAG_(this),"SocketManager.getInstance().startListen");
        //开启socket扫描线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ip = getIPAddress(EagvisApplication.getInstance());
                String[] ipCopy = ip.split("\\.");
                String url = ipCopy[0] + "." + ipCopy[1] + "." + ipCopy[2];
                Thread t1 = new Thread(new ScanLannoroPI(1, 50, url,ip));
                t1.start();
                Thread t2 = new Thread(new ScanLannoroPI(51, 100, url,ip));
                t2.start();
                Thread t3 = new Thread(new ScanLannoroPI(101, 150, url,ip));
                t3.start();
                Thread t4 = new Thread(new ScanLannoroPI(151, 200, url,ip));
                t4.start();
                Thread t5 = new Thread(new ScanLannoroPI(201, 255, url,ip));
                t5.start();
            }
        }).start();

        //心跳检测线程开启
        new MyOnlineCheck().start();
        // Reset so counts from an earlier service instance do not carry over.
        countMap.clear();
        MapUtils.context = EagvisApplication.getInstance();
    }

    //注册接收器
    public void registerReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("selectClient");
        registerReceiver(receiver,intentFilter);
    }
    /**
     * On a selectClient broadcast, marks the client carried in the clientEntity extra as offline
     * in the stored client list.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ClientEntity clientEntity = intent.getParcelableExtra("clientEntity");
            EagLog.e("广播在哪里瞎发的1", "CheckSocketConnect.扯淡false");
            CommunicationUtils.updateSharedPreferences(clientEntity,false);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every binder gets the stub below, which exposes receiver registration and read access to
        // the client map.
        return stub;
    }
    /**
     * Socket listener callback: completeReceiving handles finished messages, and onReceiveStream
     * passes byte chunks on.
     */
    private IReceiveThread recieveThread = new IReceiveThread() {

        @Override
        public void failureReceiving(String info) {
            EagLog.e(EagvisConstants.TAG_(this), "接收数据时异常，通信服务捕获：" + info);
        }

        /**
         * 处理无字节流的消息，或字节流处理完成后的消息
         */
        @Override
        public void completeReceiving(String remoteIp, MessageHeaderEntity messageHeader) {
            // Locks on this callback object, so messages from different sockets are handled one at
            // a time. Any exception in a message is swallowed by the catch at the end, and the
            // next message is still handled.
            synchronized (this) {
                try {
                    EagLog.i(EagvisConstants.TAG_(this), "看看MessageBody的值：" + messageHeader.getMessageBody());
                    EagLog.i(EagvisConstants.TAG_(this), "执行者类型：" + messageHeader.getExecutorType());
                    // 执行者为空 ， 直接对接
                    if (messageHeader.getExecutorType().equals(EagvisEnum.ExecutorType.NONE)) {
                        // 命令控制
                        switch (messageHeader.getCommandText()) {

                            // The map is keyed by IP, so a reconnecting client replaces its
                            // earlier entry instead of adding a second one. The body must be JSON,
                            // or the exception ends handling of this message.
                            case "client_shake_hands":
                                // 客户端握手

                                // 构建 ClientEntity
                                ClientEntity newClient = new ClientEntity();
                                // 根据握手 JSON 设置客户端字段
                                newClient.setDeclaredFields(new JSONObject(messageHeader.getMessageBody()));
                                // 设置 客户端 IP
                                newClient.setClientIp(remoteIp);
                                // 设置是否在线
                                newClient.setIsOnline(true);
                                // 已存在同 IP 的客户端时先移除
                                if (CommunicationUtils.Clients.get(newClient.getClientIp()) != null) {
                                    // 毁灭
                                    CommunicationUtils.Clients.remove(newClient.getClientIp());
                                    EagLog.e(EagvisConstants.TAG_(this), "已经存在一个，销毁完成。。。。");
                                }

                                // 添加进入 Clients
                                CommunicationUtils.Clients.put(newClient.getClientIp(), newClient);
                                EagLog.e(EagvisConstants.TAG_(this), "客户端上线：" + newClient.getClientIp());
                                EagLog.e("广播在哪里瞎发的1", "CheckSocketConnect.扯淡4");

                                // Writes the client as online to the stored list that the
                                // selectClient receiver later sets offline.
                                CommunicationUtils.updateSharedPreferences(newClient,true);
                                EagLog.e(EagvisConstants.TAG_(this), "我是第一个");
                                break;

                            case "open_file_intent":
                                // doFileCommand picks the folder from the header's file category
                                // and either opens the file or forwards the header.
                                doFileCommand(remoteIp, messageHeader);
                                break;

                            case "open_url_intent":
                                EagLog.e("newClient", "URL地址：" + messageHeader.getMessageBody());
                                IntentOpenFile.openUrl(null, messageHeader.getMessageBody());
                                break;

                            // The body must be a JSON object with name, url, latitude and
                            // longitude strings. A missing key or a non-numeric coordinate throws,
                            // and the catch drops the message.
                            case "open_map_intent": {
                                // 按坐标导航
                                String mapJson = messageHeader.getMessageBody();
                                EagLog.e("newClient", "地图JSON信息：" + mapJson);
                                if (mapJson != null && !"".equals(mapJson)) {
                                    SharedPreferences preferences = EagvisApplication.getInstance()
                                            .getSharedPreferences(EagvisApplication.getInstance().getPackageName(), Context.MODE_PRIVATE);
                                    preferences.edit();
                                    String navigation = preferences.getString("EAGVIS_DEFAULT_NAVIGATION", "");
                                    JSONObject mapInfo = new JSONObject(mapJson);
                                    String name = mapInfo.getString("name");
                                    mapInfo.getString("url");
                                    String latitude = mapInfo.getString("latitude");
                                    String longitude = mapInfo.getString("longitude");
                                    if (!"".equals(latitude) && !"".equals(longitude) && !"name".equals(name)) {
                                        double lat = Double.parseDouble(latitude);
                                        double lon = Double.parseDouble(longitude);
                                        // Resetting the previous player before replacing it stops
                                        // an earlier location sound from overlapping the new one.
                                        if (mp != null) {
                                            mp.reset();
                                        }
                                        mp = MediaPlayer.create(EagvisApplication.getInstance(), R.raw.location_voice);
                                        mp.start();
                                        double[] location = {lat, lon};
                                        // 未设置默认导航时使用高德
                                        if (!"".equals(navigation)) {
                                            if (navigation.contains("com.autonavi")) {
                                                MapUtils.amapauto(name, location);
                                            } else if (navigation.contains("com.baidu.BaiduMap")) {
                                                MapUtils.baiduMap(name, location);
                                            } else if (navigation.contains("com.tencent")) {
                                                MapUtils.tencentMap(name, location);
                                            } else if (navigation.contains("com.google")) {
                                                MapUtils.googleMap(name, location);
                                            }
                                        } else {
                                            MapUtils.amapauto(name, location);
                                        }
                                    }
                                }
                                break;
                            }

                            // Uses the same sound and preference lookup as open_map_intent, but
                            // only two navigation apps get keywords; any other non-empty stored
                            // default launches nothing.
                            case "open_keywords_intent": {
                                // 按关键字导航
                                String keywords = messageHeader.getMessageBody();
                                if (keywords != null && !"".equals(keywords)) {
                                    SharedPreferences preferences = EagvisApplication.getInstance()
                                            .getSharedPreferences(EagvisApplication.getInstance().getPackageName(), Context.MODE_PRIVATE);
                                    preferences.edit();
                                    String navigation = preferences.getString("EAGVIS_DEFAULT_NAVIGATION", "");
                                    if (mp != null) {
                                        mp.reset();
                                    }
                                    mp = MediaPlayer.create(EagvisApplication.getInstance(), R.raw.location_voice);
                                    mp.start();
                                    if (!"".equals(navigation)) {
                                        if (navigation.contains("com.autonavi")) {
                                            MapUtils.amapautoKeywords(keywords);
                                        } else if (navigation.contains("com.baidu.BaiduMap")) {
                                            MapUtils.baiduMapKeywords(keywords);
                                        }
                                    } else {
                                        MapUtils.amapautoKeywords(keywords);
                                    }
                                }
                                break;
                            }

                            default:
                                break;

                        }
                    } else {
                        EagLog.i(EagvisConstants.TAG_(this), "onExecuteCommand 中执行命令，activity 或者 service" +
                                ",onExecuteCommand 中执行命令，action = " + messageHeader.getExecutorAction());
                        // 交给命令执行者 执行
                        synchronized (this) {
                            // This lock is on the same object as the outer one, so it is
                            // re-entered at once and adds no further ordering.
                            CommunicationUtils.executeCommand(remoteIp, messageHeader);
                        }
                    }
                } catch (Exception e) {
                }
            }

        }

        @Override
        public void onReceiveStream(String remoteIp, MessageHeaderEntity messageHeader, int streamFlag, byte[] byteStream) {
            // Chunks are forwarded with the sender IP alongside them. byteStream must be non-null,
            // because its length is logged first.
            EagLog.i(EagvisConstants.TAG_(this), "通信服务中接受字节流时 flag = " + streamFlag + ",字节流 size：" + byteStream.length);
            //TODO 如果有多个客户端都在传，怎么识别
            CommunicationUtils.pushStream(remoteIp, messageHeader, streamFlag, byteStream);
        }


        @Override
        public void startListen(int port) {

        }
    };
    private ICommunicationService.Stub stub = new ICommunicationService.Stub() {
        public void registerReceiver(String actionName, String actionCategory, IRemoteReceiveCallback remoteReceiveCallback) {

            EagLog.e(EagvisConstants.TAG_(this), "CommunicationService 收到命令接收器注册：" + actionName + " = " +
                    remoteReceiveCallback);
            CommunicationUtils.registerReceiver(actionName, actionCategory, remoteReceiveCallback);
        }

        // Returns a JSON object keyed by IP holding each online client's toJsonObject. Offline
        // clients are left out, and an empty map gives {}. Any error returns -1: followed by the
        // exception text instead of JSON.
        public String getEagvisClients() {
            String clientsJson;
            try {
                JSONObject jsonObject = new JSONObject();
                for (ClientEntity clientEntity : CommunicationUtils.Clients.values()) {
                    if (clientEntity.getIsOnline()) {
                        jsonObject.put(clientEntity.getClientIp(),clientEntity.toJsonObject());
                    }
                }
                clientsJson = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                clientsJson = "-1:" + e;
            } catch (Exception e) {
                e.printStackTrace();
                clientsJson = "-1:" + e;
            }
            return clientsJson;
        }


        // 获得某个 ip 的 端口
        public int getClientPort(String clientIp) {
            int port;
            try {
                // An unknown IP makes clientEntity null, and the resulting exception is turned
                // into -1 so callers can test for it.
                ClientEntity clientEntity = CommunicationUtils.Clients.get(clientIp);
                port = clientEntity.getClientPort();
            } catch (Exception e) {
                e.printStackTrace();
                port = -1;
            }
            return port;
        }

    };

    /**
     * Handles a body that EagvisUtils.toCommands splits into a command and its JSON. Unlike
     * client_shake_hands, handshake_info keeps an existing client with the same IP and ignores the
     * new one, and it does not set the online flag.
     */
    private void doJsonData(String remoteIp, MessageHeaderEntity messageHeader) {

        EagLog.i(EagvisConstants.TAG_(this), "收到：" + messageHeader.getMessageBody());

        try {
            String json[] = EagvisUtils.toCommands(messageHeader.getMessageBody());
            String command = json[0];
            switch (command) {

                // ----------------------------- 握手 ---------------------------------
                // 客户端上线
                case "handshake_info":
                    // Eagvis 客户端握手
                    EagLog.e(EagvisConstants.TAG_(this), "Eagvis 客户端握手信息：" + messageHeader.getMessageBody());

                    // 构建 ClientEntity
                    ClientEntity newClient = new ClientEntity();
                    // 根据握手 JSON 设置客户端字段
                    newClient.setDeclaredFields(new JSONObject(json[1]));
                    // 设置 客户端 IP
                    newClient.setClientIp(remoteIp);


                    // 已存在同 IP 的客户端时不再添加
                    if (CommunicationUtils.Clients.get(newClient.getClientIp()) != null) {
                        EagLog.e(EagvisConstants.TAG_(this), "已经存在一个，销毁完成。。。。");
                        return;
                    }

                    // 添加进入 Clients
                    CommunicationUtils.Clients.put(newClient.getClientIp(), newClient);
                    EagLog.e(EagvisConstants.TAG_(this), "客户端上线：" + newClient.getClientIp());
                    EagLog.e("广播在哪里瞎发的1", "CommunicationService.doJsonData()" );

                    CommunicationUtils.updateSharedPreferences(newClient,true);
                    EagLog.e(EagvisConstants.TAG_(this), "我是第二个" );
                    break;
                case "get_music_file":
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            EagLog.e(EagvisConstants.TAG_(this), "处理 doJsonData（） 数据时 JSONException 异常：" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            EagLog.e(EagvisConstants.TAG_(this), "处理 doJsonData（） 数据时 Exception 异常：" + e.toString());
        }
    }

    /**
     * Saves nothing itself: it builds the folder under external storage that matches the header's
     * file category, then forwards temporary files and opens all others.
     */
    private void doFileCommand(String remoteIp, MessageHeaderEntity messageHeader) {
        try {
            // 默认路径
            String path = Environment.getExternalStorageDirectory().toString() + "/EAGVIS";
            EagLog.e(EagvisConstants.TAG_(this), "开始处理客户端 分享 or 缓存 过来的文件");
            switch (messageHeader.getFileCategory()) {
                case MUSIC:
                    path = path + File.separator + "Music";
                    break;
                case MOVIES:
                    path = path + File.separator + "Movies";
                    break;
                case PICTURES:
                    path = path + File.separator + "Pictures";
                    break;
                case SYN:
                    path = path + File.separator + "Syn";
                    break;
                case TEMP:
                    path = path + File.separator + "Temp";
                    // 每个客户端单独的临时文件夹
                    path = path + File.separator + remoteIp;
                    EagLog.e(EagvisConstants.TAG_(this), "临时文件夹:" + remoteIp);
                    break;
                case OTHER:
                    path = path + File.separator + "Other";
                    break;
                default:
                    break;
            }
            // Temporary files are not opened here; the whole header goes to
            // CommunicationUtils.executeCommand with the sender IP.
            if (messageHeader.getFileCategory().equals(EagvisEnum.FileCategory.TEMP)) {
                // 已收取到 临时文件
                Intent intent = new Intent();
                // 添加action
                intent.setAction(messageHeader.getExecutorAction());
                // 使用 Json 的方式传递 正在播放 文件名
                JSONObject jsonInfo = new JSONObject();
                try {
                    jsonInfo.put("play_client_music", messageHeader.getSimpleFileName());
                } catch (JSONException e) {
                    e.printStackTrace();
                    EagLog.w(EagvisConstants.TAG_(this), "缓存文件结束后，启动 Action 执行命令时异常：" + e.toString());
                }
                // 直接调起 执行命令
                CommunicationUtils.executeCommand(remoteIp, messageHeader);
            } else {
                // 接收到的 正式文件 ，直接调起 系统 打开
                String fileName = messageHeader.getSimpleFileName();
                // The file name comes from the remote header, so the file is only opened if it
                // resolves inside the category folder.
                if (!isInsideFolder(path, fileName)) {
                    EagLog.e(EagvisConstants.TAG_(this), "文件路径不在目标文件夹内：" + fileName);
                    return;
                }
                IntentOpenFile.open(path + File.separator + fileName);

            }
        } catch (Exception e) {
            e.printStackTrace();
            EagLog.e(EagvisConstants.TAG_(this), "未指定执行者时，文件处理 （doFileCommand） 异常 Exception ：" + e.toString());
        }
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes . and .. parts, and requires the
     * target to start with the folder plus a separator. For example, folder /sdcard/EAGVIS/Music
     * with ../x.mp3 resolves to /sdcard/EAGVIS/x.mp3 and fails. The separator also rejects a
     * sibling such as Music2, and an empty name fails because it resolves to the folder itself.
     */
    private static boolean isInsideFolder(String folder, String fileName) throws java.io.IOException {
        if (fileName == null) {
            return false;
        }
        String basePath = new File(folder).getCanonicalPath();
        String targetPath = new File(folder + File.separator + fileName).getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    @Override
    public void onDestroy() {
        // Clearing every callback stops MyOnlineCheck from reposting itself; a tick that is
        // already running still finishes.
        super.onDestroy();
        //停止心跳检测循环，重建时 onCreate 会重新开启
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
    }

    public static String getIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ip = intToIp(wifiInfo.getIpAddress());
        EagLog.e("getIPAddress", "getIPAddress: " + ip);
        return "0.0.0.0".equals(ip) || "".equals(ip) || ip == null ? "192.168.43.1" : ip;
    }

    /**
     * The int holds the address least significant byte first, so the low byte becomes the first
     * octet. For example, 0x0101A8C0 gives 192.168.1.1.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * The first run starts on its own thread from onCreate. Later runs come from
     * handler.postDelayed, which calls run() on the handler's thread rather than starting a new
     * thread.
     */
    private static class MyOnlineCheck extends Thread {
        @Override
        public void run() {
            //先立即检查一次
            new Thread(new OnlineCheckThread()).start();

            for (Map.Entry<String, ClientEntity> client : CommunicationUtils.Clients.entrySet()) {
                ClientEntity entity = client.getValue();
                // A client seen for the first time starts at 0 before the increment, so its first
                // stored value is 3.
                if (!countMap.containsKey(entity.getClientIp())){
                    countMap.put(entity.getClientIp(),0);
                }
                int seconds = countMap.get(entity.getClientIp());
                seconds = seconds +3;
                countMap.put(entity.getClientIp(),seconds);
            }
            Set<String> keySet = countMap.keySet();
            for (String key : keySet) {
                Integer seconds = countMap.get(key);
                EagLog.e("countMap","ip："+key+"  秒："+seconds);
                // Matches only exact values. For example, 60 ticks of 3 seconds reach 180, about
                // three minutes after the client was first counted.
                if (seconds == 180 || seconds == 240) {
                    // The callback does nothing, so any reply is ignored, and the count is reset
                    // after the send whether or not it got through.
                    communicationUtil.sendOnlyHeaderCommand(key,"send_pant_lightenscreen", EagvisEnum.ExecutorType.ACTIVITY,"android.intent.action.myservice.COM",new ICommunicationGages(){

                        @Override
                        public void onReceiveCommand(String remoteIP, MessageHeaderEntity messageHeaderEntity) {

                        }

                        @Override
                        public void onReceiveStream(String remoteIP, MessageHeaderEntity messageHeaderEntity, int null_EndFlag_OtherFlag, byte[] bytes) {

                        }

                        @Override
                        public void onServiceDisconnected() {

                        }

                        @Override
                        public void onServiceConnected() {

                        }

                        @Override
                        public void requestProgress(EagvisEnum.RequestProgress progress, String ip) {

                        }
                    });
                    countMap.put(key, 0);
                }
            }
            // Reposts this same object every 3000 ms until onDestroy clears the handler.
            handler.postDelayed(this,3000);
        }
    }
}
