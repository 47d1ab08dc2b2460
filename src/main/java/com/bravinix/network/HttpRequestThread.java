/*
 * Runs a dedicated looper thread that performs blocking HTTP requests for the main thread and
 * reports each outcome through a callback. run() prepares a Looper, initHandler() builds the
 * worker Handler and passes it to NetworkCenter.postMainThreadMessage with code 258, and the loop
 * then serves requests one at a time until a message with what 1 quits it. A request message
 * carries a Bundle with "url" and a Serializable "callBack", plus a List<NameValuePair> in obj for
 * POSTs. Each request case picks GET, form POST or multipart upload, parses the reply with a
 * protocol-layer object and usually hands a result code plus the parsed object to the callback.
 */
package com.bravinix.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bravinix.aidl.INetServiceResponse;
import com.bravinix.protocol.HttpRequestBizProtocolLayer;
import com.bravinix.protocol.HttpRequestFileServerProrocolLayer;
import com.bravinix.protocol.HttpRequestLYGProtocolLayer;
import com.bravinix.protocol.HttpRequestOBDProtocolLayer;
import com.bravinix.protocol.HttpRequestTsiProtocolLayer;
import com.bravinix.protocol.HttpRequestWeb4sProtocolLayer;
import com.bravinix.protocol.Protocol_base;
import com.lanravik.imhere.entity.AdListACK;
import com.lanravik.imhere.entity.CarBrand;
import com.lanravik.imhere.entity.CarMedicalReport;
import com.lanravik.imhere.entity.CarTrackInfoACK;
import com.lanravik.imhere.entity.CheckMobileNo;
import com.lanravik.imhere.entity.CheckUserIDAck;
import com.lanravik.imhere.entity.ClientUserDetailACK;
import com.lanravik.imhere.entity.ClientUserRegisterACK;
import com.lanravik.imhere.entity.DelPOIACK;
import com.lanravik.imhere.entity.FeedbackACK;
import com.lanravik.imhere.entity.FixedPoiDataAck;
import com.lanravik.imhere.entity.HomepageListACK;
import com.lanravik.imhere.entity.HttpResult;
import com.lanravik.imhere.entity.MicroMsgInfoACK;
import com.lanravik.imhere.entity.MyFavoriteListACK;
import com.lanravik.imhere.entity.MyFavoritePOIACK;
import com.lanravik.imhere.entity.NavigationACK;
import com.lanravik.imhere.entity.PhoneRegisterInfo;
import com.lanravik.imhere.entity.ReqNewVersionACK;
import com.lanravik.imhere.entity.SafetyRelatInfoACK;
import com.lanravik.imhere.entity.SendBlogAck;
import com.lanravik.imhere.entity.UploadFileAck;
import com.lanravik.imhere.entity.UserServiceByAppACK;
import com.lanravik.imhere.entity.ValidOuterAccountInfo;
import com.lanravik.imhere.wallpaper.aidl.WallPaperAck;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Has no public constructor; the single instance comes from getInstance and is meant to be given
 * to a Thread, since run() blocks in Looper.loop() until a quit message arrives. Because one
 * looper thread serves all requests, a slow request delays every request queued behind it.
 */
public class HttpRequestThread implements Runnable{
	private static String TAG = "HttpRequestThread";

    /**
     * Timeout in milliseconds applied to both connect and read in RequestHttpGet and
     * RequestHttpPost; RequestHttpPostFile applies it only as the read timeout.
     */
    private static final int HTTP_TIMEOUT = 8000;
	/**
	 * Worker-thread Handler; it exists only after run() has called initHandler(), and it reaches
	 * the main thread through message 258 rather than through any getter here.
	 */
	private Handler myHandler = null;
	/**
	 * Created by the first getInstance call and then reused, so the NetworkCenter passed on any
	 * later call is ignored.
	 */
	private static HttpRequestThread sHttpThread = null;
	
	/**
	 * Used only by the upload case, to report an exception thrown while uploading through
	 * responseDataToHttpClient.
	 */
	private NetworkCenter mNetworkCenter = null;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private HttpRequestThread(NetworkCenter netWorkCenter) {
		super();
		this.mNetworkCenter = netWorkCenter;
	}
	
	/**
	 * Returns the shared instance, creating it on the first call. Example: getInstance(a) followed
	 * by getInstance(b) returns the same object both times, still holding a.
	 */
	public static HttpRequestThread getInstance(NetworkCenter netWorkCenter){
		if(null == sHttpThread){
			sHttpThread = new HttpRequestThread(netWorkCenter);
		}
		return sHttpThread;
	}
	
	/**
	 * Opens a connection with the caller's connect and read timeouts in milliseconds and, on
	 * status 200, returns the raw body stream with no Content-Encoding decoding; closing it is
	 * left to the caller. Returns null for a null or empty URL, any other status, or any
	 * exception. On success it also posts message 264 with the Content-Length as arg1 when the
	 * NetworkCenter main handler exists.
	 */
	public static InputStream DownloadFile(String strurl, int nconTimeOut, int nreadTimeOut) {
		InputStream inputStream = null;

		// A null URL or one of length 0 skips the connection entirely and returns null.
		if( strurl != null && strurl.length()>= 1 ){
			try {
				// A string without a recognised protocol makes new URL throw
				// MalformedURLException, which the catch below turns into a null return.
				URL url = new URL(strurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(nconTimeOut);
				conn.setReadTimeout(nreadTimeOut); // ms
				conn.connect();
				// On a non-200 status the connection is disconnected and null is returned.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// The connection stays open on this path because the returned stream reads
					// from it.
					inputStream = conn.getInputStream();
					
					// getContentLength yields -1 when the server sends no Content-Length, and that
					// -1 is forwarded unchanged as arg1.
					int nFileLenght = conn.getContentLength(); //bytes
					// Both lookups are null-checked, so this method still works before
					// NetworkCenter has a main handler; the message is simply not sent.
					if( NetworkCenter.GetInstance()!=null && 
							NetworkCenter.GetInstance().GetMainHandler() != null ){
						Message msg=NetworkCenter.GetInstance().GetMainHandler().obtainMessage(
										264, nFileLenght, 0);
						msg.sendToTarget();
					}			
				} else {
					conn.disconnect();
				}
			}catch (Exception e) {
				inputStream = null;
				e.printStackTrace();
			} 
		}
		return inputStream;
	}

	/**
	 * Turns the current thread into a looper thread. The order is required: Looper.prepare() must
	 * come before initHandler(), because the no-argument Handler constructor binds to the current
	 * thread's Looper, and Looper.loop() then blocks until message 1 calls quit(). Running this on
	 * a thread that already has a Looper makes prepare() throw.
	 */
	@Override
	public void run() {		
		Log.i(TAG, "send thread run...");
		Looper.prepare();		
		initHandler();
		// Blocks here for the thread's lifetime; run() returns only after the loop has been quit.
		Looper.loop();
	}
	
