/*
 * Backs up the device's contacts to cloud storage and restores them from a downloaded text file.
 * On backup, getContact flattens every contact into "name,firstNumber" lines in contactsText. The
 * click handler writes that text to a cache file, and UploadFile posts it as multipart data. On a
 * status-200 reply, uploadResource registers the returned id under the current directory. On
 * restore, FileDownloader fetches a file, and each "name,number" line is inserted as a new contact
 * by addContacts. The fields contactsText, fileNameString and add_net carry state between these
 * steps.
 */
package net.eltatra.doctor.activity.cloud;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.CloudDirectory;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.dao2.StorageApi;
import net.eltatra.doctor.dao2.StorageApiImpl;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.FileDownloader;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;

import org.apache.http.HttpEntity;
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

public class PhoneBookActivity extends BaseActivity{

    @FieldOrdinal(R.id.cloud_layout_save)
    private RelativeLayout backupBtn;

    @FieldOrdinal(R.id.cloud_layout_resave)
    private RelativeLayout restoreBtn;

	@FieldOrdinal(R.id.about_btn_back)
	private ImageButton btn_back;
	
	private CloudDirectory directory;
	
	/**
	 * Download source for restore. After every upload response it is replaced by that response's
	 * "message" field, so later restores in the same instance fetch from whatever the server
	 * returned.
	 */
	String add_net = "http://203.0.113.10:8680/upload/upload/1/6845530015822494";
	/**
	 * Directory and local path handed to FileDownloader on restore.
	 */
	String add_dir = "sdcard/";
	String add_native = "sdcard/test.txt";
	
	/**
	 * Rebuilt from scratch by each getContact call and read right after by the backup click
	 * handler.
	 */
	public String contactsText;
	StorageApi provider = new StorageApiImpl(PrefsHelper.getInstance().getCurrentUser());
	
    /**
     * Set to the uploaded file's name in UploadFile's background thread, then used as the resource
     * name by uploadResource. It keeps this default only if the upload fails before reaching that
     * line.
     */
    public String fileNameString = "文件";
	
