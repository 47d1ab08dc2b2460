/*
 * Defines the fixed values and data holders of the wire protocol: server ports, generic return
 * codes, the XT_HEAD packet header, time, activity and user records, buffer limits and endian
 * markers. XT_HEAD carries the serialization logic: its private writeObject and readObject hooks
 * replace default Java field serialization with a fixed field order whose widths add up to the 19
 * bytes getSize reports. The other classes are mutable holders with public fields and no
 * validation.
 */
package com.bravinix.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PublicType {
    public static final int PORT_CONNSRV = 8082;
    public static final int PORT_BUSISRV = 8083;    //上线和重连服务器是一个服务器，端口就一个，协议——cmd区分它们；告警服务器的cmd、协议改变，叫做 通用服务器 即可

    /////////////////////////////////////////通用返回码/////////////////////////////////////////
//通用返回码
    public static final int RET_SUCCESS = 0x00;                //成功
    public static final int RET_REDIRECT = 0x01;            //重定向
    public static final int RET_INVALID_CLIENT = 0x02;    //客户端过期，请求重新升级
    public static final int RET_DATABASE_ERR = 0x03;        //数据库失败
    public static final int RET_OFFLINEUSER = 0x04;        //用户不在线
    public static final int RET_PACKET_ERR = 0x05;            //包错误
    public static final int RET_UNACTIVITY_ERR = 0x06;        //邀请用户不活跃
    public static final int RET_MATCHDEVICE_ERR = 0x07;    //设备不匹配
    public static final int RET_PERMISSION = 0x08;            //权限不足
    public static final int RET_LIMIT_ERR = 0x09;            //权限限制错误
    public static final int RET_NODATA = 0x0A;                //没有数据
    public static final int RET_NETWORK_ERR = 0x0B;            //获取网络链接或者数据库链接失败
    public static final int RET_TRADE_ERR = 0x0C;            //交易失败
    public static final int RET_REGISTER_TIME_ERR = 0x0D;    //注册冲额时间太短
    public static final int RET_NUM_PASS_ERR = 0x0E;        //编队中有密码关队员，或者设置了编队密码队员拒绝加队
    public static final int RET_ALREADY_SIGN_IN = 0x0F;    //你在其他地点已登录
    public static final int RET_ALREADY_START_OFF = 0x10;    //您已设置下线不接收用户信息
    public static final int RET_NEED_LOGIN = 0x11;        //一段时间未活动，需要重新登录
    public static final int RET_EXT_PURCHASE = 0x12;        //需要购买
    public static final int RET_EXT_SYSTEM_ERROR = 0x13;    //系统错误
    public static final int RET_EXT_NOT_PURCHASE = 0x14;    //未购买
    public static final int RET_EXT_PASS_PURCHASE = 0x15;    //过期
    public static final int RET_NOT_BINDMERCH = 0x16;        //没有绑定任意商户

    /**
     * 0xff is 255 as an int; if a return code is held in a Java byte it reads as -1, so mask it
     * with 0xFF before comparing against these constants.
     */
    public static final int RET_FAILED = 0xff;                //失败

////////////////////////////////////////////////////////////////////////////////////////////////////////

    //4.1.
    public static class XT_HEAD implements Serializable {
        private static final long serialVersionUID = 1L;

        //4.1.1  flag字段: 低半字节为客户端请求和服务器响应字段，
        public static final byte FLAG_CLIENT_REQUEST = (byte) 0xF2;
        public static final byte FLAG_CLIENT_RESPONSE = (byte) 0xF3;
        //				高半字节为服务器特殊请求,
        public static final byte FLAG_SRV_ACTION = (byte) 0xF0;
        public static final byte FLAG_SRV_RESPONSE = (byte) 0xF1;

        //	ver字段		主版本号	子版本号
        public static final byte VER_MMEDIA = 0x01;
        //4.1.3  keyType字段
        //XT_HEAD 中keyType字段无效
        public static final byte NO_KEY = 0x00;
        //						密钥为用户会话密钥
        public static final byte SESSION_KEY = 0x01;
        //						密钥为客户端自行生成，在第一次和服务器倆会话时服务器用RSA加密后发往客户端，之后一直使用为RANDOM_KEY的密钥
        public static final byte RANDOM_KEY = 0x02;
        //						用户保留密钥	用户通用密钥	DWORD不足用零补齐
        //4.1.4 cmd字段
        //		/命令号－描述－发送方－接受方－满足MM协议最低版本
        //4.1.5 seq字段	数据包序列号,数据包重发使用，没有值设置为0 DWORD设置为0
        //4.1.6 cSid字段sid字段	服务器进程号为0
        public static final byte SID_SERVER = 0;
        //4.1.7 cDid字段did字段	服务器的设备号为0
        public static final byte DID_SERVER = 0;
        //4.1.8  len字段		XT_VARHEAD及以上部分包长，包括包头和包体,MMP1.2协议包大小限制为65535
        public byte flag;
        public byte ver;
        public byte keyType;
        public short cmd;
        /**
         * seq is a signed short, so counting up past 32767 wraps to -32768.
         */
        public short seq;
        public int sid;    //传送的服务器id
        public int did;    //传送客户端的id
        /**
         * len is a full int here, so the 65535 size limit in the comment above is not enforced by
         * this type.
         */
        public int len;

        /**
         * Sum of the field widths written by writeObject: three bytes, two shorts and three ints
         * give 3 + 4 + 12 = 19.
         */
        public static int getSize() {
            return 19;
        }

        /**
         * ObjectOutputStream writes shorts and ints high byte first, and this order must match
         * readObject field for field; the output still carries the Java serialization stream
         * header and class descriptor, so it is not the bare 19-byte header.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeByte(flag);
            out.writeByte(ver);
            out.writeByte(keyType);
            out.writeShort(cmd);
            out.writeShort(seq);
            out.writeInt(sid);
            out.writeInt(did);
            out.writeInt(len);
        }

        /**
         * Reads the fields back in the same order writeObject wrote them; a stream that ends early
         * makes the read throw an EOFException.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            flag = in.readByte();
            ver = in.readByte();
            keyType = in.readByte();
            cmd = in.readShort();
            seq = in.readShort();
            sid = in.readInt();
            did = in.readInt();
            len = in.readInt();
        }
    }

    public static class __4STime {
        public short wYear = 2010;
        public byte wMonth = 0;
        public byte wDay = 0;
        public byte wHour = 0;
        public byte wMinute = 0;
        public byte wSecond = 0;

        /**
         * Stores the values as given, with no range check on month, day or time.
         */
        public void SetTime(short y, byte m, byte d, byte H, byte M, byte Sec) {
            wYear = y;
            wMonth = m;
            wDay = d;
            wHour = H;
            wMinute = M;
            wSecond = Sec;
        }

        /**
         * A two-byte year plus five single-byte fields gives 2 + 5 = 7.
         */
        public int getSize() {
            return 7;
        }
    }

    public static class SendPacket {
        public int data_len;
        public int tick_count;
        public int retry_times;
    }

    ///////////////////////////////////////////////////////////////////
    public static final int MAX_RECV_BUFFERS = 1024 * 256 + 1024;
    public static final int MAX_SEND_BUFFERS = 1024 * 64;
    public static final int LITTLE_ENDIAN = 2;
    public static final int BIG_ENDIAN = 1;

    /**
     * Holds one activity record; nothing computes cbSize from the fields, so it stays 0 unless
     * set.
     */
    public static class __4SActivityBaseInfo {
        public short cbSize;
        public int nActivityID;            //活动ID
        public short[] wcsActivityName = new short[33];    //活动名称
        public int leaderID;            //领队id
        public short[] wcsLeaderName = new short[65];    //领队名称
        public int nParticipants;        //参与人数
        public int nCheckIn;            //签到人数
        public long photoID;                //照片ID
        public byte[] szRendzLongi = new byte[13];//参与地点经度
        public byte[] szRendzLate = new byte[13];//纬度
        public short[] wcsRendzvous = new short[101];
        /**
         * Both times are package-private and start as null, so code reading an activity must check
         * them before use.
         */
        __4STime startTime = null;
        __4STime endTime = null;
        public byte cStatus;
    }

    //用户基本信息 cbSize大小，userId用户ID，cStatus用户状态，
    // wcsNickName用户昵称，cSex用户性别 0为女，1为男，wcsArea用户地区，
    // wcsCarName用户车型名称(备注)，wcsSignature用户自定义消息，cClass用户等级，0:普通用户,1:
    // 顶级用户,2:官方账号:3:版主,4:组织者．
    public static class UserBaseInfo {
        public static final byte SEX_WOMAN = (byte) 0;    //女
        public static final byte SEX_MAN = (byte) 1;    //男
        public static final byte SEX_UNKNOW = (byte) 2;    //性别未知

        public short cbSize = 0;
        public int userId = 0;            //用户ID
        public int cStatus = 0;            //用户状态
        public String wcsNickName = "";        //用户昵称
        /**
         * Defaults to -1, which equals none of SEX_WOMAN, SEX_MAN or SEX_UNKNOW, so it marks a
         * value never set.
         */
        public int cSex = -1;                //用户性别
        public String wcsArea = "";            //用户地区
        public String wcsCarName = "";        //车友卡名称或车型
        public String wcsSignature = "";        //个人签名
        public byte cClass = 0;                // 用户分类 0-普通用户，1-顶级用户，2-系统账户，3-版主，4-组织者
        /**
         * Because the ID part is numeric, splitting at the first '#' keeps any '#' inside the URL
         * part intact.
         */
        public String photoUrl = "";                //保存格式为 %ld#%s 其中有两部分组成，第一部分为一个整型，代表photo ID，第二部分代表url，由#号分开
        public InputStream mStreamPhoto = null;
        public String email = "";
        public String qqUid = "";
        public String sinaUid = "";
        public int terminalId = 0;
    }

    public static class _VERSION {
        //	接口协议版本
        public byte hi = 4;
        public byte lo = 4;

        /**
         * The class is public but this constructor is package-private and the only one, so
         * instances can be created only inside com.bravinix.protocol, and the initial values of 4
         * are always overwritten.
         */
        _VERSION(byte hi, byte lo) {
            this.hi = hi;
            this.lo = lo;
        }
    }
}
