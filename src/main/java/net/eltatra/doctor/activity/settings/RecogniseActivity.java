/*
 * Lets the user pick images from an album screen or the camera, shows each as a thumbnail, and
 * uploads them with the current user as one multipart POST. onCreate seeds dataList with a
 * placeholder, and initView wires the clicks. A tap on the image or on the upload button opens
 * getImage's menu. onActivityResult appends the chosen paths to imageList and sets the button to
 * the send label, which doubles as state, so the next press runs uploadFiles. On a non-blank
 * response it returns a pending status to the caller and finishes.
 */
package net.eltatra.doctor.activity.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.image.AlbumActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.dialog.MenuDialog;
import net.eltatra.doctor.dialog.MenuItem2;
import net.eltatra.doctor.util.FileUtils;
import net.eltatra.doctor.util2.BitmapUtil2;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.ImageUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.ViewUtils;
import net.eltatra.doctor.widget.AsyncImageView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RecogniseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Result code passed to setResult after a successful upload, together with a "status" extra.
	 */
	public static final int STATUS_RESULT = 1200;
	private TextView reconse_status;
	private ImageButton btn_back;
	private Button btn_upload;

	/**
	 * Holds the "camera_default" placeholder added in onCreate; getIntentArrayList strips it
	 * before the list goes to AlbumActivity, and it is cleared after an album result.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Camera output target, assigned just before the capture starts and read back in
	 * onActivityResult, which skips the camera branch while it is still null.
	 */
	File file = null;
	private static final int SELECT_PICTURE = 99;
	private static final int SELECT_CAMER = 98;
	/**
	 * Paths that uploadFiles sends; each camera or album result appends to it, and only a
	 * successful upload clears it.
	 */
	private ArrayList<String> imageList = new ArrayList<String>();

	private AsyncImageView imageView;

	/**
	 * Appends an 80dp square thumbnail with 10dp side margins to the container. Failures are
	 * caught here (exceptions toast, OutOfMemoryError is only printed), so callers still add the
	 * path to imageList even if no thumbnail appears.
	 */
	private void addImage(String path) {
		try {
		LinearLayout imageLayout = (LinearLayout) findViewById(R.id.illcase_affix_container);
		ImageView iv = new ImageView(this);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewUtils.convertDipToPixels(getResources(), 80), ViewUtils.convertDipToPixels(getResources(), 80));
		llp.setMargins(ViewUtils.convertDipToPixels(getResources(), 10), 0, ViewUtils.convertDipToPixels(getResources(), 10), 0);
		iv.setLayoutParams(llp);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(path), iv, ImageLoader2.getDefaultDisplayOptions());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		imageLayout.addView(iv);
		}catch (Exception e) {
			Toast.makeText(RecogniseActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new list without any entry containing "default", e.g. ["camera_default", "/a.jpg"]
	 * becomes ["/a.jpg"]; the source list is left unchanged.
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> source) {
		ArrayList<String> result = new ArrayList<String>();
		for (String item : source) {
			if (!item.contains("default"))
				result.add(item);
		}
		return result;
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.about_btn_back);
		imageView = (AsyncImageView) findViewById(R.id.fredback_image);
		btn_upload = (Button)findViewById(R.id.btn_add);
		reconse_status = (TextView)findViewById(R.id.setting_recognise_tv1);
		btn_back.setOnClickListener(this);
		imageView.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
		if (imageView != null) {
			try {
				ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.chatoption_item_add),
						imageView, ImageLoader2.getDefaultDisplayOptions());

			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}
	}

	public void getImage() {
		MenuDialog dialog = new MenuDialog(RecogniseActivity.this, "选择图片");
		MenuItem2 albumItem = new MenuItem2("相册", new MenuItem2.MenuItemListener() {
			@Override
			public void handleClick() {
				Intent intent = new Intent(RecogniseActivity.this, AlbumActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("dataList", getIntentArrayList(dataList));
				intent.putExtras(bundle);
				startActivityForResult(intent, SELECT_PICTURE);
			}
		});

		MenuItem2 cameraItem = new MenuItem2("拍照", new MenuItem2.MenuItemListener() {
			@Override
			public void handleClick() {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A fresh GUID file name in the image directory keeps each capture from
				// overwriting an earlier one.
				file = new File(FileUtils.getDirectory(FileUtils.DirectoryType.IMAGE), StringUtils.generateGUID() + ".jpg");
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

				startActivityForResult(intent, SELECT_CAMER);
			}
		});
		dialog.addMenuItem(albumItem);
		dialog.addMenuItem(cameraItem);
		dialog.show();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ArrayList<String> list;
		switch (requestCode) {
		case SELECT_CAMER:
			// A cancelled capture returns a result other than RESULT_OK, so nothing is added.
			if (file != null && resultCode == RESULT_OK) {
				
				String imagePath = ImageUtil.getPathByCameraFile(RecogniseActivity.this, file);
					addImage(imagePath);
				imageList.add(imagePath);
				btn_upload.setText("发送");
			}
			break;
		case SELECT_PICTURE:
			// This branch does not check resultCode; only a null Intent leads to the failure
			// toast.
			if (data != null) {
				Bundle bundle = data.getExtras();
				list = (ArrayList<String>) bundle.getSerializable("dataList");
				if (list != null) {
					for (String str : list) {
						try {
							LogUtils.i(getClass().getName(), "path:" + str);
							// Each pick is decoded within 1000x1000 bounds and saved again, so the
							// saved copy, not the original, is uploaded; if one image throws, it
							// is skipped and the loop goes on.
							Bitmap realSizeBitmap = BitmapUtil2.getImageFromFileWithHighResolution(str, 1000f, 1000f);
							String savedPath =	BitmapUtil2.saveBitmapToFile(realSizeBitmap);
								addImage(savedPath);
								imageList.add(savedPath);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					dataList.clear();
					btn_upload.setText("发送");
				}
			} else
				Toast.makeText(RecogniseActivity.this, "提交认证资料失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fredback_image:
			getImage();
			break;
		case  R.id.btn_add:
			// The button label decides the action: before any image is chosen it opens the picker,
			// and after that it uploads.
			if(btn_upload.getText().equals("拍照上传")){
				getImage();
			}else if(btn_upload.getText().equals("发送")){
				uploadFiles();
			}
			break;
		case  R.id.about_btn_back:
			finish();
			break;
	}}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settting_recognise);
		initView();
		dataList.add("camera_default");
	}
	public void uploadFiles(){
		// Shown before the task starts and dismissed in onPostExecute on both outcomes.
		final ProgressDialog dlg = new LoadingDialog(RecogniseActivity.this, "正在上传...");
		dlg.show();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... v) {
				String result = null;
				HttpClient client = new DefaultHttpClient();
				try {
					HttpPost post = new HttpPost(ServerSetting.apply("http://203.0.113.10:18680//DoctorAPI/api/upload/auth"));
			       MultipartEntity reqEntity = new MultipartEntity();
			       // The current user goes in as the "dpnumber" part, then each path adds its own
			       // part under the repeated name "images".
			       StringBody stringBody = new StringBody(PrefsHelper.getInstance().getCurrentUser());
			       reqEntity.addPart("dpnumber", stringBody);
			       for(String path : imageList){
			    	   File imagefile = new File(path);  
			    	   FileBody fileBody = new FileBody(imagefile);  
			    	   reqEntity.addPart("images",fileBody);  
			       }
			       post.setEntity(reqEntity);
			       HttpResponse response = client.execute(post);
			       // Integer division keeps only the status class, e.g. 404 / 100 = 4, so any
			       // status outside 200–299 yields null.
			       if (response.getStatusLine().getStatusCode() / 100 != 2) {
			    	   return null;
			       }
			       result = EntityUtils.toString(response.getEntity(), "UTF-8");
					
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					// Runs on every exit, including the early null returns, so the client's
					// connections are always released.
					client.getConnectionManager().shutdown();
				}
				
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i(getClass().getName(), "result:" + result);
				// Null covers a network error or a status outside the 2xx range; a 2xx reply with
				// a blank body is treated as a failure too.
				if (StringUtils.isNullOrBlank(result)) {
					 Toast.makeText(getApplicationContext(),"上传失败", Toast.LENGTH_SHORT).show();
				} else {
					reconse_status.setText("认证已提交，正在审核中...");
					reconse_status.setTextColor(Color.GREEN);
					Toast.makeText(getApplicationContext(),"上传成功", Toast.LENGTH_SHORT).show();
					// Clearing the list stops the same files from being sent again, since this
					// screen is about to finish.
					imageList.clear();
					
					Intent intent  = new Intent();
					intent.putExtra("status", "正在审核");
					// The caller receives STATUS_RESULT with a "status" extra holding the
					// pending-review text.
					RecogniseActivity.this.setResult(STATUS_RESULT, intent);
					RecogniseActivity.this.finish();
				}
				// On success this dismiss runs after finish(), and any exception it throws is only
				// printed.
				try {
					dlg.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	
	}
}
