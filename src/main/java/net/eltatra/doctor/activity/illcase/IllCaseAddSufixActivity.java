/*
 * Lets the user attach up to four images to an illness case, with a date, a category and a remark,
 * then uploads the images and stores the result as a media record. Images come from the camera,
 * which writes to a generated file, or from an album screen. Each added path is shown as a
 * thumbnail and kept in imageList, and a matching ImageInfo goes into imageInfoList for the
 * full-screen pager. Saving calls uploadFiles, which posts every path on a background thread; when
 * the JSON reply parses, the paths are replaced by the server's values, and saveData then inserts
 * the record and returns its id to the caller.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.image.AlbumActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.MediaRecord;
import net.eltatra.doctor.bean.KeyValuePair;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.dao2.IllcaseAffixDao;
import net.eltatra.doctor.dialog.ItemsSelectDialog;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.util.FileUtils;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.BitmapUtil2;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.ImageUtil;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.ViewUtils;
import net.eltatra.doctor.widget.CustomEditText;
import net.eltatra.doctor.widget.ViewPagerActivity;
import net.eltatra.doctor.widget.ninegrid.ImageInfo;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class IllCaseAddSufixActivity extends BaseActivity {

	/**
	 * 是否已经初始化画面
	 */
	private boolean init = false;

	/**
	 * When not blank, saveData sets this as the record's guid before inserting it.
	 */
	private String currAffixId = null;
	
	/**
	 * Paths of the attached images in the order they were added. Its size limits the add button,
	 * uploadFiles sends each entry, and saveData joins the entries. After a parsed upload it holds
	 * the values from the reply instead.
	 */
	private ArrayList<String> imageList = new ArrayList<String>();
	
	/**
	 * One ImageInfo per thumbnail, holding the path, category, date and remark read at the time
	 * the image was added. The whole list is passed to the pager when a thumbnail is tapped. It is
	 * created in onCreate so that onRestoreInstanceState, which runs later, can append to it.
	 */
	private ArrayList<ImageInfo> imageInfoList = null;
	
	/** Log工具 */
	private AppLogger logger = AppLogger
			.getLog(getClass());

	// 调用cammer
	private static final int SELECT_CAMER = 2;
	/**
	 * Request codes that onActivityResult switches on.
	 */
	private static final int SELECT_PICTURE = 1;
	static String mFileName;

	/**
	 * Kept as a field so the back key can close the picker popup if it is still showing.
	 */
	private PopupWindow window_image = null;
	/**
	 * The album selection from the last pick, seeded in onCreate with a marker entry. Any path
	 * already in it is skipped when the next album result arrives.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();

	/**
	 * Target file for the camera, created when the camera button is pressed. It is saved in the
	 * instance state so a result that arrives after the activity is recreated can still find it.
	 */
	File file = null;
	
	private CustomEditText customEditText;
	
	private TextView date;
	private TextView category;
	
	/**
	 * Result code that saveData sets, together with the "affixid" extra, when the insert succeeds.
	 */
	public static final int RESULT_ILLCASE_ADD_SUFFIX = 4;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 logger.error(" illcaseSuffix oncrate");
		 imageInfoList = new ArrayList<ImageInfo>();
		
		//隐藏键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Must come before initView, because initView looks up views in this layout.
		setContentView(R.layout.activity_illcase_add_suffix_v2);
		initView();
		// The marker contains "Sufix", so getIntentArrayList drops it before the list goes to the
		// album screen.
		dataList.add("camera_Sufix");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Rebuilds the thumbnails and infos from the saved paths. The text fields are restored
		// first, so each rebuilt ImageInfo takes the current category and remark; no date is set
		// on them.
		imageList.addAll(savedInstanceState.getStringArrayList("pathList"));
		date.setText(savedInstanceState.getString("createDate"));
		category.setText(savedInstanceState.getString("category"));
		customEditText.getmEditText().setText(savedInstanceState.getString("remark"));
		// Restores the camera target so a pending SELECT_CAMER result can still be resolved.
		file = (File) savedInstanceState.getSerializable("cameraFile");
		for (String p : imageList) {
			addImage(p);
			ImageInfo info = new ImageInfo();
			info.setImgPath(p);
			info.setCategory(category.getText().toString());
			info.setRemark(customEditText.getmEditText().getText().toString());
			imageInfoList.add(info);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the paths, the three text fields and the camera file so onRestoreInstanceState can
		// rebuild the screen.
		outState.putStringArrayList("pathList", imageList);
		outState.putString("createDate", date.getText().toString());
		outState.putString("category", category.getText().toString());
		outState.putString("remark", customEditText.getmEditText().getText().toString());
		outState.putSerializable("cameraFile", file);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns a new list without any entry that contains "Sufix" and leaves the input unchanged,
	 * e.g. ["camera_Sufix", "/a.jpg"] becomes ["/a.jpg"].
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> arrayList) {

		ArrayList<String> newArrayList = new ArrayList<String>();

		for (String str : arrayList) {
			if (str.contains("Sufix")) {

			} else {
				newArrayList.add(str);
			}
		}

		return newArrayList;
	}

	/**
	 * Appends an 80dp square, center-cropped thumbnail with 10dp side margins to the container.
	 * Tapping it opens the pager at src with every ImageInfo. A failed image load, including
	 * OutOfMemoryError, is only printed and the view is still added; other failures while building
	 * it show their message in a toast.
	 */
	private void addImage(final String src) {

		try{
		LinearLayout container = (LinearLayout) findViewById(R.id.illcase_affix_container);

		ImageView img = new ImageView(IllCaseAddSufixActivity.this);

		// Dip values are converted for the screen density; at density 2.0, 80dp becomes 160px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewUtils.convertDipToPixels(getResources(), 80),
				ViewUtils.convertDipToPixels(getResources(), 80));

		params.setMargins(ViewUtils.convertDipToPixels(getResources(), 10), 0,
				ViewUtils.convertDipToPixels(getResources(), 10), 0);

		img.setLayoutParams(params);
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent photoPagerIntent = IntentHelper.createIntent(
						v.getContext(), ViewPagerActivity.class);

				photoPagerIntent.putExtra("imageSrc", src);
				photoPagerIntent.putExtra("images", imageInfoList);
				v.getContext().startActivity(photoPagerIntent);
				((Activity) v.getContext()).overridePendingTransition(
						R.anim.zoomin, 0);
			}

		});

		try {
			ImageLoader.getInstance().displayImage(
					ImageLoader2.getAcceptableUri(src), img,
					ImageLoader2.getDefaultDisplayOptions());
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}

		img.setScaleType(ScaleType.CENTER_CROP);

		container.addView(img);
		} catch (Exception e) {
			Toast.makeText(IllCaseAddSufixActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void initView() {
		customEditText = (CustomEditText)findViewById(R.id.illcase_add_suffixinfo_remark);
	    // Limits the remark to 120 characters.
	    customEditText.setMAX_COUNT(120);
		customEditText.setLeftCount();
		customEditText.getmEditText().setHint("添加照片描述...");
		customEditText.getmEditText().setBackgroundColor(Color.WHITE);
		customEditText.setGravity(Gravity.TOP);
		
		
		
		date = (TextView) findViewById(R.id.illcase_add_suffixinfo_date);
		category = (TextView) findViewById(R.id.illcase_add_suffixinfo_type);
		
		
		findViewById(R.id.about_btn_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		findViewById(R.id.illcase_add_suffix_save).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadFiles();
			}
		});

		
		
		
		findViewById(R.id.illcase_add_suffixinfo_date_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through onCreateDialog with DATE_DIALOG, which builds the date picker.
				showDialog(DATE_DIALOG);
			}
		});
		
		findViewById(R.id.illcase_add_suffixinfo_type_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The category comes from this fixed list, and the chosen key text is written into
				// the category field.
				ItemsSelectDialog dialog = new ItemsSelectDialog(IllCaseAddSufixActivity.this, "请你选择分类", StringUtils.packKeyValuePairArray(new String[]{"CT","核磁","彩超","PET/CT","X光片","骨扫描(ECT)","血管造影","乳房钼钯","透视","牙齿摄影","心脏造影","其它"}));
				dialog.setOnItemsSelectListener(new ItemsSelectDialog.ItemsSelectListener() {
					
					@Override
					public void hander(KeyValuePair<String, Integer> keyValue) {
						((TextView)findViewById(R.id.illcase_add_suffixinfo_type)).setText(keyValue.getKey().toString());
					}
				});
				dialog.show();
			}
		});
		
		
		
		findViewById(R.id.illcase_add_addsuffix).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Refuses once four or more images are attached, so the picker is only
						// offered while zero to three are present.
						if(imageList.size() > 3){
							Toast.makeText(IllCaseAddSufixActivity.this, "最多可添加4个图片附件",
									Toast.LENGTH_SHORT).show();
							return;
						}
						
					
						LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View pickView = layoutInflater.inflate(
								R.layout.popmenu2, null);

						// The popup offers camera, album and cancel; each button closes it after
						// acting.
						window_image = new PopupWindow(pickView,
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, true);

						Button cameraBtn = (Button) pickView
								.findViewById(R.id.pop_addGroup);
						Button albumBtn = (Button) pickView
								.findViewById(R.id.pop_addPatient);

						Button pop_cancel = (Button) pickView
								.findViewById(R.id.pop_cancel);

						cameraBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {

								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// A new GUID-named jpg in the image directory. It is stored in the
								// field so onActivityResult can read the picture the camera wrote
								// there.
								file = new File(FileUtils.getDirectory(FileUtils.DirectoryType.IMAGE),
										StringUtils.generateGUID() + ".jpg");
								intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
								startActivityForResult(intent, SELECT_CAMER);

								try {
									window_image.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
						albumBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								Intent intent = new Intent(IllCaseAddSufixActivity.this, AlbumActivity.class);
								Bundle bundle = new Bundle();
								// The album receives the previous selection without the marker
								// entry.
								bundle.putStringArrayList("dataList",
										getIntentArrayList(dataList));
								intent.putExtras(bundle);
								startActivityForResult(intent, SELECT_PICTURE);
								try {
									window_image.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						pop_cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								try {
									window_image.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						// 设置pop动画样式
						window_image.setAnimationStyle(R.style.popuStyle);
						// 设置pop获取焦点，如果为false，点击事件无效
						window_image.setFocusable(true);
						window_image.setBackgroundDrawable(new PaintDrawable());
						// 点击pop以外关闭pop
						window_image.setOutsideTouchable(true);
						// Shown at the bottom of the activity's root layout.
						window_image.showAtLocation(
								(View) findViewById(R.id.layout_illcase),
								Gravity.BOTTOM, 0, 0);
					}
				});

	}

	/**
	 * Back closes the popup if it is showing, then asks whether to save. Yes runs uploadFiles; no
	 * finishes without saving.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				if(window_image != null){
					try {
						if (window_image.isShowing()) {
							window_image.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("是否保存？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						uploadFiles();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
				break;
		}
		// Returning true for back stops the default handling from finishing the activity before
		// the dialog is answered; all other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ArrayList<String> list;

		// Cancelled or failed picks are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PICTURE:
				// For each returned path that was not in the previous selection, the image is
				// scaled to fit within 1000 by 1000, saved to a new file, and that new path is
				// shown and stored. For example, previous [a] and returned [a, b] adds only b.
				// dataList is then replaced by the full returned list.
				list = (ArrayList<String>) data.getExtras().getSerializable(
						"dataList");

				if (list != null) {

					for (String path : list) {
						if (dataList.contains(path)) {
							continue;
						}
						LogUtils.i(this.getClass().getName(),"path:"+ path);
						String newPath = BitmapUtil2.saveBitmapToFile(BitmapUtil2
								.getImageFromFileWithHighResolution(path,
										1000.0F, 1000.0F));
						LogUtils.i(this.getClass().getName(),"newPath:"+ newPath);
						addImage(newPath);
						imageList.add(newPath);
						
						ImageInfo imageInfo  = new ImageInfo();
						imageInfo.setImgPath(path);
						imageInfo.setCategory(category.getText().toString());
						try {
							// The date is parsed only when filled in; a parse failure leaves
							// createDate unset on the info.
							if(!StringUtils.isNullOrBlank(date.getText().toString())){
								Date date1 = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA).parse(date.getText().toString());
								imageInfo.setCreateDate(date1.getTime());
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						imageInfo.setRemark(customEditText.getmEditText().getText().toString());
						
						imageInfoList.add(imageInfo);
					}
					dataList.clear();
					dataList.addAll(list);
				}

				break;

			case SELECT_CAMER:

				// Without a target file there is no picture to read, so nothing is added.
				if (file == null) {
					return;
				}
				String path = ImageUtil
						.getPathByCameraFile(this, file);

				addImage(path);
				imageList.add(path);
				
				ImageInfo imageInfo  = new ImageInfo();
				imageInfo.setImgPath(path);
				imageInfo.setCategory(category.getText().toString());
				try {
					// A blank or malformed date makes parse throw ParseException, which is caught
					// and leaves createDate unset.
					Date date1 = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA).parse(date.getText().toString());
					imageInfo.setCreateDate(date1.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				imageInfo.setRemark(customEditText.getmEditText().getText().toString());
				
				imageInfoList.add(imageInfo);
				
				break;

			default:

				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private static final int DATE_DIALOG = 12;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG:
			// The picker opens at today's date.
			Calendar c = Calendar.getInstance();
		
			// monthOfYear is zero-based, hence the +1. No zero padding is applied, so month index
			// 2 and day 5 give "-3-5". SimpleDateFormat's yyyy-MM-dd parsing still accepts the
			// single digits.
			return new DatePickerDialog(this, new OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					((TextView) findViewById(R.id.illcase_add_suffixinfo_date))
							.setText(year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		}
		// Ids other than DATE_DIALOG get no dialog.
		return null;

	}
	
	/**
	 * Builds a MediaRecord from imageList, joined with "##" (e.g. [p1, p2] becomes "p1##p2"), and
	 * from the three fields. On a non-blank id from the DAO it returns that id with
	 * RESULT_ILLCASE_ADD_SUFFIX and finishes. Otherwise it shows a toast and the screen stays
	 * open.
	 */
	private void saveData(){
		
		MediaRecord record = new MediaRecord();
		record.setImages(StringUtils.join(imageList, "##"));
		TextView dateTxt = (TextView) findViewById(R.id.illcase_add_suffixinfo_date);
		TextView typeTxt = (TextView) findViewById(R.id.illcase_add_suffixinfo_type);
		CustomEditText remarkTxt = (CustomEditText) findViewById(R.id.illcase_add_suffixinfo_remark);
		record.setRemark(remarkTxt.getmEditText().getText().toString()+"");
		record.setCategory(typeTxt.getText().toString());
		try {
			// A blank date leaves createDate unset, while an unparseable one falls back to the
			// current time.
			if(StringUtils.isNotBlank(dateTxt.getText().toString())){
				Date date = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA).parse(dateTxt.getText().toString());
				record.setCreateDate(date.getTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
			record.setCreateDate(new Date().getTime());
		}
        if(StringUtils.isNotBlank(currAffixId)){
        	record.setGuid(currAffixId);
        }
		IllcaseAffixDao dao = new IllcaseAffixDao();
		String affixId = dao.insertNewAffix(record);
		if (StringUtils.isNotBlank(affixId)) {
			Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
			Intent intent_result = new Intent(this,
	                IllCaseAddActivity.class);
			intent_result.putExtra("affixid", affixId);
			setResult(RESULT_ILLCASE_ADD_SUFFIX, intent_result);
			finish();
		} else
			Toast.makeText(getApplicationContext(), "保存失败",
					Toast.LENGTH_SHORT).show();
		
		
	}

	/**
	 * Shows a loading dialog, then posts every image in one multipart request off the main thread.
	 * onPostExecute always ends by calling saveData and closing the dialog.
	 */
	public void uploadFiles() {
		
		final ProgressDialog dlg = new LoadingDialog(this, "正在保存附件...");
		dlg.show();
		
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				String result = null;
				HttpPost post = new HttpPost(
						ServerSetting.apply("http://203.0.113.10:18680/DoctorAPI/api/upload/images"));
				
				HttpClient httpClient = null;
				try {
					MultipartEntity mpEntity = new MultipartEntity();
					mpEntity.addPart("thumbnail", new StringBody("sml"));
					for (String str : imageList) {
						File f = new File(str);
						// Each path becomes its own "images" part, so an entry that no longer
						// exists as a file fails the whole request.
						mpEntity.addPart("images", new FileBody(f));
						LogUtils.i(this.getClass().getName(),"path:"+ str);
					}
					httpClient = new DefaultHttpClient();
					post.setEntity(mpEntity);
					HttpResponse httpResponse = httpClient.execute(post);

					result = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The connection manager is shut down whether the request succeeded or threw.
					if (httpClient != null) httpClient.getConnectionManager().shutdown();
				}
				// Stays null when any step throws, which onPostExecute reports as a failed upload.
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(String result) {
			
				// After a failed upload, imageList is left unchanged, so saveData still runs and
				// records the local paths.
				if (StringUtils.isNullOrBlank(result)) 
					Toast.makeText(getApplicationContext(), "上传失败",
							Toast.LENGTH_LONG).show();
				else{
					try {
						// The reply is read as a map of lists, and the first element of each
						// non-empty list is kept in the order the map yields them. For example,
						// {"a":["u1"],"b":[]} gives ["u1"]. If parsing throws, imageList keeps its
						// local paths.
						Map<String, List<String>> map = new Gson().fromJson(result.trim(),
								Map.class);
						ArrayList<String> uploaded = new ArrayList<String>();
						for(Iterator it = map.values().iterator();it.hasNext();){
							List list = (List) it.next();
							if(list!=null && list.size()>0)
								uploaded.add((String) list.get(0));
						}
						imageList.clear();
						imageList.addAll(uploaded);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// The record is saved before the dialog is dismissed; on success saveData has
				// already finished the activity.
				saveData();
				// 关闭上传进度条
				try {
					dlg.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	 /**
	  * Only logs the lifecycle step.
	  */
	 @Override
	    protected void onStop() {
        super.onStop();
        logger.error(" illcaseSuffix onStop");
	    }

	    /**
	     * Only logs the lifecycle step.
	     */
	    @Override
	    public void onDestroy() {
        super.onDestroy();
        logger.error(" illcaseSuffix onDestroy");
	    }



}
