/*
 * Builds the binary request packets the client sends to its server, one public method per command
 * ID. Most builders first reject a null argument or a zero user ID by returning null. They then
 * write the body fields in a fixed order into a new CSendPacket and pass the bytes with the
 * command ID to the NetProtocolLayer singleton's createPacket. Many builders also return null as
 * soon as a write reports failure, so callers never get a partial packet from them. Login also
 * resets the shared sequence counter and stores the password in NetProtocolLayer static fields.
 * The P2P builder writes its own header and does not use createPacket.
 */
package com.bravinix.protocol;

import com.bravinix.base.CSendPacket;
import com.bravinix.network.HttpRequestThread;
import com.lanravik.imhere.entity.ClientADOperate;
import com.lanravik.imhere.entity.ClientAttentionUser;
import com.lanravik.imhere.entity.ClientCarNavigationACK;
import com.lanravik.imhere.entity.ClientCheckin;
import com.lanravik.imhere.entity.ClientFindFriend;
import com.lanravik.imhere.entity.ClientLogin;
import com.lanravik.imhere.entity.ClientMicroMessage;
import com.lanravik.imhere.entity.ClientModifyUserInfo;
import com.lanravik.imhere.entity.ClientSituFortification;
import com.lanravik.imhere.entity.ReqNewVersionParam;
import com.lanravik.imhere.entity.WallpaperMessage;

import java.io.UnsupportedEncodingException;

/**
 * <ul>
 * 请求数据包打包类
 * <li>对外接口</li>
 * </ul>
 * 
 */
