package com.lannoro.vis.common;

/**
 * 枚举
 */

public class EagvisEnum {


    //TODO 远程连接类型 - 保留
    public static enum ConnectionMode {
        WIFIHOT, //wifi热点
        DIRECTED, //有向连接
        BLUETOOTH, //蓝牙
        INTERNET //互联网
    }

    //TODO 远程服务
    public static enum RemoteService {
        MUSIC,
        PHONE,
        NAME
    }

    //TODO 套接字监听类型
    public static enum ListenType {
        EAGVIS, //车智屏
        CLIENT //移动设备
    }

    //TODO 线程代理类型 - 保留
    public static enum ExecutorType {
        SERVICE,//服务线程
        ACTIVITY, //活动线程
        NONE
    }

    //TODO 文件服务器 请求Uri 中分类标记
    public static enum FileCategory {
        MOVIES,//栏目：电影
        MUSIC,//栏目：音乐
        PICTURES,//栏目：图片
        OTHER,//栏目：其它
        TEMP,//栏目：临时
        SYN //栏目：云同步
    }

    //TODO 消息体类型
    public static enum MessageBodyType {
        ONLY_HEADER, //只有头信息
        JSON, //头信息中定义body的数据结构
        FILE, //body 数据块存放一个文件
        STREAM //body 数据块是数据流，不定义具体文件名
    }

    //TODO 异步请求进度
    public static enum RequestProgress {
        STARTING, //开始请求
        ENDING, //结束请求
        EXCEPTION, //请求异常
        STREAM_SIZE, //文件大小
        LOCAL_ADDRESS, //本地地址（文件下载，上传地址）
        TIME_OUT //请求超时
    }


}
