/*
 * Reads one request from an accepted socket: a fixed-length JSON header of
 * EagvisConstants.HEAD_INFOS_LENGTH bytes, followed by a body that is read in chunks of up to
 * SOCKET_STREAM_LENGTH bytes until the end of the stream. The parsed MessageHeaderEntity's body
 * type decides the handling. ONLY_HEADER and JSON messages go to completeReceiving at the end of
 * the stream. FILE bodies are written in batches to a path from getOutputFilePath. STREAM bodies
 * go to onReceiveStream in batches, each tagged with a status code. A connection whose first read
 * returns exactly one byte, or that ends before any data, gets a JSON description of this device
 * written back instead.
 */
package com.lannoro.vis.common;

import android.os.Build;
import android.os.Environment;

import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.entity.AutoDeviceEty;
import com.lannoro.vis.entity.MessageHeaderEntity;
import com.lannoro.vis.utils.DeviceInfoPreferences;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.EagLog;
import com.lannoro.vis.utils.JsonOwnUtil;
import com.lannoro.vis.utils.SocketUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车智屏接收数据线程类
 */
public class ReceiveThread extends Thread {
    private Socket socket;
    private InputStream inputStream = null;
    private IReceiveThread receiveThread;
    private EagvisEnum.ListenType runPlatform;
    /**
     * Passed to every callback, and also used as the folder name for TEMP files.
     */
    private String remoteIp = "";//接收到的远程 ip
    /**
     * Fills in the id of the device description when the stored one has none.
     */
    private String deviceId = "";