	/**
	 * Issues a GET with three outcomes: status 200 returns an HttpResult whose mstrRet holds the
	 * decoded body and whose mnRet is left untouched; 504 or 408 returns an HttpResult with mnRet
	 * set to RET_NETWORK_TIMEOUT and no text; every other status or any exception returns null,
	 * which the handler turns into RET_NETWORK_ERROR.
	 */
	private HttpResult  RequestHttpGet(String uriAPI){
		
		try {

			// Allocated before connecting so the timeout branch can return it without a body.
			HttpResult httpRet = new HttpResult();
			URL url = new URL(uriAPI);
			HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setConnectTimeout(HTTP_TIMEOUT);
			httpConn.setReadTimeout(HTTP_TIMEOUT);
			httpConn.setRequestMethod("GET"); 
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Accept","*/*");
			httpConn.setRequestProperty("Accept-Language", "zh-cn");
			// Because Accept-Encoding is set explicitly, HttpURLConnection leaves the compression
			// in place, so the body has to go through openResponseStream to be readable.
			httpConn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			httpConn.setRequestProperty("Accept-Charset","utf-8");  
			
			// getResponseCode opens the connection and sends the request; connect and read
			// timeouts surface as exceptions caught below, not as a status code.
			int responseCode = httpConn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				StringBuffer sb = new StringBuffer();
				String readLine;
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(
						openResponseStream(httpConn), "UTF-8"));
				// readLine drops line terminators and each line gets a "\n" back, so "a\r\nb"
				// becomes "a\nb\n", and a body with no terminator at all still gains one trailing
				// newline.
				while ((readLine = responseReader.readLine()) != null) {
					sb.append(readLine).append("\n");
				}
				responseReader.close();
				httpRet.mstrRet = sb.toString();
				
				// arg1 is the length of the decoded text in chars, not the bytes received; a body
				// "ok" gives 3 because of the appended newline. This needs
				// NetworkCenter.GetInstance() and its main handler to be non-null; otherwise the
				// exception lands in the catch below and the call returns null despite the 200.
				Message msg=NetworkCenter.GetInstance().GetMainHandler().obtainMessage(
						264, httpRet.mstrRet.length(), 0);
				msg.sendToTarget();
				
				return httpRet;
			}else if( responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
					  responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT ){
					
				// Only 504 and 408 are mapped to a timeout result; mstrRet is not assigned here,
				// and that unassigned text is what callers later hand to their parsers.
				httpRet.mnRet = Protocol_base.RET_NETWORK_TIMEOUT;
				return httpRet;
			}
			
			
		}catch (Exception e) {
			// A request Bundle without "url" also ends here, because constructing a URL from null
			// throws.
			e.printStackTrace();
		}
		
		// Reached for statuses other than 200, 504 and 408, such as 404 or 500, and after any
		// exception.
		return null;
	}
	
	/**
	 * Returns the part of the path after the last '/', or, only when there is no '/', after the
	 * last backslash; with neither it returns the input unchanged. Examples: "/sdcard/pic/a.jpg"
	 * gives "a.jpg", "C:\tmp\b.png" gives "b.png", "a/b\c" gives "b\c", "photo" stays "photo", and
	 * "dir/" gives an empty string. A null argument throws NullPointerException.
	 */
	public static String getFileName(String pathandname) {
     
		int start = pathandname.lastIndexOf("/");
        int end = pathandname.length();       
        
        //if something wrong, return orginal name
        if (start != -1) {
             pathandname= pathandname.substring(start + 1, end);
        } else if (start == -1) {
             start = pathandname.lastIndexOf("\\");
             if (start != -1) {
            	 pathandname = pathandname.substring(start + 1, end);
            }
        }
        return pathandname;
    }

	/**
	 * Wraps the body stream according to the Content-Encoding header, compared case-insensitively:
	 * gzip gets a GZIPInputStream, deflate an InflaterInputStream using the default zlib-format
	 * Inflater, and a missing or other value returns the raw stream. It pairs with the
	 * Accept-Encoding header set by RequestHttpGet and RequestHttpPost.
	 */
	private static InputStream openResponseStream(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		String encoding = conn.getContentEncoding();
		if ("gzip".equalsIgnoreCase(encoding)) {
			return new GZIPInputStream(in);
		} else if ("deflate".equalsIgnoreCase(encoding)) {
			return new InflaterInputStream(in);
		}
		return in;
	}

	/**
	 * Closes a possibly null resource and only prints an IOException, so cleanup in a finally
	 * block never replaces an exception that is already propagating.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends a multipart/form-data POST: every parameter except "localFilePath" becomes a text
	 * part, and the file named by "localFilePath" is streamed as a part called "f". obj must be a
	 * List<NameValuePair>. Unlike the other transport helpers it throws its exceptions to the
	 * caller, which the upload case catches. Returns an HttpResult holding the body only on status
	 * 200; any other status, 504 and 408 included, ends in a null return.
	 */
	private HttpResult  RequestHttpPostFile(String actionUrl, Object obj) throws Exception{
		
		List<NameValuePair> params = (List<NameValuePair>)obj;
		// A random UUID as boundary makes a clash with field values or file bytes practically
		// impossible.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";
		
		HttpResult httpRet = new HttpResult();
		
		URL uri = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection)uri.openConnection();
		DataOutputStream outStream = null;
		InputStream is = null;
		try {
		// Only the read timeout is set; the connect timeout keeps the HttpURLConnection default.
		conn.setReadTimeout(HTTP_TIMEOUT);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
		
		StringBuilder sb = new StringBuilder();
		String strFilePath = "";
		// Each ordinary parameter becomes one part: "--" plus boundary and CRLF, the
		// Content-Disposition line with its name, the text/plain and 8bit header lines, a blank
		// line, the value and a closing CRLF. If several "localFilePath" entries exist, the last
		// one wins.
		for(int i=0;i<params.size();i++){
			
			if( "localFilePath".equals(params.get(i).getName())){
				
				strFilePath = params.get(i).getValue();
			}else{
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" +params.get(i).getName()+"\"" + LINEND); 
				sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(params.get(i).getValue());
				sb.append(LINEND);
			}
		}
		
		// getOutputStream opens the connection; all text parts are written before the file part.
		outStream = new DataOutputStream(conn.getOutputStream());
		// getBytes() here uses the platform default charset rather than CHARSET; on Android that
		// default is UTF-8.
		outStream.write(sb.toString().getBytes());
		
		// Without a "localFilePath" parameter the path stays empty and opening the FileInputStream
		// below throws, which reaches the caller as an upload exception.
		File postFile = new File(strFilePath.trim());
		String fileName = getFileName(strFilePath);
		// getFileName returns a non-null string for any non-null path, so the file part is always
		// written.
		if( fileName != null ){
			StringBuilder sbFile = new StringBuilder();
			sbFile.append(PREFIX);
			sbFile.append(BOUNDARY);
			sbFile.append(LINEND);
			// The file part is named "f" and carries only the base name, e.g. a path
			// "/sdcard/pic/a.jpg" is sent with filename "a.jpg".
			sbFile.append("Content-Disposition: form-data; name=\"f\"; filename=\""+fileName+"\"" + LINEND);
			sbFile.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
			sbFile.append(LINEND);
			
			outStream.write(sbFile.toString().getBytes());
			//write and upload file
			is = new FileInputStream(postFile);
			byte[] buffer = new byte[1024];
			int len = 0;
			// counts 1KB reads
			int temp = 0;
			while ((len = is.read(buffer)) != -1) {
				temp++;
				outStream.write(buffer, 0, len);
			}
			// Posted after the file bytes are written and before the response is read, with the
			// file size as arg1; the long is cast to int, so sizes above Integer.MAX_VALUE wrap
			// around. A missing NetworkCenter instance or main handler makes this throw to the
			// caller.
			NetworkCenter.GetInstance().GetMainHandler().obtainMessage(263,(int)postFile.length(), 0)
			.sendToTarget();
			
			// temp counts read() calls of up to 1024 bytes each, so a 2500-byte file takes 3 reads
			// and logs as 3KB.
			Log.e("temp","===>> File Size "+temp+"KB");
			is.close();
			
			// A CRLF ends the file bytes, then "--" plus boundary plus "--" and CRLF closes the
			// body; with boundary B the tail is "\r\n--B--\r\n".
			outStream.write(LINEND.getBytes());
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();

			StringBuilder b = null;
			// Reading the status completes the request; with no fixed-length or chunked streaming
			// mode set, the connection may hold the whole body in memory until this point.
			int ret = conn.getResponseCode();
			if (ret == HttpURLConnection.HTTP_OK) {

				// This body is read char by char without openResponseStream or line splitting, so
				// it is kept exactly as received, whereas the GET and form POST helpers rebuild
				// line endings.
				InputStreamReader in = new InputStreamReader(conn.getInputStream(), CHARSET);
				b = new StringBuilder();
				int ch;
				while ((ch = in.read()) != -1) {
					b.append((char) ch);
				}
				in.close();
			}else if( ret == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
					  ret == HttpURLConnection.HTTP_CLIENT_TIMEOUT ){
				// mnRet is set to RET_NETWORK_TIMEOUT, but b stays null, so the method still
				// returns null and the upload case reports a plain network error.
				httpRet.mnRet = Protocol_base.RET_NETWORK_TIMEOUT;
			}

			// Logs every non-200 status, including the 504 and 408 cases handled just above.
			if(ret!=HttpURLConnection.HTTP_OK){
				Log.e("postfile","post file error ret: "+ret);
			}
			
			// The stream and connection are closed here after a full exchange. When an exception
			// propagates earlier, the finally block below releases them.
			outStream.close();
			conn.disconnect();
			
			// Returning here still runs the finally block, so the close and disconnect there
			// repeat on an already closed stream and connection; closeQuietly would only print any
			// IOException from the second close.
			if (b != null) {
				httpRet.mstrRet = b.toString();
				return httpRet;
			}
		}
		} finally {
			// Runs on every exit, including exceptions thrown while building or sending the body,
			// so the file stream, output stream and connection are released in each case.
			closeQuietly(is);
			closeQuietly(outStream);
			conn.disconnect();
		}
			
		// Reached when the status was anything other than 200.
		return null;
	}
	
