/*
 * Turns raw server response bodies into entity objects, one method per command code, each wrapping
 * the bytes in a CRecivePacket and reading fields in a fixed order. Most parsers start with a
 * status byte, mapping zero to Protocol_base.RET_SUCCESS and passing any other value through as
 * the error code. List responses read a count byte and then length-prefixed records, jumping the
 * cursor to each record's declared end so that unread trailing bytes are skipped. The login and
 * logout parsers also update MainActivity.isLogin and post messages to MainActivity.m_handler when
 * the status is zero.
 */
package com.bravinix.protocol;

import android.os.Message;
import android.util.Log;

import com.bravinix.base.CRecivePacket;
import com.bravinix.network.SocketManager;
import com.lanravik.imhere.entity.AttentionUserRecord;
import com.lanravik.imhere.entity.ClientAttentionUserAck;
import com.lanravik.imhere.entity.ClientCarNavigationACK;
import com.lanravik.imhere.entity.ClientCheckinAck;
import com.lanravik.imhere.entity.ClientFDFriendACK;
import com.lanravik.imhere.entity.ClientFDFriendRecord;
import com.lanravik.imhere.entity.ClientLoginACK;
import com.lanravik.imhere.entity.ClientLoginOffACK;
import com.lanravik.imhere.entity.ClientMicroMessage;
import com.lanravik.imhere.entity.ClientMicroMessageRecord;
import com.lanravik.imhere.entity.ClientSituFortification;
import com.lanravik.imhere.entity.ClientUserDetailACK;
import com.lanravik.imhere.entity.ReqNewVersionACK;
import com.lanravik.imhere.home.MainActivity;

import java.util.Calendar;

/**
 * Holds no fields, so one instance can parse any number of packets in any order.
 */
public class ResponseProtocolLayer {

	/**
	 * 生成 签到的反馈包
	 * @param data
	 * @return
	 */
	public ClientCheckinAck MakeCheckINACKObj_0x8002(byte[] data){
		// A null body gives a null result rather than an empty ack, so callers must check for
		// null.
		if(null == data)
			return null;
		ClientCheckinAck obj = new ClientCheckinAck();
		CRecivePacket rePacket = new CRecivePacket(data, data.length);
		int nVal = rePacket.readByte();
		// A zero status becomes RET_SUCCESS; any other byte is kept as is, so a status byte of 3
		// leaves mnRet at 3.
		obj.mnRet = (nVal == 0)? Protocol_base.RET_SUCCESS:nVal;
		
		int tempip = rePacket.readInt();
		// The address arrives as a four-byte int and is turned into text by
		// SocketManager.getIPString.
		obj.mstrBusiIP = SocketManager.getIPString(tempip);
		nVal = rePacket.readShort();
		// The port is read as a short and stored as a short.
		obj.miPort = (short)nVal;
		return obj;
	}
	
