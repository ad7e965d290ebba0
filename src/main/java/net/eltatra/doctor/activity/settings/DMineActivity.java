/*
 * Shows and edits the signed-in doctor's profile. On create, two async tasks load the invite code
 * and the User, the profile handler fills the TextViews, and initEditText then copies their text
 * into the string fields. Each row opens a dialog or a child activity by request code, and
 * onActivityResult writes the returned value into its view and raises isUpdateNum when it differs
 * from the loaded User. Saving re-copies the views, merges them with the static fields into the
 * User through dateSetUser, and runs UploadProfileTask; on success a broadcast is sent and the
 * activity finishes. Static fields outlive the instance, so their values stay set until the next
 * load overwrites them.
 */
package net.eltatra.doctor.activity.settings;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.HomeActivity;
import net.eltatra.doctor.activity.image.SignleAlbumActivity;
import net.eltatra.doctor.activity.list.HospitalListActivity;
import net.eltatra.doctor.activity.list.LevelOneOfficeActivity;
import net.eltatra.doctor.activity.list.ProvinceListActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.base.TaskCallbacks.PreExecuteHandler;
import net.eltatra.doctor.bean.KeyValuePair;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.database.DoctorDatabaseHelper;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.ConfirmDialog.ConfirmHandler;
import net.eltatra.doctor.dialog.ItemsSelectDialog;
import net.eltatra.doctor.dialog.ItemsSelectDialog.OnItemsSelectListener;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.dialog.SimpleDatePickerDialog;
import net.eltatra.doctor.util.FileUtils;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.request.LoadUserProfileTask;
import net.eltatra.doctor.request.UploadProfileTask;
import net.eltatra.doctor.task2.InviteCodeTask2;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.BitmapUtil2;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.HttpFileUtils;
import net.eltatra.doctor.util2.ViewUtils;
import net.eltatra.doctor.util2.ImageUtil;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.widget.CircularImage;

/**
 * Acts as the click listener for its own buttons and rows, so every click is routed through
 * onClick by view id.
 */