	/**
	 * Sends params as an application/x-www-form-urlencoded POST body and returns results the same
	 * three ways as RequestHttpGet: body text on 200, a timeout result on 504 or 408, otherwise
	 * null. obj must be a List<NameValuePair>; only the List cast is checked at run time, not the
	 * element type.
	 */
	private HttpResult RequestHttpPost(String uriAPI, Object obj){
		
		try {
			HttpResult httpRet = new HttpResult();
			
			List<NameValuePair> params = (List<NameValuePair>)obj;

			URL url = new URL(uriAPI);
			HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setConnectTimeout(HTTP_TIMEOUT);
			httpConn.setReadTimeout(HTTP_TIMEOUT);
			httpConn.setRequestMethod("POST");
			
			// URLEncodedUtils joins name=value pairs with '&' and form-encodes them, e.g. a=1 and
			// b="x y" give "a=1&b=x+y". The same UTF-8 bytes are measured for Content-Length and
			// then written, so the header matches the body; a value "é" becomes "%C3%A9", six
			// bytes.
			byte[] requestStringBytes = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
			httpConn.setRequestProperty("Content-Length", "" + requestStringBytes.length);
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Accept","*/*");
			httpConn.setRequestProperty("Accept-Language", "zh-cn");
			httpConn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			
	    	// The body is written and the stream closed before getResponseCode, which then waits
	    	// for the reply.
	    	OutputStream outputStream = httpConn.getOutputStream();
	        outputStream.write(requestStringBytes);
	        outputStream.close();
	        
	        int responseCode = httpConn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				StringBuffer sb = new StringBuffer();
				String readLine;
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(
						openResponseStream(httpConn), "UTF-8"));
				// Same line handling as RequestHttpGet: each line is re-terminated with a single
				// "\n".
				while ((readLine = responseReader.readLine()) != null) {
					sb.append(readLine).append("\n");
				}
				
				responseReader.close();

				httpRet.mstrRet = sb.toString();
				
				// Same precondition as in RequestHttpGet: a missing NetworkCenter instance or main
				// handler turns this 200 into a null return through the catch below.
				Message msg=NetworkCenter.GetInstance().GetMainHandler().obtainMessage(
						264, httpRet.mstrRet.length(), 0);
				msg.sendToTarget();
				
				return httpRet;
				
			}else if( responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
					  responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT ){
			
				// 504 and 408 produce a result with RET_NETWORK_TIMEOUT and no text; every other
				// status falls through to null.
				httpRet.mnRet = Protocol_base.RET_NETWORK_TIMEOUT;
				return httpRet;
			}
					        
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}		
	
	/**
	 * Creates the worker Handler; it must run on the thread that called Looper.prepare(), because
	 * the no-argument Handler binds to that thread's Looper. Once the switch is set up the Handler
	 * is handed to the main thread as message 258, and only then can other code post requests to
	 * it. Each request case follows one pattern: read url and callBack from the Bundle, run a
	 * transport helper, parse the text with a protocol layer and report through the callback.
	 */
	private void initHandler(){
		myHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				// Codes without a case are ignored, since there is no default branch. Requests run
				// in arrival order, each blocking this thread until its HTTP exchange and callback
				// finish.
				switch(msg.what){
				    // Stops the loop so run() returns; Looper.quit() drops any requests still
				    // queued, so their callbacks are never called.
				    case 1:{
				    	
				    	Log.i( TAG,"thread exit..." );
						Looper.myLooper().quit();
				    }break;
				    // Form POST whose reply the biz layer parses as a registration ack.
				    case 772:{
				    	
				    	 // Message.getData() creates an empty Bundle when none was set, so bind is
				    	 // not null in practice; a Bundle without "url" leaves strUrl null, the
				    	 // transport call fails and the callback receives RET_NETWORK_ERROR.
				    	 Bundle bind = msg.getData();
				    	 String strUrl = null;
				    	 INetServiceResponse callBack = null;
				    	 if( bind != null){
				    		 strUrl = bind.getString("url");
				    		 // The callback must have been stored with putSerializable; any other
				    		 // object under "callBack" makes this cast throw ClassCastException
				    		 // inside handleMessage.
				    		 callBack = (INetServiceResponse)bind.getSerializable("callBack");
				    	 }
					     
					     // msg.obj carries the form parameters that RequestHttpPost encodes into
					     // the body.
					     HttpResult httpRet = RequestHttpPost(strUrl,msg.obj);
					     if( httpRet !=  null ){
					     	
					    	 HttpRequestBizProtocolLayer bizProtocolLayer = new HttpRequestBizProtocolLayer();
					    	
						     // When the parser yields an ack, its mnRet replaces the transport
						     // code; if it yields null, the callback gets whatever mnRet the
						     // transport left, which is RET_NETWORK_TIMEOUT after a 504 or 408.
						     ClientUserRegisterACK registerAck = bizProtocolLayer.MakeRegisterACKObj(httpRet.mstrRet);
						     if( registerAck != null ){
						     	
						    	 httpRet.mnRet = registerAck.mnRet;
						     } 
						     
						     if( callBack != null){
						    	 
						     	// The callback is invoked from this worker thread, and the next
						     	// queued request starts only after it returns.
						     	callBack.OnNetServiceResponse( httpRet.mnRet, registerAck );
						     }
					     }else{
					    	 
					    	 if( callBack != null){
					    		 // httpRet is null on this branch, so the callback receives a null
					    		 // object with RET_NETWORK_ERROR, as in the other cases.
					    		 callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, httpRet );
					    	 }
					    	 
					     }
				    }break;
				    // GET request parsed by the Web4s layer; the ack variable is declared before
				    // the branch, so the failure path passes it while it is still null.
				    case 774:{
				    	
				    	 Bundle bind = msg.getData();
				    	 String strUrl = null;
				    	 INetServiceResponse callBack = null;
				    	 if( bind != null){
				    		 strUrl = bind.getString("url");
				    		 callBack = (INetServiceResponse)bind.getSerializable("callBack");
				    	 }
				    	
					     HttpResult httpRet = RequestHttpGet(strUrl);
					     
					     SafetyRelatInfoACK safetyRelatInfoAck = null;
					     if( httpRet != null ){
					     	
					    	 HttpRequestWeb4sProtocolLayer web4sProtocolLayer = new HttpRequestWeb4sProtocolLayer();
							 // On a 504 or 408 the transport returns a result whose mstrRet was
							 // never assigned, and that text is what reaches the parser here.
							 safetyRelatInfoAck = web4sProtocolLayer.MakeGetSafetyRelatInfoACKObj(httpRet.mstrRet);
					    	 if( safetyRelatInfoAck != null ){
					     	
					    		 httpRet.mnRet = safetyRelatInfoAck.mnRet;
					     	 }  
					    	 
					    	 if( callBack != null){
							     	
							     callBack.OnNetServiceResponse( httpRet.mnRet, safetyRelatInfoAck );
							 }
					     }else{
					    	 
					    	 if( callBack != null){
					    		 
					    		 callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, safetyRelatInfoAck );
					    	 }
					     }
				    	
				    }break;
				    // GET request whose reply the Web4s layer turns into a MicroMsgInfoACK, with
				    // the same flow as the previous case.
				    case 776: {
				    	
				    	Bundle bind = msg.getData();
				    	String strUrl = null;
				    	INetServiceResponse callBack = null;
				    	if(bind != null){
				    		
				    		strUrl = bind.getString("url");
				    		callBack = (INetServiceResponse) bind.getSerializable("callBack");
				    	}
				    	
				    	HttpResult httpResult = RequestHttpGet(strUrl);
				    	
				    	MicroMsgInfoACK microMsgInfoACK = null;
				    	
				    	if( httpResult != null ){
				    		
				    		HttpRequestWeb4sProtocolLayer httpRequestWeb4sProtocolLayer = new HttpRequestWeb4sProtocolLayer();
				    		microMsgInfoACK = httpRequestWeb4sProtocolLayer.MakeGetMicroMsgInfoACKObj(httpResult.mstrRet);
				    		
				    		if( microMsgInfoACK != null ){
				    			httpResult.mnRet = microMsgInfoACK.mnRet;
				    		}
				    		
				    		if( callBack != null ){
				    			callBack.OnNetServiceResponse(httpResult.mnRet, microMsgInfoACK);
				    		}
				    		
				    	}else {
				    		
				    		if( callBack != null ){
				    			callBack.OnNetServiceResponse(Protocol_base.RET_NETWORK_ERROR, microMsgInfoACK);
				    		}
				    	}
				    	
				    } break;
				    // Form POST whose reply becomes a SendBlogAck; a parsed ack's mnRet overrides
				    // the transport code.
				    case 778:{
				    	
				    	 Bundle bind = msg.getData();
				    	 String strUrl = null;
				    	 INetServiceResponse callBack = null;
				    	 if( bind != null){
				    		 strUrl = bind.getString("url");
				    		 callBack = (INetServiceResponse)bind.getSerializable("callBack");
				    	 }
				    	 
					     HttpResult httpRet = RequestHttpPost(strUrl,msg.obj);
					     if( httpRet != null ){
					    	 
					    	 HttpRequestWeb4sProtocolLayer httpProtocolLayer = new HttpRequestWeb4sProtocolLayer();
					    	 
					    	 SendBlogAck sendBlogAck = httpProtocolLayer.MakeSendBlogACKObj(httpRet.mstrRet);
					    	 if( sendBlogAck != null ){
					    		 httpRet.mnRet = sendBlogAck.mnRet;
					    	 }

					    	 if( callBack != null){
					    		 callBack.OnNetServiceResponse(httpRet.mnRet, sendBlogAck);
					    	 }
					    	 
					     }else{
					    	 
					    	 if( callBack != null){
					    		 
					    		 // A null transport result covers both exceptions and non-200
					    		 // statuses other than 504 and 408; the callback cannot tell them
					    		 // apart.
					    		 callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
					    	 }
					     }				    	 
				    } break;
				    // Form POST checked by the biz layer's CheckUserID parser; the ack is declared
				    // before the request but only assigned on success.
				    case 780:{
				    	
				    	 Bundle bind = msg.getData();
				    	 String strUrl = null;
				    	 INetServiceResponse callBack = null;
				    	 if( bind != null){
				    		 strUrl = bind.getString("url");
				    		 callBack = (INetServiceResponse)bind.getSerializable("callBack");
				    	 }
				    	 
				    	 CheckUserIDAck checkUserIDAck = null;
					     HttpResult httpRet = RequestHttpPost(strUrl,msg.obj);
					     if( httpRet != null ){
					    	 
					    	 HttpRequestBizProtocolLayer httpRequestBizProtocolLayer = new HttpRequestBizProtocolLayer();
					    	 checkUserIDAck = httpRequestBizProtocolLayer.MakeCheckUserIDACKObj(httpRet.mstrRet);	
					    	 if( checkUserIDAck != null ){
					    		 httpRet.mnRet = checkUserIDAck.mnRet;
					    	 }

					    	 if( callBack != null){
					    		 callBack.OnNetServiceResponse(httpRet.mnRet, checkUserIDAck);
					    	 }
					     }else{
					    	 
					    	 if( callBack != null){
					    		 
					    		 callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
					    	 }
					     }				    	 
				    } break;
				    // GET request parsed into CarTrackInfoACK by the Web4s layer.
				    case 782:{
				    	
				    	 Bundle bind = msg.getData();
				    	 String strUrl = null;
				    	 INetServiceResponse callBack = null;
				    	 if( bind != null){
				    		 strUrl = bind.getString("url");
				    		 callBack = (INetServiceResponse)bind.getSerializable("callBack");
				    	 }

				    	 
					     // GET cases ignore msg.obj, so any query parameters must already be part
					     // of the URL in the Bundle.
					     HttpResult httpRet = RequestHttpGet(strUrl);
					     if( httpRet != null ){
					    	 
					    	 HttpRequestWeb4sProtocolLayer httpRequestWeb4sProtocolLayer = new HttpRequestWeb4sProtocolLayer();
					    	 CarTrackInfoACK carTrackInfoAck = httpRequestWeb4sProtocolLayer.MakeQueryCarTrackInfoACKObj(httpRet.mstrRet);
					    	 
					    	 if( carTrackInfoAck != null ){
					    		 httpRet.mnRet = carTrackInfoAck.mnRet;
					    	 }

					    	 if( callBack != null){
					    		 callBack.OnNetServiceResponse(httpRet.mnRet, carTrackInfoAck);
					    	 }
					     }else{
					    	 
					    	 if( callBack != null){
					    		 
					    		 callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
					    	 }
					     }				    	 
				    } break;
				    // Multipart upload: msg.obj must list the form fields plus a "localFilePath"
				    // entry naming the local file to send.
				    case 784:{
				    	
				    	 Bundle bind = msg.getData();
				    	 String strUrl = null;
				    	 INetServiceResponse callBack = null;
				    	 if( bind != null){
				    		 strUrl = bind.getString("url");
				    		 callBack = (INetServiceResponse)bind.getSerializable("callBack");
				    	 }

				    	 HttpResult httpRet = null;
				    	 try{
				    		 
				    		 // RequestHttpPostFile throws for I/O failures instead of returning
				    		 // null, so this try separates the two failure paths.
				    		 httpRet = RequestHttpPostFile(strUrl,msg.obj);
				    	 }catch (Exception e) {
				    		 e.printStackTrace();
				    		 // An exception is reported through NetworkCenter with code 785
				    		 // instead of through callBack, and break leaves the switch, so
				    		 // callBack is not called on this path.
				    		 mNetworkCenter.responseDataToHttpClient(Protocol_base.RET_NETWORK_ERROR, 785, null);
				    		 break;
						}
					    	
					     // A null here means the server replied with a status other than 200;
					     // unlike the exception path, this one does use callBack.
					     if( httpRet != null ){
					    	 
					    	 HttpRequestFileServerProrocolLayer httpRequestFileServerProrocolLayer = new HttpRequestFileServerProrocolLayer();
					    	 // The file-server layer parses the upload reply; its mnRet overrides
					    	 // the transport code when an ack is produced.
					    	 UploadFileAck uploadFileAck = httpRequestFileServerProrocolLayer.MakeUploadFileACKObj(httpRet.mstrRet);
					    	 
					    	 if( uploadFileAck != null ){
					    		 httpRet.mnRet = uploadFileAck.mnRet;
					    	 }

					    	 if( callBack != null){
					    		 callBack.OnNetServiceResponse(httpRet.mnRet, uploadFileAck);
					    	 }
					     }else{
					    	 
					    	 if( callBack != null){
					    		 
					    		 callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
					    	 }
					     }				    	 
				    } break;
				    // Form POST whose reply becomes a NavigationACK, with the parsed mnRet taking
				    // precedence.
				    case 786:{
				    	
				    	Bundle bind = msg.getData();
				    	String strUrl = null;
				    	INetServiceResponse callBack = null;
				    	if( bind != null){
				    		
				    		strUrl = bind.getString("url");
				    		callBack = (INetServiceResponse)bind.getSerializable("callBack");
				    	}

				    	HttpResult httpRet = RequestHttpPost(strUrl,msg.obj);
				    	
					    if( httpRet != null ){
					    	 
					    	HttpRequestWeb4sProtocolLayer httpRequestWeb4sProtocolLayer = new HttpRequestWeb4sProtocolLayer();
					    	NavigationACK navigationAck = httpRequestWeb4sProtocolLayer.MakeNavigationACKObj(httpRet.mstrRet);
					    	
					    	if( navigationAck != null ){
					    		httpRet.mnRet = navigationAck.mnRet;
					    	}

					    	if( callBack != null){
					    		
					    		 callBack.OnNetServiceResponse(httpRet.mnRet, navigationAck);
					    	}
					    }else{
					    	 
					    	 if( callBack != null){
					    		 
					    		 callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
					    	 }
					    }
				    }break;
				    // GET request parsed by MakegetFixedPoiDataAckObj into a FixedPoiDataAck.
				    case 788:{
				    	
				    	Bundle bind = msg.getData();
				    	String strUrl = null;
				    	INetServiceResponse callBack = null;
				    	if( bind != null){
				    		
				    		strUrl = bind.getString("url");
				    		callBack = (INetServiceResponse)bind.getSerializable("callBack");
				    	}
				    	
				    	HttpResult httpRet = RequestHttpGet(strUrl);
					    if( httpRet != null ){
					    	 
					    	HttpRequestWeb4sProtocolLayer httpRequestWeb4sProtocolLayer = new HttpRequestWeb4sProtocolLayer();
					    	FixedPoiDataAck fixedPoiDataAck = httpRequestWeb4sProtocolLayer.MakegetFixedPoiDataAckObj(httpRet.mstrRet);; 
					    	
					    	if( fixedPoiDataAck != null ){
					    		httpRet.mnRet = fixedPoiDataAck.mnRet;
					    	}

					    	if( callBack != null){
					    		
					    		 callBack.OnNetServiceResponse(httpRet.mnRet, fixedPoiDataAck);
					    	}
					    }else{
					    	 
					    	 if( callBack != null){
					    		 
					    		 callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
					    	 }
					    }
				    }break;
                     // Form POST parsed into MyFavoritePOIACK.
                     case 793:{

                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){
                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }

                        HttpResult httpRet = RequestHttpPost(strUrl,msg.obj);
                        if( httpRet != null ){

                            HttpRequestWeb4sProtocolLayer httpRequestWeb4sProtocolLayer = new HttpRequestWeb4sProtocolLayer();
                            MyFavoritePOIACK myFavoritePOIACK = httpRequestWeb4sProtocolLayer.MakeSaveMyFavoritePOIAckObj(httpRet.mstrRet);
                            if (myFavoritePOIACK != null) {
                                httpRet.mnRet = myFavoritePOIACK.mnRet;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, myFavoritePOIACK);
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    }break;
                      // GET request parsed into MyFavoriteListACK.
                      case 794:{

                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){
                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }

                        HttpResult httpRet = RequestHttpGet(strUrl);
                        if( httpRet != null ){

                            HttpRequestWeb4sProtocolLayer httpRequestWeb4sProtocolLayer = new HttpRequestWeb4sProtocolLayer();
                            MyFavoriteListACK myFavoriteListACK = httpRequestWeb4sProtocolLayer.MakeGetMyFavoriteListAckObj(httpRet.mstrRet);
                            if (myFavoriteListACK != null) {
                                httpRet.mnRet = myFavoriteListACK.mnRet;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, myFavoriteListACK);
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    }break;
                      // GET request parsed into DelPOIACK; the POI to delete has to be identified
                      // in the URL itself, since msg.obj is not read.
                      case 795:{

                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){
                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }

                        HttpResult httpRet = RequestHttpGet(strUrl);
                        if( httpRet != null ){

                            HttpRequestWeb4sProtocolLayer httpRequestWeb4sProtocolLayer = new HttpRequestWeb4sProtocolLayer();
                            DelPOIACK delPOIACK = httpRequestWeb4sProtocolLayer.MakeDelPOIAckObj(httpRet.mstrRet);
                            if (delPOIACK != null) {
                                httpRet.mnRet = delPOIACK.mnRet;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, delPOIACK);
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    }break;
				    // Form POST parsed by the biz layer's feedback parser.
				    case 796:{

						Bundle bind = msg.getData();
						String strUrl = null;
						INetServiceResponse callBack = null;
						if( bind != null){
							strUrl = bind.getString("url");
							callBack = (INetServiceResponse)bind.getSerializable("callBack");
						}

						HttpResult httpRet = RequestHttpPost(strUrl,msg.obj);
						if( httpRet != null ){

							HttpRequestBizProtocolLayer httpRequestBizProtocolLayer = new HttpRequestBizProtocolLayer();
							FeedbackACK feedbackACK = httpRequestBizProtocolLayer.MakeFeedbackACKObj(httpRet.mstrRet);
							if (feedbackACK != null) {
								httpRet.mnRet = feedbackACK.mnRet;
							}

							if (callBack != null) {
								callBack.OnNetServiceResponse(httpRet.mnRet, feedbackACK);
							}
						}else{

							if( callBack != null){

								callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
							}
						}
					}break;
					
					// 墙纸
					case 797:{
						
						// GET request parsed into a WallPaperAck by MakeRecomWallpaperListObj.
						Bundle bind = msg.getData();
						String strUrl = null;
						INetServiceResponse callBack = null;
						if( bind != null){
							
							strUrl = bind.getString("url");
							callBack = (INetServiceResponse)bind.getSerializable("callBack");
						}
						
						HttpResult httpRet = RequestHttpGet(strUrl);
						if( httpRet != null ){
							
							HttpRequestWeb4sProtocolLayer httpRequestWeb4sProtocolLayer = new HttpRequestWeb4sProtocolLayer();
							WallPaperAck wallPaperAck = httpRequestWeb4sProtocolLayer.MakeRecomWallpaperListObj(httpRet.mstrRet);
							if (wallPaperAck != null) {
								httpRet.mnRet = wallPaperAck.mnRet;
							}

							if (callBack != null) {
								callBack.OnNetServiceResponse(httpRet.mnRet, wallPaperAck);
							}
						}else{

							if( callBack != null){
								callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
							}
						}
						
					} break;
					
				    // Form POST whose reply MakeSaveWallpaperObj parses into the same WallPaperAck
				    // type used by the other wallpaper cases.
				    case 798: {
				    	
				    	Bundle bind = msg.getData();
						String strUrl = null;
						INetServiceResponse callBack = null;
						if( bind != null){
							
							strUrl = bind.getString("url");
							callBack = (INetServiceResponse)bind.getSerializable("callBack");
						}
						
						HttpResult httpRet = RequestHttpPost(strUrl,msg.obj);
						if( httpRet != null ){
							
							HttpRequestWeb4sProtocolLayer httpRequestWeb4sProtocolLayer = new HttpRequestWeb4sProtocolLayer();
							WallPaperAck wallPaperAck = httpRequestWeb4sProtocolLayer.MakeSaveWallpaperObj(httpRet.mstrRet);
							if (wallPaperAck != null) {
								httpRet.mnRet = wallPaperAck.mnRet;
							}

							if (callBack != null) {
								callBack.OnNetServiceResponse(httpRet.mnRet, wallPaperAck);
							}
						}else{

							if( callBack != null){
								callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
							}
						}
				    	
				    } break;
                    // GET request parsed by the biz layer into UserServiceByAppACK.
                    case 799: {

                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){

                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }

                        HttpResult httpRet =RequestHttpGet(strUrl);
                        if( httpRet != null ){

                            HttpRequestBizProtocolLayer httpRequestBizProtocolLayer = new HttpRequestBizProtocolLayer();
                            UserServiceByAppACK userServiceByAppACK = httpRequestBizProtocolLayer.MakeUserServiceByAppACKObj(httpRet.mstrRet);
                            if (userServiceByAppACK != null) {
                                httpRet.mnRet = userServiceByAppACK.mnRet;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, userServiceByAppACK);
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }

                    } break;

                    // GET request parsed by MakeGetMyWallpaperListObj.
                    case 800: {

                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){

                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }

                        HttpResult httpRet = RequestHttpGet(strUrl);
                        if( httpRet != null ){

                            HttpRequestWeb4sProtocolLayer httpRequestWeb4sProtocolLayer = new HttpRequestWeb4sProtocolLayer();
                            WallPaperAck wallpaperAck = httpRequestWeb4sProtocolLayer.MakeGetMyWallpaperListObj(httpRet.mstrRet);
                            if (wallpaperAck != null) {
                                httpRet.mnRet = wallpaperAck.mnRet;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, wallpaperAck);
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }

                    } break;

