/*
 * Holds shared constants for the player and network code: package and broadcast action names, file
 * extensions, request and response codes, buffer sizes, service endpoints and preference keys,
 * with nested enums and interfaces for accounts, preference names, task states and error codes.
 * Interface fields are implicitly public static final, and each field here is a constant
 * expression that callers read directly. The Err.Net.Local and Err.Net.Remote numbers are the
 * codes Webservice passes to failure callbacks and to WebserviceException, so changing one changes
 * what those callers receive.
 */
package com.lannoro.vis.applications.resources.utils.net;

/** 全局设置 */
public interface Global {

    /** 播放主程序包名 */
    String EAGVIS_PLAYER_PACKAGE = "com.lannoro.vis.applications.eagvisplayer";
    /** 播放启动器启动包名 */
    String EAGVIS_LUNCHER_ACTIVITY = "com.lannoro.vis.applications.eagvislauncher.action";
    /** 设备终端类型 */
    int DEVICE_TERMINAL = 1;
    /** 设备移动类型 */
    int DEVICE_MOBILE = 2;

    /** 播放器文件扩展名 */
    String BLOCK_FILE_EXTENSION = "etm";
    /** 信息文件扩展名 */
    String INFORMATION_FILE_EXTENSION = "esnini";
    /** 缩略图文件扩展名 */
    String THUMBNAIL_FILE_EXTENSION = "png";
    /** 缩略图文件后缀 */
    final static String THUMBNAIL_FILE_SUFFIX = "_";
    /** 封包文件扩展名 */
    String ENCODE_File_EXTENSION = "eekf";

    /** 路由 */
    int REQUEST_SCAN_MODE_BARCODE_MODE = 256;
    /**
     * 768 equals 256 + 512, and also 256 | 512, since the two single values share no bits.
     */
    int REQUEST_SCAN_MODE_QRCODE_MODE = 512;
    int REQUEST_SCAN_MODE_ALL_MODE = 768;

    int SELECTED_IMAGE_VIDEO = 100;

    /** 获取记录（选择相册视频结束） */
    int RESPONSE_CAR_POSITION = 101;
    int RESPONSE_LOGIN = 102;
    int RESPONSE_GET_USER = 103;

    /**
     * Global.IO declares SOCKET_STREAM_LENGTH and HEAD_INFOS_LENGTH again with the same values;
     * they are separate constants, so changing one copy leaves the other as it is.
     */
    int SOCKET_STREAM_LENGTH = 102400;// 流大小
    int BUFSIZE = 8192; // 8K
    int HEAD_INFOS_LENGTH = 512;// 文件信息

    String POSITION = "position";
    String REQUEST_SCAN_TYPE = "type";
    int REQUEST_SCAN_TYPE_COMMON = 0;
    int REQUEST_SCAN_TYPE_REGIST = 1;
    String REQUEST_SCAN_MODE = "ScanMode";

    /**
     * 443 is the standard HTTPS port, in line with the https scheme of CLOUD_SERVER.
     */
    int CLOUD_SERVER_PORT = 443;
    String CLOUD_SERVER = "https://cloudservice.vendor-cloud.example/api/";

    String CLOUD_KEY_RESULT = "result";
    String CLOUD_KEY_ERROR_CODE = "errorCode";
    String CLOUD_KEY_ERROR_MESSAGE = "errorMessage";

    String WEBSERVICE_ROOT_URL = "http://services.vendor.example:9090/";
    String WBS_NAME_SPACE = "http://webservice.vendor.example/";
    /**
     * Each WSDL address is WEBSERVICE_ROOT_URL plus a service path; because these are constant
     * expressions, changing the root moves all three.
     */
    String WSDL_URL_UserCenter = WEBSERVICE_ROOT_URL + "uc/UserCenter?wsdl";
    String WSDL_URL_Vehicle = WEBSERVICE_ROOT_URL + "vehicle/VehicleRelevant?wsdl";
    String WSDL_URL_Version = WEBSERVICE_ROOT_URL + "version/VersionService?wsdl";

    /**
     * Webservice.doTransactionOld uses NAME_SPACE1 as its SOAP namespace, while the other
     * doTransaction overloads use WBS_NAME_SPACE.
     */
    String NAME_SPACE1 = "http://services.vendor-services.example/";
    String URL1 = "http://www.vendor-car.example/";
    String WSDL_URL = URL1 + "services/uam.services?wsdl";

    /** 手机号 */
    String PHONE_NUMBER = "phoneNumber";
    /** 账号平台类型 */
    String TYPE_PHONE = "1";
    String TYPE_MUSIC = "2";
    String TYPE_NAVIGATION = "3";
    String TYPE_OTHER = "4";

    /** 广播Wifi断开信息 */
    String WIFI_DISCONNECT = "WIFI_Disconnect";

