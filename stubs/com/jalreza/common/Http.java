/* Stand-in for the mediation SDK's HTTP helper: a plain HttpURLConnection GET. */
package com.jalreza.common;

import android.content.Context;
import android.webkit.WebSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {
	public static String getUA(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}

	/** GETs the url; the body on HTTP 200, null on any failure. */
	public static String getHttp(String url, int timeoutSeconds, String userAgent) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeoutSeconds * 1000);
			conn.setReadTimeout(timeoutSeconds * 1000);
			if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.d(e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