                    // GET request parsed by MakeDeleteWallpaperObj.
                    case 801: {

                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){

                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }

                        HttpResult httpRet = RequestHttpGet(strUrl);
                        if( httpRet != null ){

                            HttpRequestWeb4sProtocolLayer httpRequestWeb4sProtocolLayer = new HttpRequestWeb4sProtocolLayer();
                            WallPaperAck wallpaperAck = httpRequestWeb4sProtocolLayer.MakeDeleteWallpaperObj(httpRet.mstrRet);
                            if (wallpaperAck != null) {
                                httpRet.mnRet = wallpaperAck.mnRet;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, wallpaperAck);
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    } break;
                    
                    // From here on most cases no longer copy mnRet from the parsed object: a
                    // non-null parse result sets RET_SUCCESS, and a null one leaves the
                    // transport's mnRet.
                    case 802: {
                        
                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){
                            
                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }
                        
                        HttpResult httpRet = RequestHttpGet(strUrl);
                        if( httpRet != null ){
                            
                            HttpRequestOBDProtocolLayer httpRequestOBDProtocolLayer = new HttpRequestOBDProtocolLayer();
                            // Parsed by the OBD layer; any non-null report counts as success.
                            CarMedicalReport carMedicalReportack = httpRequestOBDProtocolLayer.makeGetCarMedicalReportACKObj(httpRet.mstrRet);
                            if (carMedicalReportack != null) {
                                httpRet.mnRet = Protocol_base.RET_SUCCESS;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, carMedicalReportack);
                                
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    } break;
                    
