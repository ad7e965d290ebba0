/*
 * Collects a written feedback message, with an optional cropped photo, and posts it to the
 * feedback server. Tapping the image area opens a two-choice dialog: the camera result or the
 * gallery URI is sent to a crop activity, and the cropped bitmap is saved as a JPEG whose path
 * goes into header_path. On submit, an empty header_path sends the text alone through
 * uploadFredBack. Otherwise UploadFile first uploads the image as multipart and passes the server
 * reply, with its quotes stripped, to uploadFredBack as the image value. A speech dialog appends
 * recognized text to the input field.
 */
package net.eltatra.doctor.activity.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.yunzhisheng.basic.USCRecognizerDialog;
import cn.yunzhisheng.basic.USCRecognizerDialogListener;
import cn.yunzhisheng.common.USCError;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.KeyValuePair;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.dialog.ItemsSelectDialog;
import net.eltatra.doctor.dialog.ItemsSelectDialog.OnItemsSelectListener;
import net.eltatra.doctor.util.FileUtils;
import net.eltatra.doctor.util.FileUtils.DirectoryType;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.ImageUtil;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.widget.AsyncImageView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class FredBackActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Request codes matched in onActivityResult; the crop step uses the literal code 3, so these
	 * must not be set to 3.
	 */
	private static final int SELECT_CAMER = 98;
	private static final int SELECT_PICTURE = 99;
	private RelativeLayout image_Layout;
	private AsyncImageView imageView;
	private EditText fredback_input;
	private TextView text_Image;
	/**
	 * Camera output target, created fresh on each camera choice; onActivityResult reads it only
	 * after a RESULT_OK capture.
	 */
	private  File photeFile = null;
	/**
	 * An empty string means no image is attached, and submit branches on it; a capture sets it to
	 * the camera path, and a finished crop replaces it with the saved JPEG path.
	 */
	private String header_path = "";
	private ImageButton btn_back;
	private Button btn_submit;
	private ImageButton btn_addVoice;
	private ProgressDialog dlg;

	/**
	 * Recycles the bitmap shown in imageView and nulls the field, so the image view is unusable
	 * afterwards; each call site here finishes the activity right after.
	 */
	private void clearBitMap() {
		if(imageView != null){
			try {
				BitmapDrawable bmpDraw = (BitmapDrawable)imageView.getDrawable();
				// A drawable of another type already fails the cast above with a
				// ClassCastException, which the catch swallows.
				if(bmpDraw instanceof BitmapDrawable){
					bmpDraw.setCallback(null);
					if(bmpDraw.getBitmap() != null){
						bmpDraw.getBitmap().recycle();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			imageView = null;
		}
	}
	
	/**
	 * All five clickable views share this activity as listener, and onClick tells them apart by
	 * view id.
	 */
	private void initView(){
		btn_back = (ImageButton) findViewById(R.id.about_btn_back);
		fredback_input =  (EditText)findViewById(R.id.fredback_input);
		btn_addVoice = (ImageButton) findViewById(R.id.setting_add__voice);
		image_Layout = (RelativeLayout)findViewById(R.id.image_Layout);
		imageView = (AsyncImageView)findViewById(R.id.fredback_image);
		text_Image = (TextView)findViewById(R.id.text_iamge);
		btn_submit = (Button)findViewById(R.id.btn_add_review);
		
		btn_back.setOnClickListener(this);
		btn_addVoice.setOnClickListener(this);
		image_Layout.setOnClickListener(this);
		imageView.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}
	
	/**
	 * Sends the form fields on a background thread, and the UI-thread completion always shows the
	 * success toast and closes the screen, whatever HttpUtil.doPost returned.
	 */
	private void uploadFredBack(final String content,final String currentTime,final String imageUrl,final ProgressDialog dlg) {
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				Map<String, String> pares = new HashMap<String, String>();
				pares.put("dpnumber", PrefsHelper.getInstance().getCurrentUser());
				pares.put("content", content);
				// With an empty imageUrl the image key is left out of the form entirely.
				if(!imageUrl.equals("")){
					pares.put("image", imageUrl);
				}
				// currentTime is the caller's System.currentTimeMillis() rendered as a string, for
				// example "1700000000000".
				pares.put("createat",currentTime);
				pares.put("remark","意见反馈");
				return HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/appreview/create",
						pares);
			}
			
			protected void onPostExecute(String result) {
				Toast.makeText(
						FredBackActivity.this.getApplicationContext(),
						"反馈提交成功，谢谢您的宝贵意见!", Toast.LENGTH_LONG)
						.show();
				// Any failure from dismiss is caught, so the toast is already shown and finish()
				// below still runs.
				try {
					dlg.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The preview bitmap is recycled only when an image was part of the submission.
				if(!imageUrl.equals("")){
					clearBitMap();
				}
				FredBackActivity.this.finish();
			
			};
		}.execute();
	}
	
	
	
	/**
	 * Shows a progress dialog, then uploads the file in a two-part multipart body, dpnumber plus
	 * the file itself, to the upload address returned by ServerSetting.apply.
	 */
	public void UploadFile(final String path, final String content,final String currentTime) {
        final ProgressDialog dlg = new ProgressDialog(this);
		dlg.setMessage("正在提交您的反馈...");
		dlg.show();
		
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
                String uploadResult = null;
				HttpClient client = new DefaultHttpClient();

				try {
					HttpPost filePost = new HttpPost(ServerSetting.apply("http://203.0.113.10:8680/DoctorAPI/api/upload/file"));

					File file = new File(path);

					MultipartEntity multipartContent = new MultipartEntity();
					multipartContent.addPart("dpnumber", new StringBody(PrefsHelper.getInstance().getCurrentUser()));
					multipartContent.addPart("file", new FileBody(file));

					filePost.setEntity(multipartContent);

					HttpResponse httpResponse = client.execute(filePost);
					HttpEntity resEntity = httpResponse.getEntity();

					// The reply body is read as UTF-8, and any exception on the way leaves
					// uploadResult null.
					uploadResult = EntityUtils.toString(resEntity, HTTP.UTF_8);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Shutting down in finally releases this call's client on both success and
					// failure.
					client.getConnectionManager().shutdown();
				}
				return uploadResult;
			}
			
			// Both branches hand the same dialog on to uploadFredBack, which finishes the activity
			// when its own post returns; a blank reply only adds an upload-failed toast.
			protected void onPostExecute(String result) {

				try {
					if(StringUtils.isNullOrBlank(result)){
						uploadFredBack(content, currentTime,result.replace("\"", ""), dlg);
						Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_LONG).show();
					}else{
						uploadFredBack(content, currentTime,result.replace("\"", ""), dlg);
					}
					dlg.dismiss();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			};
		}.execute();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Gallery result: the picked URI goes to a 300 by 300 crop, and its output comes back
		// under request code 3.
		case SELECT_PICTURE:
			if(data != null){
				Uri photoUri = data.getData();
				try {
					startActivityForResult(ImageUtil.getCropIntent(this, photoUri, 300, 300), 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case SELECT_CAMER:
			// Camera result: the file's resolved path is stored in header_path before cropping, so
			// a cancelled crop still leaves that path to be submitted.
			if(photeFile != null && resultCode == RESULT_OK){
				String path = ImageUtil.getPathByCameraFile(this, photeFile); 
				header_path = path;
				 startActivityForResult(ImageUtil.getCropIntent(path, 300, 300), 3); 
			}
			break;
		// The crop returns a bitmap in the "data" extra, which is written as an 80-quality JPEG to
		// a fixed name, overwriting any earlier crop.
		case 3: // cropped image returned
			if(data != null){
				Bitmap bitmap = data.getExtras().getParcelable("data");
				header_path = FileUtils.getDirectory(DirectoryType.IMAGE) + File.separator + "selfheader.jpg";
				OutputStream output = null;
				try {
					output = new FileOutputStream(header_path);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// If opening the stream failed, output is null here and the resulting
					// exception is caught by this inner handler.
					try {
						output.flush();
						output.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// The cropped bitmap becomes the preview, and the placeholder label is hidden.
				imageView.setImageBitmap(bitmap);
	            text_Image.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_btn_back:
				this.clearBitMap();
				FredBackActivity.this.finish();
			break;
		// The image area and the image itself open the same choice dialog.
		case R.id.image_Layout:{
			ItemsSelectDialog dialog = new ItemsSelectDialog(this, "",StringUtils.packKeyValuePairArray("拍照","从相册选择"));
			dialog.show();	
			dialog.setOnItemsSelectListener(new OnItemsSelectListener() {
				
				@Override
				public void hander(KeyValuePair<String, Integer> data) {
					if(data.getValue() == 0){
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
						photeFile= new File(FileUtils.getDirectory(DirectoryType.IMAGE),StringUtils.generateGUID() + ".jpg");   
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);   
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photeFile));   
						startActivityForResult(intent, SELECT_CAMER);
					}else if(data.getValue() == 1){
						Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
						galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
						galleryIntent.setType("image/*");    
			        	startActivityForResult(Intent.createChooser(galleryIntent, "选择图片"), SELECT_PICTURE);
					}
				}
			});
		}  
			break;
		// Speech input at a 16000 Hz sample rate with the "general" engine; each partial result is
		// appended to the current text, and onEnd ignores errors.
		case R.id.setting_add__voice:
				// 语音
				USCRecognizerDialog dlg = new USCRecognizerDialog(FredBackActivity.this, "YOUR_USC_APP_KEY");
				dlg.setListener(new USCRecognizerDialogListener() {

					@Override
					public void onEnd(USCError error) {

					}

					@Override
					public void onResult(String result, boolean isLast) {
							FredBackActivity.this.fredback_input.setText(fredback_input.getText() + result);
					}
				});
				dlg.setSampleRate(16000);
				dlg.setEngine("general");
				dlg.show();
			break;
		case R.id.fredback_image:{
			ItemsSelectDialog dialog = new ItemsSelectDialog(this, "",StringUtils.packKeyValuePairArray("拍照","从相册选择"));
			dialog.show();	
			dialog.setOnItemsSelectListener(new OnItemsSelectListener() {
				
				@Override
				public void hander(KeyValuePair<String, Integer> data) {
					if(data.getValue() == 0){
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
						photeFile= new File(FileUtils.getDirectory(DirectoryType.IMAGE),StringUtils.generateGUID() + ".jpg");   
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);   
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photeFile));   
						startActivityForResult(intent, SELECT_CAMER);
					}else if(data.getValue() == 1){
						Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
						galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
						galleryIntent.setType("image/*");    
			        	startActivityForResult(Intent.createChooser(galleryIntent, "选择图片"), SELECT_PICTURE);
					}
				}
			});
		}
            break;
		// Blank trimmed text is refused with a toast whether or not an image is attached.
		case R.id.btn_add_review:
				if(header_path.equals("")){
					if(fredback_input.getText().toString().trim().equals("")){
						Toast.makeText(getApplicationContext(), "亲，您还没填写意见呢!", Toast.LENGTH_SHORT).show();
					}else{
					// Text-only path: the image value is "" and the activity's dlg field is passed
					// along.
					uploadFredBack(fredback_input.getText().toString().trim(),System.currentTimeMillis()+"",
							"",this.dlg);
					}
				}else{
					if(fredback_input.getText().toString().trim().equals("")){
						Toast.makeText(getApplicationContext(), "亲，您还没填写意见呢!", Toast.LENGTH_SHORT).show();
					}else{
					// Image path: UploadFile creates its own progress dialog.
					UploadFile(header_path,fredback_input.getText().toString().trim(),System.currentTimeMillis()+"");
					}
				}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_fredback);
		initView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Page tracking is ended here and started in onResume, so every visible period is counted
		// once.
		MobclickAgent.onPageEnd("意见反馈");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("意见反馈"); // 统计页面
	}
}