public class DMineActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the album picker. Its result is scaled, inserted into MediaStore and passed
	 * to the crop step under request code 3.
	 */
	private static final int SELECT_PICTURE = 99;
	/**
	 * Request code for the camera capture. Its result is converted to a path and passed to the
	 * same crop step as the album.
	 */
	private static final int SELECT_CAMER = 98;

	/**
	 * Status codes matched against User.getStatus() in the load handler to pick the label and its
	 * colour; any value not listed, AUTH_NO included, falls to the default label.
	 */
	public static final int AUTH_NO = 0;
	public static final int AUTH_ING = 1;
	public static final int AUTH_FAIL = -1;
	public static final int AUTH_SUCESS = 2;

	/**
	 * Set from the hospital picker result. Being static, it keeps its last value across instances
	 * of this activity.
	 */
	private static String hospitalId = null;
	/**
	 * Kept as text but parsed with Integer.valueOf in dateSetUser and in the city result, so it
	 * must hold digits. The load handler replaces it with the user's location, and it is sent to
	 * the hospital list as "cityid".
	 */
	private static String locationId = "4";

	/**
	 * Birthdate in epoch milliseconds. Zero means unset: dateSetUser then leaves the User's
	 * birthday alone, and the date picker opens on a fixed default date instead.
	 */
	private static long u_birthdate = 0;
	/**
	 * Gender code: the load handler labels 1 and 2, and the gender dialog stores the chosen index
	 * plus one.
	 */
	private static int genderId;

	/**
	 * Only AUTH_ING (under review) is ever written, when the recognition form returns. dateSetUser
	 * copies the status only in that case.
	 */
	private static int saveStatus = 0;

	/**
	 * Counts edits since load, and only whether it is above zero matters: that gates both the save
	 * prompt and the upload. It is never decremented, so changing a value and then changing it
	 * back still counts as an edit.
	 */
	private int isUpdateNum;

	private ImageButton edit_information;

	private ImageButton btn_back;
	private TextView user_name;
	private TextView user_gender;
	private TextView user_phone;
	private TextView user_hosptical;
	private TextView user_department;
	private TextView user_address;
	private TextView user_professionaltitle;
	private TextView user_goodAt;
	private TextView user_info;
	private CircularImage user_img_header;
	private TextView user_dpnumber;
	private TextView user_birthday;
	private TextView user_recognise;
	private TextView use_Invitation_number;
	private TextView user_sign;

	/**
	 * The string fields below are a copy of the view texts made by initEditText. dateSetUser reads
	 * them, so initEditText must run right before each dateSetUser call.
	 */
	private String strUserSign;

	private String userName;
	private String userGender;
	private String userBirthdate;
	private String userRemark;
	private String userTitle;
	private String userDepartment;
	private String userHospital;
	private String userGoodAt;
	private String userRecognise;
	private String strUserAddress;

	/**
	 * Seeded with "camera_default" in onCreate. getIntentArrayList drops entries containing
	 * "default", so the album picker receives only the real paths.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();

	/**
	 * Avatar location: the loaded header, the camera file path, or the cropped file path. When it
	 * is non-empty it takes priority over the User's own header in dateSetUser.
	 */
	private String header_path;
	/**
	 * Output file for the camera capture, created when the camera option is chosen. The camera
	 * result is handled only when this is non-null.
	 */
	private File photeFile = null;

	private User currentUser;

	/**
	 * Shared by both load tasks' pre-execute handlers; only the profile handler dismisses it.
	 */
	private ProgressDialog progressDialog;

	private DoctorDatabaseHelper myDB;
	private InviteCodeTask2 inviteCodeTask;
	private LoadUserProfileTask obtaintask;

	// 清除图片,释放内存
	private void clearBitMap() {
		// Recycles the avatar bitmap and drops the view reference. Every call in this class is
		// followed by finish(), because the nulled field would break any later use of the view.
		if (null != user_img_header) {
			try {
				BitmapDrawable bd = (BitmapDrawable) user_img_header
						.getDrawable();
				if (bd instanceof BitmapDrawable) {
					bd.setCallback(null);
					if (null != bd.getBitmap()) {
						bd.getBitmap().recycle();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			user_img_header = null;
		}
	}

	/**
	 * Called with one User, so the varargs array holds exactly that object and the loaded User
	 * itself is changed. Only a null element is replaced with a fresh User. The header is
	 * header_path when it is set; otherwise it is the User's header, passed through
	 * HttpFileUtils.checkFileHttp when it contains "http:", or kept as is.
	 */
	private User dateSetUser(User... currentUser) {
		String newpath = null;
		if (currentUser[0] == null) {
			currentUser[0] = new User();
		}
		if (!TextUtils.isEmpty(header_path)) {
			newpath = header_path;
		} else {
			if (currentUser.length > 0) {
				try {
					if (currentUser[0].getHeader().contains("http:")) {
						newpath = HttpFileUtils.checkFileHttp(currentUser[0]
								.getHeader());
					} else {
						newpath = currentUser[0].getHeader();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}

		// The DP number always comes from the stored current user, not from the screen.
		currentUser[0].setDpNumber(PrefsHelper.getInstance().getCurrentUser());
		currentUser[0].setRealName(userName);
		currentUser[0].setGender(genderId);
		if (locationId != null) {
			currentUser[0].setLocation(Integer.valueOf(locationId));
		}
		currentUser[0].setHeader(newpath);
		// A zero birthdate leaves whatever birthday the User already has.
		if (u_birthdate != 0) {
			currentUser[0].setBirthday(u_birthdate);
		}
		// Property values come from the text copy, so a field shown blank is uploaded as an empty
		// string.
		currentUser[0].getProperties().put("remark", userRemark);
		currentUser[0].getProperties().put("hospital", userHospital);
		currentUser[0].getProperties().put("department", userDepartment);
		currentUser[0].getProperties().put("goodat", userGoodAt);
		currentUser[0].getProperties().put("title", userTitle);
		currentUser[0].getProperties().put("sign",strUserSign);
		currentUser[0].getProperties().put("auth", userRecognise);
		// Status is written only after the recognition form has returned; otherwise the loaded
		// status is kept.
		if (saveStatus == AUTH_ING) {
			currentUser[0].setStatus(saveStatus);
		}
		return currentUser[0];
	}

	/**
	 * Copies the entries that do not contain "default". For example, ["camera_default", "/a.jpg"]
	 * gives ["/a.jpg"], and the seeded list gives an empty one.
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		ArrayList<String> list = new ArrayList<String>();
		for (String li : dataList) {
			if (!li.contains("default")) {
				list.add(li);
			}
		}
		return list;
	}

	/**
	 * Starts both tasks at once. Both show the shared progressDialog, and only the profile handler
	 * dismisses it.
	 */
	private void initData() {
		inviteCodeTask = new InviteCodeTask2();

		inviteCodeTask.setOnPreExecuteHandler(new PreExecuteHandler() {

			@Override
			public void handle() {
				progressDialog.show();
			}
		});
		inviteCodeTask.setOnPostExecuteHandler(new PostExecuteHandler<String>() {

			@Override
			public void handle(String result) {
				// A null invite-code result is only logged, and the label keeps its layout text.
				if (result != null) {
					use_Invitation_number.setText(result);
				} else {
					Log.w("...", "网络请求返回的结果异常");
				}
			}
		});
		inviteCodeTask.execute();

		obtaintask = new LoadUserProfileTask(DMineActivity.this);

		obtaintask.setOnPreExecuteHandler(new PreExecuteHandler() {

			@Override
			public void handle() {
				progressDialog.show();
			}
		});

		obtaintask.setOnPostExecuteHandler(new PostExecuteHandler<User>() {

			@Override
			public void handle(User user) {
				// With a null user no view is filled, but initEditText still runs below, so the
				// text copy holds the layout defaults.
				if (user != null) {
					currentUser = user;
					String current_user_name = user.getRealName();
					// The name is blanked only when it equals "null" ignoring case. The properties
					// below are blanked whenever their lower-cased text contains "null" anywhere.
					if (current_user_name != null
							&& !current_user_name.equalsIgnoreCase("null")) {
						user_name.setText(user.getRealName());

					} else {
						user_name.setText("");
					}
					try {
						// A gender other than 1 or 2 leaves the label unchanged.
						genderId = user.getGender();
						if (genderId == 1) {
							user_gender.setText("男");
						} else if (genderId == 2) {
							user_gender.setText("女");
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					String current_user_hospital = user.getProperties().get(
							"hospital");
					if (current_user_hospital != null
							&& !current_user_hospital.toLowerCase().contains(
									"null")) {
						user_hosptical.setText(current_user_hospital);
					} else {
						user_hosptical.setText("");
					}
					String current_user_remark = user.getProperties().get(
							"remark");
					if (current_user_remark != null
							&& !current_user_remark.toLowerCase().contains(
									"null")) {
						user_info.setText(current_user_remark);
					} else {
						user_info.setText("");
					}
					String current_user_goodAt = user.getProperties().get(
							"goodat");
					if (current_user_goodAt != null
							&& !current_user_goodAt.toLowerCase().contains(
									"null")) {
						user_goodAt.setText(current_user_goodAt);
					} else {
						user_goodAt.setText("");
					}

					// The location id is kept as text for later parsing, and the database turns it
					// into a province-and-city label.
					locationId = String.valueOf(user.getLocation());
					String proAndCity_name = myDB.getProAndCityBy(user
							.getLocation());

					user_address.setText(proAndCity_name);
					String current_user_title = user.getProperties().get(
							"title");
					if (current_user_title != null
							&& !current_user_title.toLowerCase().contains(
									"null")) {
						user_professionaltitle.setText(current_user_title);
					} else {
						user_professionaltitle.setText("");
					}
					String current_user_phone = user.getProperties().get(
							"phone");
					if (current_user_phone != null
							&& !current_user_phone.toLowerCase().contains(
									"null")) {
						user_phone.setText(current_user_phone);
					} else {
						user_phone.setText("");
					}
					String current_user_department = user.getProperties().get(
							"department");
					if (current_user_department != null
							&& !current_user_department.toLowerCase()
									.contains("null")) {
						user_department.setText(current_user_department);
					} else {
						user_department.setText("");
					}
					String current_user_sign = user.getProperties().get(
							"sign");
					if (current_user_sign!= null
							&& !current_user_sign.toLowerCase().contains(
									"null")) {
						user_sign.setText(current_user_sign);
					} else {
						user_sign.setText("");
					}
					// A zero birthday is copied into u_birthdate, and the label keeps its layout
					// text.
					u_birthdate = user.getBirthday();
					try {
						if (user.getBirthday() != 0) {
							String current_user_birthday = DateUtils
									.longToString(user.getBirthday(),
											"yyyy年MM月dd日");

							user_birthday.setText(current_user_birthday);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					header_path = user.getHeader();
					user_dpnumber.setText(user.getDpNumber());

					// The image loader is given a URI made acceptable from the stored header.
					// Exceptions and OutOfMemoryError are caught, so a failed avatar does not stop
					// the rest of the load.
					if (header_path != null && header_path.length() > 0) {
						try {
							ImageLoader.getInstance().displayImage(
									ImageLoader2.getAcceptableUri(header_path),
									user_img_header,
									ImageLoader2.getDefaultDisplayOptions());
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
					// Location 0 blanks the address label that was just filled from the database.
					if (user.getLocation() == 0) {
						user_address.setText("");
					}
					switch (user.getStatus()) {
					case DMineActivity.AUTH_FAIL:
						user_recognise.setText("认证未通过");
						user_recognise.setTextColor(Color.RED);
						break;
					case DMineActivity.AUTH_ING:
						user_recognise.setText("正在审核");
						user_recognise.setTextColor(Color.GREEN);
						break;
					case DMineActivity.AUTH_SUCESS:
						user_recognise.setText("已认证");
						user_recognise.setTextColor(Color.rgb(255, 108, 0));
						break;
					default:
						user_recognise.setText("未认证");
						user_recognise.setTextColor(Color.RED);
						break;
					}
				}
				// Runs after the views are filled, so the text copy matches the loaded profile
				// before any edit.
				initEditText();
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		obtaintask.execute();

	}

	/**
	 * Reads the current text of each view into the matching string field. The save paths call this
	 * right before dateSetUser.
	 */
	private void initEditText() {
		userName = user_name.getText().toString();
		userGender = user_gender.getText().toString();
		userBirthdate = user_birthday.getText().toString();
		userRemark = user_info.getText().toString();
		userTitle = user_professionaltitle.getText().toString();
		userDepartment = user_department.getText().toString();
		userHospital = user_hosptical.getText().toString();
		userGoodAt = user_goodAt.getText().toString();
		strUserAddress = user_address.getText().toString();
		strUserSign = user_sign.getText().toString();
		userRecognise = user_recognise.getText().toString();
	}

	/**
	 * Must run before initData, because the task handlers write into these views.
	 */
	private void initView() {
		user_sign=(TextView) findViewById(R.id.user_sign);
		// 编辑
		edit_information = (ImageButton) findViewById(R.id.edit_information);
		edit_information.setOnClickListener(this);
		// 关闭
		btn_back = (ImageButton) findViewById(R.id.self_btn_back);
		btn_back.setOnClickListener(this);

		// 初始化控件
		user_name = (TextView) findViewById(R.id.user_name1);
		user_gender = (TextView) findViewById(R.id.user_gender1);
		user_phone = (TextView) findViewById(R.id.user_phone1);
		user_hosptical = (TextView) findViewById(R.id.user_hospital1);
		user_department = (TextView) findViewById(R.id.user_department1);
		user_address = (TextView) findViewById(R.id.user_address1);
		user_professionaltitle = (TextView) findViewById(R.id.user_professionTitle1);
		user_goodAt = (TextView) findViewById(R.id.user_goodAt1);
		user_info = (TextView) findViewById(R.id.user_info1);
		user_img_header = (CircularImage) findViewById(R.id.user_img_header);
		user_dpnumber = (TextView) findViewById(R.id.self_dpnumber);
		user_birthday = (TextView) findViewById(R.id.user_birthday);
		user_recognise = (TextView) findViewById(R.id.self_recognise);
		use_Invitation_number = (TextView) findViewById(R.id.Invitation_number);

		// 将所有的layout监听放到一起
		((RelativeLayout) findViewById(R.id.user_gender))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_user_birthday))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_user_address))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_user_title))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_user_department))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_user_hospital))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_user_header))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_user_name))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_user_goodAt))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_user_remark))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_user_sign))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_user_recognise))
				.setOnClickListener(this);
	}

	// 摄影和选择相片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Holds the last bitmap decoded from the album list.
		Bitmap bitmap = null;

		// Labelled block: the default branch leaves it, so unknown request codes are ignored.
		doActivityResult: {
			switch (requestCode) {

			case SELECT_CAMER:
				// Needs both the capture file and RESULT_OK. The photo is then sent to a 150x150
				// crop under request code 3, and the counter rises before cropping.
				if (null != photeFile && resultCode == RESULT_OK) {
					isUpdateNum++;
					header_path = ImageUtil.getPathByCameraFile(this, photeFile);
					Intent intent = ImageUtil.getCropIntent(header_path, 150,
							150);
					startActivityForResult(intent, 3);
				}
				break;

			case SELECT_PICTURE:
				// Only the intent is checked, not resultCode. Every path in the list is decoded
				// within 400x600 dp bounds, but only the last one is kept. It is inserted into
				// MediaStore to get a content URI for the crop intent.
				if (null != data) {
					isUpdateNum++;
					Bundle bundle = data.getExtras();
					ArrayList<String> dataListAlbum = (ArrayList<String>) bundle
							.getSerializable("dataList");
					if (null != dataListAlbum) {
						for (String path : dataListAlbum) {
							bitmap = BitmapUtil2.getImageFromFile(path,
									ViewUtils.convertDipToPixels(
											getResources(), 400),
									ViewUtils.convertDipToPixels(
											getResources(), 600));
						}
					}
					String uriString = MediaStore.Images.Media.insertImage(
							getContentResolver(), bitmap, null, null);

					if (null != uriString && !uriString.equals("")) {
						Uri uri = Uri.parse(uriString);
						try {
							Intent intent = ImageUtil.getCropIntent(
									DMineActivity.this, uri, 150, 150);
							startActivityForResult(intent, 3);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;

			// Crop result: the bitmap from the "data" extra is written as a quality-100 JPEG to
			// the fixed file selfheader.jpg, replacing any earlier one. header_path then points at
			// that file so dateSetUser uploads it. The counter is not raised here, because the
			// camera or album step already raised it.
			case 3:
				if (null != data) {
					Bundle extras = data.getExtras();
					Bitmap bmap = extras.getParcelable("data");
					header_path = FileUtils
							.getDirectory(FileUtils.DirectoryType.IMAGE)
							+ File.separator + "selfheader.jpg";
					LogUtils.i(getClass().getName(), "header_path:"
							+ header_path);
					FileOutputStream fos = null;
					try {
						try {
							fos = new FileOutputStream(header_path);
							bmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} finally {
						// Flushing and closing run in finally, so the stream is closed even when
						// compress throws; any error here is only printed.
						try {
							fos.flush();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The view is looked up again from the layout before the cropped bitmap is
					// shown.
					user_img_header = (CircularImage) findViewById(R.id.user_img_header);
					user_img_header.setImageBitmap(bmap);
				}
				break;

			case 1: {
				if (null != data) {
					// Department result: the counter rises only when the name differs from the
					// loaded property.
					if (!data.getStringExtra("leveloneName").equals(
							currentUser.getProperties().get("department"))) {
						isUpdateNum++;
					}
					String department = data.getStringExtra("leveloneName");
					user_department.setText(department);
				}
				break;
			}
			case 2: {
				if (null != data) {
					// City result: the returned id is compared as text with the loaded location.
					// locationId is then replaced, and the address label is rebuilt from the
					// database.
					if (!data.getStringExtra("cityid").equals(
							String.valueOf(currentUser.getLocation()))) {
						isUpdateNum++;
					}
					String cityname = data.getStringExtra("cityname");
					locationId = data.getStringExtra("cityid");

					String proAndCity_name = myDB.getProAndCityBy(Integer
							.valueOf(locationId));

					user_address.setText(proAndCity_name);
				}
				break;
			}
			case 11: {
				if (null != data) {

					// Hospital result: it also keeps the returned hospital id in the static field.
					if (!data.getStringExtra("hospital").equals(
							currentUser.getProperties().get("hospital"))) {
						isUpdateNum++;
					}
					String hospitalStr = data.getStringExtra("hospital");
					hospitalId = data.getStringExtra("hospitalid");
					user_hosptical.setText(hospitalStr);
				}

				break;
			}
			case 16412: {
				if (null != data) {
					// The NullPointerException catch covers a missing "userName" extra.
					try {
						if (!data.getStringExtra("userName").equals(
								currentUser.getRealName())) {
							isUpdateNum++;
						}

						user_name.setText(data.getStringExtra("userName"));
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				}
				break;
			}
			case 41463: {
				if (null != data) {
					if (!data.getStringExtra("userRemark").equals(
							currentUser.getProperties().get("remark"))) {
						isUpdateNum++;
					}
					user_info.setText(data.getStringExtra("userRemark"));
				}
				break;
			}
			case 12412: {
				if (null != data) {
					if (!data.getStringExtra("userGoodAt").equals(
							currentUser.getProperties().get("goodat"))) {
						isUpdateNum++;
					}
					user_goodAt.setText(data.getStringExtra("userGoodAt"));
				}
				break;
			}
			case NewRecogniseActiviry.STATUS_RESULT: {

				if (null != data) {
					// Recognition result: the label takes the returned status text, and both
					// saveStatus and the loaded User are marked as under review, so dateSetUser
					// keeps that status.
					isUpdateNum++;
					user_recognise.setText(data.getStringExtra("status"));
					saveStatus = AUTH_ING;
					currentUser.setStatus(saveStatus);
				}
				break;
			}
			case EditUserSignActivity.SIGN_RESULT:
				if (null != data) {
					// Signature result, compared with the loaded "sign" property.
					if (!data.getStringExtra("sign").equals(
							currentUser.getProperties().get("sign"))) {
						isUpdateNum++;
					}
					user_sign.setText(data.getStringExtra("sign"));
				}
				break;

			default:
				break doActivityResult;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 关闭
		case R.id.self_btn_back:
			// With pending edits, asks before leaving. Confirming uploads and finishes only on
			// success; cancelling goes home and drops the edits. With no edits it goes home
			// directly.
			if (isUpdateNum > 0) {
				Log.e("aaaaa", String.valueOf(currentUser));
				ConfirmDialog confirmDialog = new ConfirmDialog(this, "提示",
						"是否保存更改？");
				confirmDialog.setOnConfirmHandler(new ConfirmHandler() {

					@Override
					public void handle() {
						// Refreshes the text copy so dateSetUser sees the current view text.
						initEditText();
						final ProgressDialog dialog = new LoadingDialog(
								DMineActivity.this, "正在更新...");

						UploadProfileTask uploadTask = new UploadProfileTask();
						uploadTask.setOnPreExecuteHandler(new PreExecuteHandler() {

							@Override
							public void handle() {
								dialog.show();
							}
						});
						// The task is started with the merged User, and its post-execute handler
						// is set after this call.
						uploadTask.execute(dateSetUser(currentUser));
						uploadTask
								.setOnPostExecuteHandler(new PostExecuteHandler<Boolean>() {

									@Override
									public void handle(Boolean result) {
										try {
											if (result) {
												Toast.makeText(
														DMineActivity.this,
														"保存成功...",
														Toast.LENGTH_LONG)
														.show();
												dialog.dismiss();
												clearBitMap();
												// On success, the head-refresh action is broadcast
												// before finishing.
												Intent intent = new Intent(
														Constance.ACTION_REFRESH_NEW_USER_HEAD);
												sendBroadcast(intent);
												finish();

											} else {
												Toast.makeText(
														DMineActivity.this,
														"保存失败...",
														Toast.LENGTH_LONG)
														.show();
												dialog.dismiss();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					}
				});
				confirmDialog.setOnCancelHandler(new ConfirmDialog.CancelHandler() {

					@Override
					public void handle() {
						Intent intent = IntentHelper.createIntent(
								DMineActivity.this, HomeActivity.class);
						startActivity(intent);
						clearBitMap();
						finish();
					}

				});
				confirmDialog.show();
			} else {

				Intent intent = IntentHelper.createIntent(this,
						HomeActivity.class);
				startActivity(intent);
				clearBitMap();
				finish();
			}
			break;

		// 更新
		case R.id.edit_information:
			// Uploads directly, with no confirm step, when anything changed; otherwise it only
			// shows a toast.
			if (isUpdateNum > 0) {
				Log.e("aaaaa", String.valueOf(currentUser));
				initEditText();
				final ProgressDialog progressDialog = new LoadingDialog(this,
						"正在更新...");

				UploadProfileTask uploadTask = new UploadProfileTask();
				uploadTask.setOnPreExecuteHandler(new PreExecuteHandler() {

					@Override
					public void handle() {
						progressDialog.show();
					}
				});
				uploadTask.execute(dateSetUser(currentUser));
				uploadTask
						.setOnPostExecuteHandler(new PostExecuteHandler<Boolean>() {

							@Override
							public void handle(Boolean result) {
								try {
									if (result) {
										Toast.makeText(DMineActivity.this,
												"保存成功...", Toast.LENGTH_LONG)
												.show();
										progressDialog.dismiss();
										clearBitMap();
										Intent intent = new Intent(
												Constance.ACTION_REFRESH_NEW_USER_HEAD);
										sendBroadcast(intent);

										finish();

									} else {
										Toast.makeText(DMineActivity.this,
												"保存失败...", Toast.LENGTH_LONG)
												.show();
										progressDialog.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			} else {

				Toast.makeText(getApplicationContext(), "没有修改内容！",
						Toast.LENGTH_LONG).show();
			}
			break;

		// Option index 0 opens the camera and index 1 opens the album picker.
		case R.id.layout_user_header:
			ItemsSelectDialog itemsSelectDialog = new ItemsSelectDialog(this,
					"", StringUtils.packKeyValuePairArray(new String[] { "拍照", "从相册选择" }));
			itemsSelectDialog.show();
			itemsSelectDialog
					.setOnItemsSelectListener(new OnItemsSelectListener() {

						@Override
						public void hander(KeyValuePair<String, Integer> result) {
							if (result.getValue() == 0) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// A GUID file name gives each capture its own file, and the same
								// file is handed to the camera as EXTRA_OUTPUT.
								photeFile = new File(
										FileUtils
												.getDirectory(FileUtils.DirectoryType.IMAGE),
										StringUtils.generateGUID() + ".jpg");
								intent.putExtra(
										MediaStore.EXTRA_VIDEO_QUALITY, 1);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(photeFile));
								startActivityForResult(intent, SELECT_CAMER);
							} else if (result.getValue() == 1) {
								Intent intent1 = new Intent(DMineActivity.this,
										SignleAlbumActivity.class);
								// 将ArrayList<String>对象存入intent
								Bundle bundle = new Bundle();
								bundle.putStringArrayList("dataList",
										getIntentArrayList(dataList));
								intent1.putExtras(bundle);
								startActivityForResult(intent1, SELECT_PICTURE);
							}
						}
					});
			break;

		case R.id.layout_user_name:
			// The current label text is passed in so the editor can open with it; the result
			// returns under 16412.
			userName = user_name.getText().toString();
			Intent intentName = IntentHelper.createIntent(this,
					EditNameActivity.class);
			intentName.putExtra("userName", userName);
			startActivityForResult(intentName, 16412);
			break;

		case R.id.user_gender:
			ItemsSelectDialog sexSelectDialog = new ItemsSelectDialog(this,
					"请您选择性别", StringUtils.packKeyValuePairArray(new String[] { "男", "女" }));
			sexSelectDialog.setOnItemsSelectListener(new OnItemsSelectListener() {

				@Override
				public void hander(KeyValuePair<String, Integer> result) {
					user_gender.setText(result.getKey().toString());
					// Index 0 or 1 maps to gender 1 or 2; for example, the second option gives
					// genderId 2. The counter rises only when it differs from the loaded gender.
					genderId = result.getValue() + 1;
					if (currentUser.getGender() != genderId) {
						isUpdateNum++;
					}
				}
			});
			sexSelectDialog.show();
			break;

		case R.id.layout_user_birthday:
			final Calendar c = Calendar.getInstance();
			// Calendar months are 0-based, so c.set(1975, 6, 15) opens the picker on 15 July 1975
			// when no birthdate is set.
			if (u_birthdate != 0) {
				c.setTimeInMillis(u_birthdate);
			} else {
				c.set(1975, 6, 15);
			}
			SimpleDatePickerDialog datePickerDialog = new SimpleDatePickerDialog(
					this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is 0-based, hence the +1. Parts are zero-padded, so
							// year 1980, month 2, day 5 gives "1980年03月05日".
							String strTemp = String.format("%d年%02d月%02d日", year,
									monthOfYear + 1, dayOfMonth);
							try {
								// Compares day-level strings in one pattern, so picking the loaded
								// date again does not count as an edit.
								if (!strTemp.equals(DateUtils.longToString(
										currentUser.getBirthday(),
										"yyyy年MM月dd日"))) {
									isUpdateNum++;
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							user_birthday.setText(strTemp);
							// u_birthdate is rebuilt by parsing the formatted string, so it
							// follows that day-level text.
							u_birthdate = DateUtils.dateToLong(DateUtils
									.stringToDate(strTemp, "yyyy年MM月dd日"));
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.setTitle("日期选择");
			datePickerDialog.show();
			break;

		case R.id.layout_user_address:
			Intent intentAddress = IntentHelper.createIntent(this,
					ProvinceListActivity.class);
			// Asks the province list to go down to city level; the result returns under request
			// code 2.
			intentAddress.putExtra("target", "city");
			startActivityForResult(intentAddress, 2);
			break;

		case R.id.layout_user_title:
			ItemsSelectDialog itemsSelectDialog2 = new ItemsSelectDialog(this,
					"请选择职称",
					StringUtils.packKeyValuePairArray(new String[] { "主任医师", "副主任医师", "主治医师",
							"住院医师", "主任技师", "副主任技师", "主任药师", "副主任药师", "主管技师",
							"主任检验师", "副主任检验师", "其它" }));
			itemsSelectDialog2.show();
			itemsSelectDialog2
					.setOnItemsSelectListener(new OnItemsSelectListener() {

						@Override
						public void hander(KeyValuePair<String, Integer> result) {
							// Unlike the other rows, this compares with the current label text,
							// not the loaded User.
							if (!result.getKey().toString().equals(
									user_professionaltitle.getText().toString())) {
								isUpdateNum++;
							}
							user_professionaltitle.setText(result.getKey()
									.toString());
						}
					});
			break;

		case R.id.layout_user_department:
			Intent intentDeepartent = new Intent(this,
					LevelOneOfficeActivity.class);
			startActivityForResult(intentDeepartent, 1);
			break;

		case R.id.layout_user_hospital:
			Intent intentHospital = new Intent(this, HospitalListActivity.class);
			// Passes the current locationId as "cityid" to the hospital list.
			intentHospital.putExtra("cityid", locationId);
			startActivityForResult(intentHospital, 11);
			break;
		case R.id.layout_user_recognise:
			// Branches on the label text set by the status switch. Only the not-verified and
			// failed labels open the recognition form; the other two only show a toast.
			if ("未认证".equals(user_recognise.getText())
					|| "认证未通过".equals(user_recognise.getText().toString()
							.trim())) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						NewRecogniseActiviry.class);
				startActivityForResult(intent, NewRecogniseActiviry.STATUS_RESULT);
			} else if ("已认证".equals(user_recognise.getText())) {

				Toast.makeText(getApplication(), "您已完成认证了..", Toast.LENGTH_LONG)
						.show();
			} else if ("正在审核".equals(user_recognise.getText())) {

				Toast.makeText(getApplication(), "正在审核,请耐心等待..",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.layout_user_goodAt:
			// The current text is passed in for editing, and the result returns under 12412.
			userGoodAt = user_goodAt.getText().toString();
			Intent intentGoodAt = IntentHelper.createIntent(this,
					EditUserGoodAtActivity.class);
			intentGoodAt.putExtra("userGoodAt", userGoodAt);
			startActivityForResult(intentGoodAt, 12412);

			break;

		case R.id.layout_user_remark:
			// The current remark is passed in, and the result returns under 41463.
			userRemark = user_info.getText().toString();
			Intent intentRemark = IntentHelper.createIntent(this,
					EditUserRemarkActivity.class);
			intentRemark.putExtra("userRemark", userRemark);
			startActivityForResult(intentRemark, 41463);
			break;

		case R.id.layout_user_sign:
			// The current signature is passed as "strUserSign", and the result returns under
			// SIGN_RESULT.
			strUserSign= user_sign.getText().toString();
			Intent intentSign= IntentHelper.createIntent(this,
					EditUserSignActivity.class);
			intentSign.putExtra("strUserSign", strUserSign);
			startActivityForResult(intentSign, EditUserSignActivity.SIGN_RESULT);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Seeded before any click, so getIntentArrayList always has this entry to filter out.
		dataList.add("camera_default");
		setContentView(R.layout.selfintroduce);

		// The dialog must exist before initData, because both tasks' pre-execute handlers show it.
		progressDialog = new LoadingDialog(this, "正在加载...");

		// Opens the database used for the province-and-city labels.
		myDB = new DoctorDatabaseHelper(this, "publicdata");
		isUpdateNum = 0;
		initView();
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, is handled. It follows the same
		// save-or-leave flow as the close button and returns true to consume the key; other keys
		// go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (isUpdateNum > 0) {
				ConfirmDialog confirmDialog = new ConfirmDialog(this, "提示",
						"是否保存更改？");
				confirmDialog.setOnConfirmHandler(new ConfirmHandler() {

					@Override
					public void handle() {
						initEditText();
						final ProgressDialog progressDialog = new LoadingDialog(
								DMineActivity.this, "正在更新...");

						UploadProfileTask uploadTask = new UploadProfileTask();
						uploadTask.setOnPreExecuteHandler(new PreExecuteHandler() {

							@Override
							public void handle() {
								progressDialog.show();
							}
						});
						uploadTask.execute(dateSetUser(currentUser));
						uploadTask
								.setOnPostExecuteHandler(new PostExecuteHandler<Boolean>() {

									@Override
									public void handle(Boolean result) {
										try {
											if (result) {
												Toast.makeText(
														DMineActivity.this,
														"保存成功...",
														Toast.LENGTH_LONG)
														.show();
												progressDialog.dismiss();
												clearBitMap();
												Intent intent = new Intent(
														Constance.ACTION_REFRESH_NEW_USER_HEAD);
												sendBroadcast(intent);
												finish();

											} else {
												Toast.makeText(
														DMineActivity.this,
														"保存失败...",
														Toast.LENGTH_LONG)
														.show();
												progressDialog.dismiss();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					}
				});

				confirmDialog.setOnCancelHandler(new ConfirmDialog.CancelHandler() {

					@Override
					public void handle() {
						Intent intent = IntentHelper.createIntent(
								DMineActivity.this, HomeActivity.class);
						startActivity(intent);
						clearBitMap();
						finish();
					}

				});

				confirmDialog.show();

			} else {
				Intent intent = IntentHelper.createIntent(this,
						HomeActivity.class);
				startActivity(intent);
				clearBitMap();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Ends the page-view analytics for this screen, paired with the start call in onResume.
		super.onPause();
		// 移动统计
		MobclickAgent.onPageEnd("医生--个人信息");
	}

	@Override
	public void onResume() {
		super.onResume();
		// 移动统计
		MobclickAgent.onPageStart("医生--个人信息");

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
