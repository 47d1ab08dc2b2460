/*
 * Builds request URLs and form parameter lists for a set of HTTP API calls under a configurable
 * base address, and turns the server's XML or JSON replies into acknowledgement objects. Each call
 * comes as a pair. A Make...Params method signs the request with the user id and a token key,
 * writes the endpoint into the caller's StringBuffer, and returns either the full query URL or a
 * name-value list for a POST body. A matching Make...Obj method parses the response text. The XML
 * parsers build an android.sax element tree rooted at "root", attach listeners to the paths they
 * read, and let a SAX reader fire those listeners as it streams the text, so fields fill in
 * document order. List parsers keep the record being filled in an instance field between the start
 * and end of each record element, and the base address is static and shared by all instances.
 */
package com.bravinix.protocol;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.lanravik.imhere.entity.CarTrackInfoACK;
import com.lanravik.imhere.entity.DelPOIACK;
import com.lanravik.imhere.entity.DelPOIParam;
import com.lanravik.imhere.entity.FixedPoiDataAck;
import com.lanravik.imhere.entity.MicroMsgContent;
import com.lanravik.imhere.entity.MicroMsgInfoACK;
import com.lanravik.imhere.entity.MyFavoriteListACK;
import com.lanravik.imhere.entity.MyFavoriteListParam;
import com.lanravik.imhere.entity.MyFavoritePOI;
import com.lanravik.imhere.entity.MyFavoritePOIACK;
import com.lanravik.imhere.entity.MyFavoritePOIParam;
import com.lanravik.imhere.entity.NavigationACK;
import com.lanravik.imhere.entity.ReqFixedPoiData;
import com.lanravik.imhere.entity.ReqMicroMsgInfoParams;
import com.lanravik.imhere.entity.ReqNavigation;
import com.lanravik.imhere.entity.ReqSendBlog;
import com.lanravik.imhere.entity.ReqSendBlogMediaItem;
import com.lanravik.imhere.entity.SafetyRelatInfo;
import com.lanravik.imhere.entity.SafetyRelatInfoACK;
import com.lanravik.imhere.entity.SaveWallpaperParam;
import com.lanravik.imhere.entity.SendBlogAck;
import com.lanravik.imhere.wallpaper.aidl.WallPaperAck;
import com.lanravik.imhere.wallpaper.aidl.WallpaperInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class HttpRequestWeb4sProtocolLayer
{
	/**
	 * Base URL that every endpoint path is appended to. It must end with a slash, because paths
	 * such as "tsi/api/delPOI" are appended without one. The field is static, so a change through
	 * setWeb4SAddr affects every instance and every later request.
	 */
	private static String mstrIP = "http://192.168.0.33/";
	/**
	 * Replaces the base URL for all later requests. The string is stored exactly as given, so a
	 * value ending in "/" yields value + "tsi/api/sendBlog", while one without the slash runs the
	 * host and path together.
	 */
	public static void setWeb4SAddr(String strip)
	{
		mstrIP = strip;
	}

	/**
	 * Returns the base URL in use, either the default or the value last passed to setWeb4SAddr.
	 */
	public static String getJsonHttpIP()
	{
		return mstrIP;
	}
	/**
	 * Key concatenated after the decimal user id and hashed through getMD5Str to form the sign
	 * parameter of every request here except MakeNavigationParams, which hashes with a key of its
	 * own.
	 */
	private static String sstrTokenKey = "YOUR_TOKEN_KEY";

	// Keeps server responses from pulling in external entities.
	private static void disableExternalEntities(XMLReader xr)
	{
		// Each feature is set in its own try, so a reader that rejects the first feature still
		// gets the second attempted. A rejection only prints a stack trace, and the reader is then
		// used with its default for that feature.
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Record being filled while a wallpaper list reply is parsed; both wallpaper list parsers
     * share it. Each rec start listener replaces it with a fresh WallpaperInfo and each rec end
     * listener adds it to the ack list, so the child listeners always write into the record that
     * is currently open. Two parses on one instance at the same time would share this field.
     */
    private WallpaperInfo wallpaperInfo;
    /**
     * Builds the GET URL for deleting wallpapers. It returns null and leaves outUrl untouched when
     * userid is 0 or outUrl is null. Otherwise it clears outUrl, writes the URL into it and
     * returns the same text. Example: userid 42, ids "7", isVisitCount 1 gives
     * "...tsi/api/deleteWallpaper?userid=42&ids=7&isVisitCount=1&sign=<hash>"; ids is appended
     * without URL encoding.
     */
    public String MakeDeleteWallpaperParams(int userid, String ids, int isVisitCount, StringBuffer outUrl)
    {
    	String strUrl = null;
    	if((userid != 0) && (outUrl != null))
        {
			String strTempUserID = String.valueOf(userid);
			// The sign is getMD5Str over the decimal user id followed by the token key, for
			// example "42" + key, with 0 and 32 passed through as given.
			String strSign = HttpRequestBizProtocolLayer.getMD5Str(strTempUserID+sstrTokenKey, 0, 32);
			
			String strParams = "";
			// The decimal form of a nonzero int is never empty, so userid always leads the query
			// and every later parameter can begin with "&".
			if (strTempUserID.length() > 0) {
				strParams += "userid=" + strTempUserID;
			}
			// A length is never negative, so ids is always appended, and a null ids throws
			// NullPointerException here.
			if (ids.length() >= 0) {
				strParams +="&ids=" + ids;
			}
			strParams +="&isVisitCount=" + isVisitCount;
			if (strSign.length() > 0) {
				strParams +="&sign=" + strSign;
			}	

			// Clearing before appending lets a caller reuse one buffer across requests; afterwards
			// the buffer holds only this URL.
			outUrl.delete(0,outUrl.length());
			outUrl.append(mstrIP + "tsi/api/deleteWallpaper?" + strParams);
			strUrl = outUrl.toString();
        }
    	return strUrl;
    }
    
    /**
     * Parses a delete-wallpaper reply shaped like <root><resultCode>n</resultCode>...</root> and
     * returns a WallPaperAck whose mnRet is set only if that element appears. Null input returns
     * null. For malformed XML the exception is printed and the ack is returned with whatever was
     * read before the error.
     */
    public WallPaperAck MakeDeleteWallpaperObj(String strData)
    {
    	if(strData == null)
        {
    		return null;
        }
    	
    	// getBytes uses the platform default charset and the InputSource names no encoding, so the
    	// parser takes the encoding from the XML declaration or its own default.
    	InputStream is = new ByteArrayInputStream(strData.getBytes()); 
        SAXParserFactory spf = SAXParserFactory.newInstance(); 
        SAXParser sp = null;
        XMLReader xr = null;
    	try {
			// If the parser or reader cannot be created, xr stays null, parsing is skipped further
			// down, and an ack with default fields is returned rather than null.
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();			
			disableExternalEntities(xr);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Declared final so the anonymous listeners below can write into it while the reader runs.
		final WallPaperAck ack = new WallPaperAck();
		
        // Listeners fire only when the document element is named "root" and the read elements sit
        // directly under it at the registered paths; every other element is ignored.
        RootElement root = new RootElement("root");
        
        Element node = root.getChild("resultCode");
        node.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  // Example: a body of "0" stores Protocol_base.RET_SUCCESS, and a body of "-2" stores
        	  // -2. A body that is not an integer throws NumberFormatException from inside parse;
        	  // that is neither an IOException nor a SAXException, so it is not caught here.
        	  ack.mnRet = (Integer.parseInt(body) == 0)?Protocol_base.RET_SUCCESS:Integer.parseInt(body);	  
          }
        });       
        if(xr != null)
        {
        	// The content handler must be set before parse, since the listeners registered above
        	// take effect only through it.
        	xr.setContentHandler(root.getContentHandler());
            try {
                xr.parse(new InputSource(is));	
            } catch (IOException e) {
            	e.printStackTrace();
            } catch (SAXException e) {
            	e.printStackTrace();
            }
        }
        
        return ack;
    }
     
    /**
     * Builds a POST body for saving a wallpaper and writes the endpoint into outUrl. It returns
     * null if userid is 0 or outUrl is null, and info must be non-null because its userid is read
     * first. Values are added as raw name-value pairs, so any form encoding happens where the list
     * is sent.
     */
    public List<NameValuePair> MakeSaveWallpaperParams(SaveWallpaperParam info, StringBuffer outUrl)
    {
    	List<NameValuePair> nvps = null;
        if ((info.userid != 0) && (outUrl != null))
        {

            
            String strUserID = String.valueOf(info.userid);
            String sign = HttpRequestBizProtocolLayer.getMD5Str(strUserID + sstrTokenKey, 0, 32);
            nvps = new ArrayList<NameValuePair>();         
        	nvps.add(new BasicNameValuePair("userid", strUserID));
        	nvps.add(new BasicNameValuePair("name", info.name));
        	nvps.add(new BasicNameValuePair("url", info.url));
        	nvps.add(new BasicNameValuePair("isMulti", String.valueOf(info.isMulti)));
        	nvps.add(new BasicNameValuePair("fromType", String.valueOf(info.fromType)));
        	nvps.add(new BasicNameValuePair("isVisitCount", String.valueOf(info.isVisitCount)));
        	// The sign covers only the user id and the token key, so name, url and the other
        	// fields are not part of it.
        	nvps.add(new BasicNameValuePair("sign", sign));
            
        	
			outUrl.delete(0,outUrl.length());
			// Unlike the GET builders, this writes the URL into outUrl but returns the parameter
			// list, so the caller takes the address from the buffer.
			outUrl.append(mstrIP + "tsi/api/saveMyWallpaper".toString());
        }
    	return nvps;
    }
    
    /**
     * Parses a save-wallpaper reply the same way MakeDeleteWallpaperObj does. Only resultCode
     * directly under root is read, so the returned ack carries nothing but mnRet, and null input
     * returns null.
     */
    public WallPaperAck MakeSaveWallpaperObj(String strData)
    {
    	if(strData == null)
        {
    		return null;
        }
    	
    	InputStream is = new ByteArrayInputStream(strData.getBytes()); 
        SAXParserFactory spf = SAXParserFactory.newInstance(); 
        SAXParser sp = null;
        XMLReader xr = null;
    	try {
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();			
			disableExternalEntities(xr);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		final WallPaperAck ack = new WallPaperAck();
		
        RootElement root = new RootElement("root");
        
        Element node = root.getChild("resultCode");
        node.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mnRet = (Integer.parseInt(body) == 0)?Protocol_base.RET_SUCCESS:Integer.parseInt(body);	  
          }
        });       
        if(xr != null)
        {
        	xr.setContentHandler(root.getContentHandler());
            try {
                xr.parse(new InputSource(is));	
            } catch (IOException e) {
            	e.printStackTrace();
            } catch (SAXException e) {
            	e.printStackTrace();
            }
        }
        return ack;
    }
    
    /**
     * Builds the paged GET URL for the user's own wallpaper list, with the same null and clearing
     * rules as the delete builder. Negative page, pageSize or isVisitCount values are left out,
     * while 0 is kept. Example: userid 5, page -1, pageSize 20, isVisitCount 0 gives
     * "userid=5&pageSize=20&isVisitCount=0&sign=<hash>".
     */
    public String MakeGetMyWallpaperListParams(int userid, int page, int pageSize, int isVisitCount, StringBuffer outUrl)
    {
    	String strUrl = null;
    	if((userid != 0) && (outUrl != null))
        {
			String strTempUserID = String.valueOf(userid);
			String strSign = HttpRequestBizProtocolLayer.getMD5Str(strTempUserID+sstrTokenKey, 0, 32);
			
			String strParams = "";
			if (strTempUserID.length() > 0) {
				strParams += "userid=" + strTempUserID;
			}
			if (page >= 0) {
				strParams +="&page=" + page;
			}
			if (pageSize >= 0) {
				strParams += "&pageSize=" + pageSize;
			}
			if (isVisitCount >= 0) {
				strParams += "&isVisitCount=" + isVisitCount;
			}
			if (strSign.length() > 0) {
				strParams +="&sign=" + strSign;
			}	

			outUrl.delete(0,outUrl.length());
			outUrl.append(mstrIP + "tsi/api/getMyWallpaperList?" + strParams);
			strUrl = outUrl.toString();
        }
    	return strUrl;
    }
    
    /**
     * Parses a wallpaper list reply. It reads resultCode, the total and rows attributes of data,
     * and one WallpaperInfo per rec element under data with the fields id, name, url and isMulti.
     * Records are appended to ack.mList in document order as each rec closes.
     */
    public WallPaperAck MakeGetMyWallpaperListObj(String strData)
    {
    	if(strData == null)
        {
    		return null;
        }
    	
    	InputStream is = new ByteArrayInputStream(strData.getBytes()); 
        SAXParserFactory spf = SAXParserFactory.newInstance(); 
        SAXParser sp = null;
        XMLReader xr = null;
    	try {
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();			
			disableExternalEntities(xr);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		final WallPaperAck ack = new WallPaperAck();
		
        RootElement root = new RootElement("root");
        
        Element  node = root.getChild("resultCode");
        node.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mnRet = (Integer.parseInt(body) == 0)?Protocol_base.RET_SUCCESS:Integer.parseInt(body);	  
          }
        });
        
        Element nodeData = root.getChild("data");
        nodeData.setStartElementListener(new StartElementListener() {
           public void start(Attributes attributes) {
        	   // Both attributes are required. If one is missing, getValue returns null and
        	   // Integer.parseInt throws NumberFormatException, which ends the parse with an
        	   // uncaught exception.
        	   ack.total = Integer.parseInt(attributes.getValue("total"));
        	   ack.rows = Integer.parseInt(attributes.getValue("rows"));
           }
        });
        
        // Only rec elements directly under data are matched. SAX reports a parent's start before
        // any of its children, so wallpaperInfo is always fresh before the id, name, url and
        // isMulti listeners write into it.
        Element nodeRec = nodeData.getChild("rec");
        nodeRec.setStartElementListener(new StartElementListener() {
           public void start(Attributes attributes) {
        	   wallpaperInfo = new WallpaperInfo();
           }
        });
        nodeRec.setEndElementListener(new EndElementListener(){
            public void end() {
            	// The object the child listeners filled is the one added. Because start creates a
            	// new instance for every rec, the entries in mList are distinct objects.
            	ack.mList.add(wallpaperInfo);
            }
         });
        
        Element nodeId = nodeRec.getChild("id");
        nodeId.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  // An empty id body leaves the WallpaperInfo default in place instead of passing ""
        	  // to parseInt, which would throw.
        	  if(!"".equals(body))
        		  wallpaperInfo.id = Integer.parseInt(body);	  
          }
        });
        Element nodeName = nodeRec.getChild("name");
        nodeName.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  wallpaperInfo.name = body;
          }
        });
        Element nodeUrl = nodeRec.getChild("url");
        nodeUrl.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  if(body != null){
        		  // A body starting with {"url": is parsed as a JSON object and only its url
        		  // member is kept. For example, {"url":"a.jpg"} stores a.jpg, while a plain a.jpg
        		  // is stored as it is. Invalid JSON prints the error and leaves url unset for
        		  // that record.
        		  if(body.startsWith("{\"url\":"))
        		  {
        			  try {
						JSONObject obj = new JSONObject(body);
						wallpaperInfo.url = obj.getString("url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
        		  }else{
        			  wallpaperInfo.url = body;
        		  }
        	  }	  
          }
        });
        Element nodeIsMulti = nodeRec.getChild("isMulti");
        nodeIsMulti.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  // The empty-body rule is the same as for id: only a non-empty body is parsed as an
        	  // int.
        	  if(!"".equals(body))
        		  wallpaperInfo.isMulti = Integer.parseInt(body);	  
          }
        });
     
        if(xr != null)
        {
        	xr.setContentHandler(root.getContentHandler());
            try {
                xr.parse(new InputSource(is));	
            } catch (IOException e) {
            	e.printStackTrace();
            } catch (SAXException e) {
            	e.printStackTrace();
            }
        }
        return ack;
    }
    
    /**
     * Builds the recommended wallpaper list URL with exactly the same rules as
     * MakeGetMyWallpaperListParams: negative page, pageSize and isVisitCount are dropped and zero
     * is kept. Only the endpoint path differs.
     */
    public String MakeRecomWallpaperListParams(int userid, int page, int pageSize, int isVisitCount, StringBuffer outUrl)
    {
    	String strUrl = null;
    	if((userid != 0) && (outUrl != null))
        {
			String strTempUserID = String.valueOf(userid);
			String strSign = HttpRequestBizProtocolLayer.getMD5Str(strTempUserID+sstrTokenKey, 0, 32);
			
			String strParams = "";
			if (strTempUserID.length() > 0) {
				strParams += "userid=" + strTempUserID;
			}
			if (page >= 0) {
				strParams += "&page=" + page;
			}
			if (pageSize >= 0) {
				strParams += "&pageSize=" + pageSize;
			}
			if (isVisitCount >= 0) {
				strParams += "&isVisitCount=" + isVisitCount;
			}
			if (strSign.length() > 0) {
				strParams +="&sign=" + strSign;
			}	

			outUrl.delete(0,outUrl.length());
			outUrl.append(mstrIP + "tsi/api/getRecomWallpaperList?" + strParams);
			strUrl = outUrl.toString();
        }
    	return strUrl;
    }
    
    /**
     * Parses a recommended wallpaper reply. It has the same shape as the own-list reply, but for
     * each rec it reads description, recomLevel and viewNum in addition to id, name and url, and
     * stores url verbatim with no JSON unwrapping. Null input returns null.
     */
    public WallPaperAck MakeRecomWallpaperListObj(String strData)
    {
    	if(strData == null)
        {
    		return null;
        }
    	
    	InputStream is = new ByteArrayInputStream(strData.getBytes()); 
        SAXParserFactory spf = SAXParserFactory.newInstance(); 
        SAXParser sp = null;
        XMLReader xr = null;
    	try {
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();			
			disableExternalEntities(xr);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		final WallPaperAck ack = new WallPaperAck();
		
        RootElement root = new RootElement("root");
        
        Element  node = root.getChild("resultCode");
        node.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mnRet = (Integer.parseInt(body) == 0)?Protocol_base.RET_SUCCESS:Integer.parseInt(body);	  
          }
        });
        
        Element nodeData = root.getChild("data");
        nodeData.setStartElementListener(new StartElementListener() {
           public void start(Attributes attributes) {
        	   ack.total = Integer.parseInt(attributes.getValue("total"));
        	   ack.rows = Integer.parseInt(attributes.getValue("rows"));
           }
        });
        
        Element nodeRec = nodeData.getChild("rec");
        nodeRec.setStartElementListener(new StartElementListener() {
           public void start(Attributes attributes) {
        	   wallpaperInfo = new WallpaperInfo();
           }
        });
        nodeRec.setEndElementListener(new EndElementListener(){
            public void end() {
            	ack.mList.add(wallpaperInfo);
            }
         });
        
        Element nodeId = nodeRec.getChild("id");
        nodeId.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  // The empty branch does nothing, so an empty id keeps the default value, as in the
        	  // other parsers.
        	  if("".equals(body)){}
        	  else
        		  wallpaperInfo.id = Integer.parseInt(body);	  
          }
        });
        Element nodeName = nodeRec.getChild("name");
        nodeName.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  wallpaperInfo.name = body;
          }
        });
        Element nodeUrl = nodeRec.getChild("url");
        nodeUrl.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  wallpaperInfo.url = body;
          }
        });
        Element nodeDescription = nodeRec.getChild("description");
        nodeDescription.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  wallpaperInfo.description = body;
          }
        });
        Element nodeRecomLevel = nodeRec.getChild("recomLevel");
        nodeRecomLevel.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  // recomLevel is stored as text and never converted to a number.
        	  wallpaperInfo.recomLevel = body;	  
          }
        });
        
        Element nodeViewNum = nodeRec.getChild("viewNum");
        nodeViewNum.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  // viewNum is parsed only when non-empty. For example, "15" stores 15 and "" leaves
        	  // the default.
        	  if("".equals(body)){}
        	  else
        		  wallpaperInfo.viewNum = Integer.parseInt(body);	  
          }
        });
     
        if(xr != null)
        {
        	xr.setContentHandler(root.getContentHandler());
            try {
                xr.parse(new InputSource(is));	
            } catch (IOException e) {
            	e.printStackTrace();
            } catch (SAXException e) {
            	e.printStackTrace();
            }
        }
        return ack;
    }
    
    /**
     * Record being filled while a favorite list reply is parsed. It is replaced at each rec start
     * and added to the list at each rec end, in the same way as wallpaperInfo.
     */
    private MyFavoritePOI rec = null;
    /**
     * Builds the GET URL for deleting a POI; info must be non-null. poitype, poiid and
     * isVisitCount are each added only when zero or greater. For example, poitype 1 with poiid -1
     * leaves poiid out of the query, and the result is null when userid is 0 or outUrl is null.
     */
    public String MakeDelPOIParams(DelPOIParam info, StringBuffer outUrl)
    {
    	String strUrl = null;
    	if((info.userid != 0) && (outUrl != null))
        {
			String strTempUserID = String.valueOf(info.userid);
			String strSign = HttpRequestBizProtocolLayer.getMD5Str(strTempUserID+sstrTokenKey, 0, 32);
			
			String strParams = "";
			if (strTempUserID.length() > 0) {
				strParams += "userid=" + strTempUserID;
			}
			if (info.poitype >= 0) {
				strParams +="&poitype=" + info.poitype;
			}
			if (info.poiid >= 0) {
				strParams += "&poiid=" + info.poiid;
			}
			if (info.isVisitCount >= 0) {
				strParams += "&isVisitCount=" + info.isVisitCount;
			}
			if (strSign.length() > 0) {
				strParams +="&sign=" + strSign;
			}	

			outUrl.delete(0,outUrl.length());
			outUrl.append(mstrIP + "tsi/api/delPOI?" + strParams);
			strUrl = outUrl.toString();
        }
    	return strUrl;
    }
    
    /**
     * Parses a delete-POI reply. Only resultCode directly under root is read into mnRet, and null
     * input returns null.
     */
    public DelPOIACK MakeDelPOIAckObj(String strData)
    {
    	if(strData == null)
        {
    		return null;
        }
    	
    	InputStream is = new ByteArrayInputStream(strData.getBytes()); 
        SAXParserFactory spf = SAXParserFactory.newInstance(); 
        SAXParser sp = null;
        XMLReader xr = null;
    	try {
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();			
			disableExternalEntities(xr);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		final DelPOIACK ack = new DelPOIACK();
		
        RootElement root = new RootElement("root");
        
        Element  node = root.getChild("resultCode");
        node.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mnRet = (Integer.parseInt(body) == 0)?Protocol_base.RET_SUCCESS:Integer.parseInt(body);	  
          }
        });

        if(xr != null)
        {
        	xr.setContentHandler(root.getContentHandler());
            try {
                xr.parse(new InputSource(is));	
            } catch (IOException e) {
            	e.printStackTrace();
            } catch (SAXException e) {
            	e.printStackTrace();
            }
        }
        return ack;
    }
    
    /**
     * Builds the favorite list URL. page and pageSize are added only when above zero, so 0 leaves
     * them out. maxid and isVisitCount are always added, because an int's decimal form is never
     * empty. dotType is added unencoded when non-empty and must be non-null. Example: userid 3,
     * page 0, pageSize 10, maxid 0, dotType "", isVisitCount 1 gives
     * "userid=3&pageSize=10&maxid=0&isVisitCount=1&sign=<hash>".
     */
    public String MakeGetMyFavoriteListParams(MyFavoriteListParam info, StringBuffer outUrl)
    {
    	String strUrl = null;
    	if((info.userid != 0) && (outUrl != null))
        {
			String strTempUserID = String.valueOf(info.userid);
			String strSign = HttpRequestBizProtocolLayer.getMD5Str(strTempUserID+sstrTokenKey, 0, 32);
			
			String strParams = "";
			if (strTempUserID.length() > 0) {
				strParams += "userid=" + strTempUserID;
			}
			if (info.page > 0) {
				strParams +="&page=" + String.valueOf(info.page);
			}
			if (info.pageSize > 0) {
				strParams += "&pageSize=" + String.valueOf(info.pageSize);
			}
			if (String.valueOf(info.maxid).length() > 0) {
				strParams += "&maxid=" + String.valueOf(info.maxid);
			}
			if (info.dotType.length() > 0) {
				strParams += "&dotType=" + info.dotType;
			}
			if (String.valueOf(info.isVisitCount).length() > 0) {
				strParams += "&isVisitCount=" + String.valueOf(info.isVisitCount);
			}
			if (strSign.length() > 0) {
				strParams +="&sign=" + strSign;
			}

			outUrl.delete(0,outUrl.length());
			outUrl.append(mstrIP + "tsi/api/getMyFavoriteList?" + strParams);
			strUrl = outUrl.toString();
        }
    	return strUrl;
    }
    
    /**
     * Parses a favorite list reply into one MyFavoritePOI per data/rec. Numeric fields are parsed
     * only when their body is non-empty, and the title and address have their quotes restored. No
     * listener reads attributes of data, so this ack gets no total or row counts.
     */
    public MyFavoriteListACK MakeGetMyFavoriteListAckObj(String strData)
    {
    	if(strData == null)
        {
    		return null;
        }
    	
    	// escaped quotes are masked here and restored in title and address
    	strData = strData.replaceAll("&quot;", "@_@");
    	
    	InputStream is = new ByteArrayInputStream(strData.getBytes()); 
        SAXParserFactory spf = SAXParserFactory.newInstance(); 
        SAXParser sp = null;
        XMLReader xr = null;
    	try {
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();			
			disableExternalEntities(xr);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		final MyFavoriteListACK ack = new MyFavoriteListACK();
		
        RootElement root = new RootElement("root");
        
        Element  node = root.getChild("resultCode");
        node.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mnRet = (Integer.parseInt(body) == 0)?Protocol_base.RET_SUCCESS:Integer.parseInt(body);	  
          }
        });
        
        Element nodeData = root.getChild("data");
        // data carries no listener of its own and only serves as the path to rec.
        Element nodeRec = nodeData.getChild("rec");
        nodeRec.setStartElementListener(new StartElementListener() {
           public void start(Attributes attributes) {
        	   rec = new MyFavoritePOI();
           }
        });
        nodeRec.setEndElementListener(new EndElementListener(){
            public void end() {
            	ack.mList.add(rec);
            }
         });
        Element nodeId = nodeRec.getChild("id");
        nodeId.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  if("".equals(body))
        	  {
        		  
        	  }else
        	  {
        		  // Example: "12" stores 12, while an empty body falls into the empty branch and
        		  // keeps the default id.
        		  rec.id = Integer.parseInt(body);	  
        	  }
          }
        });
        Element nodeType = nodeRec.getChild("type");
        nodeType.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  if("".equals(body))
        	  {
        		  
        	  }else
        	  {
        		  rec.type = Integer.parseInt(body);	  
        	  }
          }
        });
        Element nodeLivingId = nodeRec.getChild("livingId");
        nodeLivingId.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  if("".equals(body))
        	  {
        		  
        	  }else
        	  {
        		  rec.livingId = Integer.parseInt(body);	  
        	  }
          }
        });
        Element nodeTitle = nodeRec.getChild("title");
        nodeTitle.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  
        	  // Example: a masked title Say @_@Hi@_@ becomes Say "Hi". A null body gives an empty
        	  // title, and other text fields such as data and iconurl keep @_@ unchanged because
        	  // only title and address restore it.
        	  if(body != null)
        		  rec.title = body.replaceAll("@_@", "\"");	
        	  else
        		  rec.title = "";
          }
        });
        Element nodeAddress = nodeRec.getChild("address");
        nodeAddress.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  
        	  if(body != null)
        		  rec.address = body.replaceAll("@_@", "\"");
        	  else
        		  rec.address = "";
        		  
          }
        });
        // longi and late are parsed with Float.parseFloat, which keeps roughly seven significant
        // decimal digits. A value like 116.397128 is therefore stored rounded.
        Element nodeLongi = nodeRec.getChild("longi");
        nodeLongi.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  if("".equals(body))
        	  {
        		  
        	  }else
        	  {
        		  rec.longi = Float.parseFloat(body);	  
        	  }
          }
        });
        Element nodeLate = nodeRec.getChild("late");
        nodeLate.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  if("".equals(body))
        	  {
        		  
        	  }else
        	  {
        		  rec.late = Float.parseFloat(body);	  
        	  }	  
          }
        });
        // This is the data child of rec, separate from the outer data element. Its text is stored
        // raw and keeps any @_@ masks.
        Element nodeDatas = nodeRec.getChild("data");
        nodeDatas.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {	  
        	  rec.data = body;
          }
        });
        Element nodeIconurl = nodeRec.getChild("iconurl");
        nodeIconurl.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {	  
        	  rec.iconurl = body;
          }
        });
        Element nodeCreateDate = nodeRec.getChild("createDate");
        nodeCreateDate.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  rec.createDate = body;
          }
        });
        Element nodePrice = nodeRec.getChild("price");
        nodePrice.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  if("".equals(body))
        	  {
        		  
        	  }else
        	  {
        		  // price is parsed as a double when non-empty, so "9.90" stores 9.9.
        		  rec.price = Double.parseDouble(body);	  
        	  }	  
          }
        });
        if(xr != null)
        {
        	xr.setContentHandler(root.getContentHandler());
            try {
                xr.parse(new InputSource(is));	
            } catch (IOException e) {
            	e.printStackTrace();
            } catch (SAXException e) {
            	e.printStackTrace();
            }
        }
        return ack;
    }

    /**
     * Raw resultCode of the most recent save-POI reply parsed on this instance, taken before 0 is
     * mapped to RET_SUCCESS. It stays -1 until a reply containing resultCode has been parsed.
     */
    private int poiAckCode = -1;
    /**
     * Builds a POST body for saving a favorite POI. It returns null if m_userid is 0 or outUrl is
     * null. longi and late go in through String.valueOf, while poitype, title, addr and data are
     * added as the strings given. The sign covers only the user id and the token key.
     */
    public List<NameValuePair> MakeSaveMyFavoritePOIParams(MyFavoritePOIParam info, StringBuffer outUrl)
    {
    	List<NameValuePair> nvps = null;
        if ((info.m_userid != 0) && (outUrl != null))
        {
            String title = info.title;
            String strUserID = String.valueOf(info.m_userid);
            String sign = HttpRequestBizProtocolLayer.getMD5Str(strUserID + sstrTokenKey, 0, 32);
            nvps = new ArrayList<NameValuePair>();         
        	nvps.add(new BasicNameValuePair("userid", strUserID));
        	nvps.add(new BasicNameValuePair("title", title));
        	nvps.add(new BasicNameValuePair("addr", info.addr));
        	nvps.add(new BasicNameValuePair("longi", String.valueOf(info.longi)));
        	nvps.add(new BasicNameValuePair("late", String.valueOf(info.late)));
        	nvps.add(new BasicNameValuePair("data", info.data));
        	nvps.add(new BasicNameValuePair("poitype", info.poitype));
        	nvps.add(new BasicNameValuePair("fromType", String.valueOf(info.fromType)));
        	nvps.add(new BasicNameValuePair("isVisitCount", String.valueOf(info.isVisitCount)));
        	nvps.add(new BasicNameValuePair("sign", sign));
        	
			outUrl.delete(0,outUrl.length());
			outUrl.append(mstrIP + "tsi/api/saveMyFavoritePOI".toString());
        }
    	return nvps;
    }
    
    /**
     * Parses a save-POI reply. resultCode goes into both ack.mnRet and poiAckCode, and data/id
     * goes into ack.poiid when non-empty. Null input returns null.
     */
    public MyFavoritePOIACK MakeSaveMyFavoritePOIAckObj(String strData)
    {
    	if(strData == null)
        {
    		return null;
        }
    	
    	InputStream is = new ByteArrayInputStream(strData.getBytes()); 
        SAXParserFactory spf = SAXParserFactory.newInstance(); 
        SAXParser sp = null;
        XMLReader xr = null;
    	try {
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();			
			disableExternalEntities(xr);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		final MyFavoritePOIACK ack = new MyFavoritePOIACK();
		
        RootElement root = new RootElement("root");
        
        Element  node = root.getChild("resultCode");
        node.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mnRet = (Integer.parseInt(body) == 0)?Protocol_base.RET_SUCCESS:Integer.parseInt(body);	  
        	  // The body is parsed a second time to keep the unmapped value. For example, "0"
        	  // gives mnRet RET_SUCCESS and poiAckCode 0, and "5" gives 5 in both.
        	  poiAckCode = Integer.parseInt(body);
          }
        });
        
        Element nodeData = root.getChild("data");
        
        Element nodePoiCode = nodeData.getChild("id");
        nodePoiCode.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  if(!"".equals(body))
        		  ack.poiid = Integer.parseInt(body);
          }
        });

        if(xr != null)
        {
        	xr.setContentHandler(root.getContentHandler());
            try {
                xr.parse(new InputSource(is));	
            } catch (IOException e) {
            	e.printStackTrace();
            } catch (SAXException e) {
            	e.printStackTrace();
            }
        }
        return ack;
    }
        
    
    /**
     * Record being filled while a safety info reply is parsed. Each data/rec start replaces it and
     * each rec end appends it to ack.mList.
     */
    private SafetyRelatInfo RelatInfo;
    /**
     * Builds the GET URL for safety information. It returns null when nUserID is 0 or outUrl is
     * null. isVisitCount is always appended, because an int's decimal form is never empty, so the
     * query is userid, isVisitCount and sign in that order.
     */
    public String MakeGetSafetyRelatInfoParams(int nUserID, int isVisitCount, StringBuffer outUrl)
    {
    	String strUrl = null;
    	if((nUserID != 0) && (outUrl != null))
        {
			String strTempUserID = String.valueOf(nUserID);
			String strSign = HttpRequestBizProtocolLayer.getMD5Str(strTempUserID+sstrTokenKey, 0, 32);
			
			String strParams = "";
			if (strTempUserID.length() > 0) {
				strParams += "userid=" + strTempUserID;
			}
			if (String.valueOf(isVisitCount).length() > 0) {
				strParams += "&isVisitCount=" + String.valueOf(isVisitCount);
			}
			if (strSign.length() > 0) {
				strParams +="&sign=" + strSign;
			}	

			outUrl.delete(0,outUrl.length());
			outUrl.append(mstrIP + "tsi/api/getSafetyRelatInfo?" + strParams);
			strUrl = outUrl.toString();
        }
    	return strUrl;
    }   
    
    /**
     * Parses a safety info reply. It reads resultCode, servicephone and servicetitle under data,
     * and one SafetyRelatInfo per data/rec whose fields are all kept as strings. Null input
     * returns null.
     */
    public SafetyRelatInfoACK MakeGetSafetyRelatInfoACKObj(String strData)
    {
    	if(strData == null)
        {
    		return null;
        }
    	
    	InputStream is = new ByteArrayInputStream(strData.getBytes()); 
        SAXParserFactory spf = SAXParserFactory.newInstance(); 
        SAXParser sp = null;
        XMLReader xr = null;
    	try {
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();			
			disableExternalEntities(xr);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		final SafetyRelatInfoACK ack = new SafetyRelatInfoACK();
		
        RootElement root = new RootElement("root");
        
        Element  node = root.getChild("resultCode");
        node.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mnRet = (Integer.parseInt(body) == 0)?Protocol_base.RET_SUCCESS:Integer.parseInt(body);	  
          }
        });
        
        Element  nodeMsg = root.getChild("msg");
        nodeMsg.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
          }
        });
        
        Element nodeData = root.getChild("data");
        Element nodeServicePhone = nodeData.getChild("servicephone");
        nodeServicePhone.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mstrServicePhone = body;
          }
        });
        Element nodeServiceTitle = nodeData.getChild("servicetitle");
        nodeServiceTitle.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mstrServiceTitle = body;
          }
        });
        
        Element nodeRec = nodeData.getChild("rec");
        nodeRec.setStartElementListener(new StartElementListener() {
           public void start(Attributes attributes) {
        	   RelatInfo = new SafetyRelatInfo();   
           }
        });
        nodeRec.setEndElementListener(new EndElementListener(){
            public void end() {
            	ack.mList.add(RelatInfo);
            }
         });
        
        // Every rec child below is copied as raw text with no trimming or number conversion, so
        // empty or missing elements leave the matching field at its default.
        Element nodedevice = nodeRec.getChild("deviceno");
        nodedevice.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {	  
        	  RelatInfo.mstrDeviceno = body;
          }
        });
        Element nodeNickName = nodeRec.getChild("nickname");
        nodeNickName.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {	  
        	  RelatInfo.mstrNickName = body;
          }
        });
        Element nodeBindCounts = nodeRec.getChild("bindcount");
        nodeBindCounts.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {	  
        	  RelatInfo.mstrBindCounts = body;
          }
        });
        Element nodeGsmsn = nodeRec.getChild("gsmsn");
        nodeGsmsn.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {	  
          }
        });
        Element nodeSequence = nodeRec.getChild("sequence");
        nodeSequence.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {	  
             RelatInfo.mstrDeviceSequence = body;
          }
        });
        Element nodePoidesc = nodeRec.getChild("poidesc");
        nodePoidesc.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {	  
        	  RelatInfo.mstrPoidesc = body;  
          }
        });
        Element nodePoicreatetime = nodeRec.getChild("poicreatetime");
        nodePoicreatetime.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {	  
        	  RelatInfo.mstrPoicreatetime = body;
          }
        });
        // mapLongi and mapLate form a separate pair from longi and late further down, and each
        // pair is stored as text without conversion.
        Element nodeMapLongi = nodeRec.getChild("mapLongi");
        nodeMapLongi.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
			  RelatInfo.mstrMapLongi = body;	  
          }
        });
        Element nodeMapLate = nodeRec.getChild("mapLate");
        nodeMapLate.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  RelatInfo.mstrMapLate = body;
          }
        });
        Element nodeLongi = nodeRec.getChild("longi");
        nodeLongi.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
            RelatInfo.mstrLongi = body;
          }
        });
        Element nodeLate = nodeRec.getChild("late");
        nodeLate.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  RelatInfo.mstrLate = body;
          }
        });
        Element nodeBatinfo = nodeRec.getChild("batinfo");
        nodeBatinfo.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  RelatInfo.mstrBatinfo = body;
          }
        });
        Element nodeSignal = nodeRec.getChild("signal");
        nodeSignal.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  RelatInfo.mstrSignal = body; 
          }
        });
        Element  nodeStatus = nodeRec.getChild("status");
        nodeStatus.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
          }
        });
        if(xr != null)
        {
        	xr.setContentHandler(root.getContentHandler());
            try {
                xr.parse(new InputSource(is));	
            } catch (IOException e) {
            	e.printStackTrace();
            } catch (SAXException e) {
            	e.printStackTrace();
            }
        }
        return ack;
    }
    
    /**
     * Builds the URL for micro message information. It returns null when reqObj is null, mnUserID
     * is 0 or outUrl is null. Only updateTime is URL-encoded, as UTF-8, and only when non-empty;
     * mstrUpdateTime must be non-null. For example, "10:00 am" is sent as "10%3A00+am".
     */
    public String MakeGetMicroMsgInfoParams(ReqMicroMsgInfoParams reqObj, StringBuffer outUrl)
    {
    	String strUrl = null;
    	if((reqObj != null)&&(reqObj.mnUserID != 0) && (outUrl != null))
    	{
    		String strTempUserID = String.valueOf(reqObj.mnUserID);
			String strSign = HttpRequestBizProtocolLayer.getMD5Str(strTempUserID+sstrTokenKey, 0, 32);
			String strParams = "";
			if (strTempUserID.length() > 0) {
				strParams += "userid=" + strTempUserID;
			}
			if (String.valueOf(reqObj.mnFlag).length() > 0) {
				strParams +="&flag=" + String.valueOf(reqObj.mnFlag);
			}
			if (reqObj.mstrUpdateTime.length() > 0) {
				String Timer = "";
				try {
					Timer = URLEncoder.encode(reqObj.mstrUpdateTime, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				strParams += "&updateTime=" + Timer;
			}
			// method, page, pageSize and isVisitCount are ints, so each of them is always
			// appended.
			if (String.valueOf(reqObj.mnMethod).length() > 0) {
				strParams +="&method=" + String.valueOf(reqObj.mnMethod);
			}
			if (String.valueOf(reqObj.mnPage).length() > 0) {
				strParams +="&page=" + String.valueOf(reqObj.mnPage);
			}
			if (String.valueOf(reqObj.mnPageSize).length() > 0) {
				strParams +="&pageSize=" + String.valueOf(reqObj.mnPageSize);
			}
			if (String.valueOf(reqObj.mnIsVisitCount).length() > 0) {
				strParams +="&isVisitCount=" + String.valueOf(reqObj.mnIsVisitCount);
			}
			if (strSign.length() > 0) {
				strParams +="&sign=" + strSign;
			}

			outUrl.delete(0,outUrl.length());
			outUrl.append(mstrIP + "tsi/api/getMicroMsgInfo?" + strParams);
			strUrl = outUrl.toString();
    	}
    	return strUrl;
    }
    
    /**
     * Record being filled while a micro message reply is parsed. Each item start replaces it and
     * each item end appends it to ack.mList.
     */
    private MicroMsgContent msgRecord = null;
    /**
     * Parses a micro message reply. It reads resultCode, msg, data/flag, and one MicroMsgContent
     * per data/records/item, with all item fields kept as text. Null input returns null.
     */
    public MicroMsgInfoACK MakeGetMicroMsgInfoACKObj(String strData)
    {
    	if(strData == null)
        {
    		return null;
        }
    	
    	InputStream is = new ByteArrayInputStream(strData.getBytes()); 
        SAXParserFactory spf = SAXParserFactory.newInstance(); 
        SAXParser sp = null;
        XMLReader xr = null;
    	try {
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();			
			disableExternalEntities(xr);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		final MicroMsgInfoACK ack = new MicroMsgInfoACK();
		
        RootElement root = new RootElement("root");
        
        Element node = root.getChild("resultCode");
        node.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mnRet = (Integer.parseInt(body) == 0) ? Protocol_base.RET_SUCCESS:Integer.parseInt(body);	  
          }
        });
        
        Element  nodeMsg = root.getChild("msg");
        nodeMsg.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mstrMsg = body;	  
          }
        });
        
        Element nodeData = root.getChild("data");
        Element nodeFlag = nodeData.getChild("flag");
        nodeFlag.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mstrFlag = body;
          }
        });
        
        Element nodeRecords = nodeData.getChild("records");
        // Only item elements inside records inside data are matched; items at any other depth are
        // ignored.
        Element nodeItem = nodeRecords.getChild("item");
        nodeItem.setStartElementListener(new StartElementListener() {
           public void start(Attributes attributes) {
        	   msgRecord = new MicroMsgContent();   
           }
        });
        nodeItem.setEndElementListener(new EndElementListener(){
            public void end() {
            	ack.mList.add(msgRecord);
            }
         });
        
        Element useridNode = nodeItem.getChild("userid");
        useridNode.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  msgRecord.mstrUserID = body;
          }
        });
        
        Element sexNode = nodeItem.getChild("sex");
        sexNode.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  msgRecord.mstrSex = body;
          }
        });
        
        Element msgtextNode = nodeItem.getChild("msgtext");
        msgtextNode.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  msgRecord.mstrMsgtext = body;
          }
        });
        
        Element msgtimeNode = nodeItem.getChild("msgtime");
        msgtimeNode.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  // msgtime is stored as text, so its format is whatever the server sends.
        	  msgRecord.mMsgtime = body;
          }
        });
        
        Element conPlayNode = nodeItem.getChild("content");
        conPlayNode.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  msgRecord.mstrContent = body;
          }
        });
        
        Element imageurlNode = nodeItem.getChild("imageurl");
        imageurlNode.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  msgRecord.mstrImageurl = body;
          }
        });
        
        Element voiceurlNode = nodeItem.getChild("voiceurl");
        voiceurlNode.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  msgRecord.mstrVoiceurl = body;
          }
        });

        if(xr != null)
        {
        	xr.setContentHandler(root.getContentHandler());
            try {
                xr.parse(new InputSource(is));	
            } catch (IOException e) {
            	e.printStackTrace();
            } catch (SAXException e) {
            	e.printStackTrace();
            }
        }
        return ack;
    }

    /**
     * Builds the URL that queries the last car track. A null or empty strQueryTime leaves
     * queryTime out; otherwise it is URL-encoded as UTF-8. It returns null when nUserID is 0 or
     * outUrl is null.
     */
    public String MakeQueryCarLastTrackInfoParams(int nUserID, String strQueryTime, StringBuffer outUrl)
    {
    	String strUrl = null;
    	if((nUserID != 0) && (outUrl != null))
        {
    		String strTempUserID = String.valueOf(nUserID);
			String strSign = HttpRequestBizProtocolLayer.getMD5Str(strTempUserID + sstrTokenKey, 0, 32);
			String strParams = "";
			if (strTempUserID.length() > 0) {
				strParams += "userid=" + strTempUserID;
			}
			if (strQueryTime != null && strQueryTime.length() > 0) {
				String Timer = "";
				try {
					Timer = URLEncoder.encode(strQueryTime, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				strParams += "&queryTime=" + Timer;
			}
			if (strSign.length() > 0) {
				strParams += "&sign=" + strSign;
			}

			outUrl.delete(0,outUrl.length());
			outUrl.append(mstrIP + "tsi/api/queryCarLastTrackInfo?" + strParams);
			strUrl = outUrl.toString();
        }
    	return strUrl;
    }

    /**
     * Parses a car track reply. It reads resultCode and msg, then the fields of data/trackInfo
     * into ack.mTrack. The listeners dereference ack.mTrack directly, so a new CarTrackInfoACK
     * must come with mTrack set.
     */
    public CarTrackInfoACK MakeQueryCarTrackInfoACKObj(String strData)
    {
    	if(strData == null)
        {
    		return null;
        }
    	
    	InputStream is = new ByteArrayInputStream(strData.getBytes()); 
        SAXParserFactory spf = SAXParserFactory.newInstance(); 
        SAXParser sp = null;
        XMLReader xr = null;
    	try {
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();			
			disableExternalEntities(xr);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		final CarTrackInfoACK ack = new CarTrackInfoACK();
		
        RootElement root = new RootElement("root");
        
        Element  node = root.getChild("resultCode");
        node.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mnRet = (Integer.parseInt(body) == 0)?Protocol_base.RET_SUCCESS:Integer.parseInt(body);	  
          }
        });
        
        Element  nodeMsg = root.getChild("msg");
        nodeMsg.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mstrMsg = body;	  
          }
        });
        
        Element nodeData = root.getChild("data");
        Element nodeTrackInfo = nodeData.getChild("trackInfo");
        // All trackInfo fields, including lat, lng, speed and elevation, stay strings. If several
        // trackInfo elements appear, later values overwrite earlier ones because there is only one
        // mTrack.
        Element nodeUserId = nodeTrackInfo.getChild("userId");
        nodeUserId.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mTrack.userId = body;
          }
        });
        Element nodeTime = nodeTrackInfo.getChild("time");
        nodeTime.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mTrack.time = body;
          }
        });
        Element nodeLat = nodeTrackInfo.getChild("lat");
        nodeLat.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mTrack.lat = body;
          }
        });
        Element nodeLng = nodeTrackInfo.getChild("lng");
        nodeLng.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mTrack.lng = body;
          }
        });
        Element nodeSpeed = nodeTrackInfo.getChild("speed");
        nodeSpeed.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mTrack.speed = body;
          }
        });
        Element nodeElevation = nodeTrackInfo.getChild("elevation");
        nodeElevation.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mTrack.elevation = body;
          }
        });
        Element nodeElat = nodeTrackInfo.getChild("elat");
        nodeElat.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mTrack.elat = body;
          }
        });
        Element nodeElng = nodeTrackInfo.getChild("elng");
        nodeElng.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mTrack.elng = body;
          }
        });

        if(xr != null)
        {
        	xr.setContentHandler(root.getContentHandler());
            try {
                xr.parse(new InputSource(is));	
            } catch (IOException e) {
            	e.printStackTrace();
            } catch (SAXException e) {
            	e.printStackTrace();
            }
        }
        return ack;
    }
    
    
    /**
     * Builds the fixed POI data URL and returns it directly; no StringBuffer is involved. It
     * returns null only when reqObj is null and has no user id check, so an empty mstrUserID makes
     * the query start with "&longi=". mstrUserID, longi and late must be non-null.
     */
    public String MakeGetFixedPoiDataParams(ReqFixedPoiData reqObj)
    {
    	String strUrl = null;
    	if(reqObj == null)
    	{
    		return strUrl;
    	}
    	
	    // The sign hashes the user id string as given, followed by the token key, in the same way
	    // as the other builders.
	    String strSign = HttpRequestBizProtocolLayer.getMD5Str(reqObj.mstrUserID+sstrTokenKey, 0, 32);		
		String strParams = "";
		if (reqObj.mstrUserID.length() > 0) {
			strParams += "userid=" + reqObj.mstrUserID;
		}
		if (reqObj.longi.length() > 0) {
			strParams +="&longi=" + reqObj.longi;
		}
		if (reqObj.late.length() > 0) {
			strParams +="&late=" + reqObj.late;
		}
		// type and isVisitCount are ints, so both are always appended.
		if (String.valueOf(reqObj.ntype).length() > 0) {
			strParams += "&type=" + String.valueOf(reqObj.ntype);
		}
		if (String.valueOf(reqObj.isVisitCount).length() > 0) {
			strParams += "&isVisitCount=" + String.valueOf(reqObj.isVisitCount);
		}
		if (strSign.length() > 0) {
			strParams += "&sign=" + strSign;
		}

		strUrl = mstrIP + "tsi/api/getFixedPoiData?" + strParams;
		
    	return strUrl;
    }

    /**
     * Parses a fixed POI reply. It reads resultCode, msg, and data/longi and data/late as strings,
     * and null input returns null.
     */
    public FixedPoiDataAck MakegetFixedPoiDataAckObj(String strData)
    {
    	
    	if(strData == null)
        {
    		return null;
        }
    	
    	InputStream is = new ByteArrayInputStream(strData.getBytes()); 
        SAXParserFactory spf = SAXParserFactory.newInstance(); 
        SAXParser sp = null;
        XMLReader xr = null;
    	try {
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();			
			disableExternalEntities(xr);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		final FixedPoiDataAck ack = new FixedPoiDataAck();
		
        RootElement root = new RootElement("root");
        
        Element  node = root.getChild("resultCode");
        node.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.mnRet = (Integer.parseInt(body) == 0)?Protocol_base.RET_SUCCESS:Integer.parseInt(body);	  
          }
        });
        
        Element  nodeMsg = root.getChild("msg");
        nodeMsg.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.strMsg = body;	  
          }
        });
        
        Element nodeData = root.getChild("data");
        Element nodelongi = nodeData.getChild("longi");
        nodelongi.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.longi = body;
          }
        });
        Element nodeLate = nodeData.getChild("late");
        nodeLate.setEndTextElementListener(new EndTextElementListener() {
          public void end(String body) {
        	  ack.late = body;
          }
        });
      
        if(xr != null)
        {
        	xr.setContentHandler(root.getContentHandler());
            try {
                xr.parse(new InputSource(is));	
            } catch (IOException e) {
            	e.printStackTrace();
            } catch (SAXException e) {
            	e.printStackTrace();
            }
        }
        return ack;
    }    
    /**
     * Builds a POST body for sending a navigation point. It checks only that reqObj and outUrl are
     * non-null, so userId 0 is accepted, and the result is null otherwise. It signs with its own
     * key and over more fields than the other builders.
     */
    public List<NameValuePair> MakeNavigationParams(ReqNavigation reqObj, StringBuffer outUrl)
    {
    	List<NameValuePair> nvps = null;
    	if((reqObj != null) && (outUrl != null))
        {
            String totenkey = "YOUR_NAVIGATION_TOKEN_KEY";
            nvps = new ArrayList<NameValuePair>();  
            
            String strUserID = String.valueOf(reqObj.mnUserID);
            nvps.add(new BasicNameValuePair("userId", strUserID));
            nvps.add(new BasicNameValuePair("longi", reqObj.mstrLongi));
            nvps.add(new BasicNameValuePair("late", reqObj.mstrLate));
            nvps.add(new BasicNameValuePair("description", reqObj.mstrDescription));
            String flag = String.valueOf(reqObj.mnFlag);
            nvps.add(new BasicNameValuePair("flag", flag));
            nvps.add(new BasicNameValuePair("businessType", reqObj.mstrbusinessType));
            nvps.add(new BasicNameValuePair("subject", reqObj.mstrSubjectName));
            String no = String.valueOf(reqObj.mnSrcNO);
            nvps.add(new BasicNameValuePair("srcNO", no));
            // dotCount is sent only when nonzero.
            if(reqObj.dotCount!=0){
            	nvps.add(new BasicNameValuePair("dotCount", String.valueOf(reqObj.dotCount)));
            }
            // pathData is sent with "#" appended whenever it is not the empty string; for example,
            // "a;b" goes out as "a;b#". A null pathData is also not equal to "", and string
            // concatenation turns it into "null#".
            if(!"".equals(reqObj.pathData)){
            	nvps.add(new BasicNameValuePair("pathData", reqObj.pathData+"#"));
            }
    		nvps.add(new BasicNameValuePair("reqTime", reqObj.mstrReqTime));
    		
    		// The hash input order is userId, longi, late, flag, subject, businessType, key, which
    		// puts subject before businessType even though the list adds them the other way round.
    		// Example: 9, "1.5", "2.5", 0, "s", "b" hashes "91.52.50sb" + key. description, srcNO,
    		// dotCount, pathData and reqTime are not signed.
    		String sign = HttpRequestBizProtocolLayer.getMD5Str(strUserID+reqObj.mstrLongi+reqObj.mstrLate+flag+reqObj.mstrSubjectName+reqObj.mstrbusinessType+totenkey, 0, 32);	
    	    nvps.add(new BasicNameValuePair("sign", sign));
            
			outUrl.delete(0,outUrl.length());
			outUrl.append(mstrIP + "tsi/api/navigate/sendPoint");

        }
    	return nvps;
    }
    
	/**
	 * Parses a navigation reply as JSON. retCode is read as a string and converted to an int, with
	 * 0 mapped to RET_SUCCESS and other codes stored as they are. Invalid JSON or a missing
	 * retCode prints the error and returns the ack with mnRet unset. A non-numeric retCode makes
	 * Integer.valueOf throw NumberFormatException, which the JSONException catch does not handle.
	 */
	public NavigationACK MakeNavigationACKObj(String strData)
	{
		if (strData == null)
		{
			return null;
		}

		NavigationACK ack = new NavigationACK();
		try
		{
			JSONObject jsonObj = new JSONObject(strData);
			int ret = Integer.valueOf(jsonObj.getString("retCode"));
        	if(ret == 0){
        		ret = Protocol_base.RET_SUCCESS;	        		
        	}
        	ack.mnRet = ret;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}		
		return ack;
	}
	
    /**
     * Builds a POST body for a blog post. When type is 10, data is wrapped in brackets as image,
     * type=10 is added, and the media list and lon/lat are skipped. Otherwise a JSON array is
     * built from the media items that have a non-empty url, and isImage, isVideo or isMusic
     * becomes "1" when an item of type 0, 2 or 4 appears.
     */
    public List<NameValuePair> MakeSendBlogParams(ReqSendBlog reqObj, StringBuffer outUrl)
    {
    	List<NameValuePair> nvps = null;
    	
    	if((reqObj != null)&&(outUrl != null))
    	{
    		nvps = new ArrayList<NameValuePair>();  
            
            String strUserID = String.valueOf(reqObj.mnUserID);
            nvps.add(new BasicNameValuePair("userId", strUserID));
            nvps.add(new BasicNameValuePair("content", reqObj.mstrContent));
            String isImage = "0";
            String isVideo = "0";
            String isMusic = "0";
            if(reqObj.type == 10){
            	
            	nvps.add(new BasicNameValuePair("image","[" + reqObj.data + "]"));
            	
            }else{
            	if(reqObj.mMedias != null)
                {
                	String imageJson = "";
                	for(int i = 0; i < reqObj.mMedias.size();i++)
                	{
                    	ReqSendBlogMediaItem item = reqObj.mMedias.get(i);
                    	if(item.mstrMediaUrl != null && item.mstrMediaUrl.length() > 0){
                    		// Each item becomes an object with url, type, lat and long members
                    		// followed by a comma, with type sent as a quoted string such as "0".
                    		// Values are inserted as they are.
                    		imageJson += "{\"url\":\"" + item.mstrMediaUrl
                                            + "\",\"type\":\"" + String.valueOf(item.mnType)
                                            + "\",\"lat\":\"" + item.mstrMediaLat
                                            + "\",\"long\":\"" + item.mstrMediaLong + "\"},";
                    		
                    		if(item.mnType == 4){
                    			isMusic = "1";
                    		}else if(item.mnType == 0){
                    			isImage = "1";
                    		}else if(item.mnType == 2){
                    			isVideo = "1";
                    		}
                    		
                    	}
                	}
                	// When no item has a url, image is "[]". Otherwise the trailing comma is cut,
                	// so "{...},{...}," becomes "[{...},{...}]". When mMedias is null, no image
                	// pair is added at all.
                	if(("".equals(imageJson))||(imageJson.length() <= 0)){
    					
        				nvps.add(new BasicNameValuePair("image","[" + imageJson + "]"));
        			}else{
        				nvps.add(new BasicNameValuePair("image","[" + imageJson.substring(0, imageJson.length() -1) + "]"));
        			}
                }	
            }
            // fromType is fixed at "2" for every post.
            nvps.add(new BasicNameValuePair("fromType","2"));
            if(reqObj.type != 10){
            	// When type is not 10, mGMapLong and mGMapLat must be non-null; empty values are
            	// left out of the body.
            	if(reqObj.mGMapLong.length() > 0){
            		nvps.add(new BasicNameValuePair("lon", reqObj.mGMapLong));
            	}
            	if(reqObj.mGMapLat.length() > 0){
            		nvps.add(new BasicNameValuePair("lat", reqObj.mGMapLat));
            	}
            }    
            // The three flags are always non-empty strings, so all three are always sent, each as
            // "0" or "1". For type 10 they all stay "0".
            if((isImage.length() > 0)){
    			nvps.add(new BasicNameValuePair("isImage", isImage));
    		}
    		if((isVideo.length() > 0)){
    			nvps.add(new BasicNameValuePair("isVideo", isVideo));
    		}
    		if((isMusic.length() > 0)){
    			nvps.add(new BasicNameValuePair("isMusic", isMusic));
    		}
    		
    		// referId is sent only when nonzero.
    		if(reqObj.referId != 0){
    			nvps.add(new BasicNameValuePair("referId", String.valueOf(reqObj.referId)));
    		}
    		if(reqObj.type == 10){
    			nvps.add(new BasicNameValuePair("type", String.valueOf(reqObj.type)));
    		}
    		
			outUrl.delete(0,outUrl.length());
			outUrl.append(mstrIP + "tsi/api/sendBlog");

    	}
    	
    	return nvps;
    }
    
	/**
	 * Parses a blog reply as JSON. It sets mnRet to RET_SUCCESS only when result.success, read as
	 * text, equals "true"; any other value leaves mnRet at its default. A missing result or
	 * success member, or invalid JSON, prints the error and still returns the ack, while null
	 * input returns null.
	 */
	public SendBlogAck MakeSendBlogACKObj(String strData)
	{
		if (strData == null)
		{
			return null;
		}

		SendBlogAck ack = new SendBlogAck();
		
		try
		{
			JSONObject jsonObj = new JSONObject(strData);
			String strResult= null;
			JSONObject objResult;
			objResult = jsonObj.getJSONObject("result");
        	strResult = objResult.getString("success");  
        	if("true".equals(strResult))
        		ack.mnRet = Protocol_base.RET_SUCCESS;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}		
		return ack;
	}

}