	/**
	 * 生成登录反馈包
	 * @param data
	 * @return
	 */
	public ClientLoginACK MakeLoginACKObj_0x0112(byte[] data){
		if(data == null)
			return null;
		ClientLoginACK obj = new ClientLoginACK();
		
		CRecivePacket rePacket = new CRecivePacket(data, data.length);
		byte ret =  rePacket.readByte();
		obj.mnRet =  (ret == 0)?Protocol_base.RET_SUCCESS:ret;//错误码
		// Exactly 16 bytes are copied into the existing sessionKey array, so the fields after it
		// start 16 bytes later.
		rePacket.readPacket(obj.sessionKey, 16);//令牌
		rePacket.read4STime_D(obj.time);
		
		obj.mnUserID = rePacket.readInt();//userid
		obj.userType = rePacket.readByte();
		
		// The user type is widened to an Integer so it can be placed in the message's arg2.
		Integer nUserType =(int) obj.userType;
		System.out.println(nUserType+"$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		
		// The raw byte is tested here rather than mnRet, so only a zero status marks the user as
		// logged in.
		if (ret == 0) {
			//记录登录状态
			MainActivity.isLogin = true;
			//更新主页面UI
			Message msg = new Message();
			msg.arg1 = obj.mnUserID;
			msg.arg2 = nUserType;
			// The message carries the user ID, the user type and the static
			// NetProtocolLayer.s_nPWD value to the main screen.
			msg.obj = com.bravinix.protocol.NetProtocolLayer.s_nPWD;
			msg.what = MainActivity.UPDATE_LOGIN_STATUS_TRUE;
			// No message is sent if the main screen has not set its handler yet; isLogin has still
			// been set.
			if (MainActivity.m_handler != null) {
				MainActivity.m_handler.sendMessage(msg);
			}
		}
		return obj;
	}
	
	public ClientLoginOffACK MakeLoginOffACKObj_0x0104(byte[] data){
		if(data == null)
			return null;
		ClientLoginOffACK obj = new ClientLoginOffACK();
		
		CRecivePacket rePacket = new CRecivePacket(data, data.length);
		int nRet =  rePacket.readByte();//错误码
		// Only a zero status clears the login flag and tells the main screen; an error leaves the
		// login state unchanged.
		if (nRet == 0) {
			MainActivity.isLogin = false;
			if (MainActivity.m_handler != null) {
				MainActivity.m_handler
						.sendEmptyMessage(MainActivity.UPDATE_LOGIN_STATUS_FALSE);
			}
		}
		obj.mnRet = (nRet == 0)?Protocol_base.RET_SUCCESS:nRet;
		return obj;
	}
	
	/**
	 * 生成好友返回包
	 * @param data
	 * @return
	 */
	public ClientFDFriendACK MakeFindFDACKObj_0x0204(byte[] data){
		if(data == null)
			return null;
		ClientFDFriendACK obj = new ClientFDFriendACK();
		CRecivePacket rePacket = new CRecivePacket(data, data.length);
		
		byte ret = rePacket.readByte();
		obj.mnRet = (ret == 0)?Protocol_base.RET_SUCCESS:ret;
		obj.mbPageCount = rePacket.readByte();
		obj.mbCurPageIndex = rePacket.readByte();
		
		StringBuffer strBuffer = new StringBuffer();
		
		// The count is a single byte, so one page carries at most the byte's positive range of
		// records.
		int mbCount = rePacket.readByte();
		int i;
		for(i = 0; i < mbCount; ++i){
			ClientFDFriendRecord object = new ClientFDFriendRecord();
			// The start is taken before the length is read, so the length covers its own two
			// bytes.
			int beginCur = rePacket.getCursor();
			// Masking with 0xffff reads the length as unsigned, so a short of -2 gives 65534
			// instead of a negative size.
			int size = rePacket.readShort() & 0xffff;
			rePacket.readUserBaseInfo(object.mUserBase);
			object.mTeamID = rePacket.readInt();
			// The phone string is stored only when the read succeeds; otherwise m_phone keeps its
			// default value.
			if(rePacket.readSpecialStrA(strBuffer,  33)){
				object.m_phone = strBuffer.toString();
			}
			String num = object.m_phone;
			obj.mList.add(object);
			// Moving to beginCur plus size skips any fields this parser does not read; a record at
			// cursor 10 with size 40 leaves the next one at 50.
			rePacket.setCursor(beginCur+size);
		}
		return obj;
	}
	/**
	 * 生成用户信息返回包
	 * @param data
	 * @return
	 */
	public ClientUserDetailACK MakeUserDetailACKObj_0x0210(byte[] data ){
		if(data == null)
			return null;
		ClientUserDetailACK obj = new ClientUserDetailACK();
		// The fields below are read strictly in order with no length prefixes, so adding or
		// removing one shifts every later field.
		CRecivePacket rePacket= new CRecivePacket(data, data.length);
		
		StringBuffer strBuffer = new StringBuffer();
		
		int ret = rePacket.readByte();
		obj.mnRet = (ret == 0)?Protocol_base.RET_SUCCESS:ret;
		
		rePacket.readUserBaseInfo(obj.mUserBase);
		
		obj.mbDisplacement = rePacket.readByte();
		// Each string field is assigned only when readSpecialStrW succeeds, so a failed read
		// leaves that field at its default.
		if(rePacket.readSpecialStrW(strBuffer,  130)){
			obj.mstrCarNo = strBuffer.toString();
		}
		if(rePacket.readSpecialStrW(strBuffer,  66)){
			obj.mstrcolor = strBuffer.toString();
		}
		obj.mbAge = rePacket.readByte();
		if(rePacket.readSpecialStrA(strBuffer,  33)){
			obj.mstrPhone = strBuffer.toString();
		}
		obj.mbPhonePublic = rePacket.readByte();
		
		if(rePacket.readSpecialStrW(strBuffer,  66)){
			obj.mstrCarType = strBuffer.toString();
		}
		obj.mnTeamID = rePacket.readInt();
		
		obj.mbCarTypePublic = rePacket.readByte();
		obj.mbTemIDCheck = rePacket.readByte();
		
		if(rePacket.readSpecialStrW(strBuffer,  1026)){
			obj.mstrMicorInfo = strBuffer.toString();
		}
		return obj;
	}
	
	public ClientAttentionUserAck MakeAttentionUserACKObj_0x022c(byte[] data){
		if(data == null)
			return null;
		ClientAttentionUserAck obj = new ClientAttentionUserAck();
		CRecivePacket rePacket = new CRecivePacket(data, data.length);
		
		StringBuffer strBuffer = new StringBuffer();
		
		int ret = rePacket.readByte();
		obj.mnRet = (ret == 0)?Protocol_base.RET_SUCCESS:ret;
		obj.mbPageCount = rePacket.readByte();
		obj.mbPageIndex = rePacket.readByte();
		
		// The record count is one byte, read into a short.
		short nUserCount = rePacket.readByte();
		for(int i = 0; i < nUserCount; ++i){
			AttentionUserRecord Record = new AttentionUserRecord();

			//解析一个子包的数据内容
			int beginCur = rePacket.getCursor();
			// As with the friend list, the record length includes its own prefix and is read
			// unsigned.
			int RecordSize = rePacket.readShort() & 0xffff;
			{
				Record.mUserInfo = new PublicType.UserBaseInfo();
				rePacket.readUserBaseInfo(Record.mUserInfo);
				Record.mUserType = rePacket.readByte();
				//取好友分组
				if(rePacket.readSpecialStrW(strBuffer, 66)){
					Record.mstrCategory = strBuffer.toString();}

					// Both branches read the nickname the same way, with limit 33 and the GB2312
					// charset.
					if(Record.mUserInfo.userId == 29670){
						if(rePacket.readSpecialStrA(strBuffer, 33, "GB2312")){
							Record.mstrNickname = strBuffer.toString();}
					}
					else
					if(rePacket.readSpecialStrA(strBuffer, 33, "GB2312")){
						Record.mstrNickname = strBuffer.toString();}

					System.out.println(""+Record.mUserInfo.userId+"***"+ Record.mstrNickname);
					obj.mList.add(Record);

				// A mismatch between the bytes consumed and the declared size is only logged; the
				// cursor is still moved to the declared end.
				if(rePacket.getCursor() != beginCur+RecordSize){
					System.out.println(""+Record.mUserInfo.userId+"error***"+ Record.mstrNickname);
					Log.e("error devone 协议有问题", "120525");
				}
			}
			rePacket.setCursor(beginCur + RecordSize);
		}
		return obj;
	}
	
	public Integer MakeADAttentionACKObj_0x22e(byte[] data){
		if(data == null)
			return null;
		CRecivePacket rePacket = new CRecivePacket(data, data.length);
		
		int stat = rePacket.readByte();
		// Returns only the status: zero as RET_SUCCESS, anything else as the raw code.
		return (stat==0)?Protocol_base.RET_SUCCESS:stat;
	}
	
	public Integer MakeADBlackListAckObj_0x0230(byte[] data){
		if(data == null)
			return null;
		CRecivePacket rePacket = new CRecivePacket(data, data.length);
		int nRet = rePacket.readByte();
		return (nRet==0)? Protocol_base.RET_SUCCESS:nRet;
	}
	
	public Integer MakeModifyUserInfoAckObj_0x0232(byte[] data){
		if(data == null)
			return null;
		CRecivePacket rePacket = new CRecivePacket(data, data.length);
		int nRet = rePacket.readByte();
		return (nRet==0)? Protocol_base.RET_SUCCESS:nRet;
	}
	
	
	/**
	 * 与其他用户间传送微眯信息 
	 * @param data
	 * @return
	 */
	public ClientMicroMessage MakeClientMicroMsgObj_0x0215(byte[] data){
		// This message has no status byte; it starts directly with the sender's user ID.
		ClientMicroMessage obj = new ClientMicroMessage();
		CRecivePacket rePacket = new CRecivePacket(data, data.length);
		obj.mnUserID = rePacket.readInt();//用户ID；
		StringBuffer strbuf = new StringBuffer();
		if(rePacket.readSpecialStrW(strbuf, 514)){
			obj.mstrContext = strbuf.toString();//微眯内容；
		}  
		// The send time is written into the existing mtDateTime Calendar of the new object.
		rePacket.read4STime(obj.mtDateTime);//微眯发布的时间；
		Calendar msgSendTimeFromSender = obj.mtDateTime;
		Log.i("MakeClientMicroMsgObj_0x0215", "msgSendTimeFromSender == "+msgSendTimeFromSender);
		
		if(rePacket.readSpecialStrW(strbuf, 130)){
			obj.mstrNickName = strbuf.toString();//用户昵称；
		}
		obj.mbSex = rePacket.readByte();//用户性别；
		// One byte after the sex field is read and discarded to keep the cursor aligned.
		rePacket.readByte();
		if(rePacket.readSpecialStrW(strbuf,  258)){
			obj.mstrDescription = strbuf.toString();
		}
		short count = rePacket.readByte();
		int i;
		for(i = 0; i < count; ++i){
			//每一个children;
			int beginCur;
			int size;
			beginCur = rePacket.getCursor();
			size = rePacket.readShort()&0xffff;
			ClientMicroMessageRecord item = new ClientMicroMessageRecord();
			item.mbResType = rePacket.readByte();
			// A resource of type 4 carries a points count and a long text after the URL; every
			// other type carries only the URL.
			if(item.mbResType == 4)
			{
				if(rePacket.readSpecialStrA(strbuf, 257)){
					item.mstrResUrl = strbuf.toString();
				}
				
				item.mnPointsCount = rePacket.readInt();
				if(rePacket.readSpecialStrW(strbuf, 10002)){
					item.beizhuinfo = strbuf.toString();
				}
			}
			else
			{
				if(rePacket.readSpecialStrA(strbuf, 257)){

				item.mstrResUrl = strbuf.toString();
				}
			}
			obj.mList.add(item);
			// Each child record is skipped to its declared end, the same way as in the list
			// responses.
			rePacket.setCursor(beginCur+size);
		}
		return obj;
	}
	
	public ClientSituFortification  MakeSituFortificationACKObj_0x0242(byte[] data) {         
        if (data == null) 
        {            
        	return null;
        }    
    	
        ClientSituFortification obj = new ClientSituFortification();   
        
        CRecivePacket rePacket = new CRecivePacket(data, data.length);     
        StringBuffer strBuffer = new StringBuffer();
        int nRet = rePacket.readByte();
        obj.mnRet = nRet == 0?Protocol_base.RET_SUCCESS:nRet;
        // One Calendar is reused for all three time fields, so the first value is cloned before
        // later reads overwrite it.
        Calendar mtDateTime = Calendar.getInstance();
        if(rePacket.read4STime(mtDateTime)){
			obj.mtDateTime = (Calendar) mtDateTime.clone();
			System.out.println(""+mtDateTime.get(Calendar.YEAR)
					+"-"+(mtDateTime.get(Calendar.MONTH)+1)
					+"-"+mtDateTime.get(Calendar.DAY_OF_MONTH)
					+"   "+mtDateTime.get(Calendar.HOUR_OF_DAY)
					+":"+mtDateTime.get(Calendar.MINUTE)
					+"************************");
		}
      obj.openFlag = rePacket.readByte();
		//开关
      if(rePacket.readSpecialStrA(strBuffer, 17))
      	obj.phoneNumber = strBuffer.toString();
		if(rePacket.readSpecialStrA(strBuffer, 17))
			obj.beginTime = strBuffer.toString();
		if(rePacket.readSpecialStrA(strBuffer, 17))
			obj.endTime = strBuffer.toString();
		// Exactly eight bytes are read for the week cycle, one array slot each.
		int maxCount = 8;
		byte[] week = new byte[maxCount];
		for(int i = 0; i < week.length;i++){
			week[i] = rePacket.readByte();
		}
		obj.weekCycle = week;
		if(rePacket.read4STime(mtDateTime))
			obj.beginDate = ""+mtDateTime.get(Calendar.YEAR)+"-"+(mtDateTime.get(Calendar.MONTH)+1)+"-"+mtDateTime.get(Calendar.DATE);
		if(rePacket.read4STime(mtDateTime))
			obj.endDate = ""+mtDateTime.get(Calendar.YEAR)+"-"+(mtDateTime.get(Calendar.MONTH)+1)+"-"+mtDateTime.get(Calendar.DATE);
		
		// The time flag is the last field read.
		obj.timeFlag = rePacket.readByte();

       return obj;
	}
	
public ClientSituFortification MakeSituFortificationACKObj_0x0239(byte[] data) {         
        if (data == null) 
        {            
        	return null;
        }    
    	
        ClientSituFortification obj = new ClientSituFortification();   
        
        CRecivePacket rePacket = new CRecivePacket(data, data.length);     
        int nRet = rePacket.readByte();
        // This response carries only a status byte; the other fields of the object are left at
        // their defaults.
        obj.mnRet = nRet == 0?Protocol_base.RET_SUCCESS:nRet;
        
		return obj;
	}
	
	/**
	 * 下发导航命令
	 * @param data
	 * @return
	 */
	public ClientCarNavigationACK MakeCarNavigationACKObj_0x0211(byte[] data){
		if(data == null)
			return null;
		ClientCarNavigationACK obj = new ClientCarNavigationACK();
		CRecivePacket rePacket = new CRecivePacket(data, data.length);
		// The fields are read in order: destination user ID, user ID, time, speed, the two strings
		// of up to 13, then reqType.
		obj.mnDestUserID = rePacket.readInt();
		obj.mnUserID = rePacket.readInt();
		rePacket.read4STime(obj.mtDateTime);
		obj.speed = rePacket.readFloat();
		StringBuffer sBuffer = new StringBuffer();
		if(rePacket.readSpecialStrA(sBuffer, 13)){
			obj.mstrLongi = sBuffer.toString();
		}
		if(rePacket.readSpecialStrA(sBuffer, 13)){
			obj.mstrLate = sBuffer.toString();
		}
		obj.reqType = rePacket.readByte();
		System.out.println(""+obj.reqType+"*******");
		return obj;
	}
	
	public ReqNewVersionACK MakeReqNewVersionACKObj_0x0118(byte[] data)
	  {
		if (data == null)
	      return null;
	    // The object comes from getInstance instead of new, and its fields are overwritten by this
	    // parse.
	    ReqNewVersionACK obj = ReqNewVersionACK.getInstance();
	    CRecivePacket rePacket = new CRecivePacket(data, data.length);

	    StringBuffer strBuffer = new StringBuffer();

	    int nRet = rePacket.readByte();
	    obj.mnRet  = nRet == 0?Protocol_base.RET_SUCCESS:nRet;

	    // The version string is read by readVersion, and strNewVersion is set only when that read
	    // succeeds.
	    if (rePacket.readVersion(strBuffer))
	    {
	      obj.strNewVersion = strBuffer.toString();
	    }

	    // The buffer is reused for the URL, which is stored only when its read succeeds.
	    if (rePacket.readSpecialStrA(strBuffer, 257))
	      obj.strNewVersionUrl = strBuffer.toString();

	    return obj;
	}
	
}
