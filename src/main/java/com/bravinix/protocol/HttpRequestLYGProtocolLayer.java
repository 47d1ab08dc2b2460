/*
 * Builds URLs and form fields for the car brand, car type and add-ibuy calls and parses their XML
 * replies. State lives in instance fields: listenResultCode writes resultCode into mnRet, and
 * mCarBrand is the entry being filled, so one instance must not parse two replies at once. Each
 * parse resets mnRet to -1 first, so a reply without resultCode counts as failure. Brand and type
 * replies share parseCarBrands.
 */
package com.bravinix.protocol;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.lanravik.imhere.entity.CarBrand;
import com.lanravik.imhere.entity.IbuyCarInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;

/**
 * 收车接口：车辆品牌、车型列表（GET），提交收车信息（POST）。
 * 应答 <root><resultCode/><msg/><data/></root>；resultCode 不为 0 时列表为 null（失败）。
 */
public class HttpRequestLYGProtocolLayer
{
	private String mstrIP = "http://port.service.example/";
	/**
	 * Last resultCode read, or -1 when none has been read for the current reply.
	 */
	private int mnRet = -1;
	/**
	 * The entry between a <carBrand> start and end event; child listeners write into it.
	 */
	private CarBrand mCarBrand;

	/**
	 * A non-numeric resultCode throws inside the callback and leaves mnRet at -1.
	 */
	private void listenResultCode(RootElement root)
	{
		root.getChild("resultCode").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mnRet = Integer.parseInt(body.trim()); }
		});
	}

	public String makeGetCarBrandParams(StringBuffer outUrl)
	{
		if (outUrl == null)
		{
			return null;
		}
		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "lyg/api/getCarBrand");
		return outUrl.toString();
	}

	public List<CarBrand> makeGetCarBrandACKObj(String strData)
	{
		return parseCarBrands(strData);
	}

	public String makeGetCarTypeParams(String brandId, StringBuffer outUrl)
	{
		if (brandId == null || outUrl == null)
		{
			return null;
		}
		try
		{
			outUrl.delete(0, outUrl.length());
			// Clearing happens before encoding, so on failure outUrl is already empty.
			outUrl.append(mstrIP + "lyg/api/getCarType?brandId=" + URLEncoder.encode(brandId, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return null;
		}
		return outUrl.toString();
	}

	public List<CarBrand> makeGetCarTypeACKObj(String strData)
	{
		return parseCarBrands(strData);
	}

	/**
	 * 品牌和车型应答同为 <data><carBrand>...</carBrand>...</data>
	 */
	private List<CarBrand> parseCarBrands(String strData)
	{
		if (strData == null)
		{
			return null;
		}
		final List<CarBrand> list = new ArrayList<CarBrand>();
		// Reset so a code left from an earlier reply cannot mark this one successful.
		mnRet = -1;
		RootElement root = new RootElement("root");
		listenResultCode(root);
		Element node = root.getChild("data").getChild("carBrand");
		node.setStartElementListener(new StartElementListener()
		{
			// A fresh CarBrand per element, so each list entry is a distinct object.
			public void start(Attributes attributes) { mCarBrand = new CarBrand(); }
		});
		node.setEndElementListener(new EndElementListener()
		{
			// Added when the element closes, after its child listeners have filled it.
			public void end() { list.add(mCarBrand); }
		});
		node.getChild("carId").setEndTextElementListener(new EndTextElementListener()
		{
			// Numeric children are trimmed and parsed; text children keep the raw body.
			public void end(String body) { mCarBrand.carId = Integer.parseInt(body.trim()); }
		});
		node.getChild("carName").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mCarBrand.carName = body; }
		});
		node.getChild("carParent").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mCarBrand.carParent = Integer.parseInt(body.trim()); }
		});
		node.getChild("gmt_create").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mCarBrand.gmt_create = body; }
		});
		node.getChild("image").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mCarBrand.image = body; }
		});
		node.getChild("isShow").setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body) { mCarBrand.isShow = body; }
		});
		HttpRequestBizProtocolLayer.parse(strData, root);
		// A parsed list is discarded unless resultCode was exactly 0; e.g. resultCode 1 gives null
		// even with entries read.
		return mnRet == 0 ? list : null;
	}

	public List<NameValuePair> makeGetAddIbuyParams(IbuyCarInfo info, StringBuffer outUrl)
	{
		if (info == null || outUrl == null)
		{
			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ibuyName", info.ibuyName));
		params.add(new BasicNameValuePair("ibuyMobile", info.ibuyMobile));
		params.add(new BasicNameValuePair("carBrandId", info.carBrandId));
		params.add(new BasicNameValuePair("carBrandName", info.carBrandName));
		params.add(new BasicNameValuePair("cartypeId", info.cartypeId));
		params.add(new BasicNameValuePair("carTypeName", info.carTypeName));
		params.add(new BasicNameValuePair("otherCarBrandName", info.otherCarBrandName));
		params.add(new BasicNameValuePair("ibuyDate", info.ibuyDate));
		params.add(new BasicNameValuePair("city", info.city));
		params.add(new BasicNameValuePair("ibuyAddr", info.ibuyAddr));
		// No sign field is sent, unlike the business-server calls.
		params.add(new BasicNameValuePair("source", info.source));

		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "lyg/api/addIbuy");
		return params;
	}

	/**
	 * 返回 resultCode，0 为成功；读不到时为 -1
	 */
	public int makeGetAddIbuyACKObj(String strData)
	{
		if (strData == null)
		{
			return -1;
		}
		// Reset for the same reason as in parseCarBrands.
		mnRet = -1;
		RootElement root = new RootElement("root");
		listenResultCode(root);
		HttpRequestBizProtocolLayer.parse(strData, root);
		// -1 also results when parsing stopped before resultCode was read.
		return mnRet;
	}
}
