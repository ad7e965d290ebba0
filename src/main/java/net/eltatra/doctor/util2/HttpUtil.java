/*
 * Sends GET requests, form POSTs and multipart uploads over HttpURLConnection, and hands back the
 * reply. Each request gets its connection from open, which sets 30-second connect and read
 * timeouts. Most calls then drain the reply through read into one byte array, which the caller
 * decodes. No state is kept between calls, and each one blocks the calling thread until the reply
 * ends.
 */
package net.eltatra.doctor.util2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import net.eltatra.doctor.application.DoctorApplication;
import net.eltatra.doctor.config.ServerSetting;

/**
 * The app's HTTP calls. Every address goes through ServerSetting. A call returns the reply body,
 * or null when the request fails or the server answers with an error status.
 */
public class HttpUtil {

	private static final int TIMEOUT = 30000;

	public static String doPost(String url, Map<String, String> params) {
		return doPost(url, params, "UTF-8");
	}

	public static String doPost(String url, Map<String, String> params, String charset) {
		try {
			HttpURLConnection conn = open(url);
			// Enabling output makes HttpURLConnection send the request as a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			OutputStream out = conn.getOutputStream();
			// The params are form-encoded, and their bytes are taken in the same charset that the
			// header names; the reply is decoded in that charset too.
			out.write(encode(params, charset).getBytes(charset));
			out.close();
			return new String(read(conn), charset);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String doGet(String url) {
		byte[] body = getByteFromHttps(url);
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}

	public static String doGet(String url, Map<String, String> params) {
		if (params != null) {
			// Params follow '&' when the URL already has a query, else '?' starts one:
			// "list?page=2" with {q: "a b"} becomes "list?page=2&q=a+b".
			url += (url.contains("?") ? "&" : "?") + encode(params, "UTF-8");
		}
		return doGet(url);
	}

	public static byte[] getByteFromHttps(String url) {
		try {
			return read(open(url));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike the other calls, this one throws on failure instead of returning null, and the caller
	 * must close the stream.
	 */
	public static InputStream getInputStreamFromUrl(String url) throws IOException {
		return open(url).getInputStream();
	}

	public static String uploadFileClient(File file, String partName, String url) {
		HttpEntity entity = MultipartEntityBuilder.create().addBinaryBody(partName, file).build();
		try {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			// The multipart content type carries the boundary that the entity writes, so it has to
			// come from the entity.
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = conn.getOutputStream();
			entity.writeTo(out);
			out.close();
			return new String(read(conn), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isNetworkAvailable() {
		return PrefsHelper.isNetworkAvailable(DoctorApplication.mContext);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.apply(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static byte[] read(HttpURLConnection conn) throws IOException {
		// getInputStream throws IOException for statuses of 400 and above, which is how callers
		// reach their null return.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toByteArray();
	}

	private static String encode(Map<String, String> params, String charset) {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				try {
					query.append(URLEncoder.encode(param.getKey(), charset)).append('=')
							.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), charset));
				} catch (IOException e) {
					// An unsupported charset is rethrown unchecked, so it escapes the callers'
					// IOException catch.
					throw new IllegalArgumentException(e);
				}
			}
		}
		return query.toString();
	}
}
