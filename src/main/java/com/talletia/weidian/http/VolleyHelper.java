/*
 * Sends form-encoded POST requests to the backend through the application's Volley queue and
 * returns the body as a string. post copies the caller's parameters and adds the shared fields:
 * app key, timestamp, digest of that timestamp, token, origin and version. It then queues a
 * StringRequest tagged with the caller's object, so cancelRequest can drop every pending request
 * with that tag. Results come back through the VolleyResponse callbacks.
 */
package com.talletia.weidian.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;
import com.talletia.weidian.util.MUtil;
import com.talletia.weidian.util.WeiApplication;
import com.talletia.weidian.util.ZteUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 通过 Volley 请求后台，公共参数与 HttpUtil.getHttp2 相同
 */
public class VolleyHelper {

	public interface VolleyResponse {
		void onSucceed(String result);

		void onFailed(String error);
	}

	/**
	 * POST 到 Contents.URL_HTTP + action，tag 用于取消
	 */
	public static void post(Object tag, String action, Map<String, String> params, final VolleyResponse response) {
		// Working on a copy leaves the caller's map untouched. The shared fields below overwrite
		// any keys of the same name in params.
		final Map<String, String> values = new HashMap<String, String>(params);
		values.put("appkey", "88888888");
		values.put("timestamp", MUtil.getTimeStamp());
		// The digest is derived from the timestamp stored just above, so these two puts must stay
		// in this order.
		values.put("digest", HttpUtil.toDigest(values.get("timestamp")));
		values.put("token", Contents.TOKEN);
		values.put("origin", "1");
		String version = ZteUtil.getVersionCode(WeiApplication.getInstance());
		// Falls back to Contents.VERSION_CODE when the lookup gives null, "Unknown" or a blank
		// string.
		if (version == null || version.equals("Unknown") || version.trim().length() <= 0) {
			version = Contents.VERSION_CODE;
		}
		values.put("v", version);

		StringRequest request = new StringRequest(Request.Method.POST, Contents.URL_HTTP + action,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						response.onSucceed(result);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// String.valueOf turns a null error message into the text "null", so
						// onFailed never receives null.
						response.onFailed(String.valueOf(error.getMessage()));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley form-encodes this map as the POST body.
				return values;
			}

			// 未声明编码时按 UTF-8 解析
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
				String parsed;
				try {
					// Uses the charset from the response headers, or UTF-8 when none is declared.
					// If the declared charset is unsupported, the catch decodes with the platform
					// default instead.
					parsed = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					parsed = new String(networkResponse.data);
				}
				// Parsing the cache headers lets Volley cache the response as the server's headers
				// allow.
				return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(networkResponse));
			}
		};
		request.setTag(tag);
		WeiApplication.getInstance().getRequestQueue().add(request);
	}

	public static void cancelRequest(Object tag) {
		WeiApplication.getInstance().getRequestQueue().cancelAll(tag);
	}
}