                    case 803: {
                        
                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){
                            
                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }
                        
                        HttpResult httpRet = RequestHttpGet(strUrl);
                        if( httpRet != null ){
                            
                            HttpRequestOBDProtocolLayer httpRequestOBDProtocolLayer = new HttpRequestOBDProtocolLayer();
                            // The parser returns a Boolean, so success means a value was parsed,
                            // whether true or false; the Boolean itself becomes the callback's
                            // object.
                            Boolean obdStatus = httpRequestOBDProtocolLayer.makeGetUserObdStatusACKObj(httpRet.mstrRet);
                            if (obdStatus != null) {
                                httpRet.mnRet = Protocol_base.RET_SUCCESS;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, obdStatus);
                                
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    } break;
                    
                    // GET request that the LYG layer turns into a list of CarBrand; any non-null
                    // list, even an empty one, counts as success.
                    case 804: {
                        
                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){
                            
                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }
                        
                        HttpResult httpRet = RequestHttpGet(strUrl);
                        if( httpRet != null ){
                            
                            HttpRequestLYGProtocolLayer httpRequestLYGProtocolLayer = new HttpRequestLYGProtocolLayer();
                            List<CarBrand> carBrands = httpRequestLYGProtocolLayer.makeGetCarBrandACKObj(httpRet.mstrRet);
                            if (carBrands != null) {
                                httpRet.mnRet = Protocol_base.RET_SUCCESS;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, carBrands);
                                
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    } break;
                    
