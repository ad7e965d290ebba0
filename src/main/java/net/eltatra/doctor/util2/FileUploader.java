/*
 * Uploads a local file in two background steps and reports the outcome with toasts. UploadFile
 * sends the file as a multipart POST and parses the JSON reply. When the reply's status is 200, it
 * passes the reply's "data" string to uploadResource. uploadResource then registers that data
 * through the StorageApi under parentPath, or under "/" when parentPath is null. The two steps
 * share the fileName field, which UploadFile sets and uploadResource reads. Each step shows its
 * own progress dialog and dismisses it when its result arrives on the main thread.
 */
package net.eltatra.doctor.util2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.dao2.StorageApi;
import net.eltatra.doctor.dao2.StorageApiImpl;

import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {

    /**
     * Written by UploadFile's background task and read by uploadResource, so calling
     * uploadResource on its own sends the empty default as the resource name.
     */
    private String fileName = "";
    private String parentPath = "";
    /**
     * Bound to the user who is current when the constructor runs; later user changes do not affect
     * it.
     */
    StorageApi provider;

    private Context context;

    public FileUploader(Context context, String parentPath) {
        provider = new StorageApiImpl(PrefsHelper.getInstance().getCurrentUser());
        this.context = context;
        this.parentPath = parentPath;
    }

    /**
     * The dialog appears before the task starts, and onPostExecute dismisses it. The POST runs in
     * doInBackground, and its reply is parsed on the main thread.
     */
    public void UploadFile(final String path) {
        final ProgressDialog dlg = new ProgressDialog(context);
        dlg.setMessage("上传中...");
        dlg.show();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                HttpClient httpclient = null;
                try {
                    HttpPost postRequest = new HttpPost(
                            ServerSetting.apply("http://203.0.113.10:18680/DoctorAPI/api/storage/upload"));
                    File file = new File(path);
                    // Stored before the request is sent, so the name is set even when the upload
                    // itself fails.
                    fileName = file.getName();

                    MultipartEntity reqEntity = new MultipartEntity();
                    // Two parts are sent: "dpnumber" carries the current user, and "file" carries
                    // the file contents.
                    reqEntity.addPart("dpnumber", new StringBody(PrefsHelper.getInstance().getCurrentUser()));
                    reqEntity.addPart("file", new FileBody(file));
                    httpclient = new DefaultHttpClient();
                    postRequest.setEntity(reqEntity);
                    // The reply body is decoded as UTF-8. Any exception, including network or file
                    // errors, makes the task return null.
                    result = EntityUtils.toString(httpclient.execute(postRequest).getEntity(), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                } finally {
                    if (httpclient != null) {
                        // Runs whether or not execute succeeded, releasing the client's
                        // connections after every attempt.
                        httpclient.getConnectionManager().shutdown();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // A null result or a reply lacking "status" or "data" ends in one of the catch
                    // branches below. The JSONException and NullPointerException branches both
                    // show the failure toast.
                    JSONObject respResult = new JSONObject(result);
                    int status = respResult.getInt("status");
                    respResult.getString("message");
                    String data = respResult.getString("data");
                    // Only status 200 continues to the second step. For example, a reply with
                    // status 500 shows the failure toast and never calls uploadResource.
                    if (status == 200) {
                        uploadResource(data);
                    } else {
                        Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
                    }
                } catch (org.apache.http.ParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
                } finally {
                    // Placed in finally, so the dialog closes on success, on a non-200 status and
                    // on every caught exception.
                    dlg.dismiss();
                }

            }
        }.

                execute();
    }

    /**
     * Second step: creates the storage record for the uploaded file in the background. It toasts
     * success or failure from the Boolean that createResource returns.
     */
    public void uploadResource(final String data) {
        final ProgressDialog dlg = new ProgressDialog(context);
        dlg.setMessage("正在上传数据...");
        dlg.show();

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // A null parentPath becomes the root "/", while any other value, including "", is
                // passed through unchanged.
                String directory = parentPath == null ? "/" : parentPath;
                return provider.createResource(fileName, directory, data, 0);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    Toast.makeText(context, "上传成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
                }
                // An exception thrown while dismissing is printed and not rethrown, so the toast
                // above still stands.
                try {
                    dlg.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.execute();
    }
}
