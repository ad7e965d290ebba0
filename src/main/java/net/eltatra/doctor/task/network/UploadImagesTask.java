/*
 * Uploads each given file path as an images part of one multipart POST, together with a thumbnail
 * flag, and parses the JSON reply into a map. Null is returned if building, sending or parsing
 * throws.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.task.BaseTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 上传图像
 */
public class UploadImagesTask extends BaseTask<String, Void, Map<String, List<String>>> {

    @Override
    protected Map<String, List<String>> _doInBackground(String... params) {
        try {
            HttpPost httppost = new HttpPost(ServerSetting.apply("http://203.0.113.20:8680/DoctorAPI/api/upload/images"));

            MultipartEntity reqEntity = new MultipartEntity();

            /** 是否生成缩略图 */
            reqEntity.addPart("thumbnail", new StringBody("s"));
            // Each path becomes its own part under the same images name; with no paths, only the
            // thumbnail part is sent.
            for (String filepath : params) {
                File file = new File(filepath);
                reqEntity.addPart("images", new FileBody(file));
            }
            HttpClient client = new DefaultHttpClient();
            httppost.setEntity(reqEntity);
            String result;
            try {
                HttpResponse response = client.execute(httppost);
                result = EntityUtils.toString(response.getEntity(), "UTF-8");
            } finally {
                // Shutting down the connection manager in finally releases the connection even
                // when execute or reading the body throws.
                client.getConnectionManager().shutdown();
            }
            Gson gson = new Gson();
            // Gson parses into a raw Map, so the value objects follow the JSON; a JSON array, for
            // example, becomes a list.
            return gson.fromJson(result, Map.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