public class RequestProtocolLayer
{
	/**
	 *  <b>心跳包</b> <br>
	 *  CMDID  :0x001F<br>
	 * @param nUserID 用户ID
	 * @return 字节流
	 */
	public byte[] MakeHeartbeatStreadm_0x001F(int nUserID)
	{
		// A zero ID gives null instead of a packet, so callers must handle a null return; the body
		// holds only the user ID.
		if (0 == nUserID)
		{
			return null;
		}
		short uCMDID = 0x001F;

		CSendPacket cp = new CSendPacket();
		cp.write(nUserID);
		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize());
	}

	
	/**
	 *  <b>签到CMDID:0x8001</b> <br>
	 *  CMDID  :0x8001<br>
	 * @param cData
	 * @return 字节流
	 */
	public byte[] MakeCheckINStream_0x8001(ClientCheckin cData)
	{
		if (cData == null)
		{
			return null;
		}
		short uCMDID = (short)0x8001;
		CSendPacket cp = new CSendPacket();
		// Both strings are bounded at 33; a false return from any of the three writes makes the
		// method return null.
		if (!cp.writeSpecialStrA(cData.mstrUserID, 33))
		{
			return null;
		} 
		if (!cp.writeSpecialStrA(cData.mstrAppVer, 33))
		{
			return null;
		} 
		
		if (!cp.write(cData.mnDevType))
		{
			return null;
		} 

		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize());
	}
	
	/**
	 * <b>用户登录CMDID:0x0111</b> <br>
	 *          CMDID:0x0111<br>
	 *          数据包体(PacketBody)一个T长度+V整型+T长度+V字符串
	 * @param cData
	 * @return 字节流
	 */
	public byte[] MakeLoginStream_0x0111(ClientLogin cData)
	{
		if (cData == null)
		{
			return null;
		}
		short uCMDID = 0x0111;
		// The sequence reset and the stored password take effect before any field is written, so
		// they stay in place even when a later write fails and null is returned.
		NetProtocolLayer.ReSetSeq();
		NetProtocolLayer.s_nPWD = cData.mstrPWD;

		CSendPacket cp = new CSendPacket();
		// The user ID comes from the static ClientLogin.mnUserID, not from a field of cData.
		if (!cp.write(ClientLogin.mnUserID))
		{
			return null;
		}
		if (!cp.writeSpecialStrA(cData.mstrEmail, 65))
		{
			return null;
		} 
		if (!cp.writeSpecialStrA(cData.mstrPWD, 17))
		{
			return null;
		} 
		if (!cp.write(cData.mbState))
		{
			return null;
		}

		if (!cp.write(cData.mbSystemType))
		{
			return null;
		}

		// A block of 32 zero bytes sits between the system type and the version in the body.
		if (!cp.writePacket(new byte[32], 32))
		{
			return null;
		}
		if (!cp.writeVersion(cData.mStrCurVision))
		{
			return null;
		}
		//客户端登录类型
		if (!cp.write(cData.loginType))
		{
			return null;
		}
		//第三方登录类型时上传用户联系身份证手机号
		if (!cp.writeSpecialStrA(cData.phoneNumber, 33))
		{
			return null;
		} 
		//第三方登录时上传本机时间
		if (!cp.writeSpecialStrA(cData.time, 33))

		{
			return null;
		}
		//第三方登录时上传用户身份key
		if (!cp.writeSpecialStrA(cData.loginKey, 33))
		{
			return null;
		} 
		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(),		cp.getSize());
	}

	/**
	 * <b>用户登出CMDID:0x0103</b> <br>
	 * CMDID  :0x0103<br>
	 * @param nUserID 用户ID
	 * @param bSystemType 设备类型
	 * @return 字节流
	 */
	public byte[] MakeLoginOutStream_0x0103(int nUserID, byte bSystemType)
	{
		if (0 == nUserID)
		{
			return null;
		}
		short uCMDID = 0x0103;

		CSendPacket cp = new CSendPacket();
		// The write results are not checked, so any non-zero ID always yields a packet.
		cp.write(nUserID);
		cp.write(bSystemType);
		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize());
	}
	
	
	/**
	 * <b>获取关注用户列表CMDID:0x022B</b> <br>
	 * CMDID  :0x022B<br>
	 * @param cData
	 * @return 字节流
	 */
	public byte[] MakeAttentionUserStream_0x022B(ClientAttentionUser cData)
	{
		if (cData == null)
		{
			return null;
		}
		short uCMDID = 0x022B;


		CSendPacket cp = new CSendPacket();
		// The body is user ID, user type, page index and per-page count, in that order; write
		// results are ignored.
		cp.write(cData.mnUserID);
		cp.write(cData.mbUserType);

		cp.write(cData.mbPageIndex);

		cp.write(cData.mbPerPageCount);
		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize());
	}

	
	/**
	 * <b>获取用户(即时分享用户/定位看护用户)详情CMDID:0x020F</b> <br>
	 * CMDID  :0x020F<br>
	 * @param nUserID 用户id
	 * @return 字节流
	 */
	public byte[] MakeUserDetailStream_0x020F(int nUserID)
	{
		if (0 == nUserID)
		{
			return null;
		}
		short uCMDID = 0x020F;

		CSendPacket cp = new CSendPacket();
		cp.write(nUserID);
		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize());
	}
	
	/**
	 * <b>通讯录关注用户CMDID:0x022D</b> <br>
	 * CMDID  :0x022D<br>
	 * @param cData
	 * @return 字节流
	 */
	public byte[] MakeADAttentionStream_0x022D(ClientADOperate cData)
	{
		if (cData == null)
		{
			return null;
		}
		short uCMDID = 0x022D;

		CSendPacket cp = new CSendPacket();;
		cp.write(cData.mnUserID);
		cp.write(cData.mbAction);
		// The list size is sent as one byte, then each ID is preceded by the short 6, which equals
		// a 2-byte length plus a 4-byte int. For two IDs this writes 2, then 6 and the first ID,
		// then 6 and the second ID.
		cp.write((byte)cData.mList.size());
		for (int i = 0; i < cData.mList.size(); ++ i)
		{
			cp.write((short)6);
			cp.write(cData.mList.get(i).intValue());
		}

		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize());
		
	}
	
	/**
	 * <b>通讯录拉黑名CMDID:0x022F</b> <br>
	 * CMDID  :0x022F<br>
	 * @param cData
	 * @return 字节流
	 */
	public byte[] MakeADBlacklistStream_0x022F(ClientADOperate cData)
	{
		if (cData == null)
		{
			return null;
		}
		short uCMDID = 0x022F;

		CSendPacket cp = new CSendPacket();;
		cp.write(cData.mnUserID);
		cp.write(cData.mbAction);
		// The layout is the same as the attention request; only the command ID differs.
		cp.write((byte)cData.mList.size());
		for (int i = 0; i < cData.mList.size(); ++ i)
		{
			cp.write((short)6);
			cp.write(cData.mList.get(i).intValue());
		}
		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize());
		
	}
	
	
	/**
	 * <b>用户修改信息CMDID:0x0231</b> <br>
	 * CMDID  :0x0231<br>
	 * @param cData
	 * @return 字节流
	 */
	public byte[] MakeModifyUserInfoStream_0x0231(ClientModifyUserInfo cData)
	{
		if (cData == null)
		{
			return null;
		}
		short uCMDID = 0x0231;

		CSendPacket cp = new CSendPacket();;
		cp.write(cData.mnUserID);
		cp.write(cData.mbModifyType);
		// The modify type picks the value encoding: types 0 and 3 send a wide string bounded at
		// 130, and types 1 and 2 send a narrow string bounded at 257. Any other type sends only
		// the user ID and the type.
		if(cData.mbModifyType == 0 || cData.mbModifyType == 3)
		{   
			if (!cp.writeSpecialStrW(cData.mstrNewValue, 130))
			{
				return null;
			}
		}
		
		if(cData.mbModifyType == 1 || cData.mbModifyType == 2)
		{
			String picurl = cData.mstrNewValue;
			if(cData.mbModifyType == 2)
			{
				// For type 2 only the file name that HttpRequestThread.getFileName takes from the
				// value is sent; type 1 sends the value as given.
				picurl = HttpRequestThread.getFileName(cData.mstrNewValue);
			}
			if(!cp.writeSpecialStrA(picurl, 257))
			{
				return null;
			}
		}

		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize());
		
	}
	
	/**
	 * <b>上传情景防护设置CMDID:0x0239</b> <br>
	 * CMDID  :0x0239<br>
	 * @param cData
	 * @return 字节流
	 */
	public byte[] MakeSituFortificationStream_0x0239(ClientSituFortification cData)
	{
		if (cData == null)
		{
			return null;
		}
		
		short uCMDID = 0x0239;

		CSendPacket cp = new CSendPacket();;
		
		if(!cp.write(cData.mUserID)) return null;
		if(!cp.write(cData.mtDateTime)) return null;
		if(!cp.write(cData.openFlag)) return null;
		if(!cp.writeSpecialStrA(cData.phoneNumber, 17)) return null;
		if(!cp.writeSpecialStrA(cData.beginTime, 17)) return null;
		if(!cp.writeSpecialStrA(cData.endTime, 17)) return null;
		if(!cp.write(cData.weekCycle)) return null;
		if(!cp.write(cData.beginDate)) return null;
		if(!cp.write(cData.endDate)) return null;
		if(!cp.write(cData.timeFlag)) return null;

		// This call uses the createPacket overload that also takes a user ID, here cData.mUserID.
		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize(), cData.mUserID);
		
	}
	
	/**
	 * <b>请求当前情景防护CMDID:0x0241</b> <br>
	 * CMDID  :0x0241<br>
	 * @param userId 用户ID
	 * @return 字节流
	 */
	public byte[] MakeGetSituFortificationStream_0x0241(int userId)
	{
		if (0 == userId)
		{
			return null;
		}
		short uCMDID = 0x0241;


		CSendPacket cp = new CSendPacket();
		if(!cp.write(userId)) return null;

		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize(), userId);
	}
	
	/**
	 * <b>上传车联网数据CMDID:0x0212</b> <br>
	 * CMDID  :0x0212<br>
	 * @param cCarNavigationACK 车联网数据
	 * @return 字节流
	 */
	public byte[] MakeCarNavigationStream_0x0212(ClientCarNavigationACK cCarNavigationACK)
	{
		if (cCarNavigationACK == null)
		{
			return null;
		}
		short uCMDID = 0x0212;


		CSendPacket cp = new CSendPacket();
		if(!cp.write(cCarNavigationACK.action)) return null;
		if(!cp.write(cCarNavigationACK.mnUserID)) return null;
		if(!cp.write(cCarNavigationACK.mnDestUserID)) return null;
		if(!cp.writeSpecialStrA(cCarNavigationACK.mstrLongi, 13)) return null;	//经度
		if(!cp.writeSpecialStrA(cCarNavigationACK.mstrLate, 13)) return null;	//纬度
		// The road is a wide string bounded at 514, while the longitude and latitude are narrow
		// strings bounded at 13.
		if(!cp.writeSpecialStrW(cCarNavigationACK.road, 514)) return null;
		if(!cp.write(cCarNavigationACK.mtDateTime)) return null;
		if(!cp.write(cCarNavigationACK.speed)) return null;
		if(!cp.write(cCarNavigationACK.reqType)) return null;

		// The destination user ID goes to createPacket, unlike the situation builders, which pass
		// the sender's ID.
		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize(), cCarNavigationACK.mnDestUserID);
	}
	
	/**
	 * <b>下发壁纸</b> <br>
	 * CMDID  :0x0240
	 * @param wallpaperMessage
	 * @return 
	 */
	public byte[] MakeWallpaperStream_0x0240(WallpaperMessage wallpaperMessage )
	{
		if (wallpaperMessage == null)
		{
			return null;
		}
		short uCMDID = 0x0240;
		CSendPacket cp = new CSendPacket();
		
		// Comma-separated URLs become separate entries, and a string with no comma gives one
		// entry.
		String[] urlSz = wallpaperMessage.url.split(",");//拆分多张图片路径
		
		if(!cp.write(wallpaperMessage.wUserID)) return null;
		
		if(!cp.write(wallpaperMessage.wDestUserID)) return null;
		
		if (!cp.writeSpecialStrW(wallpaperMessage.wName, 258))
		{
			return null;			
		}
		if (!cp.write((byte)wallpaperMessage.fromType)) return null; 
		if (!cp.write((byte)urlSz.length)) return null; //写入多张图片张数
		for(int i = 0 ; i < urlSz.length;i ++)        //写入多张图片地址
		{
			int uLen = 0;
			try
			{
				// uLen is the GBK byte count plus one, capped at 257. A 20-byte URL gives uLen 21,
				// so the entry length written next is 3 + 2 + 21 = 26.
				uLen = urlSz[i].getBytes("GBK").length;
			 uLen =  uLen > 257?257:1 + uLen;
			
			if (!cp.write((short)(3 + 2 + uLen)))           //3: 1个unsigned byte,多张图片地址变长字符的前两个字节,图片地址 ; 2:多张图片地址Len字段长度
			{
				return null;			
			}
			// This zero byte is the single byte counted in the 3 of the entry length; the URL
			// follows as a narrow string bounded at 257.
			if (!cp.write((byte)0))
			{
				return null;			
			}
			if (!cp.writeSpecialStrA(urlSz[i], 257))           //图片地址
			{
				return null;			
			}
			} catch (UnsupportedEncodingException e)
			{
				// An unsupported GBK encoding abandons the whole packet with null.
				e.printStackTrace();
				return null;
			}		
		}
		
		
		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize(), wallpaperMessage.wDestUserID);
		
	}
	/**
	 * Builds command 0x0215: sender ID, text, time, nickname, sex, a constant 3, description, then
	 * a one-byte resource count and one variable-length entry per item in mList. The packet is
	 * addressed through mnDestUserID.
	 */
	public byte[] MakeMicroMessageStream_0x0215(ClientMicroMessage cMicroMessage )
	{
		if (cMicroMessage == null)
		{
			return null;
		}
		short uCMDID = 0x0215;
		CSendPacket cp = new CSendPacket();
		
		if(!cp.write(cMicroMessage.mnUserID)) return null;
		if(!cp.writeSpecialStrW(cMicroMessage.mstrContext, 514)) return null;
		if(!cp.write(cMicroMessage.mtDateTime)) return null;		
		
		if (!cp.writeSpecialStrW(cMicroMessage.mstrNickName, 130))
		{
			return null;			
		}
		if (!cp.write(cMicroMessage.mbSex)) return null;
		if (!cp.write((byte)3)) return null;
		if (!cp.writeSpecialStrW(cMicroMessage.mstrDescription, 258)) return null;
		if (!cp.write((byte)cMicroMessage.mList.size())) return null;
		
		for (int i = 0; i < cMicroMessage.mList.size(); ++ i)
		{
			int uLen = 0;
			try
			{
				uLen = cMicroMessage.mList.get(i).mstrResUrl.getBytes("GBK").length;
				// It uses the same capped GBK length rule as the wallpaper URLs, so a 30-byte URL
				// gives 31.
				uLen =  uLen > 257?257:1 + uLen;			
				// Type 4 entries also carry a points count and a remark. For other types the
				// length short is written inside the else-if condition, and type and URL follow
				// only if that write succeeded.
				if(cMicroMessage.mList.get(i).mbResType == 4)
				{
					int beizhuLen = 0;
					try
					{
						beizhuLen = cMicroMessage.mList.get(i).beizhuinfo.getBytes("UTF-16LE").length;
						// The remark is measured in UTF-16LE bytes plus two, capped at 10002. For
						// a two-character remark, 4 bytes give 6.
						beizhuLen =  beizhuLen > 10002?10002 :2 + beizhuLen;	      
						// With a 30-byte URL and a two-character remark, the length is 3 + 2 + 31
						// + 1 + 6 + 2 + 4 + 2 = 51.
						if (!cp.write((short)(3 + 2 + uLen + 1 + beizhuLen + 2+4+2)))           //3: 1个unsigned byte,图片地址变长字符的前两个字节,图片地址; 2:图片地址Len字段长度; 2:备注Len字段长度;4:点次数字段长度;2:评论长度字段
						{
							return null;			
						}
						if (!cp.write(cMicroMessage.mList.get(i).mbResType))       //图片类型字段
						{
							return null;			
						}
						if (!cp.writeSpecialStrA(cMicroMessage.mList.get(i).mstrResUrl, 257))           //图片地址
						{
							return null;			
						}
						if (!cp.write(cMicroMessage.mList.get(i).mnPointsCount))       //图片点次数
						{
							return null;			
						}
						
						if (!cp.writeSpecialStrW(cMicroMessage.mList.get(i).beizhuinfo, 10002))
						{
							return null;			
						}

					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
						return null;
					}
				}else if (!cp.write((short)(3 + 2 + uLen)))           //3: 1个unsigned byte,图片地址变长字符的前两个字节,图片地址;2:图片地址Len字段长度
				{
					return null;			
				}
				else
				{
					if (!cp.write(cMicroMessage.mList.get(i).mbResType))
					{
						return null;			
					}
					if (!cp.writeSpecialStrA(cMicroMessage.mList.get(i).mstrResUrl, 257))
					{
						return null;			
					}
				}
				
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return null;
			}
			

		}		
		
		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize(), cMicroMessage.mnDestUserID);
		
	}
	/**
	 * Builds a header-only packet directly instead of through createPacket, with flag 0xF3, the
	 * caller's sequence number, key type 0, and source and destination taken from the parameters
	 * in crossed order.
	 */
	public byte[] MakeClientP2PStream_0x9003(short iSeq, int nSid, int nDid)
	{

		short uCMDID = (short)0x9003;
		PublicType.XT_HEAD head = new PublicType.XT_HEAD();
		// ver is not set here, so its value comes from initHead or the field default.
		NetProtocolEncode.initHead(head);

		head.flag = (byte)0xF3;
		head.seq = iSeq;
		head.cmd = uCMDID;
		head.sid = nDid;
		head.did = nSid;
		head.keyType = 0;


		head.len = 1;
		
		
		CSendPacket cp = new CSendPacket();
		cp.write(head.flag);
		cp.write(head.ver);
		cp.write(head.keyType);
		cp.write(head.cmd);
		cp.write(head.seq);
		cp.write(head.sid);
		cp.write(head.did);
		cp.write(head.len);
		cp.getData();
		
		// The result is the header size plus one byte, and that extra byte stays zero because new
		// Java arrays are zero-filled. Only the first header-size bytes are copied from the packet
		// buffer, so the writes above must produce at least that many.
		byte[] destdata = new byte[PublicType.XT_HEAD.getSize()+1]; 
		System.arraycopy(cp.getData(), 0, destdata, 0, PublicType.XT_HEAD.getSize());
		return destdata;
	}
	
	/**
	 * <b>根据不同类型搜索添加好友</b> <br>
	 * CMDID  :0x0203<br>
	 * @param cFindfriendData 用户查找好友的 相关信息，每个字段是否为有效请参看ClientFindFriend mbAction字段的值
	 * @return 字节流
	 */
	public byte[] MakeFindFriendStream_0x0203(ClientFindFriend cFindfriendData)
	{
		byte[] byte_data = null;
		short uCMDID = 0x0203;

		
		CSendPacket cp = new CSendPacket();;
		// cp is created before the checks, but a null input or a zero user ID returns null without
		// using it.
		if(cFindfriendData == null || cFindfriendData.mnUserID == 0)
		{
			return byte_data;
		}
		if (!cp.write(cFindfriendData.mnUserID))
		{
			return byte_data;
		}
		if (!cp.write(cFindfriendData.mbPageIndex))
		{
			return byte_data;
		}
		if (!cp.write(cFindfriendData.mbAction))
		{
			return byte_data;
		}
		
		// The action selects what follows: 1 a friend ID, 2 search filters, 3 a nickname-or-ID
		// string, 4 a phone list. Any other value sends only the user ID, page index and action.
		if(cFindfriendData.mbAction == 1)
		{
			if (!cp.write(cFindfriendData.mnFriendID))
			{
				return byte_data;
			}
		}
		else if(cFindfriendData.mbAction == 2)
		{
			if (!cp.write(cFindfriendData.mbState))
			{
				return byte_data;
			}
			if (!cp.write(cFindfriendData.mbSex))
			{
				return byte_data;
			}
			if (!cp.writeSpecialStrW(cFindfriendData.mstrArea, 66))
			{
				return byte_data;
			}
			if (!cp.writeSpecialStrW(cFindfriendData.mstrCarType, 130))
			{
				return byte_data;
			}
			if (!cp.writeSpecialStrW(cFindfriendData.mstrCarType, 66))
			{
				return byte_data;
			}
			if (!cp.writeSpecialStrW(cFindfriendData.mstrColor, 66))
			{
				return byte_data;
			}
			if (!cp.writeSpecialStrW(cFindfriendData.mstrFavorite, 66))
			{
				return byte_data;
			}
		}
		else if(cFindfriendData.mbAction == 3)
		{
			
			if (!cp.writeSpecialStrW(cFindfriendData.mstrNickNameOrID, 130))
			{
				return byte_data;
			}
		}
		else if(cFindfriendData.mbAction == 4 && cFindfriendData.mList != null
				&& cp.write((byte)countNonNull(cFindfriendData.mList)))
		{
			// The count byte is written inside the condition and counts only non-null entries,
			// matching this loop, which skips nulls. If mList is null, nothing follows the action
			// byte.
			for(int i = 0; i<cFindfriendData.mList.size();i++)
			{
				String strTel = cFindfriendData.mList.get(i);
				if(null == strTel) continue;
				short Tellen = 0;
				
				try
				{
					// Tellen is 1 plus the GBK byte length, so an 11-byte number gives 12, and the
					// length written is 12 + 2 + 2 = 16. If GBK is unsupported, Tellen stays 0 and
					// the entry is still written.
					Tellen = (short)(1+strTel.getBytes("GBK").length);
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				cp.write((short)(Tellen+2+2));           //(Tellen)字符串长度，2：写入的第一个字段short类型
				cp.writeSpecialStrA(cFindfriendData.mList.get(i), 17);
			}
		}

		return  NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize());
	}

	/**
	 * Counts the entries that are not null; an empty list gives 0.
	 */
	private static int countNonNull(java.util.List<?> list)
	{
		int n = 0;
		for (Object o : list)
		{
			if (o != null) n++;
		}
		return n;
	}
	
	
	/**
	 * <b>退出保持相机在线CMDID:0x0113</b> <br>
	 * CMDID  :0x0113<br>
	 * @param nUserID 用户ID
	 * @return 字节流
	 */
	public byte[] MakeLoginOffMsgStream_0x0113(int nUserID)
	{
		// A zero user ID returns null; otherwise the body holds only the ID, and a failed write
		// also returns null.
		if (0 == nUserID)
		{
			return null;
		}
		short uCMDID = 0x0113;

		CSendPacket cp = new CSendPacket();
		if (!cp.write(nUserID))
		{
			return null;
		}
		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize());
	}
	
	
	/**
	 *【0x0117】获取更新版本信息
	 */
	public byte[] MakeGetNewVersion_0x0117(ReqNewVersionParam cData)
	{
	    byte[] byte_data = null;
		// A null input or a zero user ID returns null before any packet is created.
		if(cData == null || cData.mnUserID == 0)
		{
			return byte_data;
		}
		short uCMDID = 0x0117;


		CSendPacket cp = new CSendPacket();;
		if (!cp.write(cData.mnUserID))
		{
			return byte_data;
		}
		
		if (!cp.write(cData.bSystemType))
		{
			return byte_data;
		} 
		
		// The current version string is encoded with writeVersion, as in the login request.
		if (!cp.writeVersion(cData.mStrCurVersion))
		{
			return byte_data;
		} 


		return NetProtocolLayer.getInstance().createPacket(uCMDID, cp.getData(), cp.getSize());
		
		
	}
}
