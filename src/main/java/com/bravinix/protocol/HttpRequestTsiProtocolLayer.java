/*
 * Builds signed form-parameter lists and endpoint URLs for HTTP API calls, and parses the XML or
 * JSON replies into result objects. Each make method clears the caller's StringBuffer and writes
 * the endpoint URL into it. It returns name/value pairs that carry a millisecond timestamp and an
 * MD5 sign from getSign; the matching parse method then takes the reply body. XML replies are read
 * by android.sax listeners registered on a RootElement named root, and every resultCode listener
 * maps 0 to SUCCESS_ACK. The int-returning parsers, makeHomepageListACK and paserFindAdvertListAck
 * keep working state in the instance fields mnRet, appItem and adItem, so calls on one instance
 * share that state.
 */
package com.bravinix.protocol;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.lanravik.imhere.entity.AdListACK;
import com.lanravik.imhere.entity.CheckMobileNo;
import com.lanravik.imhere.entity.ClientUserDetailACK;
import com.lanravik.imhere.entity.HomepageListACK;
import com.lanravik.imhere.entity.HttpResult;
import com.lanravik.imhere.entity.PhoneRegisterInfo;
import com.lanravik.imhere.entity.ReqNewVersionACK;
import com.lanravik.imhere.entity.UserDetail;
import com.lanravik.imhere.entity.ValidOuterAccountInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class HttpRequestTsiProtocolLayer
{
	//指令正确应答默认值，由于为0时，接口判断为失败，所以默认赋值为0X7FFFFE00
	private final static int SUCCESS_ACK = 0X7FFFFE00;
	
	/**
	 * Scratch item for paserFindAdvertListAck: it is replaced with a new object for each JSON
	 * array entry before being filled and added, and it still refers to the last entry after the
	 * call.
	 */
	private AdListACK.AdListItem adItem;
	/**
	 * The rec element currently being filled by makeHomepageListACK's listeners: created at each
	 * rec start, added to the list at rec end, and set back to null once parsing finishes.
	 */
	private HomepageListACK.HomepageListItem appItem;
	/**
	 * Base for the query-string URLs built by the merchant and advert methods; it already ends
	 * with the query separator, so parameters are appended to it directly.
	 */
	private String activityIp = "http://port.carservice.example/agent/interface/clb_route.action?";
	/**
	 * Prefix for every form-parameter endpoint; paths are appended without a leading slash, so
	 * this value must keep its trailing slash.
	 */
	private String mstrIP = "http://tsi.carservice.example/tsi/";
	/**
	 * Result code shared by the int-returning parsers; each one resets it to -1 before parsing, so
	 * -1 means no resultCode element was seen.
	 */
	private int mnRet;

	/**
	 * Returns null without building anything when outUrl is null. Otherwise one timestamp string
	 * goes into both the timestamp parameter and the sign, so the receiver can recompute the sign
	 * from the values sent.
	 */
	public List<NameValuePair> makecheckValidUserInfoParams(String userId,String mobileNo,
			StringBuffer outUrl)
	{
		if (outUrl == null)
		{
			return null;
		}
		List<NameValuePair> params = null;
		String sign;
		String timestamp = String.valueOf(System.currentTimeMillis());

		params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("mobileNo", mobileNo));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		sign = getSign(userId, timestamp);
		params.add(new BasicNameValuePair("sign", sign));

		// Clearing first lets callers reuse one buffer across requests; without it the new URL
		// would be appended to the previous one.
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/cyhl/checkValidUserInfo");
		return params;
	}

	/**
	 * Parses an XML reply rooted at root, reading resultCode, msg and data/mobileNo. It returns
	 * null only for null input; otherwise it returns a CheckMobileNo whose fields keep their
	 * defaults for any element that is absent or not reached.
	 */
	public CheckMobileNo paserCheckValidUserInfo(String strData)
	{
		CheckMobileNo obj = null;

		if (strData == null)
			return null;
		// The reply string is turned back into bytes with the platform default charset so it can
		// feed a SAX InputSource.
		InputStream in = new ByteArrayInputStream(strData.getBytes());

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			// If either call throws, reader stays null and the parse step below is skipped,
			// leaving obj with only default field values.
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}

		// Created before the listeners so that the final alias no can be captured by the anonymous
		// listener classes.
		obj = new CheckMobileNo();

		RootElement root = new RootElement("root");
		final CheckMobileNo no = obj;
		// 定义元素方法
		Element ret = root.getChild("resultCode");

		// The resultCode text must be a decimal integer; for example "0" becomes SUCCESS_ACK and
		// "1002" is stored as 1002.
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				no.mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		ret = root.getChild("msg");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				no.strMsg = vip;
			}

		});
		// Nested path: only a mobileNo element inside data inside root triggers this listener; a
		// mobileNo element directly under root is ignored.
		ret = root.getChild("data").getChild("mobileNo");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				// Boolean.valueOf ignores letter case, so "true" or "TRUE" gives true, and any
				// other text, including an empty body, gives false.
				no.mobileNo = Boolean.valueOf(vip);
			}

		});

		if (reader != null)
		{
			// The handler obtained from RootElement dispatches SAX events to the listeners
			// registered above, so all registration must be finished before parse is called.
			reader.setContentHandler(root.getContentHandler());
			try
			{
				// Parse errors are caught and only printed, so fields set by listeners before the
				// error stay set in the returned object.
				reader.parse(new InputSource(in));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	/**
	 * Requests a verification code for a mobile number and sends type as its decimal string; a
	 * null outUrl or mobileNo gives null.
	 */
	public List<NameValuePair> makeGetValidcode(String userId,String mobileNo,int type,
			StringBuffer outUrl)
	{
		if (outUrl == null || mobileNo == null)
		{
			return null;
		}
		List<NameValuePair> params = null;
		String timestamp;
		params = new ArrayList<NameValuePair>();
		timestamp = String.valueOf(System.currentTimeMillis());
		String signString = getSign(userId,timestamp);
		
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("mobileNo", mobileNo));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("sign", signString));
		
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/cyhl/getMbValidCode");
		return params;
	}

	/**
	 * Same reply layout as paserCheckValidUserInfo, but only resultCode and msg are read; any data
	 * section is ignored.
	 */
	public CheckMobileNo paserGetValidcode(String strData)
	{
		CheckMobileNo obj = null;

		if (strData == null)
			return null;
		InputStream in = new ByteArrayInputStream(strData.getBytes());

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}

		obj = new CheckMobileNo();

		RootElement root = new RootElement("root");
		final CheckMobileNo no = obj;
		// 定义元素方法
		Element ret = root.getChild("resultCode");

		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				no.mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		ret = root.getChild("msg");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				no.strMsg = vip;
			}

		});
	
		if (reader != null)
		{
			reader.setContentHandler(root.getContentHandler());
			try
			{
				reader.parse(new InputSource(in));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	/**
	 * Email counterpart of makeGetValidcode, with the same sign and timestamp handling; a null
	 * email or outUrl gives null.
	 */
	public List<NameValuePair> makeGetEmailValidcode(String userId,String email,int type,
			StringBuffer outUrl)
	{
		if (outUrl == null || email == null)
		{
			return null;
		}
		List<NameValuePair> params = null;
		String timestamp;
		params = new ArrayList<NameValuePair>();
		timestamp = String.valueOf(System.currentTimeMillis());
		String signString = getSign(userId,timestamp);
		
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("sign", signString));
		
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/cyhl/getEmailValidCode");
		return params;
	}

	/**
	 * Reads only resultCode and msg into a CheckMobileNo; null input gives null.
	 */
	public CheckMobileNo paserGetEmailValidcode(String strData)
	{
		CheckMobileNo obj = null;

		if (strData == null)
			return null;
		InputStream in = new ByteArrayInputStream(strData.getBytes());

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}

		obj = new CheckMobileNo();

		RootElement root = new RootElement("root");
		final CheckMobileNo no = obj;
		// 定义元素方法
		Element ret = root.getChild("resultCode");

		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				no.mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		ret = root.getChild("msg");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				no.strMsg = vip;
			}

		});
		if (reader != null)
		{
			reader.setContentHandler(root.getContentHandler());
			try
			{
				reader.parse(new InputSource(in));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
		}
		
		return obj;
	}
	
	/**
	 * Registration parameters in a fixed order. The password goes out under the name passWord,
	 * osType is fixed to "3", and only outUrl is null-checked.
	 */
	public List<NameValuePair> makeRegisterByPhoneParams(String userId,String mobileNo,String validCode,String password,
			StringBuffer outUrl)
	{
		if (outUrl == null)
		{
			return null;
		}
		List<NameValuePair> params = null;
		String timestamp;
		params = new ArrayList<NameValuePair>();
		timestamp = String.valueOf(System.currentTimeMillis());
		String signString = getSign(userId,timestamp);
		final String osType = "3";
		
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("mobileNo", mobileNo));
		params.add(new BasicNameValuePair("validCode", validCode));
		params.add(new BasicNameValuePair("passWord", password));
		params.add(new BasicNameValuePair("osType", osType));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("sign", signString));
		
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/cyhl/registCYHLUser");
		return params;
	}

	/**
	 * Besides resultCode and msg, reads data/userId as text into PhoneRegisterInfo.userId.
	 */
	public PhoneRegisterInfo paserRegisterByPhone(String strData)
	{
		PhoneRegisterInfo obj = null;

		if (strData == null)
			return null;
		InputStream in = new ByteArrayInputStream(strData.getBytes());

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}

		obj = new PhoneRegisterInfo();

		RootElement root = new RootElement("root");
		final PhoneRegisterInfo info = obj;
		// 定义元素方法
		Element ret = root.getChild("resultCode");

		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				info.mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		ret = root.getChild("msg");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				info.strMsg = vip;
			}

		});
		ret = root.getChild("data").getChild("userId");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				info.userId= vip;
			}

		});

		if (reader != null)
		{
			reader.setContentHandler(root.getContentHandler());
			try
			{
				reader.parse(new InputSource(in));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	/**
	 * Mirrors makeRegisterByPhoneParams, with an email parameter in place of mobileNo and a
	 * different endpoint path.
	 */
	public List<NameValuePair> makeRegisterByEmailParams(String userId,String email,String validCode,String password,
			StringBuffer outUrl)
	{
		if (outUrl == null)
		{
			return null;
		}
		List<NameValuePair> params = null;
		String timestamp;
		params = new ArrayList<NameValuePair>();
		timestamp = String.valueOf(System.currentTimeMillis());
		String signString = getSign(userId,timestamp);
		final String osType = "3";
		
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("validCode", validCode));
		params.add(new BasicNameValuePair("passWord", password));
		params.add(new BasicNameValuePair("osType", osType));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("sign", signString));
		
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/cyhl/registEmailCYHLUser");
		return params;
	}

	/**
	 * Parses the same layout as paserRegisterByPhone and returns the same result type, including
	 * data/userId.
	 */
	public PhoneRegisterInfo paserRegisterByEmail(String strData)
	{
		PhoneRegisterInfo obj = null;

		if (strData == null)
			return null;
		InputStream in = new ByteArrayInputStream(strData.getBytes());

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}

		obj = new PhoneRegisterInfo();

		RootElement root = new RootElement("root");
		final PhoneRegisterInfo info = obj;
		// 定义元素方法
		Element ret = root.getChild("resultCode");

		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				info.mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		ret = root.getChild("msg");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				info.strMsg = vip;
			}

		});
		ret = root.getChild("data").getChild("userId");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				info.userId= vip;
			}

		});

		if (reader != null)
		{
			reader.setContentHandler(root.getContentHandler());
			try
			{
				reader.parse(new InputSource(in));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	/**
	 * Sends only the fields the caller filled: sex is left out when it is -1, and each string
	 * field is left out when empty, so every string field must be non-null. For example, a
	 * UserDetail with sex 1 and only nickName set yields userId, sex, nickName, timestamp and
	 * sign.
	 */
	public List<NameValuePair> makeUpdateUserInfo(UserDetail obj,StringBuffer outUrl)
	{
		if (outUrl == null || obj == null)
		{
			return null;
		}
		String timestamp;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		timestamp = String.valueOf(System.currentTimeMillis());
		// The sign is computed from obj.userId, the same value sent as the userId parameter, so
		// the signed and sent ids match.
		String signString = getSign(obj.userId,timestamp);
		
		params.add(new BasicNameValuePair("userId",  String.valueOf(obj.userId)));//默认提供
		if(obj.sex != -1)
		{
			params.add(new BasicNameValuePair("sex", String.valueOf(obj.sex)));
		}
		// A null passWord here, or in any of the string fields below, throws NullPointerException
		// before the URL is written.
		if(obj.passWord.length() > 0)
		{
			params.add(new BasicNameValuePair("passWord", obj.passWord));
		}
		if(obj.userPhoto.length() > 0)
		{
			params.add(new BasicNameValuePair("userPhoto", obj.userPhoto));
		}
		if(obj.nickName.length() > 0)
		{
			params.add(new BasicNameValuePair("nickName", obj.nickName));
		}
		if(obj.cityName.length() > 0)
		{
			params.add(new BasicNameValuePair("cityName", obj.cityName));
		}
		if(obj.mobileNo.length() > 0)
		{
			params.add(new BasicNameValuePair("mobileNo", obj.mobileNo));
		}
		if(obj.email.length() > 0)
		{
			params.add(new BasicNameValuePair("email", obj.email));
		}
		if(obj.signature.length() > 0)
		{
			params.add(new BasicNameValuePair("signature", obj.signature));
		}
		
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("sign", signString));
		
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/cyhl/updateCYHLUserInfo");
		return params;
	}
	/**
	 * Reads resultCode and msg into a CheckMobileNo; null input gives null.
	 */
	public CheckMobileNo paserUpdateUserInfo(String strData)
	{
		CheckMobileNo obj = null;

		if (strData == null)
			return null;
		InputStream in = new ByteArrayInputStream(strData.getBytes());

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}

		obj = new CheckMobileNo();

		RootElement root = new RootElement("root");
		final CheckMobileNo no = obj;
		// 定义元素方法
		Element ret = root.getChild("resultCode");

		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				no.mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		ret = root.getChild("msg");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				no.strMsg = vip;
			}

		});

		if (reader != null)
		{
			reader.setContentHandler(root.getContentHandler());
			try
			{
				reader.parse(new InputSource(in));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * The sign covers only userId and the timestamp, not account or type, as in every maker here;
	 * type goes out as a decimal string.
	 */
	public List<NameValuePair> makeValidOuterAccount(String userId,String account,
			int type, StringBuffer outUrl)
	{
		if (outUrl == null)
		{
			return null;
		}

		List<NameValuePair> params = null;
		String sign;
		String timestamp = String.valueOf(System.currentTimeMillis());

		params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		sign = getSign(userId,timestamp);
		params.add(new BasicNameValuePair("sign", sign));

		outUrl.delete(0, outUrl.length());

		outUrl.append(mstrIP + "api/userinfo/validOuterAccount");
		return params;
	}

	/**
	 * Reads resultCode and msg at the root, and userId, account, type, timestamp and loginKey
	 * under data; type must be a decimal integer, while the others are kept as text.
	 */
	public ValidOuterAccountInfo paserValidOuterAccount(String strData)
	{
		ValidOuterAccountInfo obj = null;

		if (strData == null)
			return null;
		InputStream in = new ByteArrayInputStream(strData.getBytes());

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e1)
		{
			e1.printStackTrace();
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
		}

		obj = new ValidOuterAccountInfo();

		RootElement root = new RootElement("root");
		final ValidOuterAccountInfo info = obj;
		// 定义元素方法
		Element ret = root.getChild("resultCode");
		
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				info.mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		ret = root.getChild("msg");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				info.strMsg = vip;
			}

		});
		
		// The data element is kept in a local so that each of its children below is registered
		// relative to it.
		Element dataElement = root.getChild("data");
		ret = dataElement.getChild("userId");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				info.userId = vip;
			}

		});
		ret = dataElement.getChild("account");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				info.account= vip;
			}

		});
		ret = dataElement.getChild("type");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				info.type= Integer.parseInt(vip);
			}

		});
		ret = dataElement.getChild("timestamp");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				info.timestamp= vip;
			}

		});
		ret = dataElement.getChild("loginKey");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				info.loginKey= vip;
			}

		});

		if (reader != null)
		{
			reader.setContentHandler(root.getContentHandler());
			try
			{
				reader.parse(new InputSource(in));
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			catch (SAXException e1)
			{
				e1.printStackTrace();
			}
		}
		return obj;
	}
	
	/**
	 * Key material used only by getSign, which hashes it before use; its raw form is never added
	 * to any parameter list.
	 */
	String tokenkey = "TOKEN_KEY_PLACEHOLDER";
	/* 签名 = MD5(userId + MD5(tokenkey) + timestamp) */
	public String getSign(String userId,String timeStamp)
	{
		// Worked example of the sign formula: with userId "12" and timestamp "1000", the hashed
		// input is "12", then the 32 hex characters of the key digest, then "1000". The result is
		// 32 lowercase hex characters, and a null userId is concatenated as the text null.
		String key = tokenkey;
		key = getMD5Str(key, 0, 32);
		return getMD5Str(userId + key + timeStamp, 0, 32);
	}
	/*************************
	 * 计算MD5十六进制字符串，并截取 nBegin 到 nEnd 部分
	 * 
	 * @param str
	 * @return
	 **************************/
	public String getMD5Str(String str, int nBegin, int nEnd)
	{
		// Hashes the UTF-8 bytes of str with MD5, renders the 16-byte digest as 32 lowercase hex
		// characters and returns substring(nBegin, nEnd). A null str returns "". An nEnd above 32,
		// or an nBegin above nEnd, throws StringIndexOutOfBoundsException.
		MessageDigest messageDigest = null;
		if (str != null)
		{
			try
			{
				messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.reset();
				messageDigest.update(str.getBytes("UTF-8"));
			}
			catch (NoSuchAlgorithmException e)
			{
				System.out.println("NoSuchAlgorithmException caught!");
				// A missing MD5 provider ends the whole process with status -1 instead of
				// returning to the caller.
				System.exit(-1);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			byte[] byteArray = messageDigest.digest();
			StringBuffer md5StrBuff = new StringBuffer();
			for (int i = 0; i < byteArray.length; i++)
			{
				// Keeps two characters per byte. The 0xFF mask turns a negative byte such as -1
				// into 255, giving "ff" rather than "ffffffff", and a byte of 10 gives "a" from
				// toHexString, which is written as "0a".
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				{
					md5StrBuff.append("0").append(
							Integer.toHexString(0xFF & byteArray[i]));
				}
				else
				{
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
				}
			}
			// With nBegin 0 and nEnd 32, as getSign passes, the whole digest is returned.
			return md5StrBuff.substring(nBegin, nEnd).toString();
		}
		return "";
	}

	
	/*
	 * 获取首页列表
	 * /api/startPageManagerApi/findHomepageList
	 */
	public List<NameValuePair> MakeFindHomepageListParams(String userID,String status,StringBuffer outUrl)
	{
		// A null userID gives null, but outUrl is used without a null check, so callers must pass
		// a buffer. platformName is fixed to "3".
		if(userID == null)
			return null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String strUserID = userID;
		params.add(new BasicNameValuePair("userId", strUserID));
		String timestamp = String.valueOf(System.currentTimeMillis());

		String sign = getSign(userID, timestamp);
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("platformName", "3"));
		params.add(new BasicNameValuePair("status", status));
		
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/startPageManagerApi/findHomepageList");
		return params;
	}
	/**
	 * Builds a HomepageListACK whose datas list gains one HomepageListItem per data/rec element,
	 * in document order. Items pass between listeners through the appItem field.
	 */
	public HomepageListACK makeHomepageListACK(String strData)
	{
		HomepageListACK obj;
		if (strData == null)
			return null;

		InputStream in = new ByteArrayInputStream(strData.getBytes());
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e1)
		{
			e1.printStackTrace();
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
		}

		obj = new HomepageListACK();

		RootElement root = new RootElement("root");
		final HomepageListACK ack = obj;
		Element ret = root.getChild("resultCode");
		
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				// A missing resultCode leaves ack.mnRet at its default, while the item list is
				// still filled from the recs.
				ack.mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		
		Element dataElement = root.getChild("data");
		Element PElement = dataElement.getChild("rec");
		// The start listener must create the item before any child listener fires. Child end
		// listeners run before the rec end listener, so each item is complete when it is added.
		PElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				appItem = new HomepageListACK.HomepageListItem();				
			}
		});
		Element ValElement = PElement.getChild("appSetId");
		ValElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// The numeric children appSetId, sortNum, status and iconType must have decimal
				// integer bodies.
				appItem.appSetId = Integer.parseInt(body);
			}
		});
		ValElement = PElement.getChild("appName");
		ValElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				appItem.appName = body;
			}
		});
		ValElement = PElement.getChild("sortNum");
		ValElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				appItem.sortNum = Integer.parseInt(body);
			}
		});
		ValElement = PElement.getChild("status");
		ValElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				appItem.status = Integer.parseInt(body);
			}
		});
		ValElement = PElement.getChild("icon");
		ValElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// The icon text is a comma-separated triple, so "s.png,m.png,b.png" sets the
				// small, main and big icons in that order. Fewer than three parts leaves all three
				// unchanged, and parts beyond the third are ignored.
				String[] arr = body.split(",");
				if (arr != null && arr.length >= 3) {
					appItem.smallIcon = arr[0];
					appItem.mainIcon = arr[1];
					appItem.bigIcon = arr[2];
				}
			}
		});
		ValElement = PElement.getChild("startAppCode");
		ValElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Expects "package,activity", so "com.x.app,com.x.app.Main" fills packageName and
				// packageNameMainAct. A value without a comma sets neither field.
				String[] arr = body.split(",");
				if (arr != null && arr.length >= 2) {
					appItem.packageName = arr[0];
					appItem.packageNameMainAct = arr[1];
				}
			}
		});

		ValElement = PElement.getChild("iconType");
		ValElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				appItem.iconType = Integer.parseInt(body);
			}
		});
		// Reply element names differ from the item fields here: versionDesc fills detailString,
		// and upFileUrl fills downloadUrl.
		ValElement = PElement.getChild("versionDesc");
		ValElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body){
				appItem.detailString = body;
			}
		});
		ValElement = PElement.getChild("versionNo");
		ValElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body){
				appItem.versionNo = body;
			}
		});
		ValElement = PElement.getChild("upFileUrl");
		ValElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body){
				appItem.downloadUrl = body;
			}
		});
		
		
		PElement.setEndElementListener(new EndElementListener() {
			@Override
						public void end() {
				// Adds the object the start listener created; the next rec start assigns a new
				// object to appItem, so entries already in the list are not changed.
				ack.datas.add(appItem);
			}
		});
		
		if (reader != null)
		{
			reader.setContentHandler(root.getContentHandler());
			try
			{
				reader.parse(new InputSource(in));
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			catch (SAXException e1)
			{
				e1.printStackTrace();
			}
		}
		// Clears the shared field so no item is held past this call; the returned list still holds
		// every parsed item.
		appItem = null;
		return obj;
	}
	
	
	/*上传安装第三方包接口   /api/startPageManagerApi/uploadInstallAppInfo  return integer**/
	public List<NameValuePair> MakeUploadInstallAppInfoParams(String userID,String appName,String appVerson,StringBuffer outUrl)
	{
		// appVerson is sent under the parameter name appVersionNo. A null userID gives null, and
		// outUrl is used without a check.
		if(userID == null)
			return null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String strUserID = userID;
		params.add(new BasicNameValuePair("userId", strUserID));
		String timestamp = String.valueOf(System.currentTimeMillis());

		String sign = getSign(userID, timestamp);
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("platformName", "3"));
		params.add(new BasicNameValuePair("appName", appName));
		params.add(new BasicNameValuePair("appVersionNo", appVerson));
		
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/startPageManagerApi/uploadInstallAppInfo");
		return params;
	}
	/**
	 * Returns SUCCESS_ACK for resultCode 0 and the raw code otherwise. It returns -1 for null
	 * input, for a reply with no resultCode element, or when the parser could not be created.
	 */
	public int MakeUploadInstallAppInfoACK(String strData)
	{
		if (strData == null)
			return -1;
		// Resetting mnRet here stops a code left by an earlier parse on this instance from being
		// returned.
		mnRet = -1;

		InputStream in = new ByteArrayInputStream(strData.getBytes());
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e1)
		{
			e1.printStackTrace();
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
		}

		// There is no result object here, so the listener writes straight into the mnRet field.
		RootElement root = new RootElement("root");

		Element ret = root.getChild("resultCode");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		if (reader != null)
		{
			reader.setContentHandler(root.getContentHandler());
			try
			{
				reader.parse(new InputSource(in));
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			catch (SAXException e1)
			{
				e1.printStackTrace();
			}
		}
		return mnRet;
	}
	
	/*  启动/关闭 app /api/startPageManagerApi/updateAppStatus  返回 integer*/
	public List<NameValuePair> MakeUpdateAppStatusParams(String userID,String appSetId,String status,StringBuffer outUrl)
	{
		// appSetId and status are passed through as strings exactly as given; the sign covers only
		// userID and the timestamp.
		if(userID == null)
			return null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String strUserID = userID;
		params.add(new BasicNameValuePair("userId", strUserID));
		String timestamp = String.valueOf(System.currentTimeMillis());

		String sign = getSign(userID, timestamp);
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("platformName", "3"));
		params.add(new BasicNameValuePair("appSetId", appSetId));
		params.add(new BasicNameValuePair("status", status));
		
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/startPageManagerApi/updateAppStatus");
		return params;
	}
	/**
	 * Same resultCode-only parse as MakeUploadInstallAppInfoACK, sharing the mnRet field and its
	 * -1 reset.
	 */
	public int MakeupdateAppStatusACK(String strData)
	{
		if (strData == null)
			return -1;
		mnRet = -1;

		InputStream in = new ByteArrayInputStream(strData.getBytes());
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e1)
		{
			e1.printStackTrace();
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
		}

		RootElement root = new RootElement("root");

		Element ret = root.getChild("resultCode");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		if (reader != null)
		{
			reader.setContentHandler(root.getContentHandler());
			try
			{
				reader.parse(new InputSource(in));
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			catch (SAXException e1)
			{
				e1.printStackTrace();
			}
		}
		return mnRet;
	}

	
	/*--------排序接口-------  /api/startPageManagerApi/sortUserApp  return integer*/
	public List<NameValuePair> MakeSortUserAppParams(String userID,String appSetIds,StringBuffer outUrl)
	{
	// All selected ids go out as the single appSetIds value, whose format is left to the caller.
	if(userID == null)
			return null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String strUserID = userID;
		params.add(new BasicNameValuePair("userId", strUserID));
		String timestamp = String.valueOf(System.currentTimeMillis());

		String sign = getSign(userID, timestamp);
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("platformName", "3"));
		params.add(new BasicNameValuePair("appSetIds", appSetIds));
		
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/startPageManagerApi/sortUserApp");
		return params;
	}
	/**
	 * Returns -1, SUCCESS_ACK or the raw non-zero resultCode, read through the shared mnRet.
	 */
	public int MakeSortUserAppACK(String strData)
	{
		if (strData == null)
			return -1;
		mnRet = -1;

		InputStream in = new ByteArrayInputStream(strData.getBytes());
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e1)
		{
			e1.printStackTrace();
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
		}

		RootElement root = new RootElement("root");

		Element ret = root.getChild("resultCode");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		if (reader != null)
		{
			reader.setContentHandler(root.getContentHandler());
			try
			{
				reader.parse(new InputSource(in));
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			catch (SAXException e1)
			{
				e1.printStackTrace();
			}
		}
		
		return mnRet;
	}
	/**
	 * 查询插件列表 /api/startPageManagerApi/findUserPlugInList
	 ***********************************************************************/

	public List<NameValuePair> MakeFindUserPlugInListParams(String userID,String status,StringBuffer outUrl)
	{
		// Same parameters as MakeFindHomepageListParams, including the fixed platformName "3", but
		// sent to a different endpoint path.
		if(userID == null)
			return null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String strUserID = userID;
		params.add(new BasicNameValuePair("userId", strUserID));
		String timestamp = String.valueOf(System.currentTimeMillis());

		String sign = getSign(userID, timestamp);
		
			params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("platformName", "3"));
		params.add(new BasicNameValuePair("status", status));
		
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/startPageManagerApi/findUserPlugInList");
		return params;
	}
	
	
	/*******************************************************************************
	 * 通过userid获取用户详细信息
	 * 
	 * @param userId
	 * @param outUrl
	 * @return
	 ******************************************************************************/
	public List<NameValuePair> MakeUserDetialInfoApiParams(String userId,StringBuffer outUrl)
	{
		// Only userId, sign and timestamp are sent; a null userId gives null, and outUrl is used
		// without a check.
		if (userId == null)
			return null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		String timestamp = String.valueOf(System.currentTimeMillis());

		String sign = getSign(userId, timestamp);
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/userinfo/userDetialInfoApi");
		return params;
	}
	/**
	 * Fills a ClientUserDetailACK from data/userBaseInfo and data/userDetailInfo. The listeners
	 * write into ack.mUserBase, so that member must already exist on a new ClientUserDetailACK.
	 */
	public ClientUserDetailACK MakeUserDetialInfoACK(String strData)
	{
		ClientUserDetailACK obj = null;
		if (strData == null)
			return null;

		InputStream in = new ByteArrayInputStream(strData.getBytes());
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e1)
		{
			e1.printStackTrace();
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
		}

		obj = new ClientUserDetailACK();
		RootElement root = new RootElement("root");
		final ClientUserDetailACK ack = obj;

		Element ret = root.getChild("resultCode");

		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				ack.mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		Element dataElement = root.getChild("data");
		
		// userBaseInfo children map to differently named fields: nickName to wcsNickName, sex to
		// cSex, city to wcsArea, userPhoto to photoUrl and signature to wcsSignature.
		Element PElement = dataElement.getChild("userBaseInfo");
		Element ValElement = PElement.getChild("userId");
		ValElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				ack.mUserBase.userId = Integer.parseInt(body);
			}
		});
		ValElement = PElement.getChild("nickName");
		ValElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				ack.mUserBase.wcsNickName = body;
			}
		});
		ValElement = PElement.getChild("sex");
		ValElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				ack.mUserBase.cSex = Integer.parseInt(body);
			}
		});
		ValElement = PElement.getChild("city");
		ValElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				ack.mUserBase.wcsArea = body;
			}
		});
		ValElement = PElement.getChild("userPhoto");
		ValElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				ack.mUserBase.photoUrl = body;
			}
		});
		ValElement = PElement.getChild("signature");
		ValElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				ack.mUserBase.wcsSignature = body;
			}
		});
		ValElement = PElement.getChild("mobileNo");
		ValElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				// mobileNo is stored on the ack itself as mstrPhone, not inside mUserBase.
				ack.mstrPhone = body;
			}
		});
		ValElement = PElement.getChild("email");
		ValElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body){
				ack.mUserBase.email = body;
			}
		});
		ValElement = PElement.getChild("qqUid");
		ValElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body){
				ack.mUserBase.qqUid = body;
			}
		});
		ValElement = PElement.getChild("sinaUid");
			ValElement.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
			public void end(String body){
					ack.mUserBase.sinaUid = body;
				}
			});
		ValElement = PElement.getChild("terminalId");
		ValElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body){
				// Of the numeric fields here, only terminalId catches a non-numeric body; the
				// field stays unchanged and parsing continues.
				try
				{
					ack.mUserBase.terminalId = Integer.parseInt(body);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		//userDetailInfo
		PElement = dataElement.getChild("userDetailInfo");
		// Only the age child of userDetailInfo is read; it goes to mbAge and must be a decimal
		// integer.
		ValElement = PElement.getChild("age");
		ValElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				ack.mbAge = Integer.parseInt(body);
			}
		});
		if (reader != null)
		{
			reader.setContentHandler(root.getContentHandler());
			try
			{
				reader.parse(new InputSource(in));
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			catch (SAXException e1)
			{
				e1.printStackTrace();
			}
		}
		return obj;
	}
	/***
	 * 修改用户详细信息，类型通过modifyType说明 
	 * url:api/userinfo/updateUserInfoApi
	 * */
	
	public List<NameValuePair> MakeupdateUserInfoApiParams(String userID,String newValue,int modifyType,StringBuffer outUrl)
	{
		// Changes one field per request: newValue carries the new value, and modifyType, sent as a
		// decimal string, selects which field it applies to.
		if(userID == null)
			return null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String strUserID = userID;
		params.add(new BasicNameValuePair("userId", strUserID));
		params.add(new BasicNameValuePair("newValue",newValue));
		
		String timestamp = String.valueOf(System.currentTimeMillis());

		String sign = getSign(userID, timestamp);
		
			params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("modifyType", String.valueOf(modifyType)));
		
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/userinfo/updateUserInfoApi");
		return params;
	}
	/**
	 * Reads resultCode and msg into a CheckMobileNo; null input gives null.
	 */
	public CheckMobileNo paserUpdateUserInfoForType(String strData)
	{
		CheckMobileNo obj = null;

		if (strData == null)
			return null;
		InputStream in = new ByteArrayInputStream(strData.getBytes());

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}

		obj = new CheckMobileNo();

		RootElement root = new RootElement("root");
		final CheckMobileNo no = obj;
		// 定义元素方法
		Element ret = root.getChild("resultCode");

		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				no.mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		ret = root.getChild("msg");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				no.strMsg = vip;
			}

		});

		if (reader != null)
		{
			reader.setContentHandler(root.getContentHandler());
			try
			{
				reader.parse(new InputSource(in));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	/****找回密码-通过验证码修改密码   api/cyhl/updateCYHLUserPwd   *********************/
	public List<NameValuePair> MakeupdateCYHLUserPwdParams(String userId,String passWord,String mobileNo,String email,String validCode,StringBuffer outUrl)
	{
		if(outUrl == null)
			return null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("passWord",passWord));
		// mobileNo and email are each sent only when non-empty, so both must be non-null. For
		// example, an empty email with a non-empty mobileNo adds only mobileNo.
		if(mobileNo.length() > 0)
		{
			params.add(new BasicNameValuePair("mobileNo",mobileNo));
		}
		if(email.length() > 0)
		{
			params.add(new BasicNameValuePair("email",email));
		}
		
		params.add(new BasicNameValuePair("validCode",validCode));
		
		String timestamp = String.valueOf(System.currentTimeMillis());

		String sign = getSign(userId, timestamp);
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("sign", sign));
		
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/cyhl/updateCYHLUserPwd");
		return params;
	}
	
	/**
	 * Reads resultCode and msg into a CheckMobileNo; null input gives null.
	 */
	public CheckMobileNo paserUpdateCYHLUserPwd(String strData)
	{
		CheckMobileNo obj = null;

		if (strData == null)
			return null;
		InputStream in = new ByteArrayInputStream(strData.getBytes());

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}

		obj = new CheckMobileNo();

		RootElement root = new RootElement("root");
		final CheckMobileNo no = obj;
		// 定义元素方法
		Element ret = root.getChild("resultCode");

		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				no.mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		ret = root.getChild("msg");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				no.strMsg = vip;
			}

		});

		if (reader != null)
		{
			reader.setContentHandler(root.getContentHandler());
			try
			{
				reader.parse(new InputSource(in));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**************绑定手机和邮箱，如果两者都有填的情况下,绑定用户信息；通过手机验证码请求 api/cyhl/bindCYHLUserInfo
	 ********************************返回 result******************/
	public List<NameValuePair> MakeBindCYHLUserInfoParams(String userId,String mobileNo,String email,String validCode,StringBuffer outUrl)
	{
		if(outUrl == null)
			return null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		// Same optional mobileNo and email rule as MakeupdateCYHLUserPwdParams; userId and
		// validCode are always sent.
		if(mobileNo.length() > 0)
			{
				params.add(new BasicNameValuePair("mobileNo",mobileNo));
			}
		if(email.length() > 0)
			{
				params.add(new BasicNameValuePair("email",email));
			}
		params.add(new BasicNameValuePair("validCode",validCode));
		String timestamp = String.valueOf(System.currentTimeMillis());

		String sign = getSign(userId, timestamp);
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("sign", sign));
		
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/cyhl/bindCYHLUserInfo");
		return params;
	}
	/**
	 * Returns an HttpResult with the mapped resultCode in mnRet and the msg text in mstrRet; null
	 * input gives null.
	 */
	public HttpResult paseBindCYHLUserInfoACK(String strData)
	{
		HttpResult obj = null;
		if (strData == null)
			return null;

		InputStream in = new ByteArrayInputStream(strData.getBytes());
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e1)
		{
			e1.printStackTrace();
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
		}

		obj = new HttpResult();
		RootElement root = new RootElement("root");
		final HttpResult result = obj;

		Element ret = root.getChild("resultCode");

		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				result.mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		ret = root.getChild("msg");
		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				result.mstrRet = vip;
			}

		});
		
		if (reader != null)
		{
			reader.setContentHandler(root.getContentHandler());
			try
			{
				reader.parse(new InputSource(in));
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			catch (SAXException e1)
			{
				e1.printStackTrace();
			}
		}
		return obj;
	}
	/**
	 * 绑定开放平台账号(sina微博和qq) 返回 result  api/userinfo/bindActOuterAccount
	 * @param userId
	 * @param uid
	 * @param accountType
	 * @param actionType
	 * @param outUrl
	 * @return
	 */
	public List<NameValuePair> MakeBindActOuterAccountParams(String userId,String uid,String accountType,String actionType,StringBuffer outUrl)
	{
		// uid is sent as account, accountType as type and actionType as act, each passed through
		// unchanged.
		if(outUrl == null)
			return null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		
		params.add(new BasicNameValuePair("account",uid));

		params.add(new BasicNameValuePair("type",accountType));
		params.add(new BasicNameValuePair("act",actionType));
		
		String timestamp = String.valueOf(System.currentTimeMillis());

		String sign = getSign(userId, timestamp);
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("sign", sign));
		
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "api/userinfo/bindActOuterAccount");
		return params;
	}
	/**
	 * Returns -1 for null input or a reply without resultCode; otherwise it returns the mapped
	 * code, read through the shared mnRet field.
	 */
	public int paseBindActOuterAccountACK(String strData)
	{
		int result = -1;
		if (strData == null)
			return result;
		mnRet = -1;

		InputStream in = new ByteArrayInputStream(strData.getBytes());
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		XMLReader reader = null;
		try
		{
			saxParser = factory.newSAXParser();
			reader = saxParser.getXMLReader();
		}
		catch (ParserConfigurationException e1)
		{
			e1.printStackTrace();
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
		}

		RootElement root = new RootElement("root");

		Element ret = root.getChild("resultCode");

		ret.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String vip)
			{
				mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
						: Integer.parseInt(vip);
			}

		});
		
		
		if (reader != null)
		{
			reader.setContentHandler(root.getContentHandler());
			try
			{
				reader.parse(new InputSource(in));
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			catch (SAXException e1)
			{
				e1.printStackTrace();
			}
		}
		
		// The code is copied out of the shared field before returning, so a later call on this
		// instance cannot change the value returned here.
		result = mnRet;
		return result;
	}
	
	/** 上传登录配置信息 -- api/startPageManagerApi/upLoadLoginConfigInfo */
		public List<NameValuePair> MakeUpLoadLoginConfigInfoParams(String userID,String platformName,String appName,String versionNo,int recordSource,StringBuffer outUrl)
		{
			// Unlike the fixed "3" used by the other start-page calls, platformName comes from the
			// caller here; recordSource is sent as a decimal string.
			if(outUrl == null)
				return null;
		
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userID));
			params.add(new BasicNameValuePair("platformName",platformName));
			params.add(new BasicNameValuePair("appName",appName));
			params.add(new BasicNameValuePair("versionNo",versionNo));
			params.add(new BasicNameValuePair("recordSource",String.valueOf(recordSource)));
		
			String timestamp = String.valueOf(System.currentTimeMillis());

			String sign = getSign(userID, timestamp);
			params.add(new BasicNameValuePair("timestamp", timestamp));
			params.add(new BasicNameValuePair("sign", sign));
			
			outUrl.delete(0, outUrl.length());
			outUrl.append(mstrIP + "api/startPageManagerApi/upLoadLoginConfigInfo");
			return params;
		}
		/**
		 * The reply is only printed to standard output; nothing is parsed or returned.
		 */
		public void  paserUpLoadLoginConfigInfo(String strData)
		{
			System.out.println(strData);
		}
	
	/*检测版本是否更新  /api/startPageManagerApi/checkUpdateVerion  */
		public List<NameValuePair> MakeCheckUpdateVersionParams(String userID,String versionCode,StringBuffer outUrl)
		{
			// versionCode is sent as versionNo, together with fixed platformName and packName
			// values.
			if(outUrl == null)
				return null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userID));
			params.add(new BasicNameValuePair("versionNo", versionCode));
			params.add(new BasicNameValuePair("platformName", "3"));
			params.add(new BasicNameValuePair("packName", "车友互联"));
			
			String timestamp = String.valueOf(System.currentTimeMillis());

			String sign = getSign(userID, timestamp);
			params.add(new BasicNameValuePair("timestamp", timestamp));
			params.add(new BasicNameValuePair("sign", sign));
			
			outUrl.delete(0, outUrl.length());
			outUrl.append(mstrIP + "api/startPageManagerApi/checkUpdateVerion");
			return params;
		}
		/**
		 * Fills the object returned by ReqNewVersionACK.getInstance() rather than a new one.
		 * isUpdateVerion and upFileUrl are read as direct children of root, not under data.
		 */
		public ReqNewVersionACK paserCheckUpdateVersionAck(String strData)
		{
			ReqNewVersionACK obj = null;
			if (strData == null)
				return obj;
			obj = ReqNewVersionACK.getInstance();
			InputStream in = new ByteArrayInputStream(strData.getBytes());

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = null;
			XMLReader reader = null;
			try
			{
				saxParser = factory.newSAXParser();
				reader = saxParser.getXMLReader();
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}

			RootElement root = new RootElement("root");
			final ReqNewVersionACK ack = obj;
			
			// 定义元素方法
			Element ret = root.getChild("resultCode");

			ret.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String vip)
				{
					ack.mnRet = Integer.parseInt(vip) == 0 ? SUCCESS_ACK
							: Integer.parseInt(vip);
				}

			});
			ret = root.getChild("isUpdateVerion");

			ret.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String vip)
				{
					// parseBoolean gives true only for "true" in any letter case; if the element
					// is missing, isUpdate keeps whatever value the object already held.
					ack.isUpdate = Boolean.parseBoolean(vip);
				}

			});
			ret = root.getChild("upFileUrl");
			ret.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String vip)
				{
					ack.strNewVersionUrl = vip;
				}

			});
			
			if (reader != null)
			{
				reader.setContentHandler(root.getContentHandler());
				try
				{
					reader.parse(new InputSource(in));
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (SAXException e)
				{
					e.printStackTrace();
				}
			}
			return obj;
	}

	/*商家联系，获取电话（JSON返回 ） */
	public String makeGetMerchantBusinessMoblieParams(String userId, StringBuffer outUrl)
	{
		// Builds a complete GET URL rather than a parameter list: activityIp plus userId, a url
		// path and a type. No sign or timestamp is added.
		String ret = null;
		if (outUrl == null)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("userId=").append(userId).append("&url=/clb/apps/consultComplaint_getMerchantBusinessMoblie.action").append("&type=consult_complaint");
		outUrl.delete(0, outUrl.length());
		outUrl.append(activityIp + sb.toString());
		// The same URL is both left in outUrl and returned as a String, so callers may use either.
		ret = outUrl.toString();
		return ret;
	}
	/**
	 * Returns the value of the moblie key (spelled as in the reply). It returns null when the
	 * input is null, is not a JSON object, or lacks that key.
	 */
	public String makeGetMerchantBusinessMoblieACK(String strData)
	{
		String ret = null;
		if(strData == null)
		{
			return null;
		}
		try
		{
			JSONObject jsonObj = new JSONObject(strData);
			ret = jsonObj.getString("moblie");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	/*广告列表获取 */
	public String MakeFindAdvertListParams(String userId, int page, int pageSize, StringBuffer outUrl)
	{
	

		// Appends paging to the query: page 2 with pageSize 10 adds
		// &page.currentPage=2&page.perPageSize=10 after the userId and url parameters.
		String ret = null;
		if (outUrl == null)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("userId=").append(userId).append(
				"&url=/clb/apps/companyIntroduction_queryActivity4Mobile.action")
				.append("&page.currentPage=").append(page)
				.append("&page.perPageSize=").append(pageSize);
		outUrl.delete(0, outUrl.length());
		outUrl.append(activityIp + sb.toString());
		ret = outUrl.toString();
		return ret;
	}

	/***
	 * 广告列表获取-获取默认数据
	 * @param page
	 * @param pageSize
	 * @param outUrl
	 * @return
	 */
	public String MakeFindDefaultAdvertListParams( int page, int pageSize, StringBuffer outUrl)
	{
		// Variant for the default list with no userId, so the query starts directly with url=; a
		// null outUrl gives null.
		String ret = null;
		if (outUrl == null)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(
				"url=/clb/apps/companyIntroduction_getDefaultActivity4Mobile.action")
				.append("&page.currentPage=").append(page)
				.append("&page.perPageSize=").append(pageSize);
		outUrl.delete(0, outUrl.length());

		outUrl.append(activityIp + sb.toString());
		ret = outUrl.toString();
		return ret;
	}
	/**解析广告列表（JSON，activitys 数组）
	 * @param strData
	 * @return
	 */
	public AdListACK paserFindAdvertListAck(String strData)
	{
		// Reads the activitys array. Each entry's imgurl value is itself a JSON string, such as
		// {"small":"a.jpg","big":"b.jpg"}, which is parsed a second time for the two image URLs.
		AdListACK obj = null;
		if (strData == null)
			return obj;
		obj = new AdListACK();
		JSONObject jsonObj;
		try
		{
			// A missing key or malformed entry stops the loop at that entry; items added before it
			// remain in the returned list, which is empty but non-null if the top level fails.
			jsonObj = new JSONObject(strData);
			final JSONArray activitysArray = jsonObj.getJSONArray("activitys");
			for (int i = 0; i < activitysArray.length(); ++i)
			{
				// A new item is created on every iteration, so each list entry is a distinct
				// object even though the field is reused.
				adItem = new AdListACK.AdListItem();
				final JSONObject activityObj = activitysArray.getJSONObject(i);
				final String imageObj = activityObj.getString("imgurl");
				final JSONObject object = new JSONObject(imageObj);
				adItem.smallImage = object.getString("small");
				adItem.bigImage = object.getString("big");
				adItem.url = activityObj.getString("url");
				adItem.title = activityObj.getString("topic");
				// topic fills title, and detail fills description; joinProcess and url keep their
				// own names.
				adItem.joinProcess = activityObj
						.getString("joinProcess");
				adItem.description = activityObj.getString("detail");
				obj.datas.add(adItem);
			}
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
	
		return obj;
	}
}
