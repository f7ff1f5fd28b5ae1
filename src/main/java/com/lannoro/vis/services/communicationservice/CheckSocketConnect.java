/*
 * Watches one client's TCP endpoint and keeps that client's online flag in line with whether it
 * can be reached. Construction pings the address, opens a socket and writes a probe line. run then
 * loops forever: it checks the socket with urgent data and re-pings while the socket looks open,
 * and while it looks closed it retries ping and reconnect every three seconds. Each change to the
 * flag is followed by CommunicationUtils.updateSharedPreferences. The ping runs the system
 * command, so each check can block for several seconds.
 */
package com.lannoro.vis.services.communicationservice;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.common.EagvisConstants;
import com.lannoro.vis.entity.ClientEntity;
import com.lannoro.vis.utils.EagLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class CheckSocketConnect implements Runnable{
    public String ip = null;
    public Integer port = null;
    private Socket socket = null;
    private ClientEntity client;
    private boolean close = false;
    /**
     * Passed to setSoTimeout, so a read on the socket gives up after 10 milliseconds.
     */
    private Integer sotimeout = 10;
    /**
     * Worked out once, when the object is built, and written raw to the peer when a reconnect
     * brings the client back online.
     */
    String currentIp = getIPAddress(EagvisApplication.getInstance());

    public CheckSocketConnect(){
        init();
    }

    /**
     * Address and port must be copied before init, because init reads them through getIp and
     * getPort.
     */
    public CheckSocketConnect(ClientEntity clientEntity){
        this.client = clientEntity;
        this.setIp(clientEntity.getClientIp());
        this.setPort(clientEntity.getClientPort());
        init();
    }

    /**
     * A socket is opened only after a successful ping, and close becomes true if the probe line
     * cannot be written. When the ping fails, a client that is marked online is flipped to
     * offline. Connect errors are printed and swallowed, which leaves socket unchanged.
     */
    public void init() {
        try {
            boolean reachable = startPing(getIp());
            if (reachable) {
                InetAddress serverAddress = InetAddress.getByName(getIp());
                socket = new Socket(serverAddress, getPort());
                socket.setKeepAlive(true);
                socket.setSoTimeout(sotimeout);
                close = !Send(socket,"test");
            } else {
                if (client.getIsOnline()) {
                    client.setIsOnline(false);
                    EagLog.e("广播在哪里瞎发的1","CheckSocketConnect.init()()");
                    CommunicationUtils.updateSharedPreferences(client,true);
                    EagLog.e(EagvisConstants.TAG_(this),"我是第四个");
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


        /**
         * If init never connected, socket is null, so isServerClose catches the resulting
         * exception and returns true, and the loop goes straight to the reconnect branch.
         */
        public void run() {
            while (true) {
                close = isServerClose(socket);
                //判断是否为ping通
                if (!close) {
                    boolean reachable = startPing(getIp());
                    if (!reachable) {
                        if (client.getIsOnline()) {
                            client.setIsOnline(false);
                            EagLog.e("广播在哪里瞎发的1","CheckSocketConnect.run()");
                            CommunicationUtils.updateSharedPreferences(client,true);
                        }
                    } else if (!client.getIsOnline()) {
                        // Ping answers again while the socket stayed open: back online.
                        client.setIsOnline(true);
                        CommunicationUtils.updateSharedPreferences(client,true);
                    }
                } else {
                    // Keeps retrying until the probe write succeeds, with a 3000 ms pause between
                    // attempts.
                    while (close) {
                        try {
                            if (startPing(getIp())) {
                                InetAddress serverAddress = InetAddress.getByName(getIp());
                                socket = new Socket(serverAddress, getPort());
                                socket.setKeepAlive(true);
                                socket.setSoTimeout(sotimeout);
                                close = !Send(socket, "test");
                                if (!client.getIsOnline()) {
                                    // The device's own address is written with no line ending
                                    // before the flag is set. If this write throws, the catch
                                    // below marks the client offline.
                                    socket.getOutputStream().write(currentIp.getBytes());
                                    socket.getOutputStream().flush();
                                    client.setIsOnline(true);
                                    EagLog.e("广播在哪里瞎发的1","CheckSocketConnect.扯淡");
                                    CommunicationUtils.updateSharedPreferences(client,true);
                                }
                            } else {
                                if (client.getIsOnline()) {
                                    client.setIsOnline(false);
                                    EagLog.e("广播在哪里瞎发的1","CheckSocketConnect.扯淡1");
                                    CommunicationUtils.updateSharedPreferences(client,true);
                                }
                            }
                        } catch (Exception e) {
                            if (client.getIsOnline()){
                                client.setIsOnline(false);
                                EagLog.e("广播在哪里瞎发的1","CheckSocketConnect.扯淡2");
                                CommunicationUtils.updateSharedPreferences(client,true);
                            }
                            // Forcing close keeps the inner loop retrying after any failure.
                            close = true;
                        }
                        try {
                            // An interrupt here is only printed, and the loop carries on.
                            Thread.sleep(3000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    /**
     * With -c 3 -i 1 -W 5, ping sends three packets one second apart and waits up to five seconds
     * for replies. Only exit status 0 counts as reachable. A failure to start the process or an
     * interrupt while waiting gives false, and the finally block destroys the process.
     */
    public boolean startPing(String BOX_IP_ADDRESS)
    {
        boolean isSuccess = false;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ping -c 3 -i 1 -W 5 " + BOX_IP_ADDRESS);
            int status = process.waitFor();

            if (status == 0) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }

        } catch (IOException e) {
            isSuccess = false;
        } catch (InterruptedException e) {
            isSuccess = false;
        }finally{
            if (process != null) {
                process.destroy();
            }
        }
        return isSuccess;
    }


    public static String getIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ip = intToIp(info.getIpAddress());
        Log.e("getIPAddress", "getIPAddress: "+ip );
        if("0.0.0.0".equals(ip) || "".equals(ip) || ip == null){
            ip = "192.168.43.1";
        }
        return ip;
    }

    /**
     * The low byte becomes the first octet, for example 0x0101A8C0 gives 192.168.1.1. Masking with
     * 0xFF drops the sign bits that the right shift copies in.
     */
    private static String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Returns true whenever the output stream can be obtained, because PrintWriter reports write
     * errors only through checkError. Autoflush pushes the line out at once.
     */
    public Boolean Send(Socket csocket,String message) {
        try {
           PrintWriter sendMsg = new PrintWriter(socket.getOutputStream(), true);
           sendMsg.println(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Makes a single read of at most 1000 chars. The result is always 1000 chars long, with unread
     * slots left as zero chars. A timeout is an IOException, so it gives null.
     */
    public String ReadText(Socket csocket){
       try {
           csocket.setSoTimeout(sotimeout);
           InputStream is = csocket.getInputStream();
           BufferedReader in = new BufferedReader(new InputStreamReader(is));
           char[] buffer = new char[1000];
           in.read(buffer);
           return new String(buffer);
       }catch (IOException e){
           return null;
       }
    }

   /**
    * Sending one urgent byte fails once the connection is broken, and any exception at all counts
    * as closed.
    */
   public Boolean isServerClose(Socket socket){
       try{
           socket.sendUrgentData(0xFF);
           return false;
       }catch(Exception se){
           return true;
       }
    }


    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