	/**
	 * Runs the HTTP upload off the UI thread while a loading dialog is shown. The result is parsed
	 * on the UI thread afterwards.
	 */
	private void UploadFile(final String path) {
		final ProgressDialog progressDialog = new LoadingDialog(PhoneBookActivity.this, "上传中...");
		progressDialog.show();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String strResult = null;
				HttpClient httpClient = null;
				try {
					// The endpoint goes through ServerSetting.apply before use. The multipart body
					// carries the current user as "dpnumber" and the file itself as "file".
					HttpPost httpPost = new HttpPost(ServerSetting.apply("http://203.0.113.10:8680/DoctorAPI/api/storage/upload"));

					File file = new File(path);
                    fileNameString = file.getName();
					MultipartEntity mpEntity = new MultipartEntity();
					StringBody userIdBody = new StringBody(PrefsHelper.getInstance().getCurrentUser());
					mpEntity.addPart("dpnumber", userIdBody);
					FileBody fileBody = new FileBody(file);
					mpEntity.addPart("file", fileBody);

					httpClient = new DefaultHttpClient();
					httpPost.setEntity(mpEntity);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					// The response body is read as UTF-8. Any exception leaves strResult null.
					strResult = EntityUtils.toString(httpEntity, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Shutting down the connection manager releases the client's connections
					// whether the request succeeded or threw.
					if (httpClient != null) httpClient.getConnectionManager().shutdown();
				}
				// The local file is deleted after the attempt whatever the outcome, so a failed
				// backup has to be regenerated from the contacts.
				new File(path).delete();
				return strResult;
			}

			@Override
			protected void onPostExecute(String result) {
				// A null result from a failed request makes the JSONObject constructor throw. That
				// exception, like a missing key, ends in the "contacts backup failed" toast.
				try {
					JSONObject jObject;
					jObject = new JSONObject(result);
					int status = jObject.getInt("status");
					String message = jObject.getString("message");
					String uploadData = jObject.getString("data");
					LogUtils.e("===================", "status:" + status);
					LogUtils.e("===================", "message:" + message);
					LogUtils.e("===================", "data:" + uploadData);
					add_net = message;
					// Only status 200 moves on to registering the resource. Other statuses just
					// log, and the dialog is still dismissed in finally.
					if (status == 200) {
						// 上传资源信息
						uploadResource(uploadData);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "通讯录备份失败", Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "通讯录备份失败", Toast.LENGTH_LONG).show();
				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "通讯录备份失败", Toast.LENGTH_LONG).show();
				} finally {
					progressDialog.dismiss();
				}
			}

		}.execute();
	}

	/**
	 * Inserts one contact. The raw contact row is inserted first because both data rows need its
	 * id. One data row holds the name as GIVEN_NAME, and the other holds the number typed as home.
	 */
	private void addContacts(String name,String phone) {
		ContentValues values = new ContentValues();

		  Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
		  long rawContactId = ContentUris.parseId(rawContactUri);
		   
		   
		  // The same ContentValues is reused, so clearing it keeps keys from the previous insert
		  // out of the next row.
		  values.clear();
		  values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);  
		  values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);    
		  values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,name);   
		  getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		   
		  values.clear();
		  values.put(ContactsContract.Data.RAW_CONTACT_ID,rawContactId);
		  values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		  values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
		  values.put(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
		  getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}
	
	//上传视频/图片/文件的唯一标识Guid
	private void uploadResource(final String uploadId) {
		final ProgressDialog progressDialog = new LoadingDialog(PhoneBookActivity.this, "正在上传数据...");
		progressDialog.show();
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
                return provider.createResource(fileNameString, directory == null ? "/" : directory.getGuid(), uploadId, 0);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					Toast.makeText(getApplicationContext(), "通讯录备份成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "通讯录备份失败", Toast.LENGTH_LONG).show();
				}
				LogUtils.e("+++++++++", "isUpload:" + result);
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	/**
	 * Walks all contacts and builds one line per contact. For example, a contact N with numbers
	 * 111 and 222 gives "N,111\r\n", and a contact with no number gives "N\r\n". If there are no
	 * contacts, contactsText stays empty.
	 */
	public void getContact(){
		contactsText = "";
		Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
								null, null, null);
		if (cursor.moveToFirst()) {
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			
			int displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			do {

			String contactId = cursor.getString(idColumn);
			String disPlayName = cursor.getString(displayNameColumn);
			contactsText += disPlayName;
			
			// HAS_PHONE_NUMBER is 0 or 1. Phones are queried per contact only when it is set.
			int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			
			if (phoneCount > 0) {
				//得到手机号码
				Cursor phones = getContentResolver().query(
														ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
														null, 
														ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, 
														null,
														null);
				
				int i = 0;
				if (phones.moveToFirst()) {
					
					do{
						i++;
						String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						
						// Only the first phone number is kept in the backup text; later numbers
						// are printed to stdout and dropped.
						if (i == 1) {
							contactsText += "," + number;
						}

						System.out.println(number);
						
					} while (phones.moveToNext());
					
				}
				phones.close();
			}
			// CRLF line ends match the restore side, which splits on "\r?\n".
			contactsText += "\r\n";
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_phone_book);
		Intent in = getIntent();
		directory = (CloudDirectory) in.getSerializableExtra("directory");
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneBookActivity.this.finish();
			}
		});
		
		backupBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Contacts are gathered synchronously on the UI thread before anything is written.
				getContact();
				File file = new File(PhoneBookActivity.this.getCacheDir(), "test.txt");

				try {
					FileOutputStream fos = new FileOutputStream(file);
					// getBytes uses the platform default charset, and restore decodes with the
					// same default, so the two sides must change together.
					fos.write(contactsText.getBytes());
					fos.close();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "通讯录备份失败", Toast.LENGTH_LONG).show();
					// Returning here keeps a partial or missing file from being uploaded.
					return;
					
				}
				UploadFile(file.getAbsolutePath());
			}
		});
		
		restoreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The downloader gets the URL, directory and local path fields. The code then
					// reads /sdcard/test.txt straight away as the restore source.
					FileDownloader fileDownloader = new FileDownloader(PhoneBookActivity.this, add_net, add_dir, add_native);
					fileDownloader.DownLoadFile();
					
		            File file = new File("/sdcard/test.txt");
					InputStream inputStream = new FileInputStream(file);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					// The file is read in 5120-byte chunks into memory, then turned into a string.
					byte[] buffer = new byte[5 * 1024];
					int len = 0;
					try {
						while ((len = inputStream.read(buffer)) != -1) {
							byteArrayOutputStream.write(buffer, 0, len);
						}
					} finally {
						inputStream.close();
					}
					byteArrayOutputStream.close();
					
					String res = byteArrayOutputStream.toString();
					String[] strings = res.split("\r?\n");
					
					for (int i = 0; i < strings.length; i++) {
						// Lines without a comma, such as contacts backed up without a number, are
						// skipped. Otherwise the text before the first comma is the name and the
						// text after it is the phone.
						if (strings[i].indexOf(",") >= 0 ){
							String[] sub = strings[i].split(",");
						    addContacts(sub[0],sub[1]);	
						}
					}
					
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), "通讯录恢复失败", Toast.LENGTH_LONG).show();
					
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("通讯录");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("通讯录");//统计页面。
	}
}
