/*
 * Uploads one local file as a multipart POST and returns the first URL from the server's JSON
 * reply, or null if anything fails. The path becomes a file part named "images" next to a fixed
 * text part. The reply is read as UTF-8, logged and parsed with Gson into a map whose values are
 * URL lists. The HTTP client is shut down in the finally block whether the call succeeds or not.
 */
package net.eltatra.doctor.utils;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import net.eltatra.doctor.config.ServerSetting;

public class UploadImageUtil {

	public static String uploadImage(String path) {
		// url stays null when the parsed map has no entries, so an empty JSON object also returns
		// null.
		String url = null;
		HttpClient client = null;
		
		try {
			HttpPost httpPost = new HttpPost(ServerSetting.apply("http://203.0.113.10:8680/DoctorAPI/api/upload/images"));
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("thumbnail", new StringBody("s"));

			File file = new File(path);
			multipartEntity.addPart("images", new FileBody(file));

			client = new DefaultHttpClient();
			httpPost.setEntity(multipartEntity);

			HttpResponse resp = client.execute(httpPost);
			String result = EntityUtils.toString(resp.getEntity(), "UTF-8");
			LogUtil.i("UploadImageUtil", "path:" + path + ",result:" + result);

			Gson gson = new Gson();
			// A reply of "null" makes the map null, and an entry with an empty list makes get(0)
			// throw; in both cases the catch block returns null.
			Map<String, List<String>> pathUrlsMap = gson.fromJson(result, Map.class);
			
			// Only the first URL of the first entry is used
			if (pathUrlsMap.values().size() > 0) {
				for (List<String> urls : pathUrlsMap.values()) {
					url = urls.get(0);
					break;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return url;
	}
}
