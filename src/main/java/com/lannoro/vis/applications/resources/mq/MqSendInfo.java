package com.lannoro.vis.applications.resources.mq;

import android.os.Build;

import com.alibaba.sdk.android.oss.ClientException;
import com.lannoro.foundation.utils.StringX;
import com.lannoro.mq.MqClient;
import com.lannoro.mq.entity.CommunicationMsgEntity;
import com.lannoro.util.Constant;
import com.lannoro.vis.applications.resources.App;
import com.lannoro.vis.applications.resources.interfaces.FileCallBack;
import com.lannoro.vis.applications.resources.interfaces.FilesUpload;
import com.lannoro.vis.applications.resources.mq.helper.SQLiteHelper;
import com.lannoro.vis.applications.resources.mq.inferfaces.MqSendCallBack;
import com.lannoro.vis.applications.resources.mq.model.AddressBookEntity;
import com.lannoro.vis.applications.resources.mq.model.Contacts;
import com.lannoro.vis.applications.resources.mq.model.Record;
import com.lannoro.vis.applications.resources.utils.API;
import com.lannoro.vis.applications.resources.utils.DateFormatUtils;
import com.lannoro.vis.applications.resources.utils.FileManage;
import com.lannoro.vis.applications.resources.utils.NetCallback;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.car.IntentOpenFile;
import com.lannoro.vis.entity.AutoDeviceEty;
import com.lannoro.vis.utils.DeviceInfoPreferences;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.JsonOwnUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MqSendInfo {
    private static String deviceId = EagDevice.getUniqueID(App.getInstance());
    private static AutoDeviceEty vehicleDevices;
    private SQLiteHelper helper = new SQLiteHelper(App.getInstance());
    private static MqSendInfo mInstance = new MqSendInfo();
    private Map<String, Integer> recordNum = new HashMap<>();
    private Map<String, String> recordTime = new HashMap<>();

    public static MqSendInfo getInstance() {
        vehicleDevices = DeviceInfoPreferences.getInstance(App.getInstance()).getVehicleDevices();
        if (vehicleDevices.getId() == null) {
            vehicleDevices.setId(deviceId);
        }
        if (vehicleDevices.getAlias() == null) {
            String model = Build.MODEL;
            String manufacturer = Build.MANUFACTURER;
            vehicleDevices.setAlias(manufacturer + " " + model);
        }
        if (vehicleDevices.getImageUrl() == null) {
            vehicleDevices.setImageUrl("https://img.example/deviceimg/car_default_icon.png");
        }
        return mInstance;
    }

    private void sendText(String fid, String content) {
        JSONObject jsonInfoText = new JSONObject();
        //INPUT TEXT TO JSON
        try {
            jsonInfoText.put("msg", content);
            jsonInfoText.put("img", vehicleDevices.getImageUrl());
            jsonInfoText.put("avatar", vehicleDevices.getAlias());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MqClient.getInstance().send(fid, deviceId, Constant.MessageType.TEXT, jsonInfoText);
    }

    public void sendFile(String fid, String transferType, File file, String fileAddress) {
        JSONObject jsonInfoFile = new JSONObject();
        //INPUT FILE TO JSON
        try {
            jsonInfoFile.put("msg", file.getName());
            jsonInfoFile.put("transferType", transferType);
            jsonInfoFile.put("img", vehicleDevices.getImageUrl());
            jsonInfoFile.put("avatar", vehicleDevices.getAlias());
            jsonInfoFile.put("url", fileAddress);
            jsonInfoFile.put("filename", file.getName());
            jsonInfoFile.put("filesize", FileManage.FormetFileSize(file.length()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MqClient.getInstance().send(fid, deviceId, Constant.MessageType.IMAGE, jsonInfoFile);

    }


    public void sendFile(String fid, File file, FileCallBack fileCallBack) {
        FilesUpload filesUpload = new FilesUpload(App.getInstance(), "lannoro-mq");
        Calendar mCalendar = Calendar.getInstance();
        Integer mYear = mCalendar.get(Calendar.YEAR);	// 获取当前年份
        Integer mMonth = mCalendar.get(Calendar.MONTH) + 1;	// 获取当前月份
        Integer mDay = mCalendar.get(Calendar.DAY_OF_MONTH);// 获取当前日
        String folder = "mq_storage/" + mYear + "/" + mMonth + "/" + mDay + "/";
        filesUpload.upload(folder + file.getName(), file.getAbsolutePath(), fileCallBack);
    }

    private void sendLocation(String fid, String title, String address, Double latitude, Double longitude) {
        //INPUT TITLE, ADDRESS TO JSON
        JSONObject jsonInfoLocation = new JSONObject();
        try {
            jsonInfoLocation.put("msg", title);
            jsonInfoLocation.put("img", vehicleDevices.getImageUrl());
            jsonInfoLocation.put("avatar", vehicleDevices.getAlias());
            jsonInfoLocation.put("title", title);
            jsonInfoLocation.put("address", address);
            jsonInfoLocation.put("latitude", latitude);
            jsonInfoLocation.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MqClient.getInstance().send(fid, deviceId, Constant.MessageType.LOCATION, jsonInfoLocation);
    }

    private void sendUrl(String fid, String url) {
        //INPUT URL TO JSON
        JSONObject jsonInfoText = new JSONObject();
        try {
            jsonInfoText.put("msg", url);
            jsonInfoText.put("img", vehicleDevices.getImageUrl());
            jsonInfoText.put("avatar", vehicleDevices.getAlias());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MqClient.getInstance().send(fid, deviceId, Constant.MessageType.URL, jsonInfoText);
    }

    private void sendShare(String fid, String deviceName, String deviceId) {
        //INPUT SHARE TO JSON
        JSONObject jsonInfoText = new JSONObject();
        try {
            jsonInfoText.put("msg", deviceName);
            jsonInfoText.put("img", vehicleDevices.getImageUrl());
            jsonInfoText.put("avatar", vehicleDevices.getAlias());
            jsonInfoText.put("bpname", deviceName);
            jsonInfoText.put("deviceid", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MqClient.getInstance().send(fid, MqSendInfo.deviceId, Constant.MessageType.SHARE, jsonInfoText);
    }

    public void sendInfo(String fid, String content, final Constant.MessageType type, final MqSendCallBack mqSendCallBack) {
        if ((recordTime = SpUtil.getMap(App.getInstance(), "TIMEINFO")) == null) {
            recordTime = new HashMap<>();
        }
        API.friendsUpdate(deviceId, fid, 2, new NetCallback() {
            @Override
            public void onSucceed(String response) {
            }

            @Override
            public void onFailure(int errCode, String message) {
            }
        });
        API.friendsStatus(fid, deviceId, new NetCallback() {
            @Override
            public void onSucceed(String response) {

                Record recordMy = new Record();
                AddressBookEntity.AbFriends abFriends = JsonOwnUtil.toBeanFromJson(AddressBookEntity.AbFriends.class, response);
                int status = abFriends.getStatus();

                recordMy.setFid(deviceId);
                recordMy.setImg(vehicleDevices.getImageUrl());
                recordMy.setStatus(status);
                recordMy.setContent(content);
                // record types of outgoing messages
                if (type.equals(Constant.MessageType.TEXT)) {
                    recordMy.setType(2);
                } else if (type.equals(Constant.MessageType.LOCATION)) {
                    recordMy.setType(4);
                } else if (type.equals(Constant.MessageType.IMAGE)) {
                    recordMy.setType(8);
                } else if (type.equals(Constant.MessageType.SHARE)) {
                    recordMy.setType(10);
                } else if (type.equals(Constant.MessageType.URL)) {
                    recordMy.setType(12);
                }
                if (mqSendCallBack != null) {
                    mqSendCallBack.setRecord(recordMy);
                }
                recordMy.setLeft(false);
                recordMy.setTime(getMS(new Date().getTime()));
                if (StringX.isNone(recordTime.get(fid))) {
                    recordMy.setShowTime(true);
                    recordTime.put(fid, recordMy.getTime());
                    SpUtil.putMap(App.getInstance(), "TIMEINFO", recordTime);
                } else {
                    try {
                        boolean pastInterval = DateFormatUtils.getCurrentTime(recordTime.get(fid), recordMy.getTime());
                        if(pastInterval){
                            recordMy.setShowTime(true);
                            recordTime.put(fid, recordMy.getTime());
                            SpUtil.putMap(App.getInstance(), "TIMEINFO", recordTime);
                        }else {
                            recordMy.setShowTime(false);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                recordMy.setDbIndex(addRec(fid, JsonOwnUtil.toJsonString(recordMy)));
                if (type.equals(Constant.MessageType.TEXT)) {
                    sendText(fid, content);
                } else if (type.equals(Constant.MessageType.LOCATION)) {
                    sendLocation(fid, recordMy.getRecordLocation().getTitle(), recordMy.getRecordLocation().getAddress(), recordMy.getRecordLocation().getLatitude(), recordMy.getRecordLocation().getLongitude());
                } else if (type.equals(Constant.MessageType.IMAGE)) {
                    // files are sent separately through sendFile
                } else if (type.equals(Constant.MessageType.SHARE)) {
                    sendShare(fid, recordMy.getCarShare().getBpName(), recordMy.getCarShare().getDeviceId());
                } else if (type.equals(Constant.MessageType.URL)) {
                    sendUrl(fid, recordMy.getContent());
                }
                if (mqSendCallBack != null) {
                    mqSendCallBack.refreshUI(recordMy);
                }
            }

            @Override
            public void onFailure(int errCode, String message) {

            }
        });

    }

    public void receiveMessages(String fid, final CommunicationMsgEntity cmnEntity, final String receiveClass, final MqSendCallBack mqSendCallBack) {
        if ((recordNum = SpUtil.getMap(App.getInstance(), "NUMINFO")) == null) {
            recordNum = new HashMap<>();
        }
        if ("".equals(fid)) {
            fid = cmnEntity.getSenderId();
        }
        final String finalFid = fid;
        API.friendsStatus(deviceId, cmnEntity.getSenderId(), new NetCallback() {
            @Override
            public void onSucceed(String response) {

                AddressBookEntity.AbFriends abFriends = JsonOwnUtil.toBeanFromJson(AddressBookEntity.AbFriends.class, response);
                int status = abFriends.getStatus();
                if (status != 1) {
                    final Record record = new Record();
                    Record.RecordLocation rl;
                    Record.RecordFile rf;
                    Record.CarShare cs;
                    JSONObject json;
                    try {
                        json = new JSONObject(cmnEntity.getMessageBody());
                        record.setStatus(status);
                        // record types of incoming messages
                        if (cmnEntity.getMessageType().equals(Constant.MessageType.TEXT.toString())) {
                            record.setType(1);
                        } else if (cmnEntity.getMessageType().equals(Constant.MessageType.LOCATION.toString())) {
                            record.setType(3);
                            rl = new Record.RecordLocation();
                            rl.setTitle(json.getString("title"));
                            rl.setAddress(json.getString("address"));
                            rl.setLatitude(json.getDouble("latitude"));
                            rl.setLongitude(json.getDouble("longitude"));
                            record.setRecordLocation(rl);
                        } else if (cmnEntity.getMessageType().equals(Constant.MessageType.IMAGE.toString())) {
                            record.setType(7);
                            rf = new Record.RecordFile();
                            rf.setFileName(new File(json.getString("filename")).getName());
                            rf.setFileSize(json.getString("filesize"));
                            rf.setDownloadUrl(json.getString("url"));
                            rf.setTransferType(json.getString("transferType"));
                            record.setRecordFile(rf);
                            if (rf.getTransferType().equals("remote")) {
                                if (!record.getRecordFile().isDownload()) {
                                    record.getContent();
                                    final FilesUpload filesUpload = new FilesUpload(App.getInstance(), "lannoro-mq");
                                    filesUpload.download(record.getRecordFile().getFileName(), record.getRecordFile().getDownloadUrl(), new FileCallBack() {
                                        @Override
                                        public void onProgress(int progress) {
                                            if (progress == 100) {
                                                record.getRecordFile().setDownload(true);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(String info) {
                                            // remove the remote copy once it has been downloaded
                                            filesUpload.delete(record.getRecordFile().getDownloadUrl(), new FileCallBack() {
                                                @Override
                                                public void onSuccess(String deleteInfo) {
                                                    record.getRecordFile().setDownload(true);
                                                    record.getRecordFile().setDownloadUrl(info);
                                                    helper.update(record.getDbIndex(), finalFid, "", JsonOwnUtil.toJsonString(record));
                                                    IntentOpenFile.open(info);
                                                }

                                                @Override
                                                public void onProgress(int progress) {

                                                }

                                                @Override
                                                public void onFailure(ClientException clientExcepion) {

                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(ClientException clientExcepion) {
                                        }
                                    });
                                } else {
                                    String filePath = record.getRecordFile().getDownloadUrl();
                                    IntentOpenFile.open(filePath);
                                }
                            }
                        } else if (cmnEntity.getMessageType().equals(Constant.MessageType.SHARE.toString())) {
                            record.setType(9);
                            cs = new Record.CarShare();
                            cs.setBpName(json.getString("bpname"));
                            cs.setDeviceId(json.getString("deviceid"));
                            record.setCarShare(cs);
                        } else if (cmnEntity.getMessageType().equals(Constant.MessageType.URL.toString())) {
                            record.setType(11);
                        }
                        record.setFid(cmnEntity.getSenderId());
                        record.setAvatar(json.getString("avatar"));
                        record.setImg(json.getString("img"));
                        record.setContent(json.getString("msg"));
                        record.setLeft(true);
                        String time = cmnEntity.getSentTime() + "000";
                        record.setTime(getMS(Long.parseLong(time)));
                        if (StringX.isNone(recordTime.get(cmnEntity.getSenderId()))) {
                            record.setShowTime(true);
                            recordTime.put(cmnEntity.getSenderId(), record.getTime());
                            SpUtil.putMap(App.getInstance(), "TIMEINFO", recordTime);
                        } else {
                            boolean pastInterval = DateFormatUtils.getCurrentTime(recordTime.get(cmnEntity.getSenderId()), record.getTime());
                            if(pastInterval){
                                record.setShowTime(true);
                                recordTime.put(cmnEntity.getSenderId(), record.getTime());
                                SpUtil.putMap(App.getInstance(), "TIMEINFO", recordTime);
                            }else {
                                record.setShowTime(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    record.setDbIndex(addRec(cmnEntity.getSenderId(), JsonOwnUtil.toJsonString(record)));
                    if (!cmnEntity.getMessageType().equals("COMMAND")) {
                        if ("chat".equals(receiveClass)) {
                            if (cmnEntity.getSenderId().equals(finalFid)) {
                                mqSendCallBack.refreshUI(record);
                            } else {
                                if (recordNum.containsKey(cmnEntity.getSenderId())) {
                                    recordNum.put(cmnEntity.getSenderId(), recordNum.get(cmnEntity.getSenderId()) + 1);
                                } else {
                                    recordNum.put(cmnEntity.getSenderId(), 1);
                                }
                                SpUtil.putMap(App.getInstance(), "NUMINFO", recordNum);
                            }
                        } else if ("messageRecord".equals(receiveClass) || "service".equals(receiveClass)) {
                            if (recordNum.containsKey(cmnEntity.getSenderId())) {
                                recordNum.put(cmnEntity.getSenderId(), recordNum.get(cmnEntity.getSenderId()) + 1);
                            } else {
                                recordNum.put(cmnEntity.getSenderId(), 1);
                            }
                            SpUtil.putMap(App.getInstance(), "NUMINFO", recordNum);
                            mqSendCallBack.refreshUI(record);
                        }
                        if (helper.queryContacts(record.getFid()).getCount() == 0) {
                            Contacts contacts = new Contacts();
                            contacts.setFid(record.getFid());
                            contacts.setImg(record.getImg());
                            contacts.setAvatar(record.getAvatar());
                            helper.insertContacts(record.getFid(), JsonOwnUtil.toJsonString(contacts));
                            if ("messageRecord".equals(receiveClass)) {
                                mqSendCallBack.setRecord(record);
                            }
                        }
                    } else {
                        mqSendCallBack.setRecord(record);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
                // The status is unknown: the message is kept as one from a sender not yet a friend.
                onSucceed("{\"status\":0}");
            }
        });
        // API runs its calls in order: the status above is the one from before this receipt, which the record keeps
        API.friendsUpdate(deviceId, cmnEntity.getSenderId(), 2, new NetCallback() {
            @Override
            public void onSucceed(String response) {
            }

            @Override
            public void onFailure(int errCode, String message) {
            }
        });
    }

    private static String getMS(long timetemp) {
        Calendar mMs = Calendar.getInstance();
        mMs.setTimeInMillis(timetemp);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(mMs.getTime());
    }

    private long addRec(String fid, String chatContxt) {
        return helper.insert(fid, "", chatContxt);
    }
}
