/*
 * Hosts a WebView for medical case pages, taking the page URL and a mode string ("type") from the
 * launching intent. The page calls back into the activity through a JavaScript bridge. Selecting a
 * case stores its guid in illCaseId. Opening a case starts another instance of this activity in
 * view mode. Delete and edit send an ordered ACTION_WEBILLCASE_ADD broadcast and close the screen.
 * uploadImage opens a camera/album popup; picked images come back through onActivityResult and are
 * uploaded in the background, and each upload response is passed to the page's appendUploadImage
 * function. The top button acts on illCaseId: it returns the stored case guid to the caller, or in
 * mode "5" opens member selection.
 */
package net.eltatra.doctor.activity.illcase;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.clinic.WebClinicRoomSelectMemberActivity;
import net.eltatra.doctor.activity.image.AlbumActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.WebIllCaseDao;
import net.eltatra.doctor.dao2.IllCaseDaoImpl;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.util.FileUtils;
import net.eltatra.doctor.util2.BitmapUtil2;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.ImageUploader;
import net.eltatra.doctor.util2.ImageUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.SdCardHelper;
import net.eltatra.doctor.util2.StringUtils;

public class WebIllCaseActivity extends BaseActivity {

	private WebView webView = null;
	private TextView title;
	/**
	 * Guid of the case the page last selected; stays empty until selectIllcase (or
	 * startIllcaseInfo in mode "5") sets it, and the top button refuses to act while it is blank.
	 */
	private String illCaseId = "";
	private Button topBtn;
	WebIllCaseDao webillCaseDao = new IllCaseDaoImpl();
	private ImageButton btn_back;
	private ProgressDialog progressDialog = null;

	private String webUrl = "";
	/**
	 * Mode from the intent: "1" and "5" select a case, "2" views, "3" adds and "4" searches;
	 * onCreate and the bridge methods branch on it.
	 */
	private String type = "1";
	private PopupWindow window_image = null;
	/**
	 * Album paths already handed to upload; sent back to the album as the current selection and
	 * used to skip paths the album returns a second time.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();

    /**
     * Request codes that tell album and camera results apart in onActivityResult.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int SELECT_CAMER = 2;
	/**
	 * Output file for the current camera capture, replaced on each camera tap and read back when
	 * the camera returns.
	 */
	File file = null;

	/**
	 * Appended to the SD card path to form the WebView database and application cache directory.
	 */
	private String APP_CACAHE_DIRNAME = "/webcache";



