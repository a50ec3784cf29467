/*
 * Lets Volley's HurlStack send requests over OkHttp. HurlStack still builds and reads each
 * HttpURLConnection, but createConnection now gets it from an OkUrlFactory that wraps the given
 * client.
 */
package com.talletia.weidian.http;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley 的 HttpStack，连接由 OkHttp 打开
 */
public class OkHttpStack extends HurlStack {

	private final OkUrlFactory mFactory;

	public OkHttpStack(OkHttpClient client) {
		mFactory = new OkUrlFactory(client);
	}

	@Override
	protected HttpURLConnection createConnection(URL url) throws IOException {
		return mFactory.open(url);
	}
}