    /**
     * Reads the remote IP once here, so the callbacks and the TEMP file path all use the same
     * address.
     */
    ReceiveThread(EagvisEnum.ListenType platform, Socket client, IReceiveThread receive) {
        try {
            deviceId = EagDevice.getUniqueID(EagvisApplication.getInstance());
            socket = client;
            inputStream = client.getInputStream();

            InetSocketAddress remoteAddress = (InetSocketAddress) client.getRemoteSocketAddress();
            remoteIp = remoteAddress.getAddress().getHostAddress();
            EagLog.i(EagvisConstants.TAG_(this), "远程通信 IP：" + remoteIp);


            receiveThread = receive;
            runPlatform = platform;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收远程数据，按头信息中的消息体类型分发处理
     */
    @Override
    public void run() {
        EagLog.e(EagvisConstants.TAG_(this), "远程连接到本地的 socket 开始等待接收数据");
        DataInputStream dis = new DataInputStream(inputStream);
        // Holds the byte count of the latest read, or -1 at the end of the stream; after the
        // header has been filled out it is set to HEAD_INFOS_LENGTH.
        int realSize = 0;
        // A value of 0 marks the first read, which is the only one that carries the header.
        int i = 0;//读取次数
        MessageHeaderEntity headEntity = null;
        long fileCurrentLength = 0; //累计字节数
        FileOutputStream fos = null;

        // Holds body bytes that have not been delivered yet; it is replaced with an empty array
        // after each batch is handed out.
        byte[] bytes = null;

        //每次最多读取 SOCKET_STREAM_LENGTH 字节，循环读取
        while (true) {
            synchronized (this) {
                byte[] buffer = new byte[EagvisConstants.SOCKET_STREAM_LENGTH];
                try {
                    //判断是否结束
                    realSize = dis.read(buffer);
                    EagLog.i(EagvisConstants.TAG_(this), "realSize:" + realSize);

                    // The device description is rebuilt on every read but is used only for the
                    // heartbeat reply. Missing id, alias and image fields are filled with
                    // deviceId, the manufacturer and model, and a default image.
                    AutoDeviceEty device = DeviceInfoPreferences.getInstance(EagvisApplication.getInstance()).getVehicleDevices();

                    if (device.getId() == null) {
                        device.setId(deviceId);
                    }
                    if (device.getAlias() == null) {
                        String model = android.os.Build.MODEL;
                        device.setAlias(android.os.Build.MANUFACTURER + " " + model);
                    }
                    if (device.getImageUrl() == null) {
                        device.setImageUrl("https://lannoro-img.oss-cn-shanghai.aliyuncs.com/deviceimg/car_default_icon.png");
                    }
                    String jsonString = JsonOwnUtil.toJsonString(device);

                    // A first read of exactly one byte counts as a heartbeat probe: the device
                    // JSON is written back and the thread ends without parsing a header.
                    if (realSize == 1 && i == 0) {
                        //返回 Json 格式
                        socket.getOutputStream().write(jsonString.getBytes());
                        socket.getOutputStream().flush();
                        EagLog.i(EagvisConstants.TAG_(this), "远程心跳包----------" + jsonString);
                        break;
                    } else if (realSize == -1) {
                        //数据正常接收结束之后，出现了-1  跳出循环
                        //首次读取就是-1，那么返回心跳包
                        if (i == 0) {
                            //返回 Json 格式
                            socket.getOutputStream().write(jsonString.getBytes());
                            socket.getOutputStream().flush();
                            EagLog.i(EagvisConstants.TAG_(this), "远程心跳包----------" + jsonString);
                            break;
                        }

                        //otherwise
                        EagLog.i(EagvisConstants.TAG_(this), "headEntity.getMessageBodyType:" + headEntity.getMessageBodyType());
                        EagLog.i(EagvisConstants.TAG_(this), "******MessageBody:" + headEntity.getMessageBody());

                        if (headEntity.getMessageBodyType().equals(EagvisEnum.MessageBodyType.ONLY_HEADER)) {
                            receiveThread.completeReceiving(remoteIp, headEntity);
                        } else if (headEntity.getMessageBodyType().equals(EagvisEnum.MessageBodyType.JSON)) {
                            // JSON bodies are never flushed in the merge branch, so the whole body
                            // has built up here; it is decoded with the platform charset and
                            // trimmed, and it replaces the header's messageBody.
                            headEntity.setMessageBody(new String(ByteBuffer.wrap(bytes).array()).trim());

                            EagLog.i(EagvisConstants.TAG_(this), "线程 ReceiveThread 中 json 数据：" + headEntity.getMessageBody());

                            receiveThread.completeReceiving(remoteIp, headEntity);
                        } else if (headEntity.getMessageBodyType().equals(EagvisEnum.MessageBodyType.FILE)) {
                            EagLog.e(EagvisConstants.TAG_(this) + this.getClass().getSimpleName(), "写入最终文件：" + realSize);
                            // The last FILE batch is smaller than SOCKET_STREAM_LENGTH, because
                            // larger ones were already written; completeReceiving gets the header
                            // whose fileName now holds the full saved path.
                            fos.write(bytes);
                            fileCurrentLength += bytes.length;
                            EagLog.e(EagvisConstants.TAG_(this), "累计写入：" + fileCurrentLength);
                            fos.flush();

                            receiveThread.completeReceiving(remoteIp, headEntity);
                        } else if (headEntity.getMessageBodyType().equals(EagvisEnum.MessageBodyType.STREAM)) {
                            EagLog.e(EagvisConstants.TAG_(this) + this.getClass().getSimpleName(), "最后一次输出字节流：" + bytes.length);

                            // The final STREAM batch uses code -1 when there is no command
                            // parameter and -2 when there is one, matching 1 and 2 for middle
                            // batches and 0 for the header announcement.
                            if ("".equals(headEntity.getCommandParameter()) || headEntity.getCommandParameter() == null) {
                                receiveThread.onReceiveStream(remoteIp, headEntity, -1, bytes);
                            } else {
                                //结果为：-2
                                receiveThread.onReceiveStream(remoteIp, headEntity, -2, bytes);
                            }

                            EagLog.e(EagvisConstants.TAG_(this) + this.getClass().getSimpleName(), "文件名：" + headEntity.getFileName() + "当前线程名：" + getName() + "   ID:" + getId());
                        }

                        break;

                    } else {
                        if (i == 0) {
                            //首次读取不足头信息长度时，读满头信息
                            if (realSize < EagvisConstants.HEAD_INFOS_LENGTH) {
                                // readFully blocks until the header is complete and throws
                                // EOFException if the stream ends first, which ends the thread
                                // through the IOException handler. For example, with a 512-byte
                                // header and a first read of 100 bytes, it fetches the other 412.
                                dis.readFully(buffer, realSize, EagvisConstants.HEAD_INFOS_LENGTH - realSize);
                                // Setting realSize to the header length makes the body length
                                // computed below 0 when the first read was short.
                                realSize = EagvisConstants.HEAD_INFOS_LENGTH;
                            }
                            //读取到的消息载体字节数组
                            byte[] objBytes = new byte[EagvisConstants.HEAD_INFOS_LENGTH];
                            System.arraycopy(buffer, 0, objBytes, 0, EagvisConstants.HEAD_INFOS_LENGTH);
                            // Trimming removes the padding characters at or below a space,
                            // including NUL, that fill the fixed-length header.
                            String objDataJson = new String(ByteBuffer.wrap(objBytes).array()).trim();
                            EagLog.e(EagvisConstants.TAG_(this), "头信息(" + objDataJson.length() + "):" + objDataJson);
                            JSONObject jObject = new JSONObject(objDataJson);
                            EagLog.i(EagvisConstants.TAG_(this), "JSON 头信息(" + jObject.toString().length() + "):" + jObject.toString());
                            //读取到的消息体字节内容
                            headEntity = new MessageHeaderEntity();
                            headEntity.setDeclaredFields(jObject);
                            EagLog.e(EagvisConstants.TAG_(this), "转换后的 MessageBody：" + headEntity.getMessageBody());
                            // These are body bytes that arrived in the same read as the header;
                            // for example, a read of HEAD_INFOS_LENGTH + 300 bytes leaves 300
                            // here.
                            int objBodyLength = (realSize - EagvisConstants.HEAD_INFOS_LENGTH);
                            bytes = new byte[objBodyLength];
                            System.arraycopy(buffer, EagvisConstants.HEAD_INFOS_LENGTH, bytes, 0, (realSize - EagvisConstants.HEAD_INFOS_LENGTH));

                            // For STREAM, the header bytes themselves are passed with code 0 to
                            // announce the stream, while any body bytes that came with them wait
                            // in bytes for the first batch.
                            if (headEntity.getMessageBodyType().equals(EagvisEnum.MessageBodyType.STREAM)) {
                                receiveThread.onReceiveStream(remoteIp, headEntity, 0, objBytes);
                            } else {
                                String str = "头信息处理完成后，剩余属于body的字节数:" + objBodyLength;
                                EagLog.e(EagvisConstants.TAG_(this), str);

                                // The FILE output stream is opened here, on the first read,
                                // because the later branches and the end-of-stream branch write to
                                // fos without checking it.
                                if (headEntity.getMessageBodyType().equals(EagvisEnum.MessageBodyType.FILE)) {
                                    str = "收到 " + remoteIp + " 发来的文件:" + headEntity.getSimpleFileName();
                                    EagLog.e(EagvisConstants.TAG_(this), str);

                                    String fullFileName = getOutputFilePath(headEntity);
                                    File fileEntiy = new File(fullFileName);
                                    EagLog.e(EagvisConstants.TAG_(this), "文件存储路径:" + fullFileName);
                                    // FileOutputStream truncates an existing file of the same
                                    // name. The header's fileName is then replaced with the full
                                    // path, so callbacks see where the file was saved.
                                    fos = new FileOutputStream(fileEntiy);
                                    headEntity.setFileName(fullFileName);
                                    str = "开始接收文件,初始化...";
                                    EagLog.e(EagvisConstants.TAG_(this), str);
                                }
                            }
                        } else {
                            // Appends this read's bytes to the pending ones; for JSON and
                            // ONLY_HEADER they simply build up until the end of the stream.
                            bytes = SocketUtils.byteMerger(bytes, bytes.length, buffer, realSize);

                            if (headEntity.getMessageBodyType().equals(EagvisEnum.MessageBodyType.STREAM)) {
                                //流数据，不需要累计操作
                                if (bytes.length >= EagvisConstants.SOCKET_STREAM_LENGTH) {
                                    if ("".equals(headEntity.getCommandParameter()) || headEntity.getCommandParameter() == null) {
                                        receiveThread.onReceiveStream(remoteIp, headEntity, 1, bytes);
                                    } else {
                                        receiveThread.onReceiveStream(remoteIp, headEntity, 2, bytes);
                                    }
                                    EagLog.e(EagvisConstants.TAG_(this), "输出字节流：" + bytes.length);
                                    bytes = new byte[0];
                                }
                            } else if (headEntity.getMessageBodyType().equals(EagvisEnum.MessageBodyType.FILE)) {
                                // Mirrors the STREAM batching, but writes to the open file and
                                // adds to the running byte total.
                                if (bytes.length >= EagvisConstants.SOCKET_STREAM_LENGTH) {
                                    fos.write(bytes);
                                    fileCurrentLength += bytes.length;
                                    EagLog.e(EagvisConstants.TAG_(this), "累计写入：" + fileCurrentLength);
                                    //必须有一个清空恶操作
                                    bytes = new byte[0];
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A header that is not valid JSON ends the thread without any callback.
                    e.printStackTrace();
                    EagLog.e(EagvisConstants.TAG_(this), "realSize:" + realSize + ";阻塞读取时异常（JSONException）：" + e);
                    break;
                } catch (IOException e) {
                    // Covers socket read errors, write errors and the EOFException from a short
                    // header, and ends the thread.
                    e.printStackTrace();
                    EagLog.e(EagvisConstants.TAG_(this), "realSize:" + realSize + ";阻塞读取时异常（IOException）：" + e);
                    break;
                } catch (Exception e) {
                    // Any other exception also ends the thread; if the stream had already ended,
                    // it is logged as a heartbeat rather than with a stack trace.
                    if (realSize == -1) {
                        EagLog.e(EagvisConstants.TAG_(this), "远程心跳<><><><><><><><><>");
                    } else {
                        e.printStackTrace();
                        EagLog.e(EagvisConstants.TAG_(this), "realSize:" + realSize + ";阻塞读取时异常（Exception）：" + e);
                    }

                    break;
                }

                //记录读取次数
                i++;
            }
        }

        // fos exists only if a FILE header opened it. Closing the socket's input stream also
        // closes the socket.
        try {
            if (fos != null) {
                fos.close();
            }
            inputStream.close();
            EagLog.e(EagvisConstants.TAG_(this), "接收数据线程正常结束。");
        } catch (IOException e) {
            e.printStackTrace();
            EagLog.e(EagvisConstants.TAG_(this), "数据接收完成，但是释放资源时（Close）异常：" + e);

        }
    }


    /**
     * Canonical paths resolve ".." and symbolic links, and the target must start with the folder
     * path plus a separator. For a folder /x/Other, the name "../a.txt" resolves to /x/a.txt and
     * is rejected, and a target equal to the folder is rejected too. The IllegalArgumentException
     * reaches run's generic handler and ends the thread.
     */
    private static void checkInsideFolder(File folder, File target) {
        try {
            String folderPath = folder.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            if (!targetPath.startsWith(folderPath + File.separator)) {
                throw new IllegalArgumentException("文件名不合法：" + target.getPath());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("文件名不合法：" + target.getPath(), e);
        }
    }

    /**
     * Returns null for CLIENT listeners. Otherwise it builds external storage/EAGVIS/category,
     * plus the remote IP for TEMP, creates that folder, and appends the header's simple file name.
     */
    private String getOutputFilePath(MessageHeaderEntity headEntity) {
        String outputFilePath = null;

        if (runPlatform.equals(EagvisEnum.ListenType.CLIENT)) {
            outputFilePath = null;
        } else {
            outputFilePath = Environment.getExternalStorageDirectory().toString() + "/EAGVIS";

            //获取指定类别的文件夹
            switch (headEntity.getFileCategory()) {
                case PICTURES:
                    outputFilePath += File.separator + "Pictures";
                    break;
                case MOVIES:
                    outputFilePath += File.separator + "Movies";
                    break;
                case MUSIC:
                    outputFilePath += File.separator + "Music";
                    break;
                case OTHER:
                    outputFilePath += File.separator + "Other";
                    break;
                case SYN:
                    outputFilePath += File.separator + "Syn";
                    break;
                // Putting each TEMP file under its sender's IP keeps files of the same name from
                // different senders apart.
                case TEMP:
                    //临时文件按远程 IP 分文件夹存放
                    outputFilePath += File.separator + "Temp";
                    outputFilePath += File.separator + remoteIp;
                    EagLog.e(EagvisConstants.TAG_(this), "创建临时文件夹:" + remoteIp);
                    break;
            }

            //检测文件夹是否存在，不存在则新建
            File fle = new File(outputFilePath);
            if (!fle.exists()) {
                // The result of mkdirs is only logged; if it fails, opening the FileOutputStream
                // fails later with an IOException.
                boolean created = fle.mkdirs();
                EagLog.e(EagvisConstants.TAG_(this), "文件夹不存在，创建：" + created);
            }


            EagLog.e("newClient", "FileName:" + headEntity.getSimpleFileName());
            String fullFileName = fle.getAbsoluteFile() + File.separator + headEntity.getSimpleFileName();
            // Rejects simple file names that would resolve outside the category folder before any
            // file is opened.
            checkInsideFolder(fle, new File(fullFileName));

            outputFilePath = fullFileName;
        }

        return outputFilePath;
    }
}
