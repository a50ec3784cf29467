/*
 * Holds download details for an app package parsed from a JSON response, and builds HTTP Range
 * header values so that a download can resume from a byte offset. The constructor fills the fields
 * once, and addOffset and getDownloadRange are then used together as bytes arrive.
 */
package com.talletia.weidian.util;

import org.json.JSONObject;

public class ApkUtil {
	public String name = null;
	public String url = null;
	public long size = 0;
	public long offset = 0;
	public String des = null;
	public String vcode = null;
	public String vname = null;
	public String file = null;
	public ApkUtil(String json)
	{
		// Any parse failure is swallowed. Fields set before the failing step keep their values and
		// the rest stay at their defaults. offset and vname are never set here.
		try{
		JSONObject jo = new JSONObject(json).getJSONObject("Data");
		name = jo.getString("appName");
		vcode = jo.getString("version");
		file = jo.getString("fileName");
		des = jo.getString("description");
		url = jo.getString("downloadPath");
		size = Long.parseLong(jo.getString("fileSize"));
		System.out.println("appname="+name+" vcode="+vcode+" filename="+file+" des="+des+" url="+url+" size="+size);
	    }
		catch(Exception e)
		{
			
		}
	}
	public void addOffset(long offset)
	{
		this.offset +=offset;
	}
	public String getDownloadRange()
	{
		// This is an open-ended range from the accumulated offset, so an offset of 1024 gives
		// "bytes=1024-".
		StringBuffer buffer = new StringBuffer("bytes=");
		buffer.append(offset);
		buffer.append("-");
		System.out.println("getDownloadRange="+buffer.toString());
		return  buffer.toString();
	}
	public String getDownloadRange(long myoffset)
	{
		StringBuffer buffer = new StringBuffer("bytes=");
		buffer.append(myoffset);
		buffer.append("-");
		System.out.println("getDownloadRange="+buffer.toString());
		return  buffer.toString();
	}
}
