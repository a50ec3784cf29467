/*
 * Fetches one page of the product library on a worker thread and reports the outcome to a Handler.
 * doInBackground builds the request map from positional arguments and fills in "0" or "" defaults
 * for null filters. It also keeps the page index in a field, which onPostExecute later reads on
 * the UI thread. onPostExecute uses that page and whether the reply parsed with ResultCode "1000"
 * to pick one of two codes for the first page or one of two for later pages.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetProductLibraryTask extends AsyncTask<String, Void, String>{
	Context context = null;
	Handler handler = null;
	/**
	 * Set by doInBackground and read by onPostExecute; it stays null if doInBackground threw
	 * before assigning it, and the checks below treat null as the first page.
	 */
	String page = null;
	public GetProductLibraryTask(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * Expects at least five arguments: storeid, pageindex, jgid, catalogueid and keywords, with
	 * sort at index 5 and sequence at index 6 optional. Fewer than five makes an index access
	 * throw, which the catch turns into a null result.
	 */
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
		    HashMap<String, Object> hm = new HashMap<String, Object>();
		    hm.put("storeid", params[0]);
		    hm.put("pageindex", params[1]);
		    page = params[1];
		    if(params[2]!= null){
		    	hm.put("jgid", params[2]);
		    }else{
		    	hm.put("jgid", "0");
		    }
		    if(params[3] != null){
		    	hm.put("catalogueid", params[3]);
		    }else{
		    	hm.put("catalogueid", "0");
		    }

		    if(params[4] != null){
		    	hm.put("keywords", params[4]);
		    }else{
		    	hm.put("keywords","");
		    }
		    
		   if(params.length > 5 && params[5] != null){
		    	hm.put("sort", params[5]);
		   }else{
			   hm.put("sort", "0");
		   }
		   
		   // sequence is sent only with exactly seven arguments and a non-null seventh; unlike the
		   // other filters it gets no default and is simply absent.
		   if(params.length == 7){
			    if(params[6]!= null){
			    	hm.put("sequence", params[6]);
			    }
		   }
		   result = HttpUtil.getHttp("/ProductServer/Product/GetProductLibrary", hm);
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
		return result;
	}

	/**
	 * A null result, unparseable JSON, a missing ResultCode or any code other than "1000" gives 75
	 * on page one or 77 later, and success gives 74 or 76. Example: page "2" with ResultCode
	 * "1000" sends 76.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg=handler.obtainMessage();
		if (result == null) {
			if(page == null || page.equals("1")){
				msg.what = 75;
			}else{
				msg.what = 77;
			}
		} else {
			try{
				JSONObject jsonObject=new JSONObject(result);
				if(jsonObject.getString("ResultCode").equals("1000"))
				{
					if(page == null || page.equals("1")){
						msg.what = 74;
					}else{
						msg.what = 76;
					}
				}else{
					if(page == null || page.equals("1")){
						msg.what = 75;
					}else{
						msg.what = 77;
					}
				}
			}catch(Exception e){
				if(page == null || page.equals("1")){
					msg.what = 75;
				}else{
					msg.what = 77;
				}
			}
		}
		// The raw response is attached in every case, including null or an error body.
		msg.obj=result;
		msg.arg1=0;
		msg.arg2=0;
		handler.sendMessageDelayed(msg, 0);
	}

}
