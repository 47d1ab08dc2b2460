/*
 * Builds form fields and URLs for the business server's register, user-check, feedback and
 * service-status calls, and turns their XML replies into ack objects. Each Make...Params method
 * clears the caller's outUrl, writes the endpoint under the static base address mstrIP, and adds a
 * sign field made from the MD5 of one key field plus sstrTokenKey. Each Make...ACKObj method
 * registers android.sax listeners on a <root> element for the fields it wants, then calls parse,
 * which streams the reply through a SAX reader; the other protocol layers reuse parse as well.
 */
package com.bravinix.protocol;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.lanravik.imhere.entity.CheckUserIDAck;
import com.lanravik.imhere.entity.ClientUserRegister;
import com.lanravik.imhere.entity.ClientUserRegisterACK;
import com.lanravik.imhere.entity.FeedbackACK;
import com.lanravik.imhere.entity.FeedbackParam;
import com.lanravik.imhere.entity.UserServiceByAppACK;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 业务服务器接口：注册、检查账号、意见反馈、用户服务订购状态。
 * 应答为 XML：<root><resultCode/><msg/><data/></root>，resultCode 为 0 时记为 2147483136。
 */
public class HttpRequestBizProtocolLayer
{
	/**
	 * Stored in mnRet in place of 0, so a successful reply is reported with this value rather than
	 * with the server's raw code.
	 */
	private final static int SUCCESS_ACK = 2147483136;

	/**
	 * Static and shared by every request built here; setWebBizAddr changes it only for URLs built
	 * afterwards.
	 */
	private static String mstrIP = "http://port.service.example/";
	/**
	 * Appended to the signed value before hashing in getSign.
	 */
	private static String sstrTokenKey = "YOUR_TOKEN_KEY";

	/**
	 * The address is joined directly to paths such as "biz/api/register", so it needs its trailing
	 * slash.
	 */
	public static void setWebBizAddr(String strip)
	{
		mstrIP = strip;
	}

	/**
	 * 计算MD5十六进制字符串（小写），并截取 nBegin 到 nEnd 部分；str 为 null 时返回 ""
	 */
	public static String getMD5Str(String str, int nBegin, int nEnd)
	{
		if (str == null)
		{
			return "";
		}
		StringBuffer md5StrBuff = new StringBuffer();
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] byteArray = messageDigest.digest(str.getBytes("UTF-8"));
			// Each digest byte becomes two lowercase hex digits, so the full string has 32
			// characters; e.g. byte 0x0A becomes "0a", since the mask drops the sign and %02x pads
			// with a zero.
			for (int i = 0; i < byteArray.length; i++)
			{
				md5StrBuff.append(String.format("%02x", 0xFF & byteArray[i]));
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// nBegin and nEnd must lie within 0..32 or substring throws; if hashing failed the buffer
		// is empty, and only the range 0..0 is accepted.
		return md5StrBuff.substring(nBegin, nEnd);
	}

	/**
	 * Hashes the value with sstrTokenKey appended and keeps all 32 hex digits.
	 */
	private static String getSign(String value)
	{
		return getMD5Str(value + sstrTokenKey, 0, 32);
	}

	/**
	 * resultCode 为 0 时返回成功值，否则原样返回
	 */
	private static int toRet(String body)
	{
		// Empty or non-numeric text throws NumberFormatException here, inside the SAX callback.
		int ret = Integer.parseInt(body.trim());
		return ret == 0 ? SUCCESS_ACK : ret;
	}