    int M2M_REQUEST_YOUR_POSITION = 0x32C9;
    int M2T_SEEK_TO = 0x138F;

    String REQUEST_LINK = "Request_Link";

    int DOWNLOADING_START_MESSAGE = 0x007;
    int DOWNLOAD_END_MESSAGE = 0x0011;

    /**
     * Wifi或热点广播 ,连接成功：pakageName + _CONNECTED_ACTION, 断开：pakageName + _DISCONNECTION_ACTION
     */
    String EAGVIS_CONNECTED_ACTION = ".eagvis.CONNECTED_ACTION";
    int _CONNECTED_MESSAGE_SYMBOL = 0x0014;
    String EAGVIS_DISCONNECTION_ACTION = ".eagvis.DISCONNECTION_ACTION";
    int _DISCONNECTED_MESSAGE_SYMBOL = 0x0015;

    /** 扫描完成广播 */
    String SCANNING_FINISHED_ACTION = ".scanning.FINISHED";

    enum Account {
        Lannoro, Wechat, Alipay, QQ, Mobile, Visitor;
    }

    /**
     * The constants of SpName and Key are plain enum values; anything saved or looked up by name()
     * depends on their exact spelling, so renaming one changes that text.
     */
    enum SpName {
        LoginAccount, UserBean, UploadProcess, LocalTags, DefaultTags, SysConfig;

        public enum Key {
            AccountObject, LoginUser, CurrentCarId, VersionInfo, DirectIp, RunOnce,CountryCode
        }
    }

    /** 创建者 */
    enum Creator {
        System, User, Auto
    }

    /** IO常量 */
    interface IO {
        int TASK_CONCURRENT = 3;// 上传线程数
        int SOCKET_STREAM_LENGTH = 102400;// 流大小
        int HEAD_INFOS_LENGTH = 512;// 上传头信息
        /**
         * 131072 bytes is 128 KiB, sixteen times BUFSIZE of 8192.
         */
        int BLOCK_SIZE = 131072;// 块大小
        short CERTIFICATE_SIZE = 16;// 证书大小

        // 文件类型
        enum SrcCategory {
            PICTURE, VIDEO, AUDIO, DOCUMENT, URL, TEXT, OTHER
        }
    }

    /** 错误码 */
    interface Err {
        /**
         * Codes are plain ints grouped by value: 1xxx for local IO and AES, 3001 for a general run
         * failure, 4xxx for local and network errors, and 2xxx, 8xxx and 9000 for remote ones.
         */
        int Run_Failure = 3001;
        /** Local IO */
        int IO_Exception = 1100;
        // AES
        int AES_Eecrypt_Failure = 1010;
        int AES_Decrypt_Failure = 1011;
        int AES_CRT_NOT_USING = 1012;

        /** 本地远程交互 */
        interface Net {
            int Auto_Login_Failure = 4001;

            /** 当文件不存在或文件传输粘包时 */
            int Continuance_Failure = 4003;
            /** 文件未完成时 */
            int UnFinished = 4004;

            /** 本地 */
            interface Local {
                /** 未知错误 */
                int UnKnown = 4000;
                /**
                 * Webservice picks these from the text of an exception: Time_Out for timeouts,
                 * Fail_To_Connection for "failed to connect to", UnKnown_Host for unknown hosts
                 * and UnKnown otherwise. A non-numeric SOAP fault code becomes Remote.UnKnown, and
                 * a code of 8001 clears its session cookie.
                 */
                int UnKnown_Host = 4001;
                // 连接失败
                int Fail_To_Connection = 4002;
                // 连接超时
                int Time_Out = 4008;
            }

            /** 远程 */
            interface Remote {
                /** 未知错误 */
                int UnKnown = 8000;
                /** 用户状态无效 */
                int User_Logout = 8001;
                // 密码错误
                int User_Password_err = 8002;
                // 账号不存在
                int User_Non_Existent = 8004;
                // 标签创建失败
                int Tag_Create_Err = 8050;
                // 标签已存在
                int Tag_Repeat_Err = 8051;
                // 删除文件失败
                int Delete_File_Err = 8060;
                // 微信登录错误
                int Wx_login_err = 8031;
                // 视频块错误
                int Blocks_Err = 9000;

                // 完成标定失败
                int Completion_Calibration_Failure = 2010;
                // 上传文件不存在
                int File_Not_Found = 2100;
                // 参数不能为空
                int Parameter_Is_Null = 2000;
                // 参数不能为空字符串
                int Parameter_Is_Empty = 2001;
            }
        }
    }

    /***
     * 任务状态
     */
    enum TaskStatus {
        // 处理中
        Processing,
        // 暂停
        Pausing,
        // 排队
        Queuing,
        // 挂起(网络或其他原因挂起)；
        Suspending,
        // 成功;
        Succeed;
    }

}
