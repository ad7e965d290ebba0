/*
 * Collects lab-report images for a case attachment, taken with the camera or picked through
 * AlbumActivity, together with a date, a category and a remark, then uploads them and stores the
 * result as a local MediaRecord. Each pick adds a path to imageList (what gets uploaded) and an
 * ImageInfo to imageInfoList (what the full-screen viewer shows), and addImage draws a thumbnail
 * for it. The save button and the "yes" answer of the back-key prompt both call uploadFiles. When
 * the upload finishes, its callback replaces imageList with the server paths and calls saveData,
 * which inserts the record and hands the new id back to the caller. dataList holds the current
 * album selection so that repeated album visits skip images already added, and the instance-state
 * methods rebuild the lists and thumbnails when the activity is recreated.
 */
package net.eltatra.doctor.activity.illcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.image.AlbumActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.KeyValuePair;
import net.eltatra.doctor.bean.MediaRecord;
import net.eltatra.doctor.config.ServerSetting;
import net.eltatra.doctor.dialog.ItemsSelectDialog;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.util.FileUtils;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.BitmapUtil2;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.ImageUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.ViewUtils;
import net.eltatra.doctor.widget.CustomEditText;
import net.eltatra.doctor.widget.ViewPagerActivity;
import net.eltatra.doctor.widget.ninegrid.ImageInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class IllCaseAddHuayanSufixActivity extends BaseActivity {

	/** 附件ID */
	private String currAffixId = null;
	/**
	 * Request codes that onActivityResult uses to tell an album result from a camera result.
	 */
	private static final int SELECT_PICTURE = 1;
	private static final int SELECT_CAMER = 2;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DATE_DIALOG = 12;
	/**
	 * Result code set after a successful save, sent with the new attachment id under the extra
	 * "affixid".
	 */
	public static final int RESULT_ILLCASE_ADD_SUFFIX = 4;
	static String mFileName;
	private boolean init = false;
	/**
	 * 保存图片的集合
	 */
	private ArrayList<String> imageList = new ArrayList<String>();
	/**
	 * 保存图片集合信息 有路径
	 */
	private ArrayList<ImageInfo> imageInfoList = null;

	private AppLogger logger = AppLogger.getLog(this.getClass());

	private TextView date;
	private TextView category;
	private CustomEditText customEditText;

	/**
	 * Kept as a field so the click handlers and onKeyDown can dismiss the same chooser popup.
	 */
	private PopupWindow window_image = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.error(" illcaseSuffix oncrate");
		imageInfoList = new ArrayList<ImageInfo>();
		// Placeholder entry: getIntentArrayList removes it before the list is sent to the album,
		// and the first album result replaces the whole list, which drops it.
		dataList.add("camera_default");
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_illcase_add_huayan_suffix_v2);

		initView();
	}

	private void initView() {
		customEditText = (CustomEditText) findViewById(R.id.illcase_add_suffixinfo_remark);
		 // Caps the remark at 120 characters through the custom widget.
		 customEditText.setMAX_COUNT(120);
		 customEditText.setLeftCount();
		 customEditText.getmEditText().setHint("添加照片描述...");
		 customEditText.getmEditText().setBackgroundColor(Color.WHITE);
		 customEditText.setGravity(Gravity.TOP);

		date = (TextView) findViewById(R.id.illcase_add_suffixinfo_date);
		category = (TextView) findViewById(R.id.illcase_add_suffixinfo_type);

		findViewById(R.id.about_btn_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						finish();
					}
				});

		findViewById(R.id.illcase_add_suffix_save).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						uploadFiles();
					}
				});
		

		findViewById(R.id.illcase_add_suffixinfo_date_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						IllCaseAddHuayanSufixActivity.this
								.showDialog(DATE_DIALOG);
					}
				});

		findViewById(R.id.illcase_add_suffixinfo_type_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The chosen key is shown in the category view. That text is copied into
						// each ImageInfo when the image is added, so images added before a
						// category is picked keep the old text.
						ItemsSelectDialog dialog = new ItemsSelectDialog(
								IllCaseAddHuayanSufixActivity.this, "请你选择分类",
								StringUtils.packKeyValuePairArray(new String[] { "CT", "核磁", "彩超",
										"PET/CT", "X光片", "骨扫描(ECT)", "血管造影",
										"乳房钼钯", "透视", "牙齿摄影", "心脏造影","其它" }));
						dialog.setOnItemsSelectListener(new ItemsSelectDialog.OnItemsSelectListener() {
							public void hander(
									KeyValuePair<String, Integer> resource) {
								TextView category = (TextView) IllCaseAddHuayanSufixActivity.this
										.findViewById(R.id.illcase_add_suffixinfo_type);
								category.setText(resource.getKey().toString());
							}
						});

						dialog.show();
					}
				});

		/**
		 * 添加图片附件
		 */
		findViewById(R.id.illcase_add_addsuffix).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The check runs only before the chooser opens. With 4 or more images it
						// shows a toast and returns; with 3 the chooser still opens.
						if(imageList.size() > 3){
							Toast.makeText(IllCaseAddHuayanSufixActivity.this, "最多可添加4个图片附件", Toast.LENGTH_SHORT).show();
							return;
						}
						LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						// 引入窗口配置文件
						View view = mLayoutInflater.inflate(
								R.layout.popmenu2, null);
						// 创建PopupWindow对象
						window_image = new PopupWindow(view,
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
						TextView themeTv = (TextView) view.findViewById(R.id.tv_theme);
						themeTv.setText("添加化验单图片");
						Button cameraBtn = (Button) view
								.findViewById(R.id.pop_addGroup);
						Button albumBtn = (Button) view
								.findViewById(R.id.pop_addPatient);
						Button cancelBtn = (Button) view.findViewById(R.id.pop_cancel);
						// 设置按钮监听
						cameraBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The target file is kept in the field because the camera result
								// intent is not read. onActivityResult and onSaveInstanceState
								// both use this field.
								file = new File(FileUtils
										.getDirectory(FileUtils.DirectoryType.IMAGE),
										StringUtils.generateGUID() + ".jpg");
								intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
										1);
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(file));
								startActivityForResult(intent, SELECT_CAMER);
								try {
									window_image.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						// 设置按钮监听
						albumBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent i = new Intent(
										IllCaseAddHuayanSufixActivity.this,AlbumActivity.class);
								Bundle data = new Bundle();
								// Sends the current album selection without the placeholder entry.
								data.putStringArrayList("dataList", getIntentArrayList(dataList));
								i.putExtras(data);
								startActivityForResult(i, SELECT_PICTURE);
								try {
									window_image.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						cancelBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								try {
									window_image.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						window_image
								.setAnimationStyle(R.style.popuStyle);

						// 使其聚集
						window_image.setFocusable(true);
						// 设置允许在外点击消失
						window_image.setBackgroundDrawable(new PaintDrawable());
						window_image.setOutsideTouchable(true);

						// Anchors the popup to the bottom of the root layout.
						window_image
								.showAtLocation(
										(View) IllCaseAddHuayanSufixActivity.this
												.findViewById(R.id.layout_huayan),
										Gravity.BOTTOM, 0, 0);
					}
				});
	}

	private ArrayList<String> dataList = new ArrayList<String>();
	
	/**
	 * Returns a new list with every entry containing "default" removed, e.g. ["camera_default",
	 * "/a.jpg"] becomes ["/a.jpg"]. The list passed in is not changed.
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> paths){
		ArrayList<String> list = new ArrayList<String>();
		for (String str : paths) {
			if (!str.contains("default")) {
				list.add(str);
			}
		}
		return list;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PICTURE:
				// The album returns its full selection, so any path already in dataList was
				// handled on an earlier visit and is skipped. Only newly chosen paths create
				// images.
				ArrayList<String> tmpList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
				if (tmpList != null) {
					for (String imgUrl : tmpList) {
						if (dataList.contains(imgUrl)) {
							continue;
						}
						LogUtils.i(this.getClass().getName(), "path:" + imgUrl);
						// The picked image is written to a new file. That copy goes into imageList
						// for upload and gets the thumbnail, while the ImageInfo keeps the
						// original album path.
						Bitmap bitmap = BitmapUtil2.getImageFromFileWithHighResolution(imgUrl, 1000f, 1000f);
						String filesrc = BitmapUtil2.saveBitmapToFile(bitmap);
						addImage(filesrc);
						imageList.add(filesrc);
						ImageInfo info = new ImageInfo();
						info.setImgPath(imgUrl);
						info.setCategory(category.getText().toString());
						try {
							// The date is parsed only when it is not blank. A parse failure leaves
							// the ImageInfo without a create date.
							if (!StringUtils.isNullOrBlank(date.getText().toString())) {
								info.setCreateDate(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(
										date.getText().toString()).getTime());
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						info.setRemark(customEditText.getmEditText().getText().toString());
						imageInfoList.add(info);
					}
					// dataList becomes exactly the album's returned selection, ready for the next
					// album visit.
					dataList.clear();
					dataList.addAll(tmpList);
				}
				break;
			case SELECT_CAMER:
				// The camera branch needs the file chosen when the camera was launched. Without
				// it, the method returns before the trailing super call.
				if (file != null) {
					String filesrc = "";
					filesrc = ImageUtil.getPathByCameraFile(this, file);
					addImage(filesrc);

					imageList.add(filesrc);
					ImageInfo info = new ImageInfo();
					info.setImgPath(filesrc);
					info.setCategory(category.getText().toString());
					try {
						// There is no blank check here, but an empty date makes parse throw
						// ParseException, which is caught, so the create date stays unset.
						info.setCreateDate(new SimpleDateFormat("yyyy-MM-dd",
								Locale.CHINA).parse(date.getText().toString())
								.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					info.setRemark(customEditText.getmEditText().getText()
							.toString());
					imageInfoList.add(info);
					break;
				}
				return;
			}
		}// end ok
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 添加图片附件
	 * 
	 * @param src
	 *            路径
	 */
	private void addImage(final String src) {

		try {
			// Adds an 80dp-square thumbnail with 10dp side margins to the attachment container.
			// Tapping it opens ViewPagerActivity with this path and the whole imageInfoList.
			LinearLayout lLayout = (LinearLayout) this
					.findViewById(R.id.illcase_affix_container);
			ImageView imageView = new ImageView(this);

			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					ViewUtils.convertDipToPixels(
							this.getResources(), 80),
					ViewUtils.convertDipToPixels(
							this.getResources(), 80));
			lParams.setMargins(
					ViewUtils.convertDipToPixels(
							this.getResources(), 10), 0,
					ViewUtils.convertDipToPixels(
							this.getResources(), 10), 0);
			imageView.setLayoutParams(lParams);

			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = IntentHelper.createIntent(
							v.getContext(), ViewPagerActivity.class);
					intent.putExtra("imageSrc", src);
					intent.putExtra("images", imageInfoList);
					v.getContext().startActivity(intent);
					((Activity) v.getContext()).overridePendingTransition(R.anim.zoomin, 0);
				}
			});

			// Load failures, including OutOfMemoryError, are caught here, so the empty ImageView
			// is still added.
			try {
				ImageLoader.getInstance().displayImage(
						ImageLoader2.getAcceptableUri(src), imageView,
						ImageLoader2.getDefaultDisplayOptions());
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			lLayout.addView(imageView);

		} catch (Exception e) {
			// Any other failure while building the thumbnail is shown as a toast instead of being
			// thrown.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the attachment record from the current imageList and form fields, inserts it through
	 * IllcaseAffixDao, and finishes with the new id when the insert returns one.
	 */
	private void saveData() {

		MediaRecord record = new MediaRecord();

		// Paths are joined with "##", e.g. ["a.jpg", "b.jpg"] becomes "a.jpg##b.jpg". These are
		// the server paths if the upload response was parsed, and the local paths otherwise.
		record.setImages(StringUtils.join(imageList, "##"));

		TextView date = (TextView) findViewById(R.id.illcase_add_suffixinfo_date);
		CustomEditText remark = (CustomEditText) findViewById(R.id.illcase_add_suffixinfo_remark);

		record.setRemark("" + remark.getmEditText().getText().toString());

		// The record category is always the fixed lab-report label. The category the user picked
		// is stored only in each ImageInfo.
		record.setCategory("化验单");
		try {
			// If the date is blank or cannot be parsed, the current time is used instead.
			record.setCreateDate(new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA).parse(date.getText().toString()).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			record.setCreateDate(new Date().getTime());
		}

		// A GUID is set only when an attachment id is present; otherwise it is left to the insert.
		if(StringUtils.isNotBlank(currAffixId)){
			record.setGuid(currAffixId);
		}
		net.eltatra.doctor.dao2.IllcaseAffixDao affixDao = new net.eltatra.doctor.dao2.IllcaseAffixDao();

		String affixId = affixDao.insertNewAffix(record);

		// A blank id from the insert means failure: the activity shows a toast and stays open so
		// the user can retry.
		if (StringUtils.isNotBlank(affixId)) {
			Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(IllCaseAddHuayanSufixActivity.this,
					IllCaseAddActivity.class);
			intent.putExtra("affixid", affixId);

			setResult(RESULT_ILLCASE_ADD_SUFFIX, intent);

			finish();

		} else {
			Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// The framework creates managed dialogs once and reuses them, so the picker opens on the
		// date of its first creation. Ids other than DATE_DIALOG return null.
		Dialog dialog = null;

		switch (id) {
		case DATE_DIALOG:
			final Calendar c = Calendar.getInstance();

			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							TextView date = (TextView) IllCaseAddHuayanSufixActivity.this
									.findViewById(R.id.illcase_add_suffixinfo_date);
							// monthOfYear is zero-based, so March (2) is written as 3, giving
							// unpadded text such as "Y-3-5". The "yyyy-MM-dd" parsers in this
							// class accept that form.
							date.setText(year + "-"
									+ (monthOfYear + 1) + "-" + dayOfMonth);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
							.get(Calendar.DAY_OF_MONTH));

			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.error(" illcaseSuffix onDestroy");
	}

	@Override
	protected void onStop() {
		super.onStop();
		logger.error(" illcaseSuffix onStop");
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is consumed: the chooser popup is closed first, then a dialog asks whether to save.
		// "Yes" starts the upload and "no" finishes without saving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (window_image != null && window_image.isShowing()) {
				try {
					window_image.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("是否保存？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					uploadFiles();
				}
			})
			.setNegativeButton("否", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * File the camera writes to. It is set when the camera is launched and read in the camera
	 * branch of onActivityResult.
	 */
	File file = null;

	/**
	 * 保存上下文状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// 保存图片列表
		outState.putStringArrayList("pathList", imageList);
		// ImageInfo list is stored as Serializable, so its elements must stay serializable.
		outState.putSerializable("infoList", imageInfoList);
		// The camera file path is saved because the activity may be destroyed while the camera app
		// is in front. Without it, the camera result could not find the photo.
		if (file != null) {
			outState.putString("cameraFile", file.getAbsolutePath());
		}

		// 保存其他数据
		outState.putString("createDate", date.getText().toString());
		outState.putString("category", category.getText().toString());
		outState.putString("remark", customEditText.getmEditText().getText().toString());

		super.onSaveInstanceState(outState);
	}


	/**
	 * 恢复上下文状态
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 还原图片列表
		ArrayList<String> pathList = savedInstanceState.getStringArrayList("pathList");
		// Thumbnails are added in code, so the framework does not restore them; addImage rebuilds
		// one per saved path.
		imageList.addAll(pathList);
		for (String path : pathList) {
			addImage(path);
		}

		// 还原图片数据
		ArrayList<ImageInfo> infoList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("infoList");
		if (infoList != null) {
			imageInfoList.addAll(infoList);
		}
		String cameraPath = savedInstanceState.getString("cameraFile");
		if (cameraPath != null) {
			file = new File(cameraPath);
		}

		// 还原其他数据
		date.setText(savedInstanceState.getString("createDate"));
		category.setText(savedInstanceState.getString("category"));
		customEditText.getmEditText().setText(savedInstanceState.getString("remark"));
	}

	/**
	 * Shows a loading dialog unless the activity is finishing, then posts every path in imageList
	 * as an "images" part of one multipart request on a background thread.
	 */
	public void uploadFiles() {

		final ProgressDialog dlg = new LoadingDialog(this, "正在保存附件...");
		if (!isFinishing()) {
			try {
				dlg.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				HttpClient httpClient = null;
				try {
					// 接受地址
					HttpPost httpPost = new HttpPost(
							ServerSetting.apply("http://203.0.113.10:18680/DoctorAPI/api/upload/images"));
					MultipartEntity entity = new MultipartEntity();
					entity.addPart("thumbnail", new StringBody("sml"));

					for (String url : imageList) {
						File file = new File(url);
						entity.addPart("images", new FileBody(file));
						LogUtils.i(this.getClass().getName(), "path：" + url);
					}

					httpClient = new DefaultHttpClient();
					httpPost.setEntity(entity);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity resEntity = httpResponse.getEntity();
					// The response body is read as UTF-8. Any exception leaves result null, which
					// onPostExecute treats as a failed upload.
					result = EntityUtils.toString(resEntity, "UTF-8");

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Connections are released whether the request succeeded or threw.
					if (httpClient != null) httpClient.getConnectionManager().shutdown();
				}

				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(String resultstr) {

				if (StringUtils.isNullOrBlank(resultstr)) {
					Toast.makeText(getApplicationContext(), "上传失败",
							Toast.LENGTH_LONG).show();
				} else {

					Map<String, List<String>> result;
					try {
						// The JSON is read as a map of lists, and the first element of each
						// non-empty list is taken as an uploaded path. For example,
						// {"k":["/u/1.jpg","/u/1s.jpg"]} gives ["/u/1.jpg"]. If parsing or a cast
						// fails, the exception is caught and imageList keeps its local paths.
						result = new Gson().fromJson(resultstr.trim(),
								Map.class);
						ArrayList<String> uploaded = new ArrayList<String>();
						for (List<String> imgSrc : result.values()) {
							if (imgSrc != null && imgSrc.size() > 0) {
								uploaded.add(imgSrc.get(0));
							}
						}
						imageList.clear();
						imageList.addAll(uploaded);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// saveData runs after both branches, so a failed upload still saves a record,
				// holding the local paths.
				saveData();
				try {
					dlg.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute(new Void[0]);

	}

}
