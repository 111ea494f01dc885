package de.rennovia.autorast;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The app's HTTP client for the backend. The string methods answer "" when the request fails, so
 * callers only have to deal with a JSONException while parsing.
 */
public class Rennovia {

	// POST the pairs form-encoded and return the response body
	public String getAllstationData(String url,
			ArrayList<NameValuePair> nameValuePairs) {
		return post(url, nameValuePairs);
	}

	// banner of one page: {"link": ..., "id": ..., "logo": ...}
	public String getBannerInfo(String url, String pageid, String devicetype) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("option", "com_rennovia"));
		nameValuePairs.add(new BasicNameValuePair("view", "bannerjson"));
		nameValuePairs.add(new BasicNameValuePair("pageid", pageid));
		nameValuePairs.add(new BasicNameValuePair("devicetype", devicetype));
		return post(url, nameValuePairs);
	}

	// plain GET
	public String getReuest(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			return readBody(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	// null when the image cannot be fetched or decoded
	public Bitmap DownloadImage(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private String post(String url, ArrayList<NameValuePair> nameValuePairs) {
		HttpURLConnection conn = null;
		try {
			// a pair without a value is sent as "name="
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : nameValuePairs) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				if (pair.getValue() != null)
					form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return readBody(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
