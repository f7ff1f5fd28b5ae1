/*
 * Routes incoming messages to callback receivers keyed by the string action + "-" + category, and
 * caches requests that arrive before their receiver exists. executeCommand and pushStream look
 * that key up in COMMAND_RECEIVERS. If the lookup misses or the callback throws, executeCommand
 * caches the request and launches the matching activity or service through startIntent, while
 * pushStream only caches it. When a component later calls registerReceiver, each cached request
 * with the same key is replayed and removed from INTENT_COMMANDS. The class also holds the shared
 * Clients map, saves client records to preferences, broadcasts online status and checks
 * reachability with ping.
 */
package com.lannoro.vis.services.communicationservice;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.car.communication.IRemoteReceiveCallback;
import com.lannoro.vis.common.EagvisConstants;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.entity.ClientEntity;
import com.lannoro.vis.entity.MessageHeaderEntity;
import com.lannoro.vis.utils.EagLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommunicationUtils {

    /**
     * Keyed by client IP address; updateSharedPreferences writes it and OnlineCheckThread reads
     * each entry to probe the client.
     */
    public static Map<String, ClientEntity> Clients = new HashMap<>();   //客户端集合

    /**
     * Maps an "action-category" key to the callback that handles it; registering again with the
     * same key replaces the earlier callback.
     */
    public static Map<String, IRemoteReceiveCallback> COMMAND_RECEIVERS = new HashMap<String, IRemoteReceiveCallback>();

    /**
     * Requests waiting for a receiver, in arrival order; pushStream and startIntent add to it, and
     * only a successful delivery in registerReceiver removes an entry.
     */
    private static List<RequestCaching> INTENT_COMMANDS = new ArrayList<RequestCaching>();

    public synchronized static void registerReceiver(String Action, String Category, IRemoteReceiveCallback Receiver) {
        String lsExecutor = Action + "-" + Category;    //用 Action+类别 作为唯一id
        COMMAND_RECEIVERS.put(lsExecutor, Receiver);
        EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "注册接收器成功：" + Receiver + ",接收器总数：" + COMMAND_RECEIVERS.size() + ".待执行执行命令数：" + INTENT_COMMANDS.size());
        //遍历缓存的 Action 请求, 如果 Action 是本次新注册的, 则执行缓存的命令
        for (Iterator<RequestCaching> iterator = INTENT_COMMANDS.iterator(); iterator.hasNext(); ) {
            RequestCaching caching = iterator.next();
            // Uses the same key format that RequestCaching.getIntentId builds, so a request for
            // action "A" and category "B" is delivered only on a registration of "A-B".
            if (caching.getIntentId().equals(lsExecutor)) {
                try {
                    // A non-null buffer marks a stream request from pushStream; requests cached by
                    // startIntent carry a null buffer and are replayed as plain commands.
                    if (caching.getStreamBuffer() != null) {
                        Receiver.onReceiveStream(caching.getRemoteIpAddress(), caching.getHeader().getWholeMessage().toString(), caching.getStreamFlag(), caching.getStreamBuffer());
                    } else {
                        Receiver.onReceiveCommand(caching.getRemoteIpAddress(), caching.getHeader().getWholeMessage().toString());
                    }
                    // Removal goes through the iterator so the loop can continue, and it runs only
                    // after the callback returns; a request whose delivery throws stays cached for
                    // the next registration with that key.
                    iterator.remove();
                    EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "执行后，把 caching 对象清除:" + caching);
                } catch (Exception e) {
                    e.printStackTrace();
                    EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "命令接收器注册成功以后，在该接收器上执行未执行的命令时异常:" + e);
                }
            }
        }
    }

    /**
     * Delivers the whole message text to the receiver registered for the header's action and
     * category. If no receiver is found or the callback throws, the request goes to startIntent,
     * which caches it and starts the target component so that the component's registration can
     * replay it.
     */
    public synchronized static void executeCommand(String remoteIpAddress, MessageHeaderEntity header) {
        String command = header.getWholeMessage().toString();
        EagvisApplication app = EagvisApplication.getInstance();
        String lsExecutor = header.getExecutorAction() + "-" + header.getExecutorCategory();
        EagvisEnum.ExecutorType type = header.getExecutorType();
        EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "命令接收器总数：" + COMMAND_RECEIVERS.size());
        // With an empty registry, background processes that resolve this action and category are
        // killed before the launch below; the lookup that follows always misses in this case.
        if (CommunicationUtils.COMMAND_RECEIVERS.size() <= 0) {
            try {
                EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "没有命令接收器,准备 kill 所有包含 Action，Category 的进程");
                killBgProcessesByAction(app, header.getExecutorAction(), header.getExecutorCategory());
            } catch (Exception e) {
                EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "kill" + header.getExecutorAction() + "出现异常：" + e);
            }
        }
        IRemoteReceiveCallback receiver = CommunicationUtils.COMMAND_RECEIVERS.get(lsExecutor);
        if (receiver != null) {
            EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "找到接收器：" + receiver);
            try {
                EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "在接收器上准备执行 onReceiveCommand：" + "Receiver = " + receiver + ",clientIp = " + remoteIpAddress + ",command = " + command);
                receiver.onReceiveCommand(remoteIpAddress, command);
                EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "在 Global 执行 recieveCommand 命令：" + receiver);
            } catch (Exception e) {
                EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "Global 找到了 接收器 但是出现了异常:" + e + "!可能是注册命令接收器的应用死掉了,重启它");
                // Dropping the failed receiver makes the next message for this key also go through
                // startIntent instead of the same callback.
                COMMAND_RECEIVERS.remove(lsExecutor);
                // The flag -110 is passed with a null buffer, so registerReceiver later replays
                // this entry through onReceiveCommand.
                startIntent(remoteIpAddress, header, -110, null);
            }
        } else {
            EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "找不到接收器：" + lsExecutor);
            startIntent(remoteIpAddress, header, -110, null);
        }
    }

    /**
     * Stream counterpart of executeCommand that hands a byte buffer and its flag to the registered
     * receiver. On a miss it only caches the request and starts no component. When the receiver
     * throws, that receiver is removed and the buffer is not cached, so this buffer is not
     * delivered again.
     */
    public synchronized static void pushStream(String remoteIpAddress, MessageHeaderEntity header, int streamFlag, byte[] buffer) {
        EagvisApplication app = EagvisApplication.getInstance();
        String lsExecutor = header.getExecutorAction() + "-" + header.getExecutorCategory();
        EagvisEnum.ExecutorType type = header.getExecutorType();
        IRemoteReceiveCallback receiver;
        receiver = CommunicationUtils.COMMAND_RECEIVERS.get(lsExecutor);
        if (receiver != null) {
            EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "准备推送字节流：" + buffer.length + (".." + "接收器：" + receiver));
            try {
                receiver.onReceiveStream(remoteIpAddress, header.getWholeMessage().toString(), streamFlag, buffer);
            } catch (Exception e) {
                e.printStackTrace();
                EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class.getSimpleName()), "找到了接收器,但是出现了异常:" + e);
                EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class.getSimpleName()), "!可能是注册命令接收器的应用死掉了,重启它");
                COMMAND_RECEIVERS.remove(lsExecutor);
            }
        } else {
            EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "命令接收器总数：" + CommunicationUtils.COMMAND_RECEIVERS.size());
            if (CommunicationUtils.COMMAND_RECEIVERS.size() <= 0) {
                try {
                    EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "没有命令接收器,准备 kill 所有包含 Action，Category 的进程");
                    killBgProcessesByAction(app, header.getExecutorAction(), header.getExecutorCategory());
                } catch (Exception e) {
                    EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "kill" + header.getExecutorAction() + "出现异常：" + e);
                }
            }
            EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "找不到接收器：" + lsExecutor + " ，准备启动！");
            // The buffer passed in is stored as given, so a non-null buffer is later replayed
            // through onReceiveStream when a matching receiver registers.
            RequestCaching caching = new RequestCaching(remoteIpAddress, header, streamFlag, buffer);
            CommunicationUtils.INTENT_COMMANDS.add(caching);
        }
    }

    /**
     * Caches the request first and then starts the executor named by the header; the cache entry
     * stays even if the start throws, so a later registration still receives it.
     */
    private synchronized static void startIntent(String remoteIpAddress, MessageHeaderEntity header, int streamFlag, byte[] buffer) {
        RequestCaching caching = new RequestCaching(remoteIpAddress, header, streamFlag, buffer);
        //启动 Activity 或 Service
        EagvisApplication app = EagvisApplication.getInstance();
        EagvisEnum.ExecutorType type = header.getExecutorType();
        String lsAction = header.getExecutorAction();
        String lsCategory = header.getExecutorCategory();
        try {
            CommunicationUtils.INTENT_COMMANDS.add(caching);    //加入集合
            EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "把请求缓存对象:" + streamFlag + "，加入集合，集合数：" + INTENT_COMMANDS.size());
            Intent intent = new Intent();
            // Only the ACTIVITY and SERVICE types start anything; for any other type the request
            // is cached and nothing is launched.
            if (type.equals(EagvisEnum.ExecutorType.ACTIVITY)) {
                // A blank action or category is left off the intent rather than set as an empty
                // value.
                if (!lsAction.trim().equals("")) {
                    intent.setAction(lsAction);
                }
                if (!lsCategory.trim().equals("")) {
                    intent.addCategory(lsCategory);
                }
                // An application context has no task of its own, so starting an activity from it
                // needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
                EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "启动 Activity by Action：" + lsAction);
            } else if (type.equals(EagvisEnum.ExecutorType.SERVICE)) {
                if (!lsAction.trim().equals("")) {
                    intent.setAction(lsAction);
                }
                if (!lsCategory.trim().equals("")) {
                    intent.addCategory(lsCategory);
                }
                // Services are started with an explicit intent resolved from the implicit one,
                // because current Android releases reject implicit intents in startService.
                Intent newIntent = new Intent(createBaseServiceIntent(app, intent));
                app.startService(newIntent);
                EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "启动 Service by Action：" + newIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "启动 Action(" + lsAction + ") 异常：" + e);
        }
    }

    /**
     * Returns an intent that can be used to create a service.
     *
     * @param context The application's environment.
     * @param intent  The base intent from which to create an explicit intent, must not be null.
     * @return An explicit intent for the service, or null if not exactly one service matches.
     */
    public static Intent createBaseServiceIntent(Context context, Intent intent) {
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentServices(intent, 0);

        // For example, if two installed services match the intent, size is 2 and the method
        // returns null instead of choosing one; zero matches also return null.
        if (resInfos == null || resInfos.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resInfos.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // Copying the base intent keeps its action, categories and extras, and setComponent then
        // pins it to the single resolved service.
        Intent ret = new Intent(intent);
        ret.setComponent(component);

        return ret;
    }

    /**
     * 根据Action名杀死后台进程
     *
     * @param context     上下文,Activity或者Service中的this
     * @param strAction   后台进程的Action名 例如 android.intent.action.MAIN
     * @param strCategory 后台进程的Category名
     * @return 总是返回 true
     */
    public static boolean killBgProcessesByAction(Context context, String strAction, String strCategory) {
        // Resolves services first and then activities for the action and category, and kills
        // background processes for the package of each match. A package that matches in both lists
        // is passed to killBackgroundProcesses twice. Any exception is logged and stops further
        // kills.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Intent intent = new Intent(strAction);
            intent.addCategory(strCategory);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
            for (int i = 0; i < services.size(); i++) {
                ServiceInfo info = services.get(i).serviceInfo;
                // 杀死后台服务
                am.killBackgroundProcesses(info.packageName);
                EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "成功杀死：" + info.packageName);
            }

            List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
            for (int i = 0; i < resolveInfo.size(); i++) {
                ActivityInfo info = resolveInfo.get(i).activityInfo;
                // 杀死 Activity 所在的后台进程
                am.killBackgroundProcesses(info.packageName);
                EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "成功杀死：" + info.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "杀死后台进程失败：" + e);
        }
        return true;
    }

    public static boolean ping(String ipAddress, int pingTimes, int timeOut) {
        // 命令形式为 ping -c <次数> -W <超时(秒)> <ip>（设备上的 ping）
        String pingCommand = "ping -c " + pingTimes + " -W " + timeOut + " " + ipAddress;
        Runtime r = Runtime.getRuntime();
        boolean isconnected = false;

        LineNumberReader lnr = null;

        try {
            EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "ping: " + pingCommand);
            //执行一个ping命令行
            Process p = r.exec(pingCommand);
            if (p == null) {
                return false;
            }

            //获取ping的返回内容
            InputStreamReader isr = new InputStreamReader(p.getInputStream(), "gbk");
            lnr = new LineNumberReader(isr);
            String line = null;
            int connectedCount = 0;
            //读出内容就是ping命令行的返回内容
            while ((line = lnr.readLine()) != null) {
                EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "line: " + line);
                // Each line adds at most 1. For example, with pingTimes 4, an output with three
                // matching reply lines gives connectedCount 3 and the method returns false.
                connectedCount += getCheckResult(line);
            }
            //连通的行数等于 ping 次数时，才认为 ping 通过
            EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "connectedCount: " + connectedCount + "      pingTimes:" + pingTimes);

            if (connectedCount == pingTimes) {
                isconnected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isconnected = false;
        } finally {
            //关闭 IO 资源
            try {
                if (lnr != null) {
                    lnr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isconnected;
    }

    /**
     * 一行 ping 输出中含有耗时与 TTL 时表示连通，返回 1，否则返回 0
     */
    private static int getCheckResult(String line) {

        int currRs = 0;
        // The pattern needs TTL, then whitespace, then a time value in milliseconds, in that order
        // and in any letter case: "ttl=64 time=0.5 ms" matches, while "time=0.5 ms ttl=64" does
        // not.
        Pattern pattern = Pattern.compile("(TTL=\\d+)(\\s+)(time=[\\d.]+\\s*ms)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(line);
        // The loop breaks on the first find, so it works as a single test for whether the line
        // matches.
        while (matcher.find()) {
            currRs = 1;
            break;
        }
        return currRs;
    }

    /**
     * 共享客户端数据 更新共享的用户集合
     */
    public static void updateSharedPreferences(ClientEntity client, boolean isUpdateAll) {
        // Saves the client's JSON under its IP in the "onlineClients" preferences, then updates
        // Clients. With isUpdateAll true, the client is put into the map (added if new) and a
        // status broadcast is sent. With false, no broadcast is sent: an existing entry for that
        // IP is replaced and every other entry's current flag is cleared, while a client whose IP
        // is not yet a key is not added.
        EagvisApplication app = EagvisApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("onlineClients", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            editor.putString(client.getClientIp(), client.toJsonObject().toString());
            // commit writes synchronously, so the preference is on disk before the map and the
            // broadcast are updated.
            editor.commit();

            //更新 Global 中的集合
            if (isUpdateAll) {
                CommunicationUtils.Clients.put(client.getClientIp(), client);
                sendStatusBroadcast(client);
            } else {
                for (String key : CommunicationUtils.Clients.keySet()) {
                    if (key.equals(client.getClientIp())) {
                        // Replacing the value of a key that is already present does not change the
                        // map's structure, so these puts do not break the keySet iteration.
                        CommunicationUtils.Clients.put(key, client);
                    } else {
                        ClientEntity temp = CommunicationUtils.Clients.get(key);
                        temp.setIsCurrent(false);
                        CommunicationUtils.Clients.put(key, temp);
                    }
                }
            }
            EagLog.e(EagvisConstants.TAG_(CommunicationUtils.class), "共享数据更新成功！" + "key:" + client.getClientIp() + ":" + client.toJsonObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送在线状态广播
     */
    private static void sendStatusBroadcast(ClientEntity client) {
        // Receivers of the "monitor" action get the client's nick, IP and app id with a flag of
        // "online" or "offline"; only updateSharedPreferences sends this, and only when
        // isUpdateAll is true.
        Intent intent = new Intent();
        intent.setAction("monitor");
        intent.putExtra("name", client.getUserNick());
        intent.putExtra("ip", client.getClientIp());
        intent.putExtra("appid", client.getClientAppId());
        if (client.getIsOnline()) {
            intent.putExtra("flag","online");
        } else {
            intent.putExtra("flag","offline");
        }
        EagvisApplication.getInstance().sendBroadcast(intent);
        EagLog.e("Eagvis2018","客户端："+client.getUserNick()+" "+(client.getIsOnline() ? "上线" : "下线")+" 广播已发送！");
    }
}