                    case 805: {
                        
                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){
                            
                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }
                        
                        HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                        if( httpRet != null ){
                            
                            HttpRequestLYGProtocolLayer httpRequestLYGProtocolLayer = new HttpRequestLYGProtocolLayer();
                            // The parser returns an int; only 0 sets RET_SUCCESS, and the int is
                            // boxed into an Integer as the callback object. Example: a result of 2
                            // reaches the callback as the transport mnRet together with 2.
                            int  isSuccess= httpRequestLYGProtocolLayer.makeGetAddIbuyACKObj(httpRet.mstrRet);
                            if (isSuccess == 0) {
                                httpRet.mnRet = Protocol_base.RET_SUCCESS;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, isSuccess);
                                
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    } break;
                    
                    // Same flow as the brand case above, but makeGetCarTypeACKObj fills the list,
                    // which is still typed as CarBrand.
                    case 806: {
                        
                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){
                            
                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }
                        
                        HttpResult httpRet = RequestHttpGet(strUrl);
                        if( httpRet != null ){
                            
                            HttpRequestLYGProtocolLayer httpRequestLYGProtocolLayer = new HttpRequestLYGProtocolLayer();
                            List<CarBrand> carBrands = httpRequestLYGProtocolLayer.makeGetCarTypeACKObj(httpRet.mstrRet);
                            if (carBrands != null) {
                                httpRet.mnRet = Protocol_base.RET_SUCCESS;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, carBrands);
                                
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    } break;
                    
                    // Form POST parsed by the Tsi layer into CheckMobileNo; a non-null result
                    // means success.
                    case 809: {
                        
                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){
                            
                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }
                        
                        HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                        if( httpRet != null ){
                            
                            HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                            CheckMobileNo checkMobileNo = httpRequestTsiProtocolLayer.paserCheckValidUserInfo(httpRet.mstrRet);
                            if (checkMobileNo != null) {
                                httpRet.mnRet = Protocol_base.RET_SUCCESS;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, checkMobileNo);
                                
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    } break;
                    
                    // Form POST whose reply paserGetValidcode parses into CheckMobileNo.
                    case 810: {
                        
                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){
                            
                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }
                        
                        HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                        if( httpRet != null ){
                            
                            HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                            CheckMobileNo checkMobileNo = httpRequestTsiProtocolLayer.paserGetValidcode(httpRet.mstrRet);
                            if (checkMobileNo != null) {
                                httpRet.mnRet = Protocol_base.RET_SUCCESS;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, checkMobileNo);
                                
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    } break;
                    
                    // Form POST parsed into PhoneRegisterInfo by paserRegisterByPhone.
                    case 811: {
                        
                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){
                            
                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }
                        
                        HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                        if( httpRet != null ){
                            
                            HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                            PhoneRegisterInfo phoneRegisterInfo = httpRequestTsiProtocolLayer.paserRegisterByPhone(httpRet.mstrRet);
                            if (phoneRegisterInfo != null) {
                                httpRet.mnRet = Protocol_base.RET_SUCCESS;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, phoneRegisterInfo);
                                
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    } break;
                    
                    // Form POST parsed by paserUpdateUserInfo into CheckMobileNo.
                    case 812: {
                        
                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){
                            
                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }
                        
                        HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                        if( httpRet != null ){
                            
                            HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                            CheckMobileNo checkMobileNo = httpRequestTsiProtocolLayer.paserUpdateUserInfo(httpRet.mstrRet);
                            if (checkMobileNo != null) {
                                httpRet.mnRet = Protocol_base.RET_SUCCESS;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, checkMobileNo);
                                
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    } break;
                    
                    // Form POST parsed into ValidOuterAccountInfo; non-null means success.
                    case 813: {
                        
                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){
                            
                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }
                        
                        HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                        if( httpRet != null ){
                            
                            HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                            ValidOuterAccountInfo validOuterAccountInfo = httpRequestTsiProtocolLayer.paserValidOuterAccount(httpRet.mstrRet);
                            if (validOuterAccountInfo != null) {
                                httpRet.mnRet = Protocol_base.RET_SUCCESS;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, validOuterAccountInfo);
                                
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    } break;
                    // Form POST parsed into HomepageListACK by makeHomepageListACK; case 817 uses
                    // the same parser.
                    case 814: {
                        
                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){
                            
                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }
                        
