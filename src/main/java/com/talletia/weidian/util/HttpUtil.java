/*
 * Sends the app's HTTP requests and returns reply bodies as strings. The form POSTs (getHttp2,
 * getHttpWithUrl and getAreaHttp) add an app key, a timestamp and a digest of that timestamp to
 * the caller's map, and the first two also add the shared token. When a JSON reply carries
 * ResultCode 1009, loginBackground re-verifies the stored account and replaces the token, and the
 * request is sent once more. Uploads go from uploadAttachment to httpPostUpload as one multipart
 * part, and getHttp3 does plain GETs. Many methods catch their own exceptions and report failure
 * as null or an empty string instead of throwing.
 */
package com.talletia.weidian.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.talletia.weidian.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class HttpUtil {

	/**
	 * Shared by every caller and not filled anywhere in this class; both getHttpObject variants
	 * empty it before re-verifying the account.
	 */
	private static HashMap<String, Object> cookicsHashMap = new HashMap<String, Object>();
	
	static String TAG = "HttpUtil";

	/**
	 * Returns true only when the system reports an active network that is connected; a null active
	 * network or any exception while querying yields false.
	 */
	public static boolean isNetworkActive(Context inContext) {
		boolean bl = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) inContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if(null != info && info.isConnected()){  
				bl = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bl;
	}

	/**
	 * Checks connectivity and sends through getHttp1. If the reply contains the illegal-request
	 * text and the action is not the login itself, it clears the cookie map, verifies with the
	 * stored login values and sends once more. Any failure, including the no-network case, is
	 * rethrown as a plain Exception that carries only the message; GetCustomerList failures get a
	 * fixed resource message instead.
	 */
	public static String getHttpObject(String actionName,
			HashMap<String, Object> value, Context context) throws Exception {
		try {
			if (!isNetworkActive(context)) {
				throw new Exception(context.getString(R.string.HttpUtil_no_networkt));
			}
			String results = getHttp1(actionName, value);
			if (results.contains(context.getString(R.string.HttpUtil_illegal_request)) && !actionName.equals("VerifyAccount")) {
				cookicsHashMap.clear();
				getHttp1("VerifyAccount", WeiApplication.getLoginvalue(context));
				results = getHttp1(actionName, value);
			}
			return results;
		} catch (Exception e) {
			if (actionName.equals("GetCustomerList"))
				throw new Exception(context.getString(R.string.layout_activitycustomer_list));
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Sends through getHttp2 with re-login allowed; a failure comes back as null, not as an
	 * exception.
	 */
	public static String getHttp(String actionName, Map<String, Object> value) throws Exception {
		String results = null;
		try {
			results = getHttp2(actionName, value, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}
	
	public static String getHttpGet(String urlStr) throws Exception {
		String results = null;
		try {
			results = getHttp3(urlStr, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * GET with 15-second connect and read timeouts; a 200 body is decoded as UTF-8. Any other
	 * status gives an empty string and an exception gives null, so callers must handle both.
	 */
	public static String getHttp3(String urlStr, boolean isLogin) throws Exception {
		String resultStr = "";
		try {
			HttpURLConnection urlConnection = (HttpURLConnection)new URL(urlStr).openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(15 * 1000);
			urlConnection.setReadTimeout(15 * 1000);
			urlConnection.connect();

			if(urlConnection.getResponseCode() == 200) {
				resultStr = streamToStr(urlConnection.getInputStream(), "utf-8");
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultStr = null;
		}
		return resultStr;
	}
	
	/**
	 * 把流转换成字符串
	 * @param input
	 * @param charSet
	 * @return
	 */
	public static String streamToStr(InputStream input, String charSet) {
		InputStreamReader isr = null;
		BufferedReader br = null;
		String con = "";
		StringBuilder builder = new StringBuilder();
		try {
			isr = new InputStreamReader(input, charSet);
			br = new BufferedReader(isr);
			// readLine drops line terminators, so "a\nb" comes back as "ab".
			while((con = br.readLine()) != null) {
				builder.append(con);
			}
			br.close();
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached after a read error, so an empty result can mean either an empty body or a
		// failure.
		return "";
	}

	public static String getHttp2(String action, Map<String, Object> value, boolean isOverLogin) throws Exception {
		String resp = null;
		try {
			Log.i(TAG, "getHttp2 actionName=" + action);
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(
					action.startsWith("http://") ? action : Contents.URL_HTTP + action).openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			urlConnection.setConnectTimeout(15 * 1000);
			urlConnection.setReadTimeout(15 * 1000);
			String param = "";
			value.put("appkey", "88888888");
			value.put("timestamp", MUtil.getTimeStamp());

			// Must follow the timestamp put, because the digest is built from that exact stored
			// value; the cast requires it to be a String.
			value.put("digest", toDigest((String) value.get("timestamp")));

            value.put("token", Contents.TOKEN);
            value.put("origin", "1");
            String version = ZteUtil.getVersionCode(WeiApplication.getInstance());
        	// Falls back to Contents.VERSION_CODE when the reported version is null, "Unknown" or
        	// blank.
        	if (version == null || version.equals("Unknown") || version.trim().length() <= 0){
        		version = Contents.VERSION_CODE;
        	}
        	value.put("v", version);
            
        	Log.i(TAG, "getHttp2 ="+version);			
			
			// Only values are encoded, and entries follow HashMap iteration order; for example,
			// {a=1, b=x y} gives "a=1&b=x+y&", and the trailing "&" is then cut. A null value
			// throws here, so the whole call returns null.
			Iterator iterator = value.keySet().iterator();
			while (iterator.hasNext()) {
				Object name = iterator.next();
				Object value1 = value.get(name);
				param += name.toString()
						+ "="
						+ URLEncoder.encode(value1.toString(), "UTF8")
						+ "&";
			}
			if (param.length() > 0) {
				param = param.substring(0, param.length() - 1);
			}
			// Output is enabled, so getOutputStream opens the connection and sends the form before
			// the status is read; the later connect() has no further effect.
			PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
			out.print(param);
			out.flush();
			out.close();

			urlConnection.connect();
			if (urlConnection.getResponseCode() == 200) { // 如果返回为200 即
															// 如果执行成功
				InputStream sis = urlConnection.getInputStream();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				// Reads one byte at a time into memory, then decodes with the platform default
				// charset.
				while ((ch = sis.read()) != -1) {
					bytestream.write(ch);
				}
				sis.close();
				urlConnection.disconnect();
				byte imgdata[] = bytestream.toByteArray();
				resp = new String(imgdata);
				Log.i(TAG, "getHttp2 result=" + resp);
				JSONObject jsN = new JSONObject(resp);
				// session expired: log in again in the background and retry once
				if (jsN.getString("ResultCode").equals("1009") && !action.equals("/StoreServer/Store/VerifyAccount") && isOverLogin) {
					if (loginBackground())
						return getHttp2(action, value, false);
				}
			} else {
				Log.i(TAG, "getHttp2 code="+urlConnection.getResponseCode());
				urlConnection.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
			resp = null;
		}
		return resp;
	}
	
	/**
	 * Same flow as getHttp2 but against the given base URL, adding only appkey, timestamp, digest
	 * and token (no origin or v); the 1009 retry also stays on baseUrl.
	 */
	public static String getHttpWithUrl(String baseUrl, String action, HashMap<String, Object> value, boolean isOverLogin) throws Exception {
		String resp = null;
		try {
			Log.i(TAG, "getHttpWithUrl actionName=" + action);
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(baseUrl + action).openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			urlConnection.setConnectTimeout(15 * 1000);
			urlConnection.setReadTimeout(15 * 1000);
			String param = "";
			value.put("appkey", "88888888");
			value.put("timestamp", MUtil.getTimeStamp());

			value.put("digest", toDigest((String) value.get("timestamp")));

            value.put("token", Contents.TOKEN);
			
			Iterator iterator = value.keySet().iterator();
			while (iterator.hasNext()) {
				Object name = iterator.next();
				Object value1 = value.get(name);
				param += name.toString()
						+ "="
						+ URLEncoder.encode(value1.toString(), "UTF8")
						+ "&";
			}
			if (param.length() > 0) {
				param = param.substring(0, param.length() - 1);
			}
			PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
			out.print(param);
			out.flush();
			out.close();

			urlConnection.connect();
			if (urlConnection.getResponseCode() == 200) { // 如果返回为200 即
															// 如果执行成功
				InputStream sis = urlConnection.getInputStream();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				while ((ch = sis.read()) != -1) {
					bytestream.write(ch);
				}
				sis.close();
				urlConnection.disconnect();
				byte imgdata[] = bytestream.toByteArray();
				resp = new String(imgdata);
				Log.i(TAG, "getHttpWithUrl result=" + resp);
				JSONObject jsN = new JSONObject(resp);
				// session expired: log in again in the background and retry once
				if (jsN.getString("ResultCode").equals("1009") && !action.equals("/StoreServer/Store/VerifyAccount") && isOverLogin) {
					if (loginBackground())
						return getHttpWithUrl(baseUrl, action, value, false);
				}
			} else {
				Log.i(TAG, "getHttpWithUrl code="+urlConnection.getResponseCode());
				urlConnection.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
			resp = null;
		}
		return resp;
	}	
	

	/**
	 * Uses the username and password saved in shared preferences, with the password
	 * Base64-encoded. isOverLogin is false so a 1009 reply to the login cannot start another
	 * login. Only ResultCode 1000 counts as success: the new token then goes to Contents.TOKEN,
	 * SignCookie and preferences, and true is returned. Any other code or any exception returns
	 * false.
	 */
	public static boolean loginBackground() throws Exception {
		String username, psw;
		boolean rflg = false;
		try {
			SharedPreferencesUtil mSharedPreferencesHelper = SharedPreferencesUtil.getInstance(WeiApplication.getInstance());
			username = mSharedPreferencesHelper.getStringValue("username");
			psw = mSharedPreferencesHelper.getStringValue("password");
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("username", username);
			hm.put("password", Base64Util.encodeStr(psw));
			String result = getHttp2("/StoreServer/Store/VerifyAccount", hm, false);
			JSONObject jO = new JSONObject(result);
			if (jO.getString("ResultCode").equals("1000")) {
				String token = jO.getJSONObject("Data").getString("token");
				Contents.TOKEN = token;
				SignCookie.setSignToken(token);
				mSharedPreferencesHelper.putStringValue("token", token);
				rflg = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rflg;
	}

	/**
	 * Form POST to Contents.URL_HTTP plus action that adds only appkey, timestamp and digest (no
	 * token). Returns the raw body without JSON parsing or re-login, or null on a non-200 status
	 * or an exception.
	 */
	public static String getAreaHttp(String action, HashMap<String, Object> value) throws Exception {
		String resp = null;
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(
					Contents.URL_HTTP + action).openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=UTF-8");

			// 时间超时设定
			urlConnection.setConnectTimeout(15 * 1000);
			urlConnection.setReadTimeout(15 * 1000);
			String param = "";
			value.put("appkey", "88888888");
			value.put("timestamp", MUtil.getTimeStamp());
			value.put("digest", toDigest((String) value.get("timestamp")));

			Iterator iterator = value.keySet().iterator();
			while (iterator.hasNext()) {
				Object name = iterator.next();
				Object value1 = value.get(name);
				param += name.toString()
						+ "="
						+ URLEncoder.encode(value1.toString(), "UTF8")
						+ "&";
			}
			if (param.length() > 0) {
				param = param.substring(0, param.length() - 1);
			}
			PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
			out.print(param);
			out.flush();
			out.close();

			urlConnection.connect();
			if (urlConnection.getResponseCode() == 200) {
				InputStream sis = urlConnection.getInputStream();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				while ((ch = sis.read()) != -1) {
					bytestream.write(ch);
				}
				sis.close();
				urlConnection.disconnect();
				byte imgdata[] = bytestream.toByteArray();
				resp = new String(imgdata);

			} else {
				urlConnection.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

    public static String getHttpUpload(String action, Map<String, Object> value, String fileName, byte[] filebyte) throws Exception{
    	String resp = null;
    	try {
    		resp = uploadAttachment(action,  value, fileName, filebyte);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return resp;
    }
    
	/**
	 * Adds action, from and appid to the caller's map, each URL-encoded here because
	 * httpPostUpload copies values into the query string unencoded. The file name uses the
	 * one-argument URLEncoder.encode, which takes the platform default charset. Returns null only
	 * if something here throws.
	 */
	public static String uploadAttachment(String action, Map<String, Object> params, String fileName, byte[] filebyte) {
		String result = null;
		String actionName = "";
		try {
			params.put("action", URLEncoder.encode("UpLoadImage", "utf-8"));
			actionName = action;
			params.put("from", URLEncoder.encode("1", "utf-8"));
			params.put("appid", URLEncoder.encode("88888888", "utf-8"));
			Log.i(TAG, "uploadAttachment params=" + params.toString());
			fileName = URLEncoder.encode(fileName);
			result = httpPostUpload(Contents.PIC_URL_HTTP + actionName, params, fileName, filebyte);
		} catch (Exception e) {
			e.printStackTrace();
		}
 
		return result;
	} 
	
	/**
	 * Sizes the array from available() and fills it with a single read call. Returns null when the
	 * file cannot be opened or read, and closes any stream it opened.
	 */
	public static byte[] fileContent(String path) {
		byte [] data = null;
		FileInputStream input = null;
		try {
			input = new FileInputStream(path);
			data = new byte[input.available()];
			input.read(data);
		} catch(Exception e) {
			e.printStackTrace();
			data = null;
		} finally {
			if(input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}	
	
	/**
	 * Appends each param to the query string as key=value, joined first by "?" and then by "&",
	 * with no encoding; for example, {from=1} gives urlStr?from=1. The body is one multipart part
	 * named filedata holding the raw bytes. On 200 the result is the reply lines joined without
	 * separators; otherwise it is a failure text with the status code, or the exception message on
	 * error, so both cases come back as a String.
	 */
	public static String httpPostUpload(String urlStr,  Map<String, Object> params, String fileName, byte[] filecontent) {
		String result = "";
		String BOUNDARY = "******";//设置分割线
	    HttpURLConnection conn  = null;
	    String PREFIX = "--", LINE_END = "\r\n";  
	    String CONTENT_TYPE = "multipart/form-data";  
	    try {
	    	Boolean isFirst = true;
	    	if(params != null){ 
	            Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator(); 
	            while(iter.hasNext()){                      
	                Map.Entry<String, Object> entry = iter.next(); 
	                String key = entry.getKey();     
	                String val = entry.getValue().toString();
	    			
	    			if (isFirst) {
	    				urlStr = urlStr + "?" + key + "=" + val;
	    				isFirst = false;
	    			} else {
	    				urlStr = urlStr + "&" + key + "=" + val;
	    			}
	            }
	    	} 
	    	
	    	// open connection
	    	URL url = new URL(urlStr);
	    	conn = (HttpURLConnection) url.openConnection();
	    	conn.setRequestMethod("POST");  
	        conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary="+ BOUNDARY);
	        conn.setRequestProperty("Charset","UTF-8");
	        conn.setRequestProperty("Connection", "Keep-Alive");
	        conn.setReadTimeout(15 * 1000); 
	        conn.setConnectTimeout(15 * 1000); 
	        conn.setDoOutput(true); 
	        conn.setDoInput(true);  
	        conn.connect();  

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			StringBuffer sb = new StringBuffer();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			// name：上传文件的键称，filename：上传文件名称
			sb.append("Content-Disposition: form-data; name=\"filedata\"; filename=\""
					+ fileName + "\"" + LINE_END);
			sb.append("Content-Type: application/octet-stream" + LINE_END);
			sb.append(LINE_END);
			dos.writeBytes(sb.toString());

			dos.write(filecontent);
			dos.writeBytes(LINE_END);
			// Closing delimiter: "--", the boundary and "--" end the multipart body.
			dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
			dos.writeBytes(LINE_END);

			dos.flush();
			dos.close();
			int res = conn.getResponseCode();
			if (res == 200) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null){
					result = result + line;  //拼接返回结果
				}
				reader.close();
			} else {
				result = "访问失败，返回码：" + res;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = e.getMessage();
		} finally{// 释放资源
	    	try {
	    		if(conn != null)
	    			conn.disconnect();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
		return result;
	}
	
	/**
	 * Hands every hostname check to the platform's default HttpsURLConnection verifier.
	 */
	private static class MyHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	/**
	 * Rejects every client and server certificate chain by throwing, and reports no accepted
	 * issuers.
	 */
	private static class MyTrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			throw new CertificateException("Client certificate not trusted");
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			throw new CertificateException("Server certificate not trusted");
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {

			return new X509Certificate[0];
		}
	}

	/**
	 * Joins the fixed app key, the word timestamp, the given time and a fixed trailing string,
	 * then hashes the result with ZteUtil.stringToMD5. For example, time T gives
	 * "appkey88888888timestampT" followed by that string. Pass the same timestamp that is sent in
	 * the form.
	 */
	public static String toDigest(String time) {
		String resultBef = "appkey88888888timestamp" + time + "YOUR_APP_SECRET";
		return ZteUtil.stringToMD5(resultBef);
	}
	
	/**
	 * Same re-verify-and-retry logic as getHttpObject, but sent through getHttp, so getHttp2's own
	 * re-login on ResultCode 1009 can also run inside each call.
	 */
	public static String getHttpObject1(String actionName,
			HashMap<String, Object> value, Context context) throws Exception {
		try {
			if (!isNetworkActive(context)) {
				throw new Exception(context.getString(R.string.HttpUtil_no_networkt));
			}
			String results = getHttp(actionName, value);
			if (results.contains(context.getString(R.string.HttpUtil_illegal_request)) && !actionName.equals("VerifyAccount")) {
				cookicsHashMap.clear();
				getHttp("VerifyAccount", WeiApplication.getLoginvalue(context));
				results = getHttp(actionName, value);
			}
			return results;
		} catch (Exception e) {
			if (actionName.equals("GetCustomerList"))
				throw new Exception(context.getString(R.string.layout_activitycustomer_list));
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Ignores both arguments and returns an empty string.
	 */
	public static String getHttp1(String actionName,
			HashMap<String, Object> value) throws Exception {
		
		return "";
	}

}
