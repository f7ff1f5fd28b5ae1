/*
 * Scans the addresses ipBlock.startIp through ipBlock.endIp, both inclusive, on TCP port 20181. To
 * each address that accepts a connection within 10000 ms, it sends this device's stored record as
 * JSON. run() builds a thread pool and submits one check per address, checkLannoroPI does the
 * connect and the write, and destory() stops the pool. Any failure ends that address's check
 * without output.
 */
package com.lannoro.vis.applications.resources.utils;

import android.os.Build;
import android.util.Log;

import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.entity.AutoDeviceEty;
import com.lannoro.vis.utils.DeviceInfoPreferences;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.JsonOwnUtil;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 用于局域网内搜索VIS设备
 *
 */
public class ScanLannoroPI implements Runnable{
    private String TAG = "ScanEagvis";

    /**
     * Last-octet bounds, both inclusive, each appended to ipBlock after a dot.
     */
    private volatile int startIp = 0;
    private volatile int endIp = 255;
    private volatile String ipBlock;
    private volatile String currentIp;

    final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Volatile, so a destory() call from another thread sees the executor that run() assigns.
     */
    private volatile ThreadPoolExecutor mExecutor;
    private static final int CORE_POOL_SIZE=1;
    private static final int MAXIMUM_POOL_SIZE=50;

    public ScanLannoroPI(int startIp,int endIp,String ipBlock, String currentIp){
        this.startIp = startIp;
        this.endIp = endIp;
        this.ipBlock = ipBlock;
        this.currentIp = currentIp;
    }

    @Override
    public void run() {
        try{
            Log.e("autoconnect", "正在检索：" + this.ipBlock + "." + this.startIp + " 到 " + this.ipBlock + "." + this.endIp + " 的IP地址");

            // At most one check waits in the queue; later ones start extra threads up to 50, and
            // extra threads idle for 2000 ms end. With all 50 busy and the queue full, this thread
            // runs the check itself, so every address is still checked.
            mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 2000, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1), new ThreadPoolExecutor.CallerRunsPolicy());
            for (int i=this.startIp; i<=this.endIp; i++){
                synchronized(this){
                    // Copied into a local per iteration so the anonymous Runnable captures this
                    // loop value rather than the changing counter.
                    int lastOctet = i;
                    Runnable checkRunnable = new Runnable() {
                        @Override
                        public void run(){
                            String pingIp = ipBlock + "." + Integer.toString(lastOctet);
                            checkLannoroPI(pingIp, 20181, 10000);
                        }
                    };
                    mExecutor.execute(checkRunnable);
                    System.gc();
                    notify();
                }
            }
            // Accepts no new checks but lets queued and running ones finish; run() returns without
            // waiting for them.
            mExecutor.shutdown();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void checkLannoroPI(String ip, int port, int timeout){
        // connect blocks for up to timeout ms, and a refused connection or a timeout lands in the
        // empty catch, so nothing is sent.
        Socket communication = new Socket();

        try{
            communication.connect(new InetSocketAddress(ip, port), timeout);
            // 请求连接，传递设备信息
            AutoDeviceEty device = DeviceInfoPreferences.getInstance(EagvisApplication.getInstance()).getVehicleDevices();
            // Missing id, alias and image fields get default values before the record is
            // serialized.
            if (device.getId()==null){
                device.setId(EagDevice.getUniqueID(EagvisApplication.getInstance()));
            }
            if (device.getAlias()==null){
                device.setAlias(Build.MANUFACTURER + " " +  Build.MODEL);
            }
            if (device.getImageUrl()==null){
                device.setImageUrl("https://img.vendor.example/deviceimg/car_default_icon.png");
            }

            String content = JsonOwnUtil.toJsonString(device);
            OutputStream outputStream=communication.getOutputStream();
            outputStream.write(content.getBytes());
            outputStream.flush();
            // Ends the output stream so the peer sees end of data after the JSON before the socket
            // closes.
            communication.shutdownOutput();
            communication.close();

        }catch (Exception e){
        }

    }

    /**
     * Interrupts running checks and drops queued ones; before run() has built the executor, this
     * does nothing.
     */
    public void destory(){
        if (mExecutor!=null){
            mExecutor.shutdownNow();
        }
    }

}