	/**
	 * 用 root 上的监听解析应答；解析失败时应答对象保留已读到的值
	 */
	static void parse(String strData, RootElement root)
	{
		// A new parser is built on each call, so parse keeps no state between replies.
		try
		{
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setContentHandler(root.getContentHandler());
			// The reply is re-encoded as UTF-8 bytes; each listener fires when its element closes,
			// filling the ack in document order.
			reader.parse(new InputSource(new ByteArrayInputStream(strData.getBytes("UTF-8"))));
		}
		catch (ParserConfigurationException e)
		{
			// Errors are only printed, so callers still receive their ack holding whatever fields
			// were set before the failure.
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
	}

	public List<NameValuePair> MakeRegisterParams(ClientUserRegister info, StringBuffer outUrl)
	{
		// Returns null without touching outUrl when either argument is null.
		if (info == null || outUrl == null)
		{
			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", info.mstrEmail));
		params.add(new BasicNameValuePair("nickName", info.mstrNickName));
		params.add(new BasicNameValuePair("password", info.mstrPwd));
		// The signature covers only the email, not the nickname or password.
		params.add(new BasicNameValuePair("sign", getSign(info.mstrEmail)));

		// Cleared first so the caller's buffer holds just this endpoint.
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "biz/api/register");
		return params;
	}

	public ClientUserRegisterACK MakeRegisterACKObj(String strData)
	{
		if (strData == null)
		{
			return null;
		}
		// Declared final so the anonymous listeners can fill it while parsing.
		final ClientUserRegisterACK ack = new ClientUserRegisterACK();
		RootElement root = new RootElement("root");
		Element node = root.getChild("resultCode");
		node.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				// mnRetCode keeps the raw code while mnRet maps 0 to SUCCESS_ACK; e.g. "0" gives 0
				// and SUCCESS_ACK, "3" gives 3 and 3.
				ack.mnRetCode = Integer.parseInt(body.trim());
				ack.mnRet = toRet(body);
			}
		});
		node = root.getChild("msg");
		node.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				ack.mstrRetMsg = body;
			}
		});
		// Only userId under data is read; any other children of data are ignored.
		node = root.getChild("data").getChild("userId");
		node.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				ack.strUserID = body.trim();
			}
		});
		parse(strData, root);
		return ack;
	}

	/**
	 * nType：0 用户ID，1 邮箱，2 昵称
	 */
	public List<NameValuePair> MakeCheckUserIDParams(String strUserID, int nType, StringBuffer outUrl)
	{
		if (strUserID == null || outUrl == null)
		{
			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The same field carries an ID, an email or a nickname, as selected by type.
		params.add(new BasicNameValuePair("userInfo", strUserID));
		params.add(new BasicNameValuePair("type", String.valueOf(nType)));
		params.add(new BasicNameValuePair("sign", getSign(strUserID)));

		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "biz/api/checkUserInfo");
		return params;
	}

	public CheckUserIDAck MakeCheckUserIDACKObj(String strData)
	{
		if (strData == null)
		{
			return null;
		}
		final CheckUserIDAck ack = new CheckUserIDAck();
		RootElement root = new RootElement("root");
		Element node = root.getChild("resultCode");
		node.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				ack.mnRet = toRet(body);
			}
		});
		node = root.getChild("data").getChild("exist");
		node.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				// parseBoolean yields true only for "true" in any letter case; anything else,
				// including "1", yields false.
				ack.mbExist = Boolean.parseBoolean(body.trim());
			}
		});
		parse(strData, root);
		return ack;
	}

	public List<NameValuePair> MakeFeedbackParams(FeedbackParam info, StringBuffer outUrl)
	{
		if (info == null || outUrl == null)
		{
			return null;
		}
		// Converted once so the form field and the signature use the same text.
		String strUserID = String.valueOf(info.userid);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", strUserID));
		params.add(new BasicNameValuePair("nickName", info.nickName));
		params.add(new BasicNameValuePair("mobile", info.mobile));
		params.add(new BasicNameValuePair("deviceType", String.valueOf(info.deviceType)));
		params.add(new BasicNameValuePair("isCallback", String.valueOf(info.isCallback)));
		params.add(new BasicNameValuePair("problemDetail", info.problemDetail));
		params.add(new BasicNameValuePair("sign", getSign(strUserID)));

		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "biz/api/feedback");
		return params;
	}

	public FeedbackACK MakeFeedbackACKObj(String strData)
	{
		if (strData == null)
		{
			return null;
		}
		final FeedbackACK ack = new FeedbackACK();
		RootElement root = new RootElement("root");
		// Only resultCode is read; msg is ignored for feedback.
		root.getChild("resultCode").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				ack.mnRet = toRet(body);
			}
		});
		parse(strData, root);
		return ack;
	}

	/**
	 * GET 请求：返回的地址同时写入 outUrl
	 */
	public String MakeUserServiceByAppParams(String userid, String appTypeNumber, String bigTypeNumber,
			StringBuffer outUrl)
	{
		if (userid == null || outUrl == null)
		{
			return null;
		}
		try
		{
			// Values are URL-encoded while the sign is hex and goes in as is; String.valueOf turns
			// a null type number into the text "null" before encoding.
			String strParams = "userid=" + URLEncoder.encode(userid, "UTF-8")
					+ "&appTypeNumber=" + URLEncoder.encode(String.valueOf(appTypeNumber), "UTF-8")
					+ "&bigTypeNumber=" + URLEncoder.encode(String.valueOf(bigTypeNumber), "UTF-8")
					+ "&sign=" + getSign(userid);
			// Cleared only after encoding succeeds, so on failure outUrl keeps its earlier
			// content.
			outUrl.delete(0, outUrl.length());
			outUrl.append(mstrIP + "biz/api/getUserServiceByApp?" + strParams);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return null;
		}
		return outUrl.toString();
	}

	public UserServiceByAppACK MakeUserServiceByAppACKObj(String strData)
	{
		if (strData == null)
		{
			return null;
		}
		final UserServiceByAppACK ack = new UserServiceByAppACK();
		RootElement root = new RootElement("root");
		Element node = root.getChild("resultCode");
		node.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				ack.mnRet = toRet(body);
			}
		});
		node = root.getChild("data").getChild("status");
		node.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				// A non-numeric status throws during parsing, leaving status at the ack's initial
				// value.
				ack.status = Integer.parseInt(body.trim());
			}
		});
		parse(strData, root);
		return ack;
	}
}