                        HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                        if( httpRet != null ){
                            
                            HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                            HomepageListACK homepageListACK = httpRequestTsiProtocolLayer.makeHomepageListACK(httpRet.mstrRet);
                            if (homepageListACK != null) {
                                httpRet.mnRet = Protocol_base.RET_SUCCESS;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, homepageListACK);
                                
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    } break;
                      case 815: {
                        
                        Bundle bind = msg.getData();
                        String strUrl = null;
                        INetServiceResponse callBack = null;
                        if( bind != null){
                            
                            strUrl = bind.getString("url");
                            callBack = (INetServiceResponse)bind.getSerializable("callBack");
                        }
                        
                        HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                        if( httpRet != null ){
                            
                            HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                           // int result: 0 means success; any other value keeps the transport
                           // mnRet and is still passed on as the callback object.
                           int  uploadACK= httpRequestTsiProtocolLayer.MakeUploadInstallAppInfoACK(httpRet.mstrRet);
                            if (uploadACK == 0) {
                                httpRet.mnRet = Protocol_base.RET_SUCCESS;
                            }

                            if (callBack != null) {
                                callBack.OnNetServiceResponse(httpRet.mnRet, uploadACK);
                                
                            }
                        }else{

                            if( callBack != null){
                                callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                            }
                        }
                    } break;
                      case 816: {
                          
                          Bundle bind = msg.getData();
                          String strUrl = null;
                          INetServiceResponse callBack = null;
                          if( bind != null){
                              
                              strUrl = bind.getString("url");
                              callBack = (INetServiceResponse)bind.getSerializable("callBack");
                          }
                          
                          HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                          if( httpRet != null ){
                              
                              HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                             // Same int convention as the previous case: only 0 is mapped to
                             // RET_SUCCESS.
                             int resCode = httpRequestTsiProtocolLayer.MakeupdateAppStatusACK(httpRet.mstrRet);
                              if (resCode == 0) {
                                  httpRet.mnRet = Protocol_base.RET_SUCCESS;
                              }

                              if (callBack != null) {
                                  callBack.OnNetServiceResponse(httpRet.mnRet, resCode);
                                  
                              }
                          }else{

                              if( callBack != null){
                                  callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                              }
                          }
                      } break;
                      // Handled exactly like case 814, with the same makeHomepageListACK parser
                      // and the same success rule.
                      case 817: {
                          
                          Bundle bind = msg.getData();
                          String strUrl = null;
                          INetServiceResponse callBack = null;
                          if( bind != null){
                              
                              strUrl = bind.getString("url");
                              callBack = (INetServiceResponse)bind.getSerializable("callBack");
                          }
                          
                          HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                          if( httpRet != null ){
                              
                              HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                             HomepageListACK homepageListACK= httpRequestTsiProtocolLayer.makeHomepageListACK(httpRet.mstrRet);
                              if (homepageListACK != null) {
                                  httpRet.mnRet = Protocol_base.RET_SUCCESS;
                              }

                              if (callBack != null) {
                                  callBack.OnNetServiceResponse(httpRet.mnRet, homepageListACK);
                                  
                              }
                          }else{

                              if( callBack != null){
                                  callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                              }
                          }
                      } break;
                      case 820: {
                          
                          Bundle bind = msg.getData();
                          String strUrl = null;
                          INetServiceResponse callBack = null;
                          if( bind != null){
                              
                              strUrl = bind.getString("url");
                              callBack = (INetServiceResponse)bind.getSerializable("callBack");
                          }
                          
                          HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                          if( httpRet != null ){
                              
                              HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                             // As with the other int replies, only 0 becomes RET_SUCCESS; the raw
                             // int is still the callback object.
                             int sortACK= httpRequestTsiProtocolLayer.MakeSortUserAppACK(httpRet.mstrRet);
                              if (sortACK == 0) {
                                  httpRet.mnRet = Protocol_base.RET_SUCCESS;
                              }

                              if (callBack != null) {
                                  callBack.OnNetServiceResponse(httpRet.mnRet, sortACK);
                                  
                              }
                          }else{

                              if( callBack != null){
                                  callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                              }
                          }
                      } break;
                      case 821: {
                          
                          Bundle bind = msg.getData();
                          String strUrl = null;
                          INetServiceResponse callBack = null;
                          if( bind != null){
                              
                              strUrl = bind.getString("url");
                              callBack = (INetServiceResponse)bind.getSerializable("callBack");
                          }
                          
                          HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                          if( httpRet != null ){
                              
                              HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                              ClientUserDetailACK clientUserDetailACK = httpRequestTsiProtocolLayer.MakeUserDetialInfoACK(httpRet.mstrRet);
                              
                              if (callBack != null) {
                                  // Unlike its neighbours, this case reports the parsed ack's own
                                  // mnRet when the ack is non-null and falls back to the transport
                                  // mnRet otherwise, never writing RET_SUCCESS.
                                  callBack.OnNetServiceResponse(clientUserDetailACK != null ? clientUserDetailACK.mnRet : httpRet.mnRet, clientUserDetailACK);
                                  
                              }
                          }else{

                              if( callBack != null){
                                  callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                              }
                          }
                      } break;
                      // Form POST parsed by paserUpdateUserInfoForType into CheckMobileNo.
                      case 822: {
                          
                          Bundle bind = msg.getData();
                          String strUrl = null;
                          INetServiceResponse callBack = null;
                          if( bind != null){
                              
                              strUrl = bind.getString("url");
                              callBack = (INetServiceResponse)bind.getSerializable("callBack");
                          }
                          
                          HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                          if( httpRet != null ){
                              
                              HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                              CheckMobileNo checkMobileNo = httpRequestTsiProtocolLayer.paserUpdateUserInfoForType(httpRet.mstrRet);
                              if (checkMobileNo != null) {
                                  httpRet.mnRet = Protocol_base.RET_SUCCESS;
                              }

                              if (callBack != null) {
                                  callBack.OnNetServiceResponse(httpRet.mnRet, checkMobileNo);
                                  
                              }
                          }else{

                              if( callBack != null){
                                  callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                              }
                          }
                      } break;
                      // Form POST parsed by paserGetEmailValidcode; a non-null result means
                      // success.
                      case 823: {
                          
                          Bundle bind = msg.getData();
                          String strUrl = null;
                          INetServiceResponse callBack = null;
                          if( bind != null){
                              
                              strUrl = bind.getString("url");
                              callBack = (INetServiceResponse)bind.getSerializable("callBack");
                          }
                          
                          HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                          if( httpRet != null ){
                              
                              HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                              CheckMobileNo mobileNo = httpRequestTsiProtocolLayer.paserGetEmailValidcode(httpRet.mstrRet);
                              if (mobileNo != null) {
                                  httpRet.mnRet = Protocol_base.RET_SUCCESS;
                              }

                              if (callBack != null) {
                                  callBack.OnNetServiceResponse(httpRet.mnRet, mobileNo);
                                  
                              }
                          }else{

                              if( callBack != null){
                                  callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                              }
                          }
                      } break;
                      
