/*
 * Holds one request that arrived before its receiver was registered: the sender's IP, the message
 * header, a stream flag and an optional byte buffer. getIntentId derives the lookup key from the
 * header in the same "action-category" form used by CommunicationUtils.COMMAND_RECEIVERS.
 */
package com.lannoro.vis.services.communicationservice;

import com.lannoro.vis.entity.MessageHeaderEntity;

/**
 * 封装了 命令缓存
 */
public class RequestCaching {
    private MessageHeaderEntity header;    //消息头
    private int streamFlag;   //识别码，可以是请求队列的序列号，也可以是其他。
    /**
     * Null for requests cached by startIntent; registerReceiver replays an entry with a non-null
     * buffer through onReceiveStream instead of onReceiveCommand.
     */
    private byte[] streamBuffer = null;   //字节流
    private String remoteIpAddress = "";

    /**
     * Package-private, so only classes in this package create entries; the buffer array is stored
     * by reference, not copied.
     */
    RequestCaching(String clientIp, MessageHeaderEntity header, int streamFlag, byte[] streamBuffer) {
        this.header = header;
        this.remoteIpAddress = clientIp;
        this.streamFlag = streamFlag;
        this.streamBuffer = streamBuffer;
    }

    public MessageHeaderEntity getHeader() {
        return header;
    }

    public void setHeader(MessageHeaderEntity header) {
        this.header = header;
    }

    public int getStreamFlag() {
        return streamFlag;
    }

    public void setStreamFlag(int streamFlag) {
        this.streamFlag = streamFlag;
    }

    public byte[] getStreamBuffer() {
        return streamBuffer;
    }

    public void setStreamBuffer(byte[] streamBuffer) {
        this.streamBuffer = streamBuffer;
    }
    /**
     * The key is computed on each call from the header, so replacing the header with setHeader
     * changes which registration picks this request up.
     */
    public String getIntentId(){
        return header.getExecutorAction()+"-"+header.getExecutorCategory();
    }

    public String getRemoteIpAddress() {
        return remoteIpAddress;
    }

    public void setRemoteIpAddress(String remoteIpAddress) {
        this.remoteIpAddress = remoteIpAddress;
    }
}
