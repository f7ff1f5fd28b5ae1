/*
 * One chat message, with Lombok generating every getter and setter. getItemType returns the stored
 * type, so a multi-type list adapter picks the row layout straight from the message type. File,
 * location and car-share details sit in optional nested objects, filled according to that type.
 */
package com.lannoro.vis.applications.resources.mq.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 一条聊天记录（数据库 Chat.chatContextMy 中保存其 JSON）。
 * type：收到的 1 文本、3 位置、7 文件、9 分享、11 网址；发出的为对应的偶数 2、4、8、10、12。
 */
@Getter
@Setter
public class Record implements MultiItemEntity {
    private int type;
    /** 对方（收到时）或本机（发出时）的 id */
    private String fid;
    private String img;
    /** 显示名 */
    private String avatar;
    private String content;
    /** yyyy-MM-dd HH:mm:ss */
    private String time;
    /** 好友状态：0 还不是好友，1 拉黑，2 好友 */
    private int status;
    private boolean left;
    private boolean showTime;
    /** 数据库中的 _id */
    private long dbIndex;
    /** 未读条数 */
    private Integer num;
    private RecordFile recordFile;
    private RecordLocation recordLocation;
    private CarShare carShare;

    @Override
    public int getItemType() {
        return type;
    }

    @Getter
    @Setter
    public static class RecordFile {
        private String fileName;
        private String fileSize;
        /** 本地路径，或云端对象（transferType 为 remote 且未下载时） */
        private String downloadUrl;
        /** local / remote */
        private String transferType;
        private boolean download;
    }

    @Getter
    @Setter
    public static class RecordLocation {
        private String title;
        private String address;
        private double latitude;
        private double longitude;
    }

    @Getter
    @Setter
    public static class CarShare {
        private String bpName;
        private String deviceId;
    }
}
