/*
 * Holds the integer and byte codes shared by client and server: system type bytes that identify
 * the kind of client, command numbers for request and acknowledgement packets, a few message and
 * result codes, and a package-private enum of connection and login states. Nothing here runs, and
 * every member is a compile-time constant or an enum value, so changing a number changes what is
 * put on or matched against the wire.
 */
package com.bravinix.protocol;

public class Protocol_base {
    public static final byte SYSTEM_TYPE_CAR = 0x00;    //车载
    public static final byte SYSTEM_TYPE_WEB = 0x01; //网页
    public static final byte SYSTEM_TYPE_IOS = 0x02; //苹果系统
    public static final byte SYSTEM_TYPE_ANDROID = 0x03; //android系统
    /**
     * CMD_HEARTBEAT_PACKAGE and CMD_CLIENT_HEARTBEAT below both equal 0x1f, so a switch on the
     * command can list only one of them as a case label; nothing here keeps codes unique, so check
     * new values against the whole class.
     */
    public static final int CMD_HEARTBEAT_PACKAGE = 0x1f;
    //////////////////////////////////cmd///////////////////////////////////////////////////////////////////
    //以下是各种命名
    public static final int CMD_CLIENT_HEARTBEAT = 0x1f;
    /**
     * Most replies below sit one above their request, for example logoff 0x0103 answered by 0x0104
     * and login 0x0111 by 0x0112.
     */
    public static final int CMD_CLIENT_LOGOFF = 0x0103;
    public static final int CMD_CLIENT_LOGOFF_ACK = 0x0104;
    public static final int CMD_CLIENT_LOGIN = 0x0111;
    public static final int CMD_CLIENT_LOGIN_ACK = 0x0112;
    public static final int CMD_CLIENT_LOGINOFF_MSG = 0x0113;    //账号在别处登陆，被挤掉线主动发送过来的消息(无ACK，收到即可)
    public static final int CMD_CLIENT_REQNEWVERSION = 0x0117;    //请求新版本号
    public static final int CMD_CLIENT_REQNEWVERSION_ACK = 0x0118;    //请求新版本号 返回
    ///////////////////好友
    public static final int CMD_CLIENT_FINDFRIEND = 0x0203;    //查找好友
    public static final int CMD_CLIENT_FINDFDACK_ACK = 0x0204;    //查找好友返回
    /////////////////////////////////////////////服务器请求
    public static final int CMD_CLIENT_REC_CARNAVIGATION_ACK = 0x211;    //接受车机相关路线数据
    public static final int CMD_CLIENT_EEQ_CARNAVIGATION_ACK = 0x212;    //下发车机相关路线数据
    public static final int MSG_REQ_CAR_NAVIGATION_SUC = 0x3B2F8;    //已将相关路线返回服务器
    public static final int MSG_REQ_CAR_NAVIGATION_FAIL = 0x5410E;    //失败
    /////////////////////////////////////////////////////////////////////////////////
    //此协议由服务器定义
    public static final int CMD_CLIENT_MICROMESSAGE = 0x0215;
    public static final int CMD_CLIENT_MICROMESSAGE_ACK = 0x0216;
    //根据不同服务器地址，不同的状态数据，界面可能需要在不同时间做动作出现，这里需要增加一条查询本台服务器的状态指令，
    //请求服务器轻量目录数据的时候，服务器返回数据就表明他真实可用，否则不可用切换服务器，最后需要给出客户端说通的指令
    public static final int CMD_REPORT_NETSTATUS = 0xF000;    // 网络状态 61440
    /**
     * Codes above 0x7FFF, such as 0xF001 here or 0x8001 below, do not fit a signed short; stored
     * in PublicType.XT_HEAD.cmd, 0xF001 becomes 61441 - 65536 = -4095, so compare with (cmd &
     * 0xFFFF).
     */
    public static final int CMD_QUERY_SYSINFO = 0xF001;    //61441
    public static final int CMD_QUERY_SYSINFO_ACK = 0xF002;    //61442
    public static final int CMD_RETURN_REQUESTTOSERVER = 0xF004;
    /////////////////////////////////////CMD_REPORT_NETSTATUS 发送状态
    public static final int CMD_REPORT_NETSTATUS_REQ = 0xCCCC;    // 网络状态 52428
    ////////////////END//////////////////////////////////////////////////
    public static final int CMD_RECONNECT_SERVER = 0x9006;    //登陆服务器异常下线后，长连接服务器通知开始重连，以及重连完成后……

    /**
     * The cast is needed because 0xf0 is 240, outside byte range; the stored value is -16, so a
     * byte compared with the int 0xf0 never matches unless it is masked with 0xFF first.
     */
    public static final byte RET_NETCONNECT_FAIL = (byte) 0xf0;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static final int RET_SUCCESS = 0x7FFFFE00;
    public static final int RET_NETWORK_TIMEOUT = 0x7FFFFE01;    //网络超时
    public static final int RET_NETWORK_ERROR = 0x7FFFFE02;    //网络失败

    ///////////////////////////////////////////////////////////////////
    //分享上报
    public static final int CMD_CLIENT_CHECKIN = 0x8001;    //签到
    public static final int CMD_CLIENT_CHECKIN_ACK = 0x8002;
    public static final int CMD_CLIENT_P2P_ACK = 0x9003;    //地图实时跟踪块添加时更新
    public static final int CMD_CLIENT_USERDETAIL = 0x020F;    //查询用户详细信息
    public static final int CMD_CLIENT_USERDETAILACK = 0x0210;
    public static final int CMD_CLIENT_ATTENTIONUSER = 0x022B;    //关注用户
    public static final int CMD_CLIENT_ATTENTIONUSER_ACK = 0x022C;
    public static final int CMD_CLIENT_ADATTENTION = 0x022D;    //将用户添加到关注列表
    public static final int CMD_CLIENT_ADATTENTION_ACK = 0x022E;
    public static final int CMD_CLIENT_ADBLACKLIST = 0x022F;    //将用户添加到黑名单
    public static final int CMD_CLIENT_ADBLACKLIST_ACK = 0x0230;
    public static final int CMD_CLIENT_MODIFYUSERINFO = 0x0231;    //客户端修改个人信息
    public static final int CMD_CLIENT_MODIFYUSERINFO_ACK = 0x0232;

    public static final int CMD_CLIENT_WALLPAPERMESSAGE = 0x0240;
    public static final int CMD_CLIENT_GETSITUFORTIFICATIONMESSAGE = 0x0241;
    public static final int CMD_CLIENT_GETSITUFORTIFICATIONMESSAGE_ACK = 0x0242;
    public static final int CMD_CLIENT_SITUFORTIFICATIONMESSAGE = 0x0239;
    public static final int CMD_CLIENT_SITUFORTIFICATIONMESSAGE_ACK = 0x023A;


    /**
     * Package-private, so only usable inside com.bravinix.protocol. Reordering the constants
     * changes their ordinal().
     */
    enum NET_STATUS {
        LONGIN_SUCCESS,            //登录成功
        BEING_CON_SERVER,        //正在连接服务器
        CONNECT_FAILED,            //连接服务器失败
        BEING_LOGIN,            //正在登录
        LOGIN_FAILED,            //登录失败
        NO_SIMCARD,                //无sim卡
        /**
         * Ordinals run from 0 for LONGIN_SUCCESS to 8 for CON_CSERVER_SUCCESS; these last three
         * track the dispatch server connection rather than the login server.
         */
        BEING_CON_CSERVER,        //正在连接调度服
        CON_CSERVER_FAILED,        //连接调度服失败
        CON_CSERVER_SUCCESS        //连接调度服成功
    }
}