	/**
	 * Copies the list without entries containing "default", e.g. ["a.jpg", "x/default_add"]
	 * becomes ["a.jpg"]; the input list is left unchanged.
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> list) {
		ArrayList<String> img = new ArrayList<String>();
		for (String item : list) {
			if (item.contains("default")) {
				continue;
			}
			img.add(item);
		}
		return img;
	}

	/**
	 * Fetches the case detail for guid with a GET on a background thread behind its own loading
	 * dialog, stores the response through the DAO, and finishes with RESULT_OK and the guid as
	 * "id".
	 */
	private void getWebIllCaseDetail(final String guid) {
		final ProgressDialog dlg = new LoadingDialog(WebIllCaseActivity.this, "正在加载...");
		dlg.show();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Stays empty when the request throws, so onPostExecute's blank checks treat a
				// network error like an empty body: nothing is stored and the activity stays open
				// after the toast.
				String result = "";
				try {
					String url = "http://203.0.113.10:4000/api/illcase/info?guid=" + guid;
					result = HttpUtil.doGet(url, null);
				}catch (Exception e){
					// Toasts must be shown on the UI thread
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),"网络超时",Toast.LENGTH_LONG).show();
						}
					});
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				LogUtils.i("doctor","result:"+result);
				if(StringUtils.isNotBlank(result)){
					// Stores the raw response text under guid; the value returned by the DAO is
					// only logged.
					String storedGuid =   webillCaseDao.insertNewWebIllCase(guid, result);

					LogUtils.i(getClass().getName(), "test:"+ storedGuid +",guid:"+guid);
				}
				// dismiss throws if the dialog's window is no longer attached, so the exception is
				// caught and logged instead of crashing the callback.
				try {
					dlg.dismiss();
				}catch (Exception e){
					e.printStackTrace();
				}
				// The picked case goes back to the chat that asked for it, as its "id".
				if(StringUtils.isNotBlank(result)){
					setResult(RESULT_OK, new Intent().putExtra("id", guid));
					finish();
				}
			}
		}.execute();
	}

	/**
	 * Creates the dialog lazily; because stopProgressDialog nulls it, each page load after a
	 * finished one builds a new dialog.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(WebIllCaseActivity.this,
					"正在加载,请稍后...");
		}
		progressDialog.show();
	}

	/**
	 * Dismisses the dialog and drops the reference; does nothing when no dialog exists.
	 */
	private void stopProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Upload dialog built in onCreate, shown before each upload and dismissed by every finished
	 * upload task and by onDestroy.
	 */
	ProgressDialog dlg;
	/**
	 * Sends an ordered ACTION_WEBILLCASE_ADD broadcast to notify its receivers, then closes this
	 * screen.
	 */
	@JavascriptInterface
	public void deleteIllcase(String guid){
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(Actions.ACTION_WEBILLCASE_ADD);
				sendOrderedBroadcast(intent, null);
				finish();
			}
		});

	}

	/**
	 * Same reaction as deleteIllcase: an ordered ACTION_WEBILLCASE_ADD broadcast, then finish.
	 */
	@JavascriptInterface
	public void editSubmit(String data){
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(Actions.ACTION_WEBILLCASE_ADD);
				sendOrderedBroadcast(intent, null);
				finish();
			}
		});
	}

	/**
	 * True when the mobile or wifi network reports CONNECTED or CONNECTING; a type with no
	 * NetworkInfo counts as down. onCreate uses it to choose the WebView cache mode.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager con = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean internet = mobileInfo != null
				&& (mobileInfo.getState() == NetworkInfo.State.CONNECTED
				|| mobileInfo.getState() == NetworkInfo.State.CONNECTING);
		boolean wifi = wifiInfo != null
				&& (wifiInfo.getState() == NetworkInfo.State.CONNECTED
				|| wifiInfo.getState() == NetworkInfo.State.CONNECTING);
		boolean isnetConnect = internet || wifi;
		if (isnetConnect) {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored; only RESULT_OK results are handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PICTURE:{
                    // The album returns its full current selection under "dataList", including
                    // paths picked on earlier visits.
                    ArrayList<String> append = (ArrayList<String>)data.getExtras().getSerializable("dataList");

                    if(append!=null){

                        for (String path : append) {
                            // The album returns the earlier picks too; those are uploaded already.
                            if (dataList.contains(path)) {
                                continue;
                            }
                            // The shared upload dialog is shown once per new path; any finishing
                            // upload dismisses it.
                            dlg.show();
							LogUtils.i(getClass().getName(), "path:" + path);

							// The picked image is reloaded through BitmapUtil2 with 1000 by 1000
							// bounds and saved to a new file, and that new file is what gets
							// uploaded.
							String newPath =BitmapUtil2.saveBitmapToFile(BitmapUtil2.getImageFromFileWithHighResolution(path, 1000f, 1000f));
                            uploadFiles(newPath);
                        }
                        // Replaces the remembered list with the album's full selection. Example:
                        // dataList [a], album returns [a, b]: only b is uploaded, and dataList
                        // becomes [a, b] for the next visit.
                        dataList.clear();
                        dataList.addAll(append);


                    }
                    break;
                }
                case SELECT_CAMER:{
                    if(file != null){
                        // Resolves the path of the captured file through ImageUtil; unlike album
                        // images, it is uploaded without being re-encoded.
                        String path = ImageUtil.getPathByCameraFile(this,file);
                        dlg.show();
                        uploadFiles(path);
                        LogUtils.i(getClass().getName(), "path:" + path);

                    }else return;
                    break;
                }

            }
        }

		super.onActivityResult(requestCode, resultCode, data);
	}


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
        // Created before the page loads, so it exists by the time a bridge call or picker result
        // shows it.
        dlg = new LoadingDialog(WebIllCaseActivity.this,"正在保存附件...");

		Intent intent = getIntent();
		webUrl = intent.getStringExtra("url");
		type = intent.getStringExtra("type");
		title = (TextView) findViewById(R.id.titleText);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		topBtn = (Button) findViewById(R.id.illcase_selection_ok);
		// The mode picks the title and whether the top button shows; "5" also relabels the button.
		// Any other value keeps the layout's defaults.
		if ("1".equals(type)) {
			title.setText("选择病历");
			topBtn.setVisibility(View.VISIBLE);
		} else if ("2".equals(type)) {
			title.setText("查看病历");
			topBtn.setVisibility(View.GONE);
		} else if ("3".equals(type)) {
			title.setText("添加病历");
			topBtn.setVisibility(View.GONE);
		} else if ("4".equals(type)) {
			title.setText("搜索病历");
			topBtn.setVisibility(View.GONE);
		} else if ("5".equals(type)) {
			title.setText("选择病历");
			topBtn.setVisibility(View.VISIBLE);
			topBtn.setText("添加");
		}


		webView = (WebView) findViewById(R.id.webview);
		webView.requestFocus();
		webView.setInitialScale(39);

		webView.setWebViewClient(new IllCaseWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());

		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		// Offline, the WebView loads only from its cache, so previously visited pages can still
		// appear; online it uses the normal cache policy.
		if(!isNetworkAvailable()){
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}else{
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		// On API 11 and later, zoom buttons are hidden by calling setDisplayZoomControls on the
		// settings; older versions replace the WebView's private zoom controller instead.
		int version = Integer.parseInt(android.os.Build.VERSION.SDK);
		if(version >= android.os.Build.VERSION_CODES.HONEYCOMB){ // 11 为3.0
			setZoomControlGoneX(webSettings, new Object[] { false });
		}else{
			setZoomControlGone(webView);
		}

        webSettings.setJavaScriptEnabled(true);
        // Exposes this activity to page scripts as "jsi"; JavaScript must be enabled first for the
        // page to reach it.
        webView.addJavascriptInterface(this,"jsi");
        webView.loadData("", "text/html", null);
        webView.loadUrl( "javascript：alert(injectedObject.toString())" );
		webView.loadUrl(webUrl);

		// Database and application caches go to the webcache folder on the SD card so stored pages
		// can be reused offline.
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setDomStorageEnabled(true);//DOM Storage
		webView.getSettings().setDatabaseEnabled(true);
		String dir = SdCardHelper.getSDPATH()+APP_CACAHE_DIRNAME;   //设置数据库缓存路径
		webView.getSettings().setDatabasePath(dir);
		webView.getSettings().setAppCachePath(dir); //设置  Application Caches 缓存目录
		webView.getSettings().setAppCacheEnabled(true);


        // With a case selected, mode "5" passes its guid as "ids" to member selection and leaves
        // this screen open; other modes fetch, store and return the case. Without a selection a
        // toast asks the user to pick one.
        topBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
				if (StringUtils.isNotBlank(illCaseId)) {
					if (type.equals("5")){
						Intent webintent = new Intent();
						webintent.setClass(getApplicationContext(), WebClinicRoomSelectMemberActivity.class);
						webintent.putExtra("ids", illCaseId);
						startActivity(webintent);
					}else {
						getWebIllCaseDetail(illCaseId);
					}
				} else {
					Toast.makeText(getApplicationContext(), "请选择病历", Toast.LENGTH_LONG).show();
				}
            }
        });
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WebIllCaseActivity.this.finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if(dlg!=null)
				dlg.dismiss();
			if(progressDialog!=null)
				progressDialog.dismiss();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("web选择病历");

	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("web选择病历");
	}

	@JavascriptInterface
	public void selectIllcase(final String guid){
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				illCaseId = guid;

			}
		});
	}


	@JavascriptInterface
	public void startIllcaseInfo(final String guid,final String dpnumber){
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (type.equals("5")){
					illCaseId = guid;
				}else {
					LogUtils.i(getClass().getName(), "http://203.0.113.10:4000/illcase/info?guid=" + guid + "&dpnumber=" + dpnumber);
					Intent intent = new Intent();
					intent.setClass(WebIllCaseActivity.this, WebIllCaseActivity.class);
					intent.putExtra("url", "http://203.0.113.10:4000/illcase/info?guid=" + guid + "&dpnumber=" + dpnumber);
					intent.putExtra("type", "2");
					startActivity(intent);
				}
			}
		});
	}

    /**
     * Uploads one file on a background thread. Any exception becomes a null result, so both
     * failures and blank responses show a toast; otherwise the response is handed to the page's
     * appendUploadImage function as a string argument. The shared dialog is dismissed in every
     * case.
     */
    public void uploadFiles(final String imagePath){

        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    result = ImageUploader.uploadImage(imagePath);
                } catch (Exception e) {
					e.printStackTrace();
					result =null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                if(StringUtils.isNullOrBlank(result)){
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_LONG).show();
                }else{
                    try {
                        webView.loadUrl("javascript: appendUploadImage('" + result + "')");
                    } catch (IllegalStateException e) {
						e.printStackTrace();
                    }
                }
				try {
					dlg.dismiss();
				}catch (Exception e){
					e.printStackTrace();
				}
            }
        }.execute();


    }

    @JavascriptInterface
    public void uploadImage(final String guid, final String dpnumber){
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(
                        LAYOUT_INFLATER_SERVICE);
                View popupView = mLayoutInflater.inflate(R.layout.popmenu2, null);
                window_image = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                TextView title = ((TextView)popupView.findViewById(R.id.tv_theme));
                title.setText("添加化验单图片");
                Button cameraBtn = (Button) popupView.findViewById(R.id.pop_addGroup);
                Button albumBtn = (Button) popupView.findViewById(R.id.pop_addPatient);
                Button pop_cancel =(Button) popupView.findViewById(R.id.pop_cancel);

                cameraBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent getImageByCamera= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // A new file with a generated name is created in the image directory on
                        // each tap; the camera writes there through EXTRA_OUTPUT, and
                        // onActivityResult reads it back through the file field.
                        file = new File(FileUtils.getDirectory(FileUtils.DirectoryType.IMAGE), StringUtils.generateGUID() + ".jpg");
                        getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        startActivityForResult(getImageByCamera, SELECT_CAMER);
                        try {
                            window_image.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });

                albumBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WebIllCaseActivity.this, AlbumActivity.class);

                        Bundle bundle = new Bundle();
                        // Gives the album the current selection minus "default" entries, so the
                        // album can show what is already picked.
                        bundle.putStringArrayList("dataList", getIntentArrayList(dataList));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, SELECT_PICTURE);
                        try {
                            window_image.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                pop_cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            window_image.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });

                window_image.setAnimationStyle(R.style.popuStyle);
                window_image.setFocusable(true);
                // A background drawable together with outside touchability lets a tap outside the
                // popup close it.
                window_image.setBackgroundDrawable(new PaintDrawable());
                window_image.setOutsideTouchable(true);


                // Anchored at the bottom of the layout_webview view.
                window_image.showAtLocation((View) WebIllCaseActivity.this.findViewById(R.id.layout_webview), Gravity.BOTTOM, 0, 0);
            }
        });

    }




	/**
	 * Uses reflection to replace WebView's private mZoomButtonsController with one whose zoom
	 * controls are hidden. A missing or inaccessible field is only logged, and the WebView keeps
	 * its own controls.
	 */
	public  void setZoomControlGone(View view) {
		Field field;
		try {
			field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Invokes the first public method named setDisplayZoomControls on the settings object's
	 * runtime class with false, then stops whether or not the call succeeded; if no such method
	 * exists, nothing changes.
	 */
	public  void setZoomControlGoneX(WebSettings webSettings, Object[] args) {
		Class webViewClass = webSettings.getClass();
		try {
			Class[] types = new Class[args.length];
			for (int i = 0; i < types.length; i++) {
				types[i] = args[i].getClass();
			}
			Method[] methods = webViewClass.getMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals("setDisplayZoomControls")) {
					try {
						methods[i].invoke(webSettings, false);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the loading dialog from page start until the page finishes, and decides which links
	 * stay inside the WebView.
	 */
	class IllCaseWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			stopProgressDialog();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			startProgressDialog();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri target = Uri.parse(url);
			Uri origin = Uri.parse(String.valueOf(webUrl));
			if (target.getAuthority() != null && target.getAuthority().equals(origin.getAuthority())
					&& target.getScheme() != null && target.getScheme().equals(origin.getScheme())) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, target));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}
}
