/*
 * Builds the upload request for the file server and reads the reply's resultCode and download url
 * into an UploadFileAck, reusing HttpRequestBizProtocolLayer.parse. The base address is static,
 * and HEAD_URL is derived from it, so both change together through setWebFileAddr.
 */
package com.bravinix.protocol;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.lanravik.imhere.entity.ReqUploadFile;
import com.lanravik.imhere.entity.UploadFileAck;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 文件服务器接口：上传文件（multipart，由 HttpRequestThread.RequestHttpPostFile 发送），
 * 应答 <root><resultCode/><msg/><data><url/></data></root> 给出文件的下载地址。
 */
public class HttpRequestFileServerProrocolLayer
{
	private static String mstrIP = "http://fileservice.service.example:88/";

	/**
	 * 文件下载地址的前缀，后接服务器上的文件名
	 */
	public static String HEAD_URL = mstrIP + "fileService/files/";

	public static void setWebFileAddr(String strip)
	{
		mstrIP = strip;
		// Needed because HEAD_URL is computed once at class load and would otherwise keep the old
		// address.
		HEAD_URL = mstrIP + "fileService/files/";
	}

	/**
	 * "localFilePath" 为要上传的本地文件，不作为表单字段发送
	 */
	public List<NameValuePair> MakeUploadFileParams(ReqUploadFile reqParams, StringBuffer outUrl)
	{
		if (reqParams == null || outUrl == null)
		{
			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(reqParams.mnUserID)));
		params.add(new BasicNameValuePair("fileType", String.valueOf(reqParams.nFileType)));
		// Other fields are decimal text of the numeric request values.
		params.add(new BasicNameValuePair("localFilePath", reqParams.mstrFileName));

		outUrl.delete(0, outUrl.length());
		outUrl.append(mstrIP + "fileService/upload");
		return params;
	}

	public UploadFileAck MakeUploadFileACKObj(String strData)
	{
		if (strData == null)
		{
			return null;
		}
		final UploadFileAck ack = new UploadFileAck();
		RootElement root = new RootElement("root");
		Element node = root.getChild("resultCode");
		node.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				int ret = Integer.parseInt(body.trim());
				// Success maps to Protocol_base.RET_SUCCESS; any other code is kept as is.
				ack.mnRet = ret == 0 ? Protocol_base.RET_SUCCESS : ret;
			}
		});
		node = root.getChild("data").getChild("url");
		node.setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String body)
			{
				ack.strUrl = body.trim();
			}
		});
		HttpRequestBizProtocolLayer.parse(strData, root);
		return ack;
	}
}