                      // Form POST parsed by paserRegisterByEmail into the same PhoneRegisterInfo
                      // type used by the phone registration case.
                      case 824: {
                          
                          Bundle bind = msg.getData();
                          String strUrl = null;
                          INetServiceResponse callBack = null;
                          if( bind != null){
                              
                              strUrl = bind.getString("url");
                              callBack = (INetServiceResponse)bind.getSerializable("callBack");
                          }
                          
                          HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                          if( httpRet != null ){
                              
                              HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                              PhoneRegisterInfo phoneRegisterInfo = httpRequestTsiProtocolLayer.paserRegisterByEmail(httpRet.mstrRet);
                              if (phoneRegisterInfo != null) {
                                  httpRet.mnRet = Protocol_base.RET_SUCCESS;
                              }

                              if (callBack != null) {
                                  callBack.OnNetServiceResponse(httpRet.mnRet, phoneRegisterInfo);
                                  
                              }
                          }else{

                              if( callBack != null){
                                  callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                              }
                          }
                      } break;
                      // Form POST parsed by paserUpdateCYHLUserPwd into CheckMobileNo.
                      case 825: {
                          
                          Bundle bind = msg.getData();
                          String strUrl = null;
                          INetServiceResponse callBack = null;
                          if( bind != null){
                              
                              strUrl = bind.getString("url");
                              callBack = (INetServiceResponse)bind.getSerializable("callBack");
                          }
                          
                          HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                          if( httpRet != null ){
                              
                              HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                              CheckMobileNo checkMobileNo = httpRequestTsiProtocolLayer.paserUpdateCYHLUserPwd(httpRet.mstrRet);
                              if (checkMobileNo != null) {
                                  httpRet.mnRet = Protocol_base.RET_SUCCESS;
                              }

                              if (callBack != null) {
                                  callBack.OnNetServiceResponse(httpRet.mnRet, checkMobileNo);
                                  
                              }
                          }else{

                              if( callBack != null){
                                  callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                              }
                          }
                      } break;
                      case 826: {
                          
                          Bundle bind = msg.getData();
                          String strUrl = null;
                          INetServiceResponse callBack = null;
                          if( bind != null){
                              
                              strUrl = bind.getString("url");
                              callBack = (INetServiceResponse)bind.getSerializable("callBack");
                          }
                          
                          HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                          if( httpRet != null ){
                              
                              HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                              HttpResult bindCYHLUserInfoACK = httpRequestTsiProtocolLayer.paseBindCYHLUserInfoACK(httpRet.mstrRet);
                              
                              if (callBack != null) {
                                  // The parser returns an HttpResult; its mnRet is reported when
                                  // present, otherwise the transport's mnRet, the same rule as
                                  // case 821.
                                  callBack.OnNetServiceResponse(bindCYHLUserInfoACK != null ? bindCYHLUserInfoACK.mnRet : httpRet.mnRet, bindCYHLUserInfoACK);
                                  
                              }
                          }else{

                              if( callBack != null){
                                  callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                              }
                          }
                      } break;
                      case 827: {
                          
                          Bundle bind = msg.getData();
                          String strUrl = null;
                          INetServiceResponse callBack = null;
                          if( bind != null){
                              
                              strUrl = bind.getString("url");
                              callBack = (INetServiceResponse)bind.getSerializable("callBack");
                          }
                          
                          HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                          if( httpRet != null ){
                              
                              HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                             int bindActOuterAccountAck= httpRequestTsiProtocolLayer.paseBindActOuterAccountACK(httpRet.mstrRet);
                              
                              if (callBack != null) {
                                  // The parsed int is used both as the result code and as the
                                  // callback object, so no mapping to RET_SUCCESS takes place and
                                  // the callback must read the code itself.
                                  callBack.OnNetServiceResponse(bindActOuterAccountAck, bindActOuterAccountAck);
                                  
                              }
                          }else{

                              if( callBack != null){
                                  callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                              }
                          }
                      } break;
                      case 828: {
                          
                          Bundle bind = msg.getData();
                          String strUrl = null;
                          INetServiceResponse callBack = null;
                          if( bind != null){
                              
                              strUrl = bind.getString("url");
                              callBack = (INetServiceResponse)bind.getSerializable("callBack");
                          }
                          
                          HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                          if( httpRet != null ){
                              
                              // On success the parse result is discarded and callBack is never
                              // invoked; only the failure branch below reports, with
                              // RET_NETWORK_ERROR.
                              HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                              //这个接口不需要接受返回值
                              httpRequestTsiProtocolLayer.paserUpLoadLoginConfigInfo(httpRet.mstrRet);
                          }else{

                              if( callBack != null){
                                  callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                              }
                          }
                      } break;
                      case 829: {
                          
                          Bundle bind = msg.getData();
                          String strUrl = null;
                          INetServiceResponse callBack = null;
                          if( bind != null){
                              
                              strUrl = bind.getString("url");
                              callBack = (INetServiceResponse)bind.getSerializable("callBack");
                          }
                          
                          HttpResult httpRet = RequestHttpPost(strUrl, msg.obj);
                          if( httpRet != null ){
                              
                              HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                              // Form POST parsed into ReqNewVersionACK; a non-null ack means
                              // success.
                              ReqNewVersionACK versionAck = httpRequestTsiProtocolLayer.paserCheckUpdateVersionAck(httpRet.mstrRet);
                              if (versionAck != null) {
                                  httpRet.mnRet = Protocol_base.RET_SUCCESS;
                              }

                              if (callBack != null) {
                                  callBack.OnNetServiceResponse(httpRet.mnRet, versionAck);
                                  
                              }
                          }else{

                              if( callBack != null){
                                  callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                              }
                          }
                      } break;
                      // GET request parsed into AdListACK by paserFindAdvertListAck.
                      case 830: {
                          
                          Bundle bind = msg.getData();
                          String strUrl = null;
                          INetServiceResponse callBack = null;
                          if( bind != null){
                              
                              strUrl = bind.getString("url");
                              callBack = (INetServiceResponse)bind.getSerializable("callBack");
                          }
                          
                          HttpResult httpRet = RequestHttpGet(strUrl);
                          if( httpRet != null ){
                              
                              HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                              AdListACK adListAck = httpRequestTsiProtocolLayer.paserFindAdvertListAck(httpRet.mstrRet);
                              if (adListAck != null) {
                                  httpRet.mnRet = Protocol_base.RET_SUCCESS;
                              }

                              if (callBack != null) {
                                  callBack.OnNetServiceResponse(httpRet.mnRet, adListAck);
                                  
                              }
                          }else{

                              if( callBack != null){
                                  callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                              }
                          }
                      } break;
                      // Identical to case 830: the same GET transport and the same
                      // paserFindAdvertListAck parser.
                      case 831: {
                          
                          Bundle bind = msg.getData();
                          String strUrl = null;
                          INetServiceResponse callBack = null;
                          if( bind != null){
                              
                              strUrl = bind.getString("url");
                              callBack = (INetServiceResponse)bind.getSerializable("callBack");
                          }
                          
                          HttpResult httpRet = RequestHttpGet(strUrl);
                          if( httpRet != null ){
                              
                              HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                              AdListACK adListAck = httpRequestTsiProtocolLayer.paserFindAdvertListAck(httpRet.mstrRet);
                              if (adListAck != null) {
                                  httpRet.mnRet = Protocol_base.RET_SUCCESS;
                              }

                              if (callBack != null) {
                                  callBack.OnNetServiceResponse(httpRet.mnRet, adListAck);
                                  
                              }
                          }else{

                              if( callBack != null){
                                  callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                              }
                          }
                      } break;
                      case 832: {
                          
                          Bundle bind = msg.getData();
                          String strUrl = null;
                          INetServiceResponse callBack = null;
                          if( bind != null){
                              
                              strUrl = bind.getString("url");
                              callBack = (INetServiceResponse)bind.getSerializable("callBack");
                          }
                          
                          HttpResult httpRet = RequestHttpGet(strUrl);
                          if( httpRet != null ){
                              
                              HttpRequestTsiProtocolLayer httpRequestTsiProtocolLayer = new HttpRequestTsiProtocolLayer();
                              // The parser returns a String; any non-null string, even an empty
                              // one, counts as success and is passed as the callback object.
                              String address = httpRequestTsiProtocolLayer.makeGetMerchantBusinessMoblieACK(httpRet.mstrRet);
                              if (address != null) {
                                  httpRet.mnRet = Protocol_base.RET_SUCCESS;
                              }

                              if (callBack != null) {
                                  callBack.OnNetServiceResponse(httpRet.mnRet, address);
                                  
                              }
                          }else{

                              if( callBack != null){
                                  callBack.OnNetServiceResponse( Protocol_base.RET_NETWORK_ERROR, null );
                              }
                          }
                      } break;
				}
			}
		};
		
		// 将本线程的Handler传给主线程
		NetworkCenter.postMainThreadMessage(258, myHandler);
	}
}
