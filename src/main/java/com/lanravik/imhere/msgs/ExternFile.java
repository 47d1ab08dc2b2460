/*
 * Keeps a local and a network URI string for one file. toString joins them as local + "\n" + net,
 * and parse splits such a string back into the two fields. Static helpers return a URI's path or
 * its last segment.
 */
package com.lanravik.imhere.msgs;

import android.net.Uri;

public class ExternFile {
	public String mLocalUri="";
	public String mNetUri="";
	static public final String DIVIDE="\n";
	
	public  String getPath()
	{
		String path=null;
		if(mLocalUri==null||mLocalUri.length()==0)
			return path;
		Uri res=Uri.parse(mLocalUri);
		path=res.getPath();
		return path;
	}
	
	static  public String getPath(String value)
	{
		String path=null;
		if(value==null||value.length()==0)
			return path;
		Uri res=Uri.parse(value);
		path=res.getPath();
		return path;
	}
	
	public void setNetUri(String netUri)
	{
		if(netUri!=null)
			mNetUri=netUri;
	}
	
	public String getNetUri()
	{
		return mNetUri;
	}
	
	
	
	
	public void setLocalUri(String localUri)
	{
		if(localUri!=null)
			mLocalUri=localUri;
	}
	
	public String getLocalUri()
	{
		return mLocalUri;
	}
	
	public String toString()
	{
		String result="";
		result=mLocalUri+DIVIDE+mNetUri;
		return result;
	}
	
	public void parse(String filePath)
	{
		// split drops trailing empty strings, so "a\n" sets only mLocalUri and leaves mNetUri
		// unchanged.
		String[] strs=filePath.split(DIVIDE);
		if(strs.length>0)
			mLocalUri=strs[0];
		if(strs.length>1)
			mNetUri=strs[1];
	}
	
	
	/**
	 * Returns the text after the last '/'; for example, "dir/pic.jpg" gives "pic.jpg". Null or
	 * empty input, or input with no '/', gives null.
	 */
	static public String spilteOutFileName(String uri)
	{
		String result=null;
		if(uri==null||uri.length()<=0)
			return result;
		int indexBeg=uri.lastIndexOf("/");
		if(indexBeg>=0)
		{
			result=uri.substring(indexBeg+1);
		}
		return result;
	}
}
