/*
 * Checks for a newer app build: isNewVer downloads a text file from Contents.url_update, and run()
 * uses compareVersion to compare the part before '#' with the installed versionName. A newer
 * server version posts what 100 with the whole downloaded text; anything else posts what 101, and
 * that includes a reply without '#' and any exception.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.talletia.weidian.util.Contents;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateThread extends PublicThread {

	public UpdateThread(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		super.run();

		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),
					0);
			String version = info.versionName;

			String data = isNewVer(mContext);

			if (data.contains("#")) {
				String[] dataArr = data.split("#");
				// the part before '#' is the server's version name
				if (compareVersion(dataArr[0], version) > 0) {
					sendMessage(100, data, 0, 0);
				} else {
					sendMessage(101, "", 0, 0);
				}
			} else {
				// With no '#', the raw text is still passed as obj, unlike the other 101 cases,
				// which send an empty string.
				sendMessage(101, data, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(101, "", 0, 0);
			e.printStackTrace();
		}
	}

	/**
	 * Compares dot-separated versions part by part and treats missing parts as "0"; numeric parts
	 * compare as longs and others as strings. For "1.10" against "1.9" the first parts tie and 10
	 * > 9 gives a positive result, while "1.0" against "1" returns 0.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			int c;
			try {
				c = Long.valueOf(x).compareTo(Long.valueOf(y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public static String isNewVer(Context mContext) throws Exception {
		String path = Contents.url_update + "/mobile/android/update.txt";
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream is = null;
		try {
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			int len = conn.getContentLength();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[1024];

			int sum = 0; // 读取的总长度
			int n;
			// With a known length, each read asks for at most the bytes still remaining and the
			// loop stops at len; when the length is unknown (-1), it reads 1024-byte chunks until
			// read returns -1.
			while (len < 0 || sum < len) {
				// 每次读取的长度小于总长度，继续读取，直到全读出来
				int max = len < 0 ? b.length : Math.min(b.length, len - sum);
				n = is.read(b, 0, max);
				if (n == -1) {
					break;
				}
				out.write(b, 0, n);
				sum += n;
			}

			// The bytes are decoded as GBK, so the file is read in that charset.
			return new String(out.toByteArray(), "gbk");
		} finally {
			if (is != null) {
				is.close();
			}
			// Runs on both success and failure; it closes the stream if one was opened and
			// releases the connection.
			conn.disconnect();
		}
	}

}
