/*
 * Uploads a local file in two steps. UploadFile shows a progress dialog and, in an AsyncTask,
 * posts a multipart request carrying the current user and the file. When the JSON reply has status
 * 200, its data string goes to uploadResource, which registers the file through the provider under
 * parentPath and toasts the result. fileName is written by the first step's background task and
 * read by the second, so uploadResource relies on UploadFile having run first.
 */
package net.eltatra.doctor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

import net.eltatra.d2p.doctor.provider.CloudStorageProvider;
import net.eltatra.d2p.doctor.provider.impl.CloudStorageProviderImpl;
import net.eltatra.doctor.config.ServerSetting;

import org.apache.http.HttpResponse;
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

public class FileUpload{

	private Context context;
	/**
	 * The provider is bound to the user who is current when this object is created, not when an
	 * upload runs.
	 */
	CloudStorageProvider provider = new CloudStorageProviderImpl(AppUtils.getInstance().getCurrentUser());
	private String fileName = "";
	private String parentPath = "";
	
	public FileUpload(Context context,String parentPath) {
		this.context = context;
		this.parentPath = parentPath;
	}
	
	public void UploadFile(final String path){

		final ProgressDialog dlg = new ProgressDialog(context);
			dlg.setMessage("上传中...");
			dlg.show();
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				String string = null;
				HttpClient client = null;
				try {
					HttpPost httpPost = new HttpPost(ServerSetting.apply("http://203.0.113.10:8680/DoctorAPI/api/storage/upload"));
					File file = new File(path);
					// Stored in the field so that uploadResource can name the resource after the
					// uploaded file.
					fileName = file.getName();   //获得上传文件名
					MultipartEntity reqEntity = new MultipartEntity();
					reqEntity.addPart("dpnumber", new StringBody(AppUtils.getInstance().getCurrentUser()));
					reqEntity.addPart("file", new FileBody(file));
					client = new DefaultHttpClient();
					httpPost.setEntity(reqEntity);
					HttpResponse response = client.execute(httpPost);
					string = EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whether the request succeeded or threw, and releases the client's
					// connections.
					if (client != null) client.getConnectionManager().shutdown();
				}
				
				// Stays null if any step above threw.
				return string;
			}

			@Override
			protected void onPostExecute(String jsonString) {
				dlg.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					int status = jsonObject.getInt("status");
					jsonObject.getString("message");
					// Reading data throws if the key is missing, so a reply without it toasts a
					// failure even when status is 200.
					String data = jsonObject.getString("data");
					if(status == 200) {
						uploadResource(data);
					} else {
						Toast.makeText(context,"上传失败", Toast.LENGTH_LONG).show();
					}
					
				}catch(ParseException e){
					e.printStackTrace();
					Toast.makeText(context,"上传失败", Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context,"上传失败", Toast.LENGTH_LONG).show();
				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(context,"上传失败", Toast.LENGTH_LONG).show();
				}
			}
			
		}.execute();
	}
	
	public void uploadResource(final String data){
		final ProgressDialog dlg = new ProgressDialog(context);
		dlg.setMessage("正在上传数据...");
		dlg.show();
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				// A null parentPath puts the resource at the root "/". The call blocks, which is
				// why it runs off the main thread.
				return provider.createResource(fileName,(parentPath==null?"/":parentPath), data, 0);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					Toast.makeText(context, "上传成功", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(context,"上传失败", Toast.LENGTH_LONG).show();
				}
				// Any exception from dismissing the dialog is only logged, so the toast above is
				// still shown.
				try {
					dlg.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}.execute();
	}
}
